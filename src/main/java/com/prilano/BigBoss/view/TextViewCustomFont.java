/*
 * Subclass of AppCompatTextView that only forwards the two standard constructors. It behaves
 * exactly like its parent, including when inflated from XML.
 */
package com.prilano.BigBoss.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView of the SOS contact rows. No font is named by the code, so it keeps the default one.
 */
public class TextViewCustomFont extends AppCompatTextView {

    public TextViewCustomFont(Context context) {
        super(context);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
