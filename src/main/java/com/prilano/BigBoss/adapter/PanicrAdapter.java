/*
 * Lists cases in a RecyclerView, with each row showing the owner's user name and the last update
 * time. Cases that are not acknowledged are shown in bold. Tapping a row starts PanicInfoActivity,
 * passing the whole case list and the tapped case as extras.
 */
package com.prilano.BigBoss.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PanicrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<Case> cases = new ArrayList<>();


    public PanicrAdapter(Context mContext, List<Case> listData) {
        this.mContext = mContext;
        this.cases = listData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_monitor, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Case item = cases.get(position);
        ((ViewHolder)holder).setData(position, item);
    }

    @Override
    public int getItemCount() {
        return cases.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName;
        private final TextView mDate;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.name);
            mDate = (TextView) view.findViewById(R.id.date);
        }

        public void setData(final int position, Case item) {

            // The typeface is set on both branches because a recycled row may still be bold from
            // the case it showed before.
            if (item.acknowledged)
                mName.setTypeface(Typeface.DEFAULT);
            else
                mName.setTypeface(Typeface.DEFAULT_BOLD);
            mName.setText(item.owner.getUserName());
            // Shows a two-digit day and month, a four-digit year, then 24-hour hours and minutes,
            // so 7:05 pm appears as 19:05. It uses the device's default locale and time zone.
            mDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(item.updatedAt));

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PanicInfoActivity.class);
                    // The list is cast to Serializable to fit putExtra. The cast succeeds only
                    // when the list's class implements Serializable, as ArrayList does.
                    intent.putExtra(Extra.EXTRA_OBJECT, (Serializable) cases);
                    // The position was captured at bind time, so this extra is whatever case sits
                    // at that index of cases when the tap happens.
                    intent.putExtra(Extra.EXTRA_OBJECT2, cases.get(position));
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
