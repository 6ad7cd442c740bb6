/*
 * Shows the declined support requests for the user id stored in preferences and lets the user
 * delete one by swiping its row. On creation the list view is bound to an empty backing list, and
 * if a connection is available the requests are fetched, parsed from XML and appended. A
 * swipe-delete callback stores the row position in a field, asks for confirmation, and posts the
 * delete. A reply value of "1" closes the swiped row and removes that entry. The confirmation
 * dialog, the delete request and the reply handler all read that one stored position.
 */
package com.selbebex.supersub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.selbebex.supersub.adapter.AdapterDeclinedRequestss;
import com.selbebex.supersub.model.SupportRequests;
import com.selbebex.supersub.ui.swiperemove.OnDeleteListner;
import com.selbebex.supersub.ui.swiperemove.SwipeLayout;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDeclinedRequests extends BaseActivity implements OnDeleteListner {

	private ListView listDeclinedRequests;

	private AdapterDeclinedRequestss adapter;
	/**
	 * Backing list handed to the adapter; parse appends to it and notifies the adapter so the view
	 * refreshes.
	 */
	private ArrayList<SupportRequests> allDeclinedRequest;
	Utilities tools;
	/**
	 * Adapter position of the row last swiped for deletion, set in onDeleteItem and read later by
	 * the dialog buttons and parseDelete.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declined_requests);
		getActionBar().hide();
		initUi();
		tools = new Utilities(this);
		// Must follow initUi, because adapterSetup sets the adapter on the list view that initUi
		// looks up.
		adapterSetup();
		// With no connection nothing is fetched and the list stays empty, with no message shown.
		if (tools.isConnectingToInternet())
			loadRequest();
	}

	private void initUi() {
		listDeclinedRequests = (ListView) findViewById(R.id.listDeclinedRequests);
	}

	private void adapterSetup() {
		allDeclinedRequest = new ArrayList<SupportRequests>();
		adapter = new AdapterDeclinedRequestss(ActivityDeclinedRequests.this,
				allDeclinedRequest);
		adapter.setDeleteListner(ActivityDeclinedRequests.this);
		listDeclinedRequests.setAdapter(adapter);

	}

	private void loadRequest() {

		final ProgressDialog pd = new ProgressDialog(ActivityDeclinedRequests.this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		// The user id is appended straight to the base URL, so this post sends no body parameters.
		client.post(Utilities.URL_declined_Requests
				+ getpreference("userid", ActivityDeclinedRequests.this),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Parsing runs before the dialog is dismissed, so rows are already added
						// when the spinner goes away.
						parse(new String(responseBody));
						if (pd.isShowing())
							pd.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if (responseBody != null)
							debugResponse(new String(responseBody));
						if (pd.isShowing())
							pd.dismiss();
						tools.showToastMessage("Server Error !");
					}
				});

	}

	/**
	 * Turns each "request" element into a SupportRequests and appends it, so calling this twice
	 * would list every entry twice. If parsing throws, entries added before the failure are kept
	 * and the adapter is still notified.
	 */
	protected void parse(String xmlResponse) {
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xmlResponse);
			NodeList nl = doc.getElementsByTagName("request");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String request_id = parser.getValue(e, "request_id");
				String commonId = parser.getValue(e, "id");
				String fromid = parser.getValue(e, "from_id");
				String requestedDate = parser.getValue(e, "request_date");
				String title = parser.getValue(e, "title");
				String requestType = parser.getValue(e, "type");
				String username = parser.getValue(e, "username");
				String userphoto = parser.getValue(e, "user_photo");
				String toTeamId = parser.getValue(e, "to_team_id");
				String toTeamTitle = parser.getValue(e, "to_team_title");
				String status = parser.getValue(e, "status");

				SupportRequests declinedRequests = new SupportRequests();
				declinedRequests.setRequest_id(request_id);
				declinedRequests.setCommonId(commonId);
				declinedRequests.setFromid(fromid);
				declinedRequests.setRequestedDate(requestedDate);
				declinedRequests.setTitle(title);
				declinedRequests.setRequestType(requestType);
				declinedRequests.setUsername(username);
				declinedRequests.setUserphoto(userphoto);
				declinedRequests.setToTeamId(toTeamId);
				declinedRequests.setToTeamTitle(toTeamTitle);
				declinedRequests.setStatus(status);

				allDeclinedRequest.add(declinedRequests);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();

	}

	private String seperateTimeDate(String date) {
		String time = date.replaceAll("-", "/");

		return time;
	}

	/**
	 * Posts action code 1057 with the user id, request id and request type; only parseDelete
	 * changes the list, and a failed post leaves the swiped row open.
	 */
	private void deleteRequest(String requestid, String type) {
		final ProgressDialog pd = new ProgressDialog(ActivityDeclinedRequests.this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		RequestParams params = new RequestParams();
		params.put("user_action", "1057");
		params.put("user_id", getpreference("userid", ActivityDeclinedRequests.this));
		params.put("request_id", requestid);
		params.put("type", type);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.parentURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				parseDelete(new String(responseBody));
				if (pd.isShowing())
					pd.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null)
					debugResponse(new String(responseBody));
				if (pd.isShowing())
					pd.dismiss();
				tools.showToastMessage("Server Error !");
			}
		});
	}

	/**
	 * Reads the "value" child of the first "delete-message" element. If parsing throws, value
	 * stays empty and nothing is removed.
	 */
	protected void parseDelete(String xmlResponse) {
		String value = "";
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xmlResponse);
			Element e = (Element) doc.getElementsByTagName("delete-message")
					.item(0);
			value = parser.getValue(e, "value");
			parser.getValue(e, "message");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// List views recycle child views, so the adapter position is turned into a child index by
		// subtracting the first visible position: with position 7 and first visible 5, child 2 is
		// closed.
		if (value.contentEquals("1")) {
			((SwipeLayout) listDeclinedRequests.getChildAt(position
					- listDeclinedRequests.getFirstVisiblePosition())).close();
			adapter.list.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * "Yes" sends the delete for the entry at the stored position; "No" only closes the swiped
	 * row, leaving the entry in place.
	 */
	private void deleteDialog() {
		new AlertDialog.Builder(ActivityDeclinedRequests.this)
				.setMessage("Do you want to delete ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRequest(
								allDeclinedRequest.get(position).getRequest_id(),
								allDeclinedRequest.get(position).getRequestType());
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((SwipeLayout) listDeclinedRequests.getChildAt(position
								- listDeclinedRequests.getFirstVisiblePosition()))
								.close();
					}
				}).show();

	}

	@Override
	public void onDeleteItem(int position) {
		this.position = position;
		if (tools.isConnectingToInternet())
			deleteDialog();
	}

}
