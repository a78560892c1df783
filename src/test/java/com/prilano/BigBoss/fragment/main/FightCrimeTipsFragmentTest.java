/*
 * Checks the crime-tips tab of the home screen and the adapter behind it. The first test loads the
 * server's first inbox page, waits for the list to match it, and gives a possible next-page
 * request time to run. It then checks that a page tip opens WebViewActivity with its own URL, that
 * a PDF tip opens it with a document-viewer URL, and that WebViewActivity shows the title and
 * loads the URL with JavaScript on. The second test only requires that tapping a PDF tip throws
 * nothing when no activity can take the viewer intent.
 */
package com.prilano.BigBoss.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.WebViewActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.adapter.FightCrimeTipsAdapter;
import com.prilano.BigBoss.adapter.TabAdapter;
import com.prilano.BigBoss.model.CrimeTips;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static com.prilano.BigBoss.HomeTestSupport.*;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FightCrimeTipsFragmentTest {

    @Test
    public void tipsFillTheListAndOpenInTheWebView() throws Exception {
        signIn("tips");
        // The expected tips come straight from the server's inbox page 0, read without a token, so
        // the list is compared with live data instead of fixed values.
        JsonArray tips = get(null, "inbox/0").getAsJsonObject("data").getAsJsonArray("content");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Tab 1 holds the tips fragment. The pager gets an exact size so the fragment's view and
        // its list exist before they are looked up.
        pager.setCurrentItem(1);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        RecyclerView list = ((TabAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        ConcertAdapter adapter = (ConcertAdapter) list.getAdapter();
        // the first page fills the list; showing its end asks for the next page, which is empty here
        // (the server has fewer tips than a page), so the list ends without repeating a page
        waitFor(() -> adapter.getItemCount() == tips.size());
        // measure(0, 0) passes UNSPECIFIED specs, and layout then fixes the list at 480 by 2000 so
        // its rows, including the last, are attached.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Twenty rounds of idling with 50 ms sleeps give about a second for any further load and
        // its callback to finish before the count is checked again.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        // An unchanged count means the extra load added no rows.
        assertEquals(tips.size(), adapter.getItemCount());
        assertEquals(tips.get(0).getAsJsonObject().get("title").getAsString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // a PDF tip opens through the document viewer, a page tip as it is
        int pdf = tips.get(0).getAsJsonObject().get("url").getAsString().endsWith(".pdf") ? 0 : tips.size() - 1;
        // The PDF index is 0 if the first tip is a PDF; otherwise the last tip is taken as the
        // PDF. The page tip is the other of indexes 0 and 1, so pdf 0 gives page 1.
        int page = pdf == 0 ? 1 : 0;
        list.getChildAt(page).performClick();
        // started(...) yields the intent that opened WebViewActivity. It is kept to build the
        // viewer below.
        Intent intent = started(home, WebViewActivity.class);
        assertEquals(tips.get(page).getAsJsonObject().get("title").getAsString(), intent.getStringExtra(Extra.EXTRA_TITLE));
        assertEquals(tips.get(page).getAsJsonObject().get("url").getAsString(), intent.getStringExtra(Extra.EXTRA_URL));
        list.getChildAt(pdf).performClick();
        // A PDF URL is wrapped in the document-viewer prefix rather than loaded as it is.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + tips.get(pdf).getAsJsonObject().get("url").getAsString(),
                started(home, WebViewActivity.class).getStringExtra(Extra.EXTRA_URL));

        // The page tip's intent is replayed into a real WebViewActivity to check what the viewer
        // does with its extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra(Extra.EXTRA_TITLE), ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(intent.getStringExtra(Extra.EXTRA_URL), shadowOf(webView).getLastLoadedUrl());
        // The viewer must enable JavaScript in its WebView settings.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aPdfTipOnADeviceWithNoPdfViewerDoesNotCrash() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With checkActivities on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, as on a device without a PDF viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        CrimeTips tip = new CrimeTips();
        tip.title = "Walking home";
        tip.url = "walking.pdf";
        // copied out on an earlier tap, so this tap goes straight to the viewer
        File pdf = new File(Environment.getExternalStorageDirectory(), "pdf/walking.pdf");
        // The parent folder is created first because createNewFile fails in a missing directory.
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        FightCrimeTipsAdapter adapter = new FightCrimeTipsAdapter(activity, Collections.singletonList(tip));
        // The adapter is driven directly, without a RecyclerView: createViewHolder and
        // bindViewHolder give one bound row whose click handler can be fired.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 0);
        // The test has no assertion; it passes only if this click lets no exception escape.
        row.itemView.performClick();
    }
}
