/*
 * Contact form that prefills the name and email from preferences and checks the fields in a fixed
 * order. If all pass, it posts the form with action code "1054" to Utilities.parentURL. A
 * non-cancelable progress dialog covers the request, and a toast reports success or a network
 * error.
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

public class ActivityContactForm extends BaseActivity {

	/**
	 * Static entry point that opens the form from any Context.
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, ActivityContactForm.class);
		context.startActivity(i);
	}

	Utilities tools;

	private EditText edName, edEmail, edSubject, edComments;
	private Button btnsubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		getActionBar().hide();
		tools = new Utilities(this);
		initUi();
		initListner();
		// Must follow initUi, because it writes into the fields that initUi looks up.
		setValues();
	}

	private void initUi() {
		edName = (EditText) findViewById(R.id.edName);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edSubject = (EditText) findViewById(R.id.edSubject);
		edComments = (EditText) findViewById(R.id.edComments);
		btnsubmit = (Button) findViewById(R.id.btnSubmit);

		// -------------Set Font Roboto
		edName.setTypeface(tools.fontRoboto());
		edEmail.setTypeface(tools.fontRoboto());
		edSubject.setTypeface(tools.fontRoboto());
		edComments.setTypeface(tools.fontRoboto());
	}

	private void initListner() {
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When there is no connection, the click does nothing and shows no message.
				if (tools.isConnectingToInternet())
					validateData();
			}
		});
	}

	private void setValues() {
		edName.setText(getpreference("user_fname", this));
		edEmail.setText(getpreference("user_email", this));
	}

	/**
	 * Only the first failing field gets an error and later fields are not checked. Example: an
	 * empty name with a bad email marks only the name. Comments are not trimmed, so text of only
	 * spaces counts as non-empty.
	 */
	private void validateData() {
		String name = edName.getText().toString().trim();
		String mail = edEmail.getText().toString().trim();
		String subject = edSubject.getText().toString().trim();
		String cmnts = edComments.getText().toString();
		if (TextUtils.isEmpty(name))
			edName.setError("Need Name");
		else if (TextUtils.isEmpty(mail))
			edEmail.setError("Need Email");
		else if (!isValidEmail(mail))
			edEmail.setError("Need Valid Email");
		else if (TextUtils.isEmpty(subject))
			edSubject.setError("Need Subject");
		else if (TextUtils.isEmpty(cmnts))
			edComments.setError("Need Comments");
		else
			submitContactRequest(name, mail, subject, cmnts);
	}

	/**
	 * Sends the four validated values with user_action "1054"; the dialog shows from onStart and
	 * is closed in both callbacks.
	 */
	private void submitContactRequest(String name, String mail, String subject, String cmnts) {
		final ProgressDialog pd = new ProgressDialog(ActivityContactForm.this);
		pd.setCancelable(false);
		pd.setMessage("Submitting...");

		RequestParams params = new RequestParams();
		params.put("user_action", "1054");
		params.put("fullname", name);
		params.put("email", mail);
		params.put("subject", subject);
		params.put("comments", cmnts);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.parentURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pd.isShowing())
					pd.dismiss();
				// The success toast is shown for any successful HTTP response; the body is only
				// logged, not parsed.
				tools.showToastMessage("Successfully Submitted");
				Log.d("sub", new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (pd.isShowing())
					pd.dismiss();
				tools.showToastMessage("Network Error !");
			}
		});

	}
}
