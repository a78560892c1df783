/*
 * Shows a paged event history that can be filtered by event type. The adapter's onLoadMore
 * callback asks for the next page. Each response appends that page and, if more pages remain, adds
 * a null footer entry that the next response removes again. isRuning blocks overlapping page
 * requests. Choosing a different filter in HistoryFilterListDialogFragment clears the list and
 * reloads from page 0.
 */
package com.prilano.BigBoss.activity.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseEventHistory;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.EventHistoryAdapter;
import com.prilano.BigBoss.dialog.HistoryFilterListDialogFragment;
import com.prilano.BigBoss.model.EventHistory;
import com.prilano.BigBoss.model.EventHistoryCover;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class EventHistoryActivity extends BaseActivity implements HistoryFilterListDialogFragment.Listener {
    List<EventHistory> cases = new ArrayList<>();
    private EventHistoryAdapter eventHistoryAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;


    /**
     * Index into typeArray taken straight from the filter dialog's position. A value of 0 sends no
     * type at all.
     */
    int selected = 0;
    String[] typeArray = new String[]{"","PANIC", "MONITOR", "COUNTDOWN", "OVERRIDE", "FORGOT_PIN"};
    private HistoryFilterListDialogFragment bottomSheetBehavior;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        eventHistoryAdapter = new EventHistoryAdapter(this, cases);
        eventHistoryAdapter.setListener(new EventHistoryAdapter.Listener() {
            @Override
            public void onLoadMore() {
                // Ignores load-more requests while one is still in flight. The flag is cleared
                // again on error, on refresh, or when a later page remains.
                if (isRuning)
                    return;
                isRuning=true;
                getEmergencyList(false, currentPageNo);
            }
        });
        mRecyclerView.setAdapter(eventHistoryAdapter);
        getEmergencyList(true, currentPageNo);
    }


    int currentPageNo;
    boolean isRuning;

    void getEmergencyList(boolean isRefresh, int pageNo) {
        // A refresh starts from page 0 whatever pageNo was passed in. It empties the list,
        // including any footer, and allows loading again.
        if (isRefresh) {
            currentPageNo = 0;
            cases.clear();
            eventHistoryAdapter.notifyDataSetChanged();
            isRuning=false;
            pageNo = 0;
        }
        // The blocking loading dialog is shown only for the first page, not for later load-more
        // pages.
        if (pageNo==0)
            initDialog();
        RequestGetEmergencyCaseEventHistory r;
        if (selected == 0)
             r=new RequestGetEmergencyCaseEventHistory(pageNo);
        else
            r=new RequestGetEmergencyCaseEventHistory(pageNo, typeArray[selected]);
        r.setResponseListener(new ResponseBase.Listener<EventHistoryCover>() {
            @Override
            public void onResponse(ResponseBase req, EventHistoryCover res) {
                // The next request asks for the page after the one the server returned. For
                // example, a response with number 2 makes the next load-more request page 3.
                currentPageNo = res.number + 1;
                // Drops the null footer from the previous page before appending, so at most one
                // footer exists.
                if (cases.size()!=0)
                    if (cases.get(cases.size() - 1) == null)
                       cases.remove(cases.size() - 1);
                cases.addAll(res.content);
                // More pages remain (pages are numbered from 0), so a footer is added and loading
                // is allowed again. Otherwise isRuning stays true.
                if (res.number < res.totalPages - 1) {
                    // For example, with totalPages 3, page 1 ends with a footer (1 < 2) and page 2
                    // does not.
                    cases.add(null);
                    isRuning=false;
                }

                eventHistoryAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        r.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError err) {
                // Clearing the flag lets the next onLoadMore retry the failed page, since
                // currentPageNo was not advanced.
                isRuning=false;
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(r);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.emergency_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            bottomSheetBehavior = HistoryFilterListDialogFragment.newInstance();
            bottomSheetBehavior.show(getSupportFragmentManager(), "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFilterClicked(int position) {

        // Reloads only when the filter actually changes. Position 6 never reloads, and the sheet
        // is dismissed in every case.
        if (selected != position && position!=6) {
            selected = position;
            getEmergencyList(true, currentPageNo);
        }
        if (bottomSheetBehavior != null)
            bottomSheetBehavior.dismiss();

    }
}
