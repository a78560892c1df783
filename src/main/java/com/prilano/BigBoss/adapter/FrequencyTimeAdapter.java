/*
 * Lists update-frequency choices in minutes and marks the one equal to the current setting. The
 * owner sets that value with setGpsUpdateFreq and a tap handler with setEventListener. A tap only
 * reports the chosen FrequencyTime and does not move the mark, so the owner has to update the
 * value and refresh the list.
 */
package com.prilano.BigBoss.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.object.FrequencyTime;

import java.util.ArrayList;
import java.util.List;

public class FrequencyTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<FrequencyTime> items = new ArrayList<>();
    Context mContext;
    private Event eventListener;
    /**
     * Compared with each item's value to decide which row shows the mark. It starts at 0, which
     * marks no row unless some item's value is 0.
     */
    private int gpsUpdateFreq;

    public Event getEventListener() {
        return eventListener;
    }

    public void setEventListener(Event eventListener) {
        this.eventListener = eventListener;
    }

    public interface Event {
        void onItemClick(FrequencyTime frequencyTime);
    }

    public int getGpsUpdateFreq() {
        return gpsUpdateFreq;
    }

    public void setGpsUpdateFreq(int gpsUpdateFreq) {
        this.gpsUpdateFreq = gpsUpdateFreq;
    }

    public FrequencyTimeAdapter(Context mContext, List<FrequencyTime> items) {
        this.mContext = mContext;
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_frequency_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrequencyTime frequencyTime = items.get(position);
        ((ViewHolder) holder).setData(frequencyTime);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName;
        private final TextView mOffDesc;
        private final ImageView mMark;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.name);
            mMark = view.findViewById(R.id.mark);
            mOffDesc = view.findViewById(R.id.offDesc);
        }

        public void setData(final FrequencyTime frequencyTime) {
            // Both visibilities are set on every bind, since rows are recycled and could otherwise
            // keep an earlier row's state.
            if (gpsUpdateFreq == frequencyTime.value) {
                mMark.setVisibility(View.VISIBLE);
            } else {
                mMark.setVisibility(View.GONE);
            }
            // -1 means off and shows the off text with its explanation line. 1 uses the singular
            // string, e.g. 1 gives x_minute with 1, while 5 gives x_minutes with 5.
            if (frequencyTime.value == -1) {
                mName.setText(mContext.getString(R.string.off));
                mOffDesc.setVisibility(View.VISIBLE);
            } else if (frequencyTime.value == 1) {
                mName.setText(mContext.getString(R.string.x_minute, frequencyTime.value));
                mOffDesc.setVisibility(View.GONE);
            } else {
                mName.setText(mContext.getString(R.string.x_minutes, frequencyTime.value));
                mOffDesc.setVisibility(View.GONE);
            }
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, taps are ignored.
                    if (eventListener != null) {
                        eventListener.onItemClick(frequencyTime);
                    }
                }
            });
        }
    }

}
