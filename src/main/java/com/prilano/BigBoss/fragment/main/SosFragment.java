/*
 * Drives the SOS screen. onCreateView wires each button either to open(), which starts a fixed
 * activity, or to one of two flows that first need a location. currentLocation asks
 * GoogleApiHelper for the last fix and calls the given listener only when there is one.
 * panicCreate then sends a PANIC case request through BaseActivity and, on response, stores the
 * case id and opens the talk screen, while writeMessage passes the coordinates on. A receiver
 * registered in onCreate and unregistered in onDestroy lets a broadcast trigger the same
 * panicCreate.
 */
package com.prilano.BigBoss.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseCreate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.activity.CCTVComingSoonActivity;
import com.prilano.BigBoss.activity.countdown.CountDownActivity;
import com.prilano.BigBoss.activity.monitor.RequestMonitoringActivity;
import com.prilano.BigBoss.activity.monitor.WriteMessageActivity;
import com.prilano.BigBoss.activity.overrite.OverrideHistoryActivity;
import com.prilano.BigBoss.activity.overrite.OverrideListActivity;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.panic.PanicListActivity;
import com.prilano.BigBoss.fragment.BaseFragment;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.GoogleApiHelper;
import com.prilano.BigBoss.util.SaveGame;

/**
 * The SOS tab: the panic button and the entries to the countdown, the monitored trip, the case
 * lists and CCTV. The volume-key gesture (Extra.ACTION_OPEN_PANIC) raises the same panic.
 */
public class SosFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Registered with the host activity, so the receiver lives from onCreate to onDestroy and can
     * fire whether or not the fragment's view is shown.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action test, so only this action starts a panic.
            if (Extra.ACTION_OPEN_PANIC.equals(intent.getAction())) {
                panicCreate();
            }
        }
    };

    public static SosFragment newInstance() {
        return new SosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregisterReceiver in onDestroy. Registering here rather than in
        // onCreateView keeps one registration when the view is recreated.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Extra.ACTION_OPEN_PANIC));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sos, container, false);
        view.findViewById(R.id.panic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panicCreate();
            }
        });
        // open() builds the click handler, so these buttons start their activity with no extras.
        view.findViewById(R.id.countdown).setOnClickListener(open(CountDownActivity.class));
        view.findViewById(R.id.monitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMessage();
            }
        });
        view.findViewById(R.id.request_monitoring).setOnClickListener(open(RequestMonitoringActivity.class));
        view.findViewById(R.id.panic_list).setOnClickListener(open(PanicListActivity.class));
        view.findViewById(R.id.override_list).setOnClickListener(open(OverrideListActivity.class));
        view.findViewById(R.id.override_history).setOnClickListener(open(OverrideHistoryActivity.class));
        view.findViewById(R.id.cctv).setOnClickListener(open(CCTVComingSoonActivity.class));
        return view;
    }

    /**
     * Returns a fresh listener per button. getActivity is read at click time, so the intent uses
     * the activity the fragment is attached to at that moment.
     */
    View.OnClickListener open(final Class<?> activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), activity));
            }
        };
    }

    /**
     * Hands the current fix to the listener; without one, a message is shown instead.
     */
    void currentLocation(final OnCompleteListener<Location> listener) {
        GoogleApiHelper.INSTANCE.getLastLocation(getActivity(), new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // The fix arrives asynchronously. If the fragment was detached in the meantime,
                // there is no activity for a dialog or an intent, so the result is dropped.
                if (getActivity() == null) return;
                // A null result means no fix was available and the caller's listener is skipped.
                // That is why panicCreate and writeMessage call getResult without a null check.
                if (task.getResult() == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.ErrorGetGPSLocation)
                            .show();
                    return;
                }
                listener.onComplete(task);
            }
        });
    }

    /**
     * Creates a PANIC case at the current fix and opens the talk screen with it.
     */
    public void panicCreate() {
        currentLocation(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // Captured once so the response callback uses this same activity later. The cast
                // requires the host to be a BaseActivity.
                final BaseActivity activity = (BaseActivity) getActivity();
                RequestPostEmergencyCaseCreate requestModel = new RequestPostEmergencyCaseCreate();
                requestModel.setType("PANIC");
                requestModel.setLatitude(task.getResult().getLatitude());
                requestModel.setLongitude(task.getResult().getLongitude());
                requestModel.setResponseListener(new ResponseBase.Listener<Case>() {
                    @Override
                    public void onResponse(ResponseBase response, Case object) {
                        activity.dismissLoadingDialog();
                        // The id is stored before the talk screen is started, so it is already
                        // saved when that screen runs.
                        SaveGame.getInstance().saveScore(Extra.EXTRA_ID, object.id);
                        Intent intent = new Intent(activity, ActivatedTalkActivity.class);
                        intent.putExtra(Extra.EXTRA_OBJECT, object);
                        activity.startActivity(intent);
                    }
                });
                // All request fields and the listener are set before this call, because the
                // request is handed over here and not touched again.
                activity.enqueueNInitDialog(requestModel);
            }
        });
    }

    /**
     * Starts the monitored trip's message screen with the current fix as its destination.
     */
    void writeMessage() {
        currentLocation(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // getActivity is read at callback time; currentLocation has already checked that
                // it is not null.
                Intent intent = new Intent(getActivity(), WriteMessageActivity.class);
                intent.putExtra(Extra.LAT, task.getResult().getLatitude());
                intent.putExtra(Extra.LNG, task.getResult().getLongitude());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same activity that registered in onCreate. Without this, the
        // receiver would stay registered and keep starting panics after the fragment is gone.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
