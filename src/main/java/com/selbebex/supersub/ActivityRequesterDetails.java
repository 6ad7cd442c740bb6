/*
 * Shows a requester's profile. The photo URL comes from the "img" extra, and the text details are
 * fetched from the server using the "uid" extra. onCreate starts the photo load and, when online,
 * loadProfileDetails. Its success callback parses the XML into a SupportLogin and, if parsing
 * succeeded, fills in the name, gender, age and bio views. The screen reuses the same layout as
 * the photo-only requester screen.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityRequesterDetails extends BaseActivity {

    ImageView imgRequester;
    String imgUrl,userid;
    DisplayImageOptions options;
    TextView requesterName,requesterAge,requesterGender,requesterBio;
    Utilities tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the photo-only requester screen; this one fills the detail text views it
        // contains.
        setContentView(R.layout.activity_request_img);
        getActionBar().hide();
        tools=new Utilities(this);
        overridePendingTransition(R.anim.activity_open_translate_btm, R.anim.activity_close_scale);
         // The uid extra is only read when "img" is present.
         if(getIntent().hasExtra("img")){
             imgUrl=getIntent().getStringExtra("img");
             userid=getIntent().getStringExtra("uid");
         }
        imgRequester=(ImageView)findViewById(R.id.imgRequester);
        requesterName=(TextView)findViewById(R.id.requesterName);
        requesterAge=(TextView)findViewById(R.id.requesterAge);
        requesterGender=(TextView)findViewById(R.id.requesterGender);
        requesterBio=(TextView)findViewById(R.id.requesterBio);

        options = new DisplayImageOptions.Builder().cacheOnDisc().showImageForEmptyUri(R.drawable.user)
                .build();
        try {
            loadPhoto(imgUrl, imgRequester);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Only the profile request checks connectivity; the photo load above runs regardless.
        if (tools.isConnectingToInternet()){
            loadProfileDetails();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_btm);
    }
     void loadPhoto(String uri, final ImageView img){
        imageLoader.loadImage(uri,options, new SimpleImageLoadingListener(){



            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    img.setImageBitmap(loadedImage);
                }
            }
        });
    }
    private void loadProfileDetails() {
        final ProgressDialog pdd = new ProgressDialog(this);
        pdd.setTitle("Loading");
        pdd.setMessage("Please wait");
        pdd.setCancelable(false);


        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utilities.URL_REQSTR_DETAIL+userid, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                pdd.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null result means the reply could not be read; the views then keep their
                // layout defaults.
                SupportLogin log = parse(new String(bytes));
                if (pdd.isShowing()) {
                    pdd.dismiss();
                }

                if (log != null) {
                    setProfileValues(log);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                debugThrowable(throwable);

                if (bytes != null) {
                    debugResponse(new String(bytes));
                }

                if (pdd.isShowing()) {
                    pdd.dismiss();
                }
                tools.showToastMessage("Network Error");
            }
        });

    }

    /**
     * Reads the first profile-details element and the first user element inside it. User fields
     * come from the user element, while gender and bench_available are read from profile-details
     * itself. Only NullPointerException is caught, so a missing element yields null. A fixed 0 is
     * passed in the thirteenth constructor position.
     */
    protected SupportLogin parse(String response) {
        SupportLogin log = null;
        XMLParser parser = new XMLParser();
        try {
            Document doc = parser.getDomElement(response);

            NodeList nl = doc.getElementsByTagName("profile-details");
            // item(0) returns null when the tag is absent, so the next call throws and the method
            // returns null.
            Element e = (Element) nl.item(0);
            NodeList subNodeUser = e.getElementsByTagName("user");
            Element e_user = (Element) subNodeUser.item(0);

            String mStatus = parser.getValue(e_user, "user_status");
            String mUserId = parser.getValue(e_user, "user_id");
            String mFname = parser.getValue(e_user, "first_name");
            String mLastname = parser.getValue(e_user, "last_name");
            String username = parser.getValue(e_user, "user_name");
            String userEmail = parser.getValue(e_user, "user_email");
            String mLocationName = parser.getValue(e_user, "location");
            String mUserPhoto = parser.getValue(e_user, "user_photo");
            String mBio = parser.getValue(e_user, "bio");
            String mAge = parser.getValue(e_user, "user_age");
            String passsword = parser.getValue(e_user, "user_password");
            String userPh = parser.getValue(e_user, "user_phone");
            String gender = parser.getValue(e, "gender");
            String benchAvailable = parser.getValue(e, "bench_available");



            log = new SupportLogin(mStatus, mUserId, mFname, mLastname, username, userEmail, mLocationName, mUserPhoto,
                    mBio, mAge, passsword, userPh, 0,gender,benchAvailable);


        } catch (NullPointerException e) {

            e.printStackTrace();
        }

        return log;
    }

    private void setProfileValues(SupportLogin log) {
        requesterName.setText(log.get_userName());

        // Only the exact value "F" shows Female; any other value, including an empty one, shows
        // Male.
        if (log.get_gender().contentEquals("F")) {
            requesterGender.setText(Html.fromHtml("<font color=#a9a9a9>Gender </font> <font color=#000000>Female</font>"));
        } else {
            requesterGender.setText(Html.fromHtml("<font color=#a9a9a9>Gender </font> <font color=#000000>Male</font>"));
        }

        // Grey label and black value; the age string is inserted into the HTML unchanged.
        requesterAge.setText(Html.fromHtml("<font color=#a9a9a9>Age </font> <font color=#000000>" + log.get_age() + "</font>"));
        requesterBio.setText(log.get_bio());
    }
}
