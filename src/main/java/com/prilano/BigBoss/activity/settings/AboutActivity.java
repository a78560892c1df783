/*
 * Shows the installed app version and an underlined link that opens a fixed about-us page in
 * WebViewActivity, with a localized title.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.WebViewActivity;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

public class AboutActivity extends BaseActivity {
    private TextView mVersionCodeName;
    private TextView mVisitUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mVersionCodeName = (TextView) findViewById(R.id.versionCodeName);
        mVisitUrl = (TextView) findViewById(R.id.visitUrl);
        try {
            // Looks up this app's own package. If the lookup fails, the version text stays as set
            // in the layout.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A versionName of "1.2" is shown as "V 1.2".
            mVersionCodeName.setText("V "+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.visitUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra(Extra.EXTRA_TITLE,getString(R.string.about_us));
                intent.putExtra(Extra.EXTRA_URL,"https://www.vehicle-app.example/about-us/");
                startActivity(intent);
            }
        });
        // The underline flag is OR'd into the existing paint flags so that flags already set are
        // kept.
        mVisitUrl.setPaintFlags(mVisitUrl.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
    }
}
