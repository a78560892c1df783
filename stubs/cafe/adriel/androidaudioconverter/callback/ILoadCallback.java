// Stand-in for ILoadCallback of AndroidAudioConverter (cafe.adriel.androidaudioconverter), written for this app's calls.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
