/*
 * Inflates its own layout into itself as a horizontal row. It turns the add tap, the send tap and
 * the record button's touches into calls on a single Listener. Until setListener is called, taps
 * do nothing and record touches are left unhandled.
 */
package com.prilano.BigBoss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilano.BigBoss.R;

/**
 * Chat bar of the emergency screens: a "+" that toggles the preset list, a text field with send,
 * and a hold-to-record button (press starts, release finishes, an abandoned press cancels).
 */
public class UiView extends LinearLayout {

    /**
     * The message field. The host fills it through setText and clears it through setTextEmpty.
     */
    private EditText mText;
    private Listener listener;

    public UiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_ui, this, true);
        mText = (EditText) findViewById(R.id.text);
        findViewById(R.id.add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAdd();
            }
        });
        findViewById(R.id.send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mText.getText().toString();
                // Whitespace-only text is not sent. Sent text stays in the field until the host
                // calls setTextEmpty.
                if (listener != null && !text.trim().isEmpty())
                    listener.onSend(text);
            }
        });
        findViewById(R.id.record).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the view, so no recording starts without a
                // listener.
                if (listener == null)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        listener.onStart();
                        // Consuming the down event is what makes Android deliver the later up or
                        // cancel events to this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        // Released outside the button: the press is abandoned.
                        if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
                            listener.onCancel();
                        else
                            listener.onFinish();
                        // Edges count as inside: on a 200-pixel-wide button, x = 200 finishes and
                        // x = 201 cancels.
                        return true;
                    // The system cancelled the gesture, for example because a parent took over the
                    // touch, so it is treated like a release outside.
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        listener.onCancel();
                        return true;
                }
                // Move and other events are consumed without any call, keeping the gesture with
                // this button.
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        mText.setText(text);
        // Puts the cursor after the text, for example at position 4 for "Help".
        mText.setSelection(mText.getText().length());
    }

    public void setTextEmpty() {
        mText.setText("");
    }

    public interface Listener {
        void onStart();

        void onCancel();

        void onFinish();

        void onSend(String text);

        void onAdd();
    }
}
