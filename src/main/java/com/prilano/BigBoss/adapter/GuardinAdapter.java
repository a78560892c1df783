/*
 * Lists users by name and email without any row tap. Apart from binding, overrideStart sends an
 * override-start request with a user's email and shows a loading dialog that the user cannot
 * cancel. On success it opens the override info screen for that user; on an error it only closes
 * the dialog.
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

import java.util.ArrayList;
import java.util.List;

public class GuardinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<User> items = new ArrayList<>();
    Context mContext;
    /**
     * Replaced by each initDialog call. The request callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    private Dialog loadingDialog;


    public GuardinAdapter(Context mContext, List<User> items) {
        this.mContext = mContext;
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_guardin, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = items.get(position);
        ((ViewHolder) holder).setData(position, user);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName;
        private final TextView mEmail;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.name);
            mEmail = view.findViewById(R.id.email);
        }

        public void setData(int position, final User user) {
            // Name and email are set on every bind, so a recycled row never shows an earlier user.
            mName.setText(user.getUserName());
            mEmail.setText(user.email);

        }

    }

    public void overrideStart(final User user) {
        // The dialog is shown before the request is queued, so it is up for the whole wait.
        initDialog();
        RequestPostOverrideStart request = new RequestPostOverrideStart();
        request.setEmail(user.email);
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError response) {
                loadingDialog.dismiss();
            }
        });
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase apiResponse, User mUser) {
                loadingDialog.dismiss();
                Intent intent = new Intent(mContext, OverriteInfoActivity.class);
                intent.putExtra(Extra.EXTRA_OBJECT, user);
                mContext.startActivity(intent);
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }


    public void initDialog() {
        loadingDialog = new Dialog(mContext);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own content visible.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);
        // The dialog cannot be cancelled, so it stays up until the response or error callback
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

}
