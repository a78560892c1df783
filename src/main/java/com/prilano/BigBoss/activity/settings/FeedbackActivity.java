/*
 * Sends the text typed in the report field as user feedback. It shows a success toast and closes
 * the screen when the server responds.
 */
package com.prilano.BigBoss.activity.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostUserFeedback;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    private EditText mReportContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mReportContent = (EditText) findViewById(R.id.reportContent);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postUserFeedback();
            }
        });
    }

    public void postUserFeedback() {
        // Text that is empty or only whitespace is rejected with a toast. The text that is sent is
        // the untrimmed original.
        if (mReportContent.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty_message, Toast.LENGTH_SHORT).show();
        }else {
            RequestPostUserFeedback r = new RequestPostUserFeedback();
            r.setMessage(mReportContent.getText().toString());
            r.setResponseListener(new ResponseBase.Listener<User>() {
                @Override
                public void onResponse(ResponseBase req, User res) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            // No error listener is set here; only the success path shows a toast and calls finish.
            enqueueNInitDialog(r);
        }
    }
}
