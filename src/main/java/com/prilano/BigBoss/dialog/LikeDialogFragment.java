/*
 * Shows a single-message alert whose only button has a null click listener. Pressing it just
 * dismisses the dialog and reports nothing back.
 */
package com.prilano.BigBoss.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prilano.BigBoss.R;

/**
 * Thanks the user for keeping distance alerts on.
 */
public class LikeDialogFragment extends DialogFragment {

    public static LikeDialogFragment newInstance() {
        return new LikeDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.like_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
