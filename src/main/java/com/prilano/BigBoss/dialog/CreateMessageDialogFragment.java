/*
 * Builds a one-field text dialog whose title and callback depend on the isEdit flag that
 * newInstance stores in its arguments. Keeping the flag in the arguments Bundle rather than in a
 * field lets it survive the fragment being recreated. The activity it attaches to must implement
 * NoticeDialogListener, or the cast in onAttach throws.
 */
package com.prilano.BigBoss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.prilano.BigBoss.R;

/**
 * One-field dialog to write a preset message. Save hands the text and the isEdit flag given to
 * newInstance to the host activity, which implements {@link NoticeDialogListener}.
 */
public class CreateMessageDialogFragment extends DialogFragment {

    private static final String ARG_IS_EDIT = "isEdit";
    private NoticeDialogListener mListener;

    public static CreateMessageDialogFragment newInstance(boolean isEdit) {
        CreateMessageDialogFragment fragment = new CreateMessageDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (NoticeDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the fragment to come from newInstance. Without arguments, getArguments returns
        // null and this line throws.
        final boolean isEdit = getArguments().getBoolean(ARG_IS_EDIT);
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_message, null);
        final EditText message = (EditText) view.findViewById(R.id.message);
        return new AlertDialog.Builder(getActivity())
                .setTitle(isEdit ? R.string.edit_message : R.string.create_message)
                .setView(view)
                .setPositiveButton(R.string.message_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so the host gets whatever is typed then,
                        // possibly an empty string. isEdit is passed back so one callback can
                        // handle both create and edit.
                        mListener.onDialogPositiveClick(CreateMessageDialogFragment.this, message.getText().toString(), isEdit);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDialogNegativeClick(CreateMessageDialogFragment.this);
                    }
                })
                .create();
    }

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, String txt, boolean isEdit);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
