/*
 * Shows one relation's emergency contacts, either GROUP or FAMILY as chosen by the launching
 * intent, and adds new ones picked from the device's contacts. onCreate loads the existing entries
 * from the server into the emergencies list that backs the adapter. The add button opens the
 * system contact picker, and onActivityResult gathers the phone numbers of the picked contact.
 * createEmergency checks one number, strips its symbols and posts it, using a chooser dialog first
 * when the contact has several numbers. For FAMILY the list ends with a placeholder entry whose
 * viewType is -1, and new entries are inserted before it.
 */
package com.prilano.BigBoss.activity.emergency;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyCreate;
import com.prilano.BigBoss.Request.RequestEmergencyList;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.EmergencyAdapter;
import com.prilano.BigBoss.model.Emergency;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.EmergencyType;
import com.prilano.BigBoss.util.Extra;

import java.util.ArrayList;
import java.util.List;

public class EmergencyListActivity extends BaseActivity {
    /**
     * The adapter is given this list, so each change here is followed by notifyDataSetChanged.
     */
    List<Emergency> emergencies;
    private RecyclerView mRecyclerView;
    private EmergencyAdapter emergencyAdapter;
    EmergencyType emergencyType;
    private TextView mDisplayType;
    AlertDialog contactsDialog;

    /**
     * Created in the constructor so the list exists before onCreate builds the adapter.
     */
    public EmergencyListActivity() {
        emergencies = new ArrayList<Emergency>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDisplayType = (TextView) findViewById(R.id.display_type);

        // Must be present in the intent; the switch below would throw a NullPointerException on
        // null.
        emergencyType = (EmergencyType) getIntent().getSerializableExtra(Extra.ENUM_TYPE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        /**
         * Linear Layout Manager
         **/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        /**
         * Set Adapter
         **/
        emergencyAdapter = new EmergencyAdapter(this, emergencyType, emergencies);
        mRecyclerView.setAdapter(emergencyAdapter);

        // Only GROUP and FAMILY load a list and set the title.
        switch (emergencyType) {
            case GROUP:
                getEmergencyList("GROUP");
                mDisplayType.setText(getString(R.string.add_emergency_contact_desc, getString(R.string.friend)));
                getSupportActionBar().setTitle(R.string.my_friend_list);
                break;
            case FAMILY:
                getEmergencyList("FAMILY");
                mDisplayType.setText(getString(R.string.add_emergency_contact_desc, getString(R.string.family)));
                getSupportActionBar().setTitle(R.string.my_family_list);
                break;
        }

        findViewById(R.id.add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // PICK_CONTACT is the request code matched in onActivityResult.
                startActivityForResult(intent, Extra.PICK_CONTACT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Extra.PICK_CONTACT && resultCode == RESULT_OK) {
            List<String> contacts = new ArrayList<String>();

            // URI of the single contact that was picked.
            Uri result = data.getData();

//Query the ContactsContract.Contacts Table
            Cursor cursor = getContentResolver().query(result, null, null, null, null);

            while (cursor.moveToNext()) {

                //get the contact's information
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER holds "1" when the contact has at least one number.
                boolean hasPhoneNumber = Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false");

                //get the user's phone number
                String phone = null;
                if (hasPhoneNumber) {
                    // Every number of the contact is collected, so a contact with several numbers
                    // leads to the chooser dialog.
                    Cursor cp = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    while (cp.moveToNext()) {
                        phone = cp.getString(cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contacts.add(phone);
                    }
                    cp.close();
                }

            }

            cursor.close();

            // A single number is used directly; none shows a message; more go to a chooser dialog.
            if (contacts.size() == 1) {
                createEmergency(contacts.get(0));
            } else if (contacts.isEmpty()) {
                Toast.makeText(this, R.string.phone_number_cant_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                contactsDialog = contactDialog(contacts);
                contactsDialog.show();
            }
        }

    }

    /**
     * Checks the raw string against Patterns.PHONE before stripping, then posts it with the
     * screen's relation type.
     */
    void createEmergency(String phoneNo) {
        if (!Patterns.PHONE.matcher(phoneNo).matches()) {
            Toast.makeText(this, R.string.phone_number_format_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, "0912-345-678" becomes "0912345678".
        String newPhoneNo = phoneNo.trim().replaceAll("-", "");
        // Removes further ASCII and full-width punctuation from the character class, so only the
        // remaining characters are sent.
        newPhoneNo = newPhoneNo.replaceAll("[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");

        initDialog();
        RequestEmergencyCreate request = new RequestEmergencyCreate();
        request.setPhoneNo(newPhoneNo);
        switch (emergencyType) {
            case GROUP:
                request.setType("GROUP");
                break;
            case FAMILY:
                request.setType("FAMILY");
                break;
        }
        request.setResponseListener(new ResponseBase.Listener<Emergency>() {
            @Override
            public void onResponse(ResponseBase response, Emergency object) {
                // GROUP appends the new entry. FAMILY inserts it before the trailing placeholder
                // and first creates that placeholder if the list is empty; for example, [A, P]
                // becomes [A, new, P].
                switch (emergencyType) {
                    case GROUP:
                        emergencies.add(object);
                        break;
                    case FAMILY:
                        if (emergencies.size() == 0) {
                            Emergency emergency = new Emergency();
                            emergency.viewType = -1;
                            emergencies.add(emergency);
                        }
                        emergencies.add(emergencies.size() - 1, object);
                        break;
                }
                emergencyAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
                // A duplicate number shows the server message; any other error opens a share
                // chooser carrying the error text.
                if (error.getErrorCode() == ResponseBase.Code.phoneNoExisted) {
                    Toast.makeText(EmergencyListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, error.getMessage());
                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Appends the server's entries for the relation; FAMILY then adds the placeholder only when at
     * least one entry came back.
     */
    void getEmergencyList(String relation) {
        initDialog();
        RequestEmergencyList request = new RequestEmergencyList(relation);
        request.setResponseListener(new ResponseBase.Listener<List<Emergency>>() {
            @Override
            public void onResponse(ResponseBase response, List<Emergency> object) {
                if (object.size() != 0) {
                    emergencies.addAll(object);
                }

                switch (emergencyType) {
                    case FAMILY:
                        if (object.size() != 0) {
                            Emergency emergency = new Emergency();
                            emergency.viewType = -1;
                            emergencies.add(emergency);
                        }
                        break;
                }
                emergencyAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Copies the numbers into an array for the dialog; tapping one passes it to createEmergency.
     */
    AlertDialog contactDialog(final List<String> datas) {
        final CharSequence[] items = new CharSequence[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            items[i] = datas.get(i);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_contact).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                createEmergency(items[which].toString());
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
