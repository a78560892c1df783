/*
 * Lists cases by owner name and last update time, showing unacknowledged cases in bold. Tapping a
 * row opens PanicInfoActivity in monitor mode with the tapped case and the whole list as extras.
 * getEmergencyCaseAcknowledged instead sends a request for the case by id behind a loading dialog
 * and opens the same screen only when the server answers.
 */
package com.prilano.BigBoss.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseAcknowledged;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MonitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list itself.
     */
    List<Case> cases = new ArrayList<>();
    Context mContext;
    public MonitorAdapter(Context context, List<Case> cases) {
        this.mContext = context;
        this.cases = cases;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_monitor, parent, false);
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
        View mView;
        private final TextView mName, mDate;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mName = (TextView) itemView.findViewById(R.id.name);
            mDate = (TextView) itemView.findViewById(R.id.date);
        }


        public void setData(int position, Case item) {
            // Each bind sets the typeface both ways, because a recycled row would otherwise keep
            // the previous case's bold or normal face.
            if(item.acknowledged) {
                mName.setTypeface(Typeface.DEFAULT);
            } else {
                mName.setTypeface(Typeface.DEFAULT_BOLD);
            }
            mName.setText(item.owner.getUserName());
            // Formats updatedAt as two-digit day, month, four-digit year and 24-hour time, using a
            // new formatter with the default locale on every bind.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            mDate.setText(formatter.format(item.updatedAt));

            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PanicInfoActivity.class);
                    intent.putExtra(Extra.EXTRA_IS_MONITOR, true);
                    // position is the value captured at bind time, so the extra holds the case
                    // bound to this row then.
                    intent.putExtra(Extra.EXTRA_OBJECT2,  cases.get(position));
                    // The cast succeeds only when the list's runtime class is Serializable;
                    // otherwise it throws ClassCastException on tap.
                    intent.putExtra(Extra.EXTRA_OBJECT,(Serializable) cases);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * The activity receives the item passed in, not the case the server returns, and the dialog is
     * dismissed after startActivity.
     */
    void getEmergencyCaseAcknowledged(Case item) {
        initDialog();
        RequestGetEmergencyCaseAcknowledged request = new RequestGetEmergencyCaseAcknowledged(item.id);
        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase responseBase, Case result) {
                Intent intent = new Intent(mContext, PanicInfoActivity.class);
                intent.putExtra(Extra.EXTRA_IS_MONITOR, true);
                intent.putExtra(Extra.EXTRA_OBJECT,(Serializable) cases);
                intent.putExtra(Extra.EXTRA_OBJECT2,  item);
                mContext.startActivity(intent);
                loadingDialog.dismiss();
            }

        });
        // On failure the dialog closes and a connection-failure toast appears; no screen opens.
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
                Toast.makeText(mContext, R.string.connection_fail, Toast.LENGTH_SHORT).show();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);

    }

    private Dialog loadingDialog;

    /**
     * Overwrites loadingDialog, which the request callbacks dismiss; it creates a Dialog and so
     * needs the UI thread.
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
