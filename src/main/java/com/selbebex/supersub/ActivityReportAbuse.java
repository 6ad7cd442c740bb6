/*
 * Collects an abuse report typed by the user and posts it to the shared server URL, together with
 * the user's stored name and email. The submit button leads through a connectivity check to
 * validateData, and then to submitReport. A non-cancelable progress dialog is shown for the
 * lifetime of the request. The typed text is left in the field whether the request succeeds or
 * fails.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ActivityReportAbuse extends BaseActivity {

    EditText edReport;
    Button btnSubmit;
    Utilities tools;

    /**
     * Static launcher, so callers only need a Context and never build the Intent themselves.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, ActivityReportAbuse.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse);
        getActionBar().hide();
        // tools must exist before initUI, because initUI uses it to set the field's typeface.
        tools = new Utilities(this);
        initUI();
        initListner();
    }

    private void initUI() {
        edReport = (EditText) findViewById(R.id.edComments);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        edReport.setTypeface(tools.fontRoboto());

    }

    private void initListner() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and submission only run when isConnectingToInternet returns true;
                // otherwise the click does nothing here.
                if (tools.isConnectingToInternet()) {
                    validateData();
                }
            }
        });
    }

    private void validateData() {
         // Trimming makes whitespace-only input count as empty: for example "   " becomes "",
         // which gets the field error and sends no request.
         String reportText = edReport.getText().toString().trim();
        if (TextUtils.isEmpty(reportText)) {
            edReport.setError("Need text");
        } else {
            submitReport(reportText);
        }
    }

    private void submitReport(String reportText) {
        // The dialog is shown in onStart and dismissed in both onSuccess and onFailure; because it
        // is not cancelable, the back button cannot dismiss it mid-request.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Submitting...");

        // The body holds the fixed user_action value, the name and email read through
        // getpreference, and the trimmed report text.
        RequestParams params = new RequestParams();
        params.put("user_action", "1055");
        params.put("fullname", getpreference("user_fname", ActivityReportAbuse.this));
        params.put("email", getpreference("user_email", ActivityReportAbuse.this));
        params.put("comments", reportText);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(Utilities.parentURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                pd.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The server's response body is only logged under the tag "sub" and is not
                // checked, so any success status shows this toast.
                tools.showToastMessage("Successfully Submitted");
                Log.d("sub", new String(bytes));
            }

            // On failure the throwable is logged and the user told; the typed text stays in the
            // field.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                debugThrowable(throwable);
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                tools.showToastMessage("Network Error !");
            }
        });
    }
}
