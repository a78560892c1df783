/*
 * Wraps DatePickerDialog in a DialogFragment. newInstance stores the starting date in the
 * arguments, onCreateDialog reads it back, and the fragment itself receives the platform's
 * onDateSet and relays it. The listener is a plain field, not part of the arguments, and while it
 * is null a chosen date is dropped.
 */
package com.prilano.BigBoss.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.prilano.BigBoss.util.Extra;

/**
 * Date picker dialog opened on the given date (month zero-based, like Calendar.MONTH). The chosen
 * date goes to the listener set with setOnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSetListener onDateSetListener;

    public static DatePickerFragment newInstance(int year, int month, int dayOfMonth) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(Extra.YEAR, year);
        args.putInt(Extra.MONTH, month);
        args.putInt(Extra.DAY_OF_MONTH, dayOfMonth);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        // Call this after newInstance; a later call replaces the previous listener.
        this.onDateSetListener = onDateSetListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment is both the owner and the callback of the dialog, so the dialog holds this
        // fragment and never the outside listener.
        return new DatePickerDialog(getActivity(), this, getArguments().getInt(Extra.YEAR),
                getArguments().getInt(Extra.MONTH), getArguments().getInt(Extra.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(view, year, month, dayOfMonth);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }
}
