/*
 * Turns each direct child of the inflated bottom-sheet layout into a clickable row and reports the
 * row's index to the attached activity. The index comes from the child order in the layout, so
 * reordering or inserting views there changes the numbers the host receives. The listener is set
 * in onAttach and cleared in onDetach.
 */
package com.prilano.BigBoss.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.BigBoss.R;

/**
 * Bottom sheet of event history filters. Rows in order: 0 All, 1 Panic, 2 Monitor, 3 Countdown,
 * 4 Override, 5 Forgot PIN, 6 Cancel. The host activity implements {@link Listener}.
 */
public class HistoryFilterListDialogFragment extends BottomSheetDialogFragment {

    private Listener mListener;

    public static HistoryFilterListDialogFragment newInstance() {
        return new HistoryFilterListDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_history_filter_list_dialog, container, false);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable. This way each row keeps its own index.
            final int position = i;
            view.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that arrives after onDetach finds the listener null and is ignored.
                    if (mListener != null) {
                        mListener.onFilterClicked(position);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    public interface Listener {
        void onFilterClicked(int position);
    }
}
