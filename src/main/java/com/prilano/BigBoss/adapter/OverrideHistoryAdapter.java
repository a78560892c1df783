/*
 * Lists override history entries from cases, each row showing the case owner's avatar, a formatted
 * override message with the owner's name, and the case creation time.
 */
package com.prilano.BigBoss.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OverrideHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list itself.
     */
    List<Case> cases = new ArrayList<>();
    Context mContext;
    public OverrideHistoryAdapter(Context context, List<Case> cases) {
        this.mContext = context;
        this.cases = cases;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Case item = cases.get(position);
        ((ViewHolder) holder).setData(position, item);
    }

    @Override
    public int getItemCount() {
        return cases.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mDesc;
        private final SimpleDraweeView mAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mDesc = itemView.findViewById(R.id.desc);
            mAvatar = itemView.findViewById(R.id.avatar);
        }


        /**
         * Shows the overridden user (the case owner) with their avatar, and when the override was
         * made, as the event history shows its override rows.
         */
        public void setData(int position, Case item) {
            if (item.owner.getProfilePictureName() != null) {
                mAvatar.setImageURI(Uri.parse(StringUtil.imageUrl(item.owner.getProfilePictureName())));
            } else {
                mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
            }
            // Both strings are format resources: the first takes the owner's name, the second the
            // creation time as day-month-year with 24-hour time.
            mName.setText(mContext.getString(R.string.you_override, item.owner.getUserName()));
            mDesc.setText(mContext.getString(R.string.override_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(item.createdAt)));
        }
    }
}
