/*
 * Loads the current user's pending requests from the server and shows them in a list. The user id
 * from preferences is appended to the request URL. The XML reply is parsed into SupportRequests,
 * each carrying its own SupportDevices list, and handed to AdapterRequestGame along with the
 * no-result label. The screen also opens the declined-requests screen and clears notifications on
 * every resume. It finishes itself when a broadcast with the shared ACTION_RQST_FNSH action
 * arrives; that receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterRequestGame;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportRequests;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityRequest1 extends BaseActivity {

    private String mGameid;

    ListView lv_requested;
    TextView tvNoResult;
    private ImageView btnDecclined;
    ArrayList<SupportRequests>  allRequest;
    Utilities tools;
    BroadcastReceiver breceiver;

    static float sAnimatorScale = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_game);
        getActionBar().hide();
        // Slides this screen in from the bottom while the previous one scales; onPause plays the
        // reverse pair.
        overridePendingTransition(R.anim.activity_open_translate_btm, R.anim.activity_close_scale);
        tools=new Utilities(this);
        // Must run before loadRequest, because parse and the success callback use tvNoResult and
        // lv_requested.
        initiateUi();
        // When offline no request is made, the list stays without an adapter, and no message is
        // shown.
        if (tools.isConnectingToInternet()){
            loadRequest();
        }
        btnDecclined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityRequest1.this,ActivityDeclinedRequests.class));

            }
        });

        // Closes this screen when a request has been handled elsewhere
        IntentFilter intentFilter = new IntentFilter();
        // The action is built from the shared Pref_Const.KEY_FILTER prefix; a sender must build
        // the same string for this screen to close.
        intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
        breceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Paired with unregisterReceiver in onDestroy; each onCreate registers a fresh receiver
        // object.
        registerReceiver(breceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just on first open.
        Utilities.removeAllNotifications(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverse of the pair used in onCreate, so leaving slides the screen back down.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_btm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(breceiver);
    }

    private void initiateUi() {

        lv_requested=(ListView)findViewById(R.id.listView_notification);
        tvNoResult=(TextView)findViewById(R.id. noReult);
        btnDecclined=(ImageView)findViewById(R.id.btnDeclined);
    }

    private void loadRequest() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Please Wait");
        pd.setCancelable(false);

        AsyncHttpClient client = new AsyncHttpClient();
        // The user id is concatenated straight onto the URL; the POST carries no body parameters.
        client.post(Utilities.URL_All_Requests + getpreference("userid",ActivityRequest1.this), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                pd.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // parse also sets the no-result label's visibility, so the label is updated before
                // the adapter is attached.
                allRequest = parse(new String(bytes));
                if (pd.isShowing()) {
                    pd.dismiss();
                }

                // A new adapter replaces any previous one on each successful load; it also
                // receives tvNoResult.
                lv_requested.setAdapter(new AdapterRequestGame(ActivityRequest1.this, allRequest, tvNoResult));

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                debugThrowable(throwable);
                // The body can be null on failure, for example when no response arrived, hence the
                // check before logging it.
                if (bytes != null) {
                    debugResponse(new String(bytes));
                }
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                tools.showToastMessage("Server Error !");
            }
        });


    }

    /**
     * Each <request> element becomes one SupportRequests, and its nested <device> elements become
     * its device list. Any exception stops the loop and keeps the requests already added: if the
     * third request throws, the first two are returned. The method also sets tvNoResult's
     * visibility as a side effect.
     */
    protected ArrayList<SupportRequests> parse(String response) {
        ArrayList<SupportRequests> tempAllRequest = new ArrayList<SupportRequests>();

        try {
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(response);
            NodeList nl = doc.getElementsByTagName("request");
            for (int i = 0; i < nl.getLength(); i++) {

                // A fresh list for each request keeps devices from carrying over between requests.
                ArrayList<SupportDevices> howManyPushes = new ArrayList<SupportDevices>();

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


                // getElementsByTagName on an Element matches descendants at any depth, not only
                // direct children.
                NodeList nlParse = e.getElementsByTagName("device");

                for (int j = 0; j < nlParse.getLength(); j++) {

                    Element eP = (Element) nlParse.item(j);
                    String objectid = parser.getValue(eP, "object_id");
                    String deviceid = parser.getValue(eP, "device_id");


                    howManyPushes.add(new SupportDevices(objectid, deviceid));
                }

                tempAllRequest.add(new SupportRequests(request_id, commonId, fromid, seperateTimeDate(requestedDate), title, requestType, username, userphoto, toTeamId, toTeamTitle, howManyPushes));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also runs after a parse exception, so an unreadable reply with no requests added shows
        // the no-result label.
        if (tempAllRequest.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
        return tempAllRequest;
    }


    /**
     * Replaces every hyphen with a slash, so "a-b-c" becomes "a/b/c"; a null date throws
     * NullPointerException, which the catch in parse absorbs.
     */
    private String seperateTimeDate(String date){

        String time=date.replaceAll("-", "/");
        return time;
    }

}
