/*
 * Binds emergency contacts to rows built by the RecycleArrayAdapter base, showing an icon, a
 * title, a phone number and one action label per row. The action label is a string resource chosen
 * at construction. Its color, and for directions its visibility, depend on which resource it is.
 * Taps on the label go to the Event listener along with the contact the row currently shows.
 */
package com.prilano.BigBoss.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.SosContact;
import com.prilano.BigBoss.view.TextViewCustomFont;

public class SosContactAdapter extends RecycleArrayAdapter<SosContact,SosContactAdapter.ViewHolder>{

    private Event eventListener;

    /**
     * String resource id used as the action label. It is -1 until the constructor sets it, and the
     * constructor always does.
     */
    private int actionString = -1;

    public SosContactAdapter( int actionString){
        this.actionString = actionString;
    }

    @Override
    int getLayoutId() {
        return R.layout.list_sos_contact;
    }

    public static interface Event{
        public void onActionButtonClick(View view, SosContact sosContact);
    }

    @Override
    void onBindViewHolder(SosContactAdapter.ViewHolder holder, SosContact item) {
        holder.imgIcon.setImageResource(item.getIconResId());
        // An empty or missing phone number shows "-" instead of blank text.
        holder.txtPhoneNo.setText(TextUtils.isEmpty(item.getPhoneNo()) ? "-" : item.getPhoneNo());
        holder.txtTitle.setText(item.getTitleResId());
        holder.txtAction.setText(actionString);

        holder.item = item;
        // Only the Call and Direction resources get a fixed color. Direction also hides the label
        // when the contact's isShowDirection is false and shows it otherwise, so a recycled row
        // always gets the right visibility.
        if(actionString == R.string.Call)
            holder.txtAction.setTextColor(Color.parseColor("#f6b31e"));
        else if(actionString == R.string.Direction){
            holder.txtAction.setTextColor(Color.parseColor("#e51642"));
            if(item.isShowDirection()){
                holder.txtAction.setVisibility(View.VISIBLE);
            }else{
                holder.txtAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The listener is set once per holder and reads holder.item at tap time. onBindViewHolder
        // updates holder.item on every bind, so a recycled row reports the contact it now shows.
        holder.txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(eventListener != null){
                    eventListener.onActionButtonClick(view,holder.item);
                }
            }
        });
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imgIcon;
        TextViewCustomFont txtTitle;
        TextViewCustomFont txtPhoneNo;
        TextViewCustomFont txtAction;

        SosContact item;

        public ViewHolder(View view){
            super(view);
            imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            txtTitle = (TextViewCustomFont)view.findViewById(R.id.txtTitle);
            txtPhoneNo = (TextViewCustomFont)view.findViewById(R.id.txtPhoneNo);
            txtAction = (TextViewCustomFont)view.findViewById(R.id.txtAction);
        }
    }

    public Event getEventListener() {
        return eventListener;
    }

    public void setEventListener(Event eventListener) {
        this.eventListener = eventListener;
    }
}
