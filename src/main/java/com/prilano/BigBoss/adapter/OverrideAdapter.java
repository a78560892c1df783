/*
 * Lists users by name and last update time in the monitor row layout. Tapping a row sends an
 * override-start request carrying the user's email behind a non-cancelable loading dialog. On
 * success the dialog closes and OverriteInfoActivity opens with the tapped user; on error the
 * dialog closes and nothing else happens.
 */
package com.prilano.BigBoss.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostOverrideStart;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.overrite.OverriteInfoActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OverrideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list itself.
     */
    List<User> users = new ArrayList<>();
    Context mContext;
    public OverrideAdapter(Context context, List<User> users) {
        this.mContext = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_monitor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User item = users.get(position);
        ((ViewHolder) holder).setData(position, item);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName, mDate;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mName = (TextView) itemView.findViewById(R.id.name);
            mDate = (TextView) itemView.findViewById(R.id.date);
        }


        public void setData(int position, final User user) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // A null updatedAt throws NullPointerException here during bind, before the name is
            // set.
            mDate.setText(formatter.format(user.updatedAt.getTime()));
            mName.setText(user.getUserName());
            // Each bind installs a fresh listener, so a recycled row starts the override for the
            // user it currently shows.
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overrideStart(user);
                }
            });
        }
    }

    public void overrideStart(final User user) {
        initDialog();

        RequestPostOverrideStart request = new RequestPostOverrideStart();
        // The server identifies the user to override by email alone.
        request.setEmail(user.email);
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
              loadingDialog.dismiss();
            }
        });
        // The returned User is ignored; the extra carries the list's own user object.
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase responseBase, User object) {
                loadingDialog.dismiss();
                Intent intent = new Intent(mContext, OverriteInfoActivity.class);
                intent.putExtra(Extra.EXTRA_OBJECT, user);
                mContext.startActivity(intent);
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    private Dialog loadingDialog;

    /**
     * Overwrites loadingDialog, which both request listeners dismiss; creating a Dialog requires
     * the UI thread, and overrideStart runs there from the click.
     */
    public void initDialog() {

        loadingDialog = new Dialog(mContext);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }
}
