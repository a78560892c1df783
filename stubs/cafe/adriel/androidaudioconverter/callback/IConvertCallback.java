// Stand-in for IConvertCallback of AndroidAudioConverter (cafe.adriel.androidaudioconverter), written for this app's calls.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
