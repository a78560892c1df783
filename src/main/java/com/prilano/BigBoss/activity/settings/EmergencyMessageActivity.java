/*
 * Shows the server's preset messages in a list and keeps up to two user-written messages in two
 * text slots, using "-" as the empty-slot marker. getEmergencyMessageList loads the list once from
 * onCreate and fills the slots. Tapping a slot or a non-System list item opens
 * CreateMessageDialogFragment in create or edit mode. Its onDialogPositiveClick callback then
 * routes to createMessage or editMessage. Edit mode relies on mEmergencyMessage having been set
 * before the dialog is shown, because its id is read only when the dialog returns.
 */
package com.prilano.BigBoss.activity.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetPresetMessageList;
import com.prilano.BigBoss.Request.RequestPostPresetMessageCreate;
import com.prilano.BigBoss.Request.RequestPostPresetMessageUpdate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.PanicEmergencyMessageAdapter;
import com.prilano.BigBoss.dialog.CreateMessageDialogFragment;
import com.prilano.BigBoss.object.EmergencyMessage;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class EmergencyMessageActivity  extends BaseActivity implements CreateMessageDialogFragment.NoticeDialogListener {

    /**
     * listData is passed to the adapter and changed in place by the response handlers, each
     * followed by notifyDataSetChanged.
     */
    List<EmergencyMessage> listData=new ArrayList<>();
    private PanicEmergencyMessageAdapter emergencyMessageAdapter;
    private RecyclerView mRecyclerView;

    private TextView mActiveMessage1,mActiveMessage2,mActiveMessageLable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActiveMessage1=(TextView)findViewById(R.id.message1);
        mActiveMessage2=(TextView)findViewById(R.id.message2);

        // "-" marks an empty slot; the click listeners and the slot-filling code in the response
        // handlers test for exactly this text.
        mActiveMessage1.setText("-");
        mActiveMessage2.setText("-");

        mActiveMessageLable=(TextView)findViewById(R.id.active_message);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        emergencyMessageAdapter = new PanicEmergencyMessageAdapter(this, listData);
        mRecyclerView.setAdapter(emergencyMessageAdapter);

        emergencyMessageAdapter.setOnItemClick(new PanicEmergencyMessageAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position, EmergencyMessage item) {
                // Messages whose createdBy is "System" cannot be edited, so tapping them does
                // nothing.
                if (listData.get(position).createdBy.equals("System"))
                    return;
                storePosition=position;
                // Stored so that onDialogPositiveClick can send this message's id to editMessage
                // once the user confirms the edit dialog.
                mEmergencyMessage=item;
                CreateMessageDialogFragment.newInstance(true).show(getSupportFragmentManager(), "missiles");

            }
        });

        mActiveMessage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slot opens the dialog in create mode (false). A filled slot opens edit
                // mode with that slot's message as the edit target.
                if (mActiveMessage1.getText().toString().equals("-"))
                    CreateMessageDialogFragment.newInstance(false).show(getSupportFragmentManager(), "missiles");
                else {
                    mEmergencyMessage = emergencyMessage1;
                    CreateMessageDialogFragment.newInstance(true).show(getSupportFragmentManager(), "missiles");
                }
            }
        });

        mActiveMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActiveMessage2.getText().toString().equals("-"))
                    CreateMessageDialogFragment.newInstance(false).show(getSupportFragmentManager(), "missiles");
                else {
                    mEmergencyMessage = emergencyMessage2;
                    CreateMessageDialogFragment.newInstance(true).show(getSupportFragmentManager(), "missiles");
                }
            }
        });

        getEmergencyMessageList();
    }

    /**
     * The messages currently shown in slot 1 and slot 2. editMessage compares response ids against
     * these to decide which slot text to refresh.
     */
    EmergencyMessage emergencyMessage1,emergencyMessage2;
    void getEmergencyMessageList(){
        initDialog();
        RequestGetPresetMessageList req=new RequestGetPresetMessageList();
        req.setResponseListener(new ResponseBase.Listener<List<EmergencyMessage>>() {
            @Override
            public void onResponse(ResponseBase req, List<EmergencyMessage> res) {

                // Appends without clearing first, so each call adds to whatever is already in the
                // list.
                listData.addAll(res);
                emergencyMessageAdapter.notifyDataSetChanged();

                // Non-System messages fill slot 1 first, and each later one overwrites slot 2. For
                // user messages A, B, C: A goes to slot 1, then B to slot 2, then C replaces B in
                // slot 2.
                for (int i=0;i<res.size();i++){
                    if (!res.get(i).createdBy.equals("System")){
                        if (mActiveMessage1.getText().toString().isEmpty()||mActiveMessage1.getText().toString().equals("-")) {
                            emergencyMessage1 = res.get(i);
                            mActiveMessage1.setText(emergencyMessage1.message);
                        }else{
                            emergencyMessage2 = res.get(i);
                            mActiveMessage2.setText(emergencyMessage2.message);
                        }

                    }
                }
                // The loading dialog from initDialog is dismissed on both the success and the
                // error path.
                loadingDialog.dismiss();
            }
        });
        req.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError volleyError) {
                Toast.makeText(EmergencyMessageActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(req);

    }


    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String txt,boolean isEdit) {
        // isEdit comes back from the dialog and matches the flag given to newInstance when it was
        // shown.
        if (isEdit)
            editMessage(mEmergencyMessage.id,txt);
        else
            createMessage(txt);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    int storePosition;
    EmergencyMessage mEmergencyMessage;



    void createMessage(String txt){
        initDialog();
        RequestPostPresetMessageCreate req=new RequestPostPresetMessageCreate();
        req.setMessage(txt);
        req.setResponseListener(new ResponseBase.Listener<EmergencyMessage>() {
            @Override
            public void onResponse(ResponseBase req, EmergencyMessage res) {
                // The created message fills slot 1 if it is still empty. Otherwise it takes slot 2
                // and replaces any message already there.
                if (mActiveMessage1.getText().toString().isEmpty()||mActiveMessage1.getText().toString().equals("-")) {
                    emergencyMessage1 = res;
                    mActiveMessage1.setText(res.message);
                } else {
                    emergencyMessage2 = res;
                    mActiveMessage2.setText(res.message);
                }
                loadingDialog.dismiss();
            }
        });
        req.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError volleyError) {
                loadingDialog.dismiss();
                Toast.makeText(EmergencyMessageActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        CustomHttpConnection.getInstance().enqueue(req);
    }

    void editMessage(int id,String txt){
        initDialog();
        RequestPostPresetMessageUpdate req=new RequestPostPresetMessageUpdate();
        req.setId(id);
        req.setMessage(txt);
        req.setResponseListener(new ResponseBase.Listener<EmergencyMessage>() {
            @Override
            public void onResponse(ResponseBase req, EmergencyMessage res) {
                // The two checks are independent, and null guards cover slots that were never
                // filled.
                if (emergencyMessage1!=null && res.id==emergencyMessage1.id)
                    mActiveMessage1.setText(res.message);
                if (emergencyMessage2!=null && res.id==emergencyMessage2.id)
                    mActiveMessage2.setText(res.message);
                // Every list entry with the returned id is replaced by the server's copy, so the
                // list shows the text the server stored.
                for(int i=0;i<listData.size();i++){
                    if (listData.get(i).id==res.id){
                        listData.set(i,res);
                    }
                }
                emergencyMessageAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        req.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError volleyError) {
                loadingDialog.dismiss();
                Toast.makeText(EmergencyMessageActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        CustomHttpConnection.getInstance().enqueue(req);
    }




}
