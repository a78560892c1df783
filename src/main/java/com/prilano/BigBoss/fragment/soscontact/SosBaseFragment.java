/*
 * Shows a list of SOS contacts (five by default) in a vertical RecyclerView, taking each number
 * from the User passed to setUser. Subclasses supply the string resource id handed to the adapter
 * and handle a tap on an item's action button. initRecycleView builds the layout, dividers and
 * adapter, then fills the list through setupAdapter. refresh rebuilds the list from the current
 * user, so it must run after initRecycleView.
 */
package com.prilano.BigBoss.fragment.soscontact;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.adapter.SosContactAdapter;
import com.prilano.BigBoss.fragment.BaseFragment;
import com.prilano.BigBoss.model.SosContact;
import com.prilano.BigBoss.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment listing the user's SOS contacts in a recycler view.
 */
public abstract class SosBaseFragment extends BaseFragment {
    protected RecyclerView recyclerView;

    protected User user;

    private List<SosContact> sosContacts;


    protected void initRecycleView(){
        // With no recyclerView, nothing is built and sosContacts stays null.
        if(recyclerView!=null){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            sosContacts = new ArrayList<>();
            SosContactAdapter adapter = new SosContactAdapter(getTypeStringId());
            adapter.setList(sosContacts);
            adapter.setEventListener(new SosContactAdapter.Event() {
                @Override
                public void onActionButtonClick(View view, SosContact sos) {
                    onSosItemClick(sos);
                }
            });


            recyclerView.setAdapter(adapter);
            // Runs after setAdapter because setupAdapter calls notifyDataSetChanged on
            // recyclerView.getAdapter().
            setupAdapter();
        }
    }

    /**
     * Package-private abstract, so any concrete subclass must sit in this package to implement it.
     */
    abstract int getTypeStringId();

    abstract void onSosItemClick(SosContact sos);

    protected void setupAdapter() {
        // Needs user set beforehand. Entries are added in a fixed order, and only the first two
        // pass an extra false argument.
        sosContacts.add(new SosContact(R.drawable.ic_ico_sos_emergency, R.string.Emergency, SosContact.Type.Emergency, user.getCallHotline(), false));
        sosContacts.add(new SosContact(R.drawable.ic_ico_sos_user_define, R.string.UserDefine, SosContact.Type.UserDefine, user.getCallUserDefine(), false));
        sosContacts.add(new SosContact(R.drawable.ic_ico_sos_police, R.string.Police, SosContact.Type.Police, user.getCallPolice()));
        sosContacts.add(new SosContact(R.drawable.ic_ico_sos_ambulance, R.string.Ambulance, SosContact.Type.Ambulance, user.getCallHospital()));
        sosContacts.add(new SosContact(R.drawable.ic_ico_sos_fire, R.string.FireBrigade, SosContact.Type.FireBrigade, user.getCallFireStation()));

        recyclerView.getAdapter().notifyDataSetChanged();
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    public void refresh(){
        // Clearing first keeps the list from holding a second copy of every entry.
        sosContacts.clear();
        setupAdapter();

    }

}
