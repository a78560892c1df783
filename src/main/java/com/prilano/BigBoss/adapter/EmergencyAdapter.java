/*
 * Binds Emergency items to rows and handles deleting them. onCreateViewHolder picks the footer
 * layout or the contact row from the view type each item carries. A contact row shows name and
 * number and opens a confirmation dialog from its delete button. Confirming shows a non-cancelable
 * loading dialog, sends RequestEmergencyDelete with the item's id, and on success removes the item
 * and refreshes. On error it only closes the dialog.
 */
package com.prilano.BigBoss.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyDelete;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Emergency;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.EmergencyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Emergency contacts of one relation with name and number; each row deletes its contact on the
 * server after confirmation. An item with viewType -1 is the footer row of the FAMILY list. It
 * reads and edits the list passed in, not a copy of it.
 */
public class EmergencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER = -1;
    List<Emergency> items = new ArrayList<>();
    Context mContext;
    EmergencyType emergencyType;
    /**
     * One field is shared by all deletions, and initDialog replaces it each time one starts.
     */
    private Dialog loadingDialog;

    public EmergencyAdapter(Context mContext, EmergencyType emergencyType, List<Emergency> items) {
        this.mContext = mContext;
        this.emergencyType = emergencyType;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emergency_footer, parent, false);
            // The footer holder has no bindings, so onBindViewHolder skips it through the
            // instanceof check.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emergency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own type. -1 selects the footer, and any other value selects a
        // contact row.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mPhone;
        private final View mDelete;

        public ViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.name);
            mPhone = view.findViewById(R.id.phone);
            mDelete = view.findViewById(R.id.delete);
        }

        public void setData(final Emergency emergency) {
            // The phone number is read from the item's phonNo field.
            mName.setText(emergency.name);
            mPhone.setText(emergency.phonNo);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteContactDialog(emergency).show();
                }
            });
        }
    }

    /**
     * A new dialog is built per tap. Cancel has no listener, so it only closes the dialog.
     */
    AlertDialog deleteContactDialog(final Emergency emergency) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete_contact);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                emergencyDelete(emergency);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    void emergencyDelete(final Emergency emergency) {
        // The loading dialog is shown before the request is sent. Because it cannot be cancelled,
        // it stays until one of the two listeners dismisses it.
        initDialog();
        RequestEmergencyDelete requestEmergencyDelete = new RequestEmergencyDelete();
        // The server learns which contact to delete only from this id.
        requestEmergencyDelete.setId(emergency.id);
        requestEmergencyDelete.setResponseListener(new ResponseBase.Listener<Emergency>() {
            @Override
            public void onResponse(ResponseBase response, Emergency result) {
                // List.remove(Object) finds the item by equals. notifyDataSetChanged then redraws
                // every row, the footer included.
                items.remove(emergency);
                notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        requestEmergencyDelete.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestEmergencyDelete);
    }

    /**
     * Creates a new untitled dialog with a transparent background and the loading layout, and
     * shows it at once. mContext must be able to host a dialog window.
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
