/*
 * Dialog fragment that shows three number pickers and reports the chosen hour, minute and second
 * to a listener. newInstance stores the starting values in the arguments bundle. onCreateDialog
 * reads them back each time the dialog is built. The listener is held only in a field, so the
 * caller must call setListener after creating the fragment.
 */
package com.prilano.BigBoss.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.Extra;

/**
 * Picks a countdown duration with hour, minute and second pickers; OK hands it to the listener.
 */
public class CustomTimePickerDialogFragment extends DialogFragment {

    /**
     * Not part of the arguments bundle, so a fragment the framework recreates has no listener
     * until setListener is called again.
     */
    private CountDownListener listener;

    /**
     * The values go into the arguments rather than fields so that they survive the framework
     * recreating the fragment.
     */
    public static CustomTimePickerDialogFragment newInstance(int hourOfDay, int minute, int seconds) {
        CustomTimePickerDialogFragment fragment = new CustomTimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(Extra.HOUR, hourOfDay);
        args.putInt(Extra.MINUTE, minute);
        args.putInt(Extra.SECONDS, seconds);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_time_picker, null);
        final NumberPicker hour = (NumberPicker) view.findViewById(R.id.hour);
        final NumberPicker minute = (NumberPicker) view.findViewById(R.id.minute);
        final NumberPicker second = (NumberPicker) view.findViewById(R.id.second);
        // The ranges are set before the values so that setValue has the full range to place the
        // argument values in.
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        second.setMaxValue(59);
        hour.setValue(getArguments().getInt(Extra.HOUR));
        minute.setValue(getArguments().getInt(Extra.MINUTE));
        second.setValue(getArguments().getInt(Extra.SECONDS));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pick_time)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK with no listener just closes the dialog. The three picker values are
                        // passed on unconverted, for example 1, 30, 0.
                        if (listener != null)
                            listener.onCountDownMillis(hour.getValue(), minute.getValue(), second.getValue());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface CountDownListener {
        void onCountDownMillis(int hourOfDay, int minute, int seconds);
    }
}
