/*
 * Loads the current user with RequestGetUser while a loading dialog shows. When the reply arrives,
 * it builds two tabs, Call and Direction, and hands both fragments that same user. Until then the
 * pager and the tab strip are empty.
 */
package com.prilano.BigBoss.activity.soscontact;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetUser;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.adapter.TabAdapter;
import com.prilano.BigBoss.fragment.soscontact.SosCallFragment;
import com.prilano.BigBoss.fragment.soscontact.SosDirectionFragment;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;

/**
 * The user's SOS numbers in two tabs: Call and Direction. The lists need the user, so they are
 * built once it is loaded from the server.
 */
public class SosContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Unlike the other settings screens, this one asks the server for the user rather than
        // reading saved values, so the lists match the server.
        RequestGetUser request = new RequestGetUser();
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User user) {
                dismissLoadingDialog();
                setupViewPager(user);
            }
        });
        enqueueNInitDialog(request);
    }

    /**
     * Each fragment gets the user through its setter before it is added, so both hold it before
     * the pager shows them.
     */
    void setupViewPager(User user) {
        SosCallFragment callFragment = new SosCallFragment();
        callFragment.setUser(user);
        SosDirectionFragment directionFragment = new SosDirectionFragment();
        directionFragment.setUser(user);

        // Tab order follows the addFragment order: Call is first and Direction second.
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(callFragment, getString(R.string.Call));
        adapter.addFragment(directionFragment, getString(R.string.Direction));
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // pager's adapter.
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
