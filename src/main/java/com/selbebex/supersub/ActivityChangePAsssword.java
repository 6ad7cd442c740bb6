/*
 * Lets a signed-in user change their password. The click handler trims the new password and passes
 * it to validatePassword. That method checks the old password against the first entry of the
 * shared SuperSub.loginDetails list, then the length, then the confirmation. Only after all three
 * pass does submitTask post the whole cached profile with the new password to Utilities.parentURL.
 * On success the server's message, pulled out by parse_update, is toasted and ServiceProfile is
 * started. loginDetails must hold at least one entry before the button is pressed, since every
 * step reads index 0.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityChangePAsssword extends BaseActivity {

	Utilities tools;
	private Button changeOk;
	private EditText oldPAssword, newPassword, confirmPassword;
	List<SupportLogin> loginDetails;

	/**
	 * Static entry point so any Context can open this screen without building the Intent itself.
	 */
	public static void startActivity(Context context) {
		Intent i = new Intent(context, ActivityChangePAsssword.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		getActionBar().hide();
		tools = new Utilities(this);
		// Keeps a reference to the shared login list; validatePassword reads it again on every
		// click.
		loginDetails = SuperSub.loginDetails;
		initUi();
		initListner();
	}

	private void initUi() {
		oldPAssword = (EditText) findViewById(R.id.ed_old_pass);
		newPassword = (EditText) findViewById(R.id.ed_pass);
		confirmPassword = (EditText) findViewById(R.id.ed_pass_confirm);
		changeOk = (Button) findViewById(R.id.btn_submit_update);

		// ------------------set Font Family----------------------
		oldPAssword.setTypeface(tools.fontRoboto());
		newPassword.setTypeface(tools.fontRoboto());
		confirmPassword.setTypeface(tools.fontRoboto());
	}

	private void initListner() {
		changeOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPass = newPassword.getText().toString().trim();
				if (validatePassword(newPass))
					submitTask(newPass);
			}
		});
	}

	private boolean validatePassword(String newpasssword) {
		// Re-reading here means a list replaced in SuperSub after onCreate is still the one
		// checked and sent.
		loginDetails = SuperSub.loginDetails;
		String oldPasss = oldPAssword.getText().toString().trim();
		String confirmPass = confirmPassword.getText().toString().trim();
		boolean flag;
		// Checks run in order and stop at the first failure, marking only that field. Example:
		// correct old password, new "abcd" (4 chars) gives "Minimum 5 characters" and the
		// confirmation is never compared. The old input is trimmed before it is compared with the
		// cached password.
		if (!oldPasss.contentEquals(loginDetails.get(0).get_passsword())) {
			oldPAssword.setError("Enter Correct Password");
			flag = false;
		} else {
			if (newpasssword.length() < 5) {
				newPassword.setError("Minimum 5 characters");
				flag = false;
			} else if (!newpasssword.contentEquals(confirmPass)) {
				confirmPassword.setError("Password Mismatch");
				flag = false;
			} else {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Only new_password comes from user input; every other profile field is copied from the cached
	 * first login entry, and user_id comes from preferences instead of that list.
	 */
	private void submitTask(String password) {
		final ProgressDialog pd = new ProgressDialog(ActivityChangePAsssword.this);
		pd.setMessage("Updating");
		// The dialog cannot be dismissed by the user; both the success and failure callbacks close
		// it.
		pd.setCancelable(false);

		RequestParams params = new RequestParams();
		params.put("user_action", "1005");
		params.put("first_name", loginDetails.get(0).get_fName());
		params.put("last_name", loginDetails.get(0).get_lName());
		params.put("user_email", loginDetails.get(0).get_email());
		params.put("new_password", password);
		params.put("location", loginDetails.get(0).get_locationName());
		params.put("bio", loginDetails.get(0).get_bio());
		params.put("user_age", loginDetails.get(0).get_age());
		params.put("latitude", String.valueOf(loginDetails.get(0).getLati()));
		params.put("longitude", String.valueOf(loginDetails.get(0).getLongi()));
		params.put("user_id", BaseActivity.getpreference("userid", ActivityChangePAsssword.this));
		String actualUrl = Utilities.parentURL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The result is null when the reply has no result element, and that null is passed
				// to the toast as is.
				String result = parse_update(new String(responseBody));
				if (pd.isShowing())
					pd.dismiss();
				tools.showToastMessage(result);
				// Runs after every successful HTTP response, whatever message the server returned.
				startProfileFetching();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the error and any body are logged, a generic toast is shown, and
				// ServiceProfile is not started.
				BaseActivity.debugThrowable(error);
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));
				if (pd.isShowing())
					pd.dismiss();
				tools.showToastMessage("Network Error !");
			}
		});
	}

	/**
	 * Reads each result element, but only the last one's message is kept. value and profile_id are
	 * read and discarded. Returns null when there is no result element. A NullPointerException
	 * while parsing is printed, and whatever was read so far is returned.
	 */
	protected String parse_update(String string) {
		String mMessage = null;

		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(string);
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				parser.getValue(e, "value");
				mMessage = parser.getValue(e, "message");
				parser.getValue(e, "profile_id");

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return mMessage;
	}

	protected void startProfileFetching() {
		Intent i = new Intent(this, ServiceProfile.class);
		// Passes the stored user id under the extra key "userid".
		i.putExtra("userid", BaseActivity.getpreference("userid", this));
		startService(i);

	}

}
