// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter), written for this app's calls. No
// encoder (FFmpeg) can be had here: convert copies the recording to the same name with the asked format's
// extension (nothing to copy when it already has it) and reports success on the main thread.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {

    private static boolean loaded;

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * Always reports success without loading anything, unlike the library, which loads the FFmpeg
     * binary and calls onFailure when it cannot.
     */
    public static void load(Context context, ILoadCallback callback) {
        loaded = true;
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        if (!loaded) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (audioFile == null || !audioFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        String path = audioFile.getPath();
        int dot = path.lastIndexOf('.');
        final File convertedFile = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "." + format.getFormat());
        try {
            if (!convertedFile.equals(audioFile)) {
                Files.copy(audioFile.toPath(), convertedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(convertedFile);
            }
        });
    }
}
