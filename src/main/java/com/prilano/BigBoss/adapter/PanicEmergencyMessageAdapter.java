/*
 * Shows emergency messages in a RecyclerView, one text row per message, and lets a message be
 * deleted on the server. A row click is passed, with its position and message, to the OnItemClick
 * listener set through setOnItemClick. Deletion starts at deleteContactDialog and, on
 * confirmation, moves to emergencyDelete. emergencyDelete shows a blocking loading dialog and
 * enqueues a delete request. On a success code it drops the row from listData and refreshes the
 * list. The loading dialog is closed after a success code, after any other response code and after
 * an error.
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
import com.prilano.BigBoss.object.EmergencyMessage;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class PanicEmergencyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the rows shown. The constructor replaces this initial list with the caller's list
     * object, so removals in emergencyDelete change that same list.
     */
    List<EmergencyMessage> listData = new ArrayList<>();
    Context mContext;

    private OnItemClick onItemClick;
    /**
     * Shared by initDialog and the request callbacks. Each initDialog call replaces it, so a
     * callback dismisses whichever dialog was created last.
     */
    private Dialog loadingDialog;

    public PanicEmergencyMessageAdapter(Context mContext, List<EmergencyMessage> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_panic_emergency_message, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmergencyMessage item = listData.get(position);
        ((ViewHolder)holder).setData(position, item);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mMessage;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mMessage = (TextView) view.findViewById(R.id.message);
        }

        public void setData(final int position, final EmergencyMessage emergencyMessage) {
            mMessage.setText(emergencyMessage.message);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored.
                    if (onItemClick != null)
                        onItemClick.onItemClick(position, emergencyMessage);
                }
            });

        }
    }

    public interface OnItemClick {
        void onItemClick(int position, EmergencyMessage emergencyMessage);

    }

    /**
     * Builds the confirm dialog but does not show it; the caller must call show(). OK starts
     * emergencyDelete with the same id and position, and Cancel only closes the dialog.
     */
    AlertDialog deleteContactDialog(final int emergencyId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(R.string.confirm_delete_contact);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                emergencyDelete(emergencyId, position);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    /**
     * The position is fixed when the request is built, so on success the row at that index is
     * removed; for example, position 2 removes the third row.
     */
    void emergencyDelete(final int emergencyId, final int position) {
        initDialog();
        RequestEmergencyDelete requestEmergencyDelete = new RequestEmergencyDelete();
        requestEmergencyDelete.setId(emergencyId);
        requestEmergencyDelete.setResponseListener(new ResponseBase.Listener<Emergency>() {
            @Override
            public void onResponse(ResponseBase response, Emergency result) {
                // Only a success code removes the row. Any other code just closes the loading
                // dialog and leaves the list unchanged.
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    listData.remove(position);
                    notifyDataSetChanged();
                }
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

    public void initDialog() {
        loadingDialog = new Dialog(mContext);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);
        // Not cancelable, so a back press or an outside tap cannot close it. It closes only when a
        // response or error callback calls dismiss.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
}
