// Stand-in for AudioFormat of AndroidAudioConverter (cafe.adriel.androidaudioconverter), written for this app's calls.
package cafe.adriel.androidaudioconverter.model;

import java.util.Locale;

public enum AudioFormat {
    /**
     * Only MP3 is defined here; the library's enum also has AAC, WAV, FLAC and others.
     */
    MP3;

    public String getFormat() {
        return name().toLowerCase(Locale.US);
    }
}
