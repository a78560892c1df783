package com.prilano.BigBoss.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates list_history for each Case. The row count follows the list size.
 */
public class OverrideHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Case> strings = new ArrayList<>();
    Context mContext;
    public OverrideHistoryAdapter(Context context, List<Case> strings) {
        this.mContext = context;
        this.strings = strings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Case item = strings.get(position);
        ((ViewHolder) holder).setData(position, item);
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * Binds nothing, so each row shows only what the layout itself defines.
         */
        public void setData(int position, Case item) {

        }
    }
}
