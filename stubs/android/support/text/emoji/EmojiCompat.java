// Stand-in for EmojiCompat of the support library (com.android.support:support-emoji), written for this
// app's calls: init makes the one instance; emoji are drawn by the platform.
package android.support.text.emoji;

public class EmojiCompat {

    private static EmojiCompat instance;

    private EmojiCompat() {
    }

    /**
     * config is ignored; the library loads emoji metadata through it.
     */
    public static synchronized EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
