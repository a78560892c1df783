// Stand-in for EmojiCompat of the support library (com.android.support:support-emoji), written for this
// app's calls: init keeps the first config; emoji are drawn by the platform.
package android.support.text.emoji;

public class EmojiCompat {

    private static EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static synchronized EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat(config);
        }
        return instance;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
