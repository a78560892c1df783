/*
 * Uses the same contact list layout and base setup as the call tab, but a tap opens a map search
 * instead of a call. The query is the row's title string, URI-encoded so spaces and symbols
 * survive, and any app that handles geo URIs receives it.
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
 * SOS contacts with a Direction action: searches the map for the nearest place of the row's
 * kind (police, ambulance, fire brigade).
 */
public class SosDirectionFragment extends SosBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sos_contact, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        initRecycleView();
        return view;
    }

    @Override
    int getTypeStringId() {
        return R.string.Direction;
    }

    @Override
    void onSosItemClick(SosContact sos) {
        // geo:0,0?q= searches around the device's own position.
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(getString(sos.getTitleResId())));
        // startActivity throws ActivityNotFoundException if no installed app handles geo URIs.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
