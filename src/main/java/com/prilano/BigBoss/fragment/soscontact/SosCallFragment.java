/*
 * Fills the shared SOS contact list from SosBaseFragment and dials the tapped contact's number.
 * ACTION_CALL places the call directly instead of opening the dialer, and it needs the CALL_PHONE
 * permission.
 */
package com.prilano.BigBoss.fragment.soscontact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.SosContact;

/**
 * SOS contacts with a Call action: calls the row's number.
 */
public class SosCallFragment extends SosBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sos_contact, container, false);
        // recyclerView is a field of SosBaseFragment; it is filled here before initRecycleView is
        // called.
        recyclerView = view.findViewById(R.id.recycler_view);
        initRecycleView();
        return view;
    }

    @Override
    int getTypeStringId() {
        return R.string.Call;
    }

    @Override
    void onSosItemClick(SosContact sos) {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos.getPhoneNo())));
    }
}
