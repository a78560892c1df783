/*
 * Lets the user write a report about an emergency case passed in the launch intent and posts it.
 * The send button runs emergencyCaseReport, which rejects blank text with a toast and otherwise
 * builds the request from the case id and the message. On success it shows a toast and closes the
 * screen.
 */
package com.prilano.BigBoss.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseReport;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

public class ReportPageActivity extends BaseActivity {
    private EditText mReportContent;
    private Case caseData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be a Case stored under EXTRA_OBJECT, because caseData.id is read when the report is
        // sent.
        caseData = (Case)getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        mReportContent = findViewById(R.id.reportContent);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emergencyCaseReport();
            }
        });
    }

    public void emergencyCaseReport(){
        // Whitespace-only text counts as empty, but the text sent below is not trimmed.
        if(mReportContent.getText().toString().trim().isEmpty()){
            Toast.makeText(this, R.string.report_message_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestPostEmergencyCaseReport request = new RequestPostEmergencyCaseReport();
        request.setMessage(mReportContent.getText().toString());
        request.setEmergencyCaseId(caseData.id);
        // The reply is typed as User but never read; only a successful response triggers the toast
        // and finish.
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase responseBase, User response) {
                Toast.makeText(ReportPageActivity.this, R.string.report_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        enqueueNInitDialog(request);
    }
}
