/*
 * Makes each direct child of the inflated bottom-sheet layout a clickable row that reports its
 * child index through onReportClicked. Row numbers follow the view order in the layout file, so
 * changing that order changes what the host acts on. The listener comes from the cast in onAttach,
 * which throws if the activity does not implement it, and onDetach clears it.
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
import com.prilano.BigBoss.model.Case;

/**
 * Bottom sheet of actions on a case. Rows in order: 0 view profile, 1 open the location in maps,
 * 2 report. The host activity implements {@link Listener}.
 */
public class ReportListDialogFragment extends BottomSheetDialogFragment {

    private Listener mListener;

    public static ReportListDialogFragment newInstance(Case aCase) {
        return new ReportListDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_report_list_dialog, container, false);
        for (int i = 0; i < view.getChildCount(); i++) {
            // This final per-iteration copy makes each row report its own index, not the loop's
            // last value.
            final int position = i;
            view.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onReportClicked(position);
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
        void onReportClicked(int type);
    }
}
