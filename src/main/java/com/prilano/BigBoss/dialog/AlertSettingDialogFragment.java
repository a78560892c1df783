/*
 * Shows a two-button confirm dialog and forwards the choice to the activity it is attached to.
 * onAttach casts that activity to NoticeDialogListener, so attaching to any other host throws
 * ClassCastException. Both buttons pass this fragment back, so one listener can tell several
 * dialogs apart.
 */
package com.prilano.BigBoss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prilano.BigBoss.R;

/**
 * Asks before distance alerts are turned off. The host activity implements
 * {@link NoticeDialogListener}.
 */
public class AlertSettingDialogFragment extends DialogFragment {

    private NoticeDialogListener mListener;

    public static AlertSettingDialogFragment newInstance() {
        return new AlertSettingDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs on every attach, including after a configuration change, so the listener
        // always refers to the current activity.
        mListener = (NoticeDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_setting_confirm)
                .setPositiveButton(R.string.turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog after this callback, so the host
                        // need not dismiss it.
                        mListener.onDialogPositiveClick(AlertSettingDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.keep_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDialogNegativeClick(AlertSettingDialogFragment.this);
                    }
                })
                .create();
    }

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
