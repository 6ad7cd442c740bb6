/*
 * Fetches the region list from the server and turns it into AllRegions entries. loadRegions posts
 * to Utilities.URL_AllRegions and shows a non-cancelable progress dialog from onStart. On success
 * the body text goes to parse_regions; on failure the error is logged and a network toast is
 * shown. The dialog is dismissed in both cases. parse_regions replaces the allregions field with a
 * fresh list that starts with a placeholder and then holds one entry per parsed element.
 */
package com.selbebex.supersub.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Spinner;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonParsing {
	Context context;
	Utilities tools ;
	/**
	 * Each parse replaces this list rather than clearing it, so a reference taken before a reload
	 * keeps the old entries.
	 */
	ArrayList<AllRegions> allregions = new ArrayList<AllRegions>();
	private String LOG_TAG="sub";
	Spinner regions;
	public CommonParsing(Context context, Spinner regions){
		this.context = context;
		this.regions = regions;
		tools = new Utilities(context);	
	}
	
	
	public void loadRegions(){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("Loading");
		pd.setCancelable(false);
		AsyncHttpClient client =  new AsyncHttpClient();
		client.post(Utilities.URL_AllRegions, new AsyncHttpResponseHandler(){
			@Override
            public void onStart() {
                // called before request is started
                super.onStart();
                pd.show();
            }
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when the request succeeds
                Log.i(LOG_TAG, new String(responseBody));
                parse_regions(new String(responseBody));
                // Dismissal waits until parsing and any error toast are done; the isShowing check
                // skips dismissing a dialog that is not on screen.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
			@Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when the request fails
                BaseActivity.debugThrowable(error);
                // The failure body can be null, so it is logged only when present.
                if (responseBody != null) {
                    BaseActivity.debugResponse(new String(responseBody));
                }
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                tools.showToastMessage("Network Error !");
            }
			
		});
	}
	
	protected void parse_regions(String string) {
		allregions = new ArrayList<AllRegions>();
    	// Index 0 is always the id -1 placeholder, so a response with two region-det elements
    	// yields three entries and real regions start at index 1.
    	allregions.add(new AllRegions(-1, "---Select Region---"));
    	XMLParser parser = new XMLParser();
    	try
    	{
		    Document doc = parser.getDomElement(string); // getting DOM  element
		    NodeList nl = doc.getElementsByTagName("region-det");
		  // looping through all <region-det> nodes
		    for (int i = 0; i < nl.getLength(); i++) 
            {
		    	Element e = (Element) nl.item(i);
		    	
		        String regionid = parser.getValue(e, "region_id");
		        String region_name = parser.getValue(e, "region");
		        
		        // An empty or non-numeric region_id ends the loop through the catch below.
		        allregions.add(new AllRegions(Integer.parseInt(regionid), region_name));
		        
            }
		}
    	catch(NullPointerException e)
    	{
			// Entries added before the failure stay in the list; with ids 4, x, 9 the list ends as
			// the placeholder plus region 4.
			e.printStackTrace();
		}
    	catch(NumberFormatException e)
    	{
			e.printStackTrace();
		}
    	// only the placeholder entry means nothing was parsed
    	if(allregions.size()==1)
    	{
    		// Also reached when the document has no region-det elements or the first element
    		// fails.
    		tools.showToastMessage("Server Error");
    	}
	}
	
}
