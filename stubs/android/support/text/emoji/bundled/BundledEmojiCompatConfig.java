// Stand-in for BundledEmojiCompatConfig of the support library (com.android.support:support-emoji-bundled),
// written for this app's calls.
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    /**
     * Ignores context; the library reads the bundled font with it.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
