/*
 * Shows and edits a weekly on-bench schedule with one row per day from Sunday to Saturday.
 * loadAllDays posts the user id to the server, parse adds the returned info records to the shared
 * SuperSub.allDaysSchedule list, and setallDetails draws that list into the rows and stores each
 * day's times and availability as view tags. Tapping a row reads those tags into a dialog whose
 * time fields are filled by TimePickerFragment; a valid pair is sent with status "1" through
 * updateSchedule. A day's status button sends status "0" for that day. A successful update starts
 * a refresh service, and a broadcast receiver redraws the rows when the refresh action arrives.
 */
package com.selbebex.supersub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportOnBench;
import com.selbebex.supersub.service.LoadOnBenchRefresh;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//on Bench Page
public class ActivityOnBench extends BaseActivity {
/**
 * Registered in onCreate and unregistered in onDestroy; on the on-bench refresh action it redraws
 * the rows from SuperSub.allDaysSchedule.
 */
BroadcastReceiver bReceiver;

	LayoutInflater inflater;

	/**
	 * Each day layout also serves as storage: setallDetails puts that day's start time under the
	 * layout's own id, its end time under the rest-time text id, and its availability under the
	 * status button id, and the click handlers read them back by the same keys.
	 */
	LinearLayout layoutSun, layoutMon,layoutTue,layoutWed,layoutThr,layoutFri,layoutSat;
	Button btnSun,btnMon,btnTue,btnWed,btnThr,btnFri,btnSat;
	TextView tvRestTimeSun,tvRestTimeMon,tvRestTimeTue,tvRestTimeWed,tvRestTimeThr,tvRestTimeFri,tvRestTimeSat;
	InputMethodManager imm;
	/**
	 * The index order matters: index 0 is Sunday through index 6 Saturday, and every listener and
	 * every branch of setallDetails picks its day by this index. The strings must match the
	 * server's day values exactly, because contentEquals is case-sensitive.
	 */
	String day[] = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

	 /**
	  * Last text read from the dialog's two fields; shared by every dialog this screen opens.
	  */
	 String getFromTime, getToTime;
	/**
	 * Set only on the accepted path of the dialog's OK handler, and reset to false right after it
	 * is checked, so the next click starts from false again.
	 */
	boolean wantToCloseDialog = false;
	
	/**
	 * Each list holds [hour, minute] for one side of the time range being edited, for example [9,
	 * 30] for "09:30". They are static because the static nested TimePickerFragment can reach only
	 * static members of this class, and it overwrites them when a time is picked.
	 */
	public static ArrayList<Integer> hours4DiffFrom, hours4DiffTo;
	
	Utilities tools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onbench);
		getActionBar().hide();
		
		findViewsByID();
		tools = new Utilities(this);
		// Without a connection the list is never requested, so the rows keep their layout defaults
		// and no tags are set.
		if(tools.isConnectingToInternet()){
		loadAllDays(); //Method Calling with server request to retrive from & to time with availability status
		}
		else{
			tools.showToastMessage("Network Error !");
		}
		
		layoutSun.setOnClickListener(new View.OnClickListener() { //dialog call layoutSun

			@Override
			public void onClick(View v) {
				// The tags are read when the row is tapped, so the dialog gets what setallDetails
				// last stored. A tag that was never set turns into the string "null" through
				// String.valueOf, which openDialog4TimeChange checks for.
				openDialog4TimeChange(day[0],String.valueOf(layoutSun.getTag(R.id.sun)),String.valueOf(layoutSun.getTag(R.id.textRestTimeSun)),String.valueOf(layoutSun.getTag(R.id.btn_status_sun))); // dialog call layoutSun
			}
		});
		layoutMon.setOnClickListener(new View.OnClickListener() { //dialog call layoutMon

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[1],String.valueOf(layoutMon.getTag(R.id.mon)),String.valueOf(layoutMon.getTag(R.id.textRestTimeMon)),String.valueOf(layoutMon.getTag(R.id.btn_status_mon)));
				
			}
		});
		layoutTue.setOnClickListener(new View.OnClickListener() { //dialog call layoutTue

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[2],String.valueOf(layoutTue.getTag(R.id.tue)),String.valueOf(layoutTue.getTag(R.id.textRestTimeTue)),String.valueOf(layoutTue.getTag(R.id.btn_status_tue)));
			}
		});
		layoutWed.setOnClickListener(new View.OnClickListener() {  //dialog call layoutWed

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[3],String.valueOf(layoutWed.getTag(R.id.wed)),String.valueOf(layoutWed.getTag(R.id.textRestTimeWed)),String.valueOf(layoutWed.getTag(R.id.btn_status_Wed)));
			}
		});
		layoutThr.setOnClickListener(new View.OnClickListener() { //dialog call layoutThr

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[4],String.valueOf(layoutThr.getTag(R.id.Thr)),String.valueOf(layoutThr.getTag(R.id.textRestTimeThr)),String.valueOf(layoutThr.getTag(R.id.btn_status_thr)));
			}
		});
		layoutFri.setOnClickListener(new View.OnClickListener() { //dialog call layoutFri

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[5],String.valueOf(layoutFri.getTag(R.id.fri)),String.valueOf(layoutFri.getTag(R.id.textRestTimeFri)),String.valueOf(layoutFri.getTag(R.id.btn_status_fri)));
			}
		});
		layoutSat.setOnClickListener(new View.OnClickListener() { //dialog call layoutSat

			@Override
			public void onClick(View v) {
				openDialog4TimeChange(day[6],String.valueOf(layoutSat.getTag(R.id.sat)),String.valueOf(layoutSat.getTag(R.id.textRestTimeSat)),String.valueOf(layoutSat.getTag(R.id.btn_status_sat)));
			}
		});
		
		// Each status button sends the day's stored times with status "0", with no dialog.
		// setallDetails shows these buttons only for days whose availability is "1".
		btnSun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSchedule(day[0],String.valueOf(layoutSun.getTag(R.id.sun)),String.valueOf(layoutSun.getTag(R.id.textRestTimeSun)),"0");
			}
		});
		btnMon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSchedule(day[1],String.valueOf(layoutMon.getTag(R.id.mon)),String.valueOf(layoutMon.getTag(R.id.textRestTimeMon)),"0");
			}
		});
		btnTue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSchedule(day[2],String.valueOf(layoutTue.getTag(R.id.tue)),String.valueOf(layoutTue.getTag(R.id.textRestTimeTue)),"0");
			}
		});
		btnWed.setOnClickListener(new View.OnClickListener() {  //method call btnWed

			@Override
			public void onClick(View v) {
				updateSchedule(day[3],String.valueOf(layoutWed.getTag(R.id.wed)),String.valueOf(layoutWed.getTag(R.id.textRestTimeWed)),"0");
			}
		});
		btnThr.setOnClickListener(new View.OnClickListener() {  //method call btnThr

			@Override
			public void onClick(View v) {
				updateSchedule(day[4],String.valueOf(layoutThr.getTag(R.id.Thr)),String.valueOf(layoutThr.getTag(R.id.textRestTimeThr)),"0");
			}
		});
		btnFri.setOnClickListener(new View.OnClickListener() {  //method call btnFri

			@Override
			public void onClick(View v) {
				updateSchedule(day[5],String.valueOf(layoutFri.getTag(R.id.fri)),String.valueOf(layoutFri.getTag(R.id.textRestTimeFri)),"0");
			}
		});
		btnSat.setOnClickListener(new View.OnClickListener() {  //method call btnSat

			@Override
			public void onClick(View v) {
				updateSchedule(day[6],String.valueOf(layoutSat.getTag(R.id.sat)),String.valueOf(layoutSat.getTag(R.id.textRestTimeSat)),"0");
			}
		});
		
		
		// The action name must match the refresh broadcast exactly, because onReceive compares it
		// again with equals before redrawing.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER+".ACTION_ONBENCH_REFRSH");
		
		bReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_ONBENCH_REFRSH")){					
					setallDetails();	
				}
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// this activity instance.
		registerReceiver(bReceiver, intentFilter);
	}


	private void findViewsByID() {
			
		layoutSun = (LinearLayout)findViewById(R.id.sun);
		layoutMon = (LinearLayout)findViewById(R.id.mon);
		layoutTue = (LinearLayout)findViewById(R.id.tue);
		layoutWed = (LinearLayout)findViewById(R.id.wed);
		layoutThr = (LinearLayout)findViewById(R.id.Thr);
		layoutFri = (LinearLayout)findViewById(R.id.fri);
		layoutSat = (LinearLayout)findViewById(R.id.sat);
		
		btnSun = (Button)findViewById(R.id.btn_status_sun);
		btnMon = (Button)findViewById(R.id.btn_status_mon);
		btnTue = (Button)findViewById(R.id.btn_status_tue);
		btnWed = (Button)findViewById(R.id.btn_status_Wed);
		btnThr = (Button)findViewById(R.id.btn_status_thr);
		btnFri = (Button)findViewById(R.id.btn_status_fri);
		btnSat = (Button)findViewById(R.id.btn_status_sat);
		
		tvRestTimeSun = (TextView)findViewById(R.id.textRestTimeSun);	
		tvRestTimeMon = (TextView)findViewById(R.id.textRestTimeMon);			
		tvRestTimeTue = (TextView)findViewById(R.id.textRestTimeTue);
		tvRestTimeWed = (TextView)findViewById(R.id.textRestTimeWed);	
		tvRestTimeThr = (TextView)findViewById(R.id.textRestTimeThr);
		tvRestTimeFri = (TextView)findViewById(R.id.textRestTimeFri);
		tvRestTimeSat = (TextView)findViewById(R.id.textRestTimeSat);
		
		inflater = LayoutInflater.from(this); //inflater for textfiled in dialog

	}
	/**
	 * Walks the whole shared list and updates the row whose day string matches. If the list holds
	 * several records for one day, the last one wins, because each later match writes the same
	 * views again.
	 */
	protected void setallDetails() {
		
		//Display all days Details
		
		for(int i = 0;i<SuperSub.allDaysSchedule.size();i++){
			// A record whose day matches none of the seven strings is skipped with no effect.
			if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[0])){//sun
					// Only availability "1" counts as scheduled. The times are shown as "from
					// 09:00 to 17:00" and kept as tags for the dialog. Any other value hides the
					// status button and leaves the time tags as they were.
					if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
				
				tvRestTimeSun.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutSun.setTag(R.id.sun, SuperSub.allDaysSchedule.get(i).getStart_time());  //set Start time
				layoutSun.setTag(R.id.textRestTimeSun, SuperSub.allDaysSchedule.get(i).getEnd_time()); //set End Time
				btnSun.setVisibility(View.VISIBLE); //show delete button
					}
					else{
						Log.e("hai","else case");
						btnSun.setVisibility(View.GONE); //remove delete button
						tvRestTimeSun.setText("not Scheduled yet");
					}
				// The availability tag is written in both branches, so the row's dialog always
				// receives this record's status.
				layoutSun.setTag(R.id.btn_status_sun, SuperSub.allDaysSchedule.get(i).getAvailability()); //set Availability Status
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[1])){// mon
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeMon.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutMon.setTag(R.id.mon, SuperSub.allDaysSchedule.get(i).getStart_time()); //set Start time
				layoutMon.setTag(R.id.textRestTimeMon, SuperSub.allDaysSchedule.get(i).getEnd_time()); //set End time
				btnMon.setVisibility(View.VISIBLE);
				}else{
					btnMon.setVisibility(View.GONE);
					tvRestTimeMon.setText("not Scheduled yet");
				}
				layoutMon.setTag(R.id.btn_status_mon, SuperSub.allDaysSchedule.get(i).getAvailability()); //set Availability
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[2])){//tue
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeTue.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutTue.setTag(R.id.tue, SuperSub.allDaysSchedule.get(i).getStart_time()); 
				layoutTue.setTag(R.id.textRestTimeTue, SuperSub.allDaysSchedule.get(i).getEnd_time()); 
				btnTue.setVisibility(View.VISIBLE);
				}else{
					btnTue.setVisibility(View.GONE);
					tvRestTimeTue.setText("not Scheduled yet");
				}
				layoutTue.setTag(R.id.btn_status_tue, SuperSub.allDaysSchedule.get(i).getAvailability());
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[3])){//wed
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeWed.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutWed.setTag(R.id.wed, SuperSub.allDaysSchedule.get(i).getStart_time()); 
				layoutWed.setTag(R.id.textRestTimeWed, SuperSub.allDaysSchedule.get(i).getEnd_time()); 
				btnWed.setVisibility(View.VISIBLE);
				}else{
					btnWed.setVisibility(View.GONE);
					tvRestTimeWed.setText("not Scheduled yet");
				}
				layoutWed.setTag(R.id.btn_status_Wed, SuperSub.allDaysSchedule.get(i).getAvailability());
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[4])){//thr
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeThr.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutThr.setTag(R.id.Thr, SuperSub.allDaysSchedule.get(i).getStart_time()); 
				layoutThr.setTag(R.id.textRestTimeThr, SuperSub.allDaysSchedule.get(i).getEnd_time());
				btnThr.setVisibility(View.VISIBLE);
				}else{
					tvRestTimeThr.setText("not Scheduled yet");
					btnThr.setVisibility(View.GONE);
				}
				layoutThr.setTag(R.id.btn_status_thr, SuperSub.allDaysSchedule.get(i).getAvailability());
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[5])){//fri
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeFri.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutFri.setTag(R.id.fri, SuperSub.allDaysSchedule.get(i).getStart_time()); 
				layoutFri.setTag(R.id.textRestTimeFri, SuperSub.allDaysSchedule.get(i).getEnd_time()); 
				btnFri.setVisibility(View.VISIBLE);
				}else{
					tvRestTimeFri.setText("not Scheduled yet");
					btnFri.setVisibility(View.GONE);
				}
				layoutFri.setTag(R.id.btn_status_fri, SuperSub.allDaysSchedule.get(i).getAvailability());
			}
			else if(SuperSub.allDaysSchedule.get(i).getDay().contentEquals(day[6])){//sat
				if(SuperSub.allDaysSchedule.get(i).getAvailability().contentEquals("1")){
					
				tvRestTimeSat.setText("from "+SuperSub.allDaysSchedule.get(i).getStart_time()+" to "+SuperSub.allDaysSchedule.get(i).getEnd_time());
				layoutSat.setTag(R.id.sat, SuperSub.allDaysSchedule.get(i).getStart_time()); 
				layoutSat.setTag(R.id.textRestTimeSat, SuperSub.allDaysSchedule.get(i).getEnd_time()); 
				btnSat.setVisibility(View.VISIBLE);
				}else{
					tvRestTimeSat.setText("not Scheduled yet");
					btnSat.setVisibility(View.GONE);
				}
				layoutSat.setTag(R.id.btn_status_sat, SuperSub.allDaysSchedule.get(i).getAvailability());
			}
		}
	}

	// Retrive all days timing 
	private void loadAllDays() 
	{		
		// Not cancellable, so the screen is blocked until onSuccess or onFailure dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);		
		AsyncHttpClient client = new AsyncHttpClient();
		// The user id from preferences is appended straight onto the request URL.
		client.post(Utilities.URL_ONBench+getpreference("userid", ActivityOnBench.this),
				new AsyncHttpResponseHandler() {				
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {												
																
						// parse runs before setallDetails so that the rows are drawn from the
						// newly added records.
						parse(new String(response));
					
						if(pd.isShowing())
							pd.dismiss();					
					setallDetails();
										
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if(pd.isShowing())
							pd.dismiss();
						tools.showToastMessage("Network Error");
					}
				});
	}
	/**
	 * Turns each info element of the response into a SupportOnBench and appends it to
	 * SuperSub.allDaysSchedule. The list is not cleared here, so new records are added after any
	 * already held.
	 */
	protected void parse(String xmlText) {

		XMLParser parser = new XMLParser();
		try{

		Document doc = parser.getDomElement(xmlText);
		// With no info elements the loop does nothing and the list keeps its current contents.
		NodeList nl = doc.getElementsByTagName("info");
		for (int i = 0; i < nl.getLength(); i++)
		{

			Element e = (Element) nl.item(i);
			String bench_id = parser.getValue(e, "bench_id");
			String user_id = parser.getValue(e, "user_id");
			String day = parser.getValue(e, "day");
			String start_time = parser.getValue(e, "start_time");
			String end_time = parser.getValue(e, "end_time");
			String availability = parser.getValue(e, "availability");
			SuperSub.allDaysSchedule.add(new SupportOnBench(bench_id, user_id, day,start_time,end_time,availability));
		}
		}catch (NullPointerException e)
		{
			// A NullPointerException stops the loop at the element that caused it, while records
			// added before it stay in the list.
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits two "H:mm" strings into the static [hour, minute] lists, for example "9:05" gives [9,
	 * 5]. Both lists are created empty first, so a failed parse leaves a side empty rather than
	 * holding the previous dialog's numbers.
	 */
	private void seperateTime(String fromTime, String toTime){ //method for convert time to integer

		hours4DiffFrom = new ArrayList<Integer>();
		hours4DiffTo = new ArrayList<Integer>();
		
	try{
		// A value with no colon, such as the "null" from an unset tag, gives a one-element array;
		// reading index 1 then throws ArrayIndexOutOfBoundsException, which is caught silently and
		// leaves both lists empty.
		String[] frm_HM = fromTime.split(":");
		String frmHour = frm_HM[0];
		String frmMins = frm_HM[1];
		 int hourFrm = Integer.parseInt(frmHour);
		 int minsFrm = Integer.parseInt(frmMins);
	 hours4DiffFrom.add(hourFrm);
	 hours4DiffFrom.add(minsFrm);
		
		// Reached only if the from time parsed, because both sides share one try block: a bad from
		// time also leaves the to list empty.
		String[] to_Time = toTime.split(":");
		String toHour = to_Time[0];
		String toMins = to_Time[1];
		 int hourTo = Integer.parseInt(toHour);
		 int minsTo = Integer.parseInt(toMins);
	 hours4DiffTo.add(hourTo);
	 hours4DiffTo.add(minsTo);
	}catch(NumberFormatException e){
		e.printStackTrace();
	}catch(NullPointerException e){
		e.printStackTrace();
	}catch(ArrayIndexOutOfBoundsException e){
		
	}catch(Exception e){
       
	}
}
	/**
	 * Opens the edit dialog for one day. fromT, toT and ischecked arrive as tag strings. The
	 * static time lists are filled from them before any picking, so the OK checks can compare
	 * times even when the user changes only one field.
	 */
	private void openDialog4TimeChange(final String day, String fromT, String toT, String ischecked) {

		Log.d("sub", "DAY = "+day+"FROM = "+fromT+"END = "+toT+"CHECKED = "+ischecked);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(day);
		View v = inflater.inflate(R.layout.dialog_onbench, null); //dialog with fromtime totime
		final EditText fromTime = (EditText)v.findViewById(R.id.onBenchFromTime); //instance EditText fromTime
		final EditText toTime = (EditText)v.findViewById(R.id.onBenchToTime);   //instance EditText Totime
		// Runs for every day, even unscheduled ones, so the lists always reflect the times passed
		// in rather than those of an earlier dialog.
		seperateTime(fromT,toT);
		// Fields are prefilled only for a scheduled day whose stored time is not the "null"
		// string; otherwise they start empty and the OK handler rejects them until a time is
		// picked.
		if(ischecked.contentEquals("1")){
			if(!fromT.contentEquals("null"))
			fromTime.setText(fromT);
			if(!toT.contentEquals("null"))
			toTime.setText(toT);
		}
		// TYPE_NULL keeps the soft keyboard from opening, so a tap on the field goes to the
		// click listener and opens the time picker.
		fromTime.setInputType(InputType.TYPE_NULL);
		fromTime.requestFocus();
		toTime.setInputType(InputType.TYPE_NULL);
		builder.setView(v);

		// Each tap creates a new picker bound to this field. The true flag makes the picker write
		// the from side of the static lists.
		fromTime.setOnClickListener(new View.OnClickListener() { //method Call fromtime

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment(fromTime,true);
				newFragment.show(getSupportFragmentManager(), "timePicker"); //method call timePickerFragment
				
				// Focus moves to the to field as soon as the picker opens, before any time is
				// chosen.
				toTime.requestFocus();
				
			}
		});
		toTime.setOnClickListener(new View.OnClickListener() { //method call totime

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment(toTime,false);
				newFragment.show(getSupportFragmentManager(), "timePicker"); //method call timePickerFragment
			}
		});


		// These checks read the static hour and minute lists, not the field text, so they depend
		// on seperateTime or a picker having filled both lists.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
					getFromTime = fromTime.getText().toString();
					getToTime = toTime.getText().toString();
					if (getFromTime.isEmpty()) {
						fromTime.setError("Time");
						tools.showToastMessage("Invalid time");
					} else if (getToTime.isEmpty()) {
						tools.showToastMessage("Invalid time");
						toTime.setError("Time");
					} 
					
					
					else if(hours4DiffTo.get(0)-hours4DiffFrom.get(0)<=0){//compare with hours
						tools.showToastMessage("Invalid time");
						toTime.setError("Invalid time");
					}
					
					else if(hours4DiffTo.get(0)-hours4DiffFrom.get(0)==0){ // if hours are same then compare with mins
					if(hours4DiffTo.get(1)-hours4DiffFrom.get(1)<10){
						toTime.setError("set minimum 10 min");
						toTime.setError("Invalid time");
					}else{  
										
						updateSchedule(day,getFromTime,getToTime,"1"); //if valid update the time
					}
				}else{	
										
						updateSchedule(day,getFromTime,getToTime,"1"); //if valid update the time
					}
				}
					
			
		});
				
		
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// create and show must come before getButton, because the dialog's buttons exist only once
		// it is shown.
		final AlertDialog dialog = builder.create();
		dialog.show();

		// replaces the default positive handler so the dialog stays open on invalid input
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Trimmed text is checked here, so a field holding only spaces counts as empty
					// and keeps the dialog open.
					getFromTime = fromTime.getText().toString().trim();
					getToTime = toTime.getText().toString().trim();
					// Each rejected case sets an error on a field and leaves wantToCloseDialog
					// false, so the dialog stays open for another try.
					if (getFromTime.isEmpty()) {
						fromTime.setError("Time");
						
					} else if (getToTime.isEmpty()) {
						
						toTime.setError("Time");
					} 
					else if(hours4DiffTo.get(0)-hours4DiffFrom.get(0)<0){//compare with hours
				
						toTime.setError("Invalid time");
					}
					
					
					else if(hours4DiffTo.get(0)-hours4DiffFrom.get(0)==0){ // if hours are same then compare with mins
					// With equal hours the span must be at least 10 minutes: 9:30 to 9:35 gives 5
					// and is rejected, while 9:30 to 9:40 gives 10 and is sent. Only this
					// same-hour case checks minutes.
					if(hours4DiffTo.get(1)-hours4DiffFrom.get(1)<10){
					
						toTime.setError("set minimum 10 min");
					}else{
						wantToCloseDialog = true;						
						updateSchedule(day,getFromTime,getToTime,"1"); //if valid update the time and servie call
					}
				}else{	
					// Reached when the to hour is greater than the from hour, whatever the
					// minutes: 9:50 to 10:05 passes with an hour difference of 1.
					wantToCloseDialog = true;						
					updateSchedule(day,getFromTime,getToTime,"1"); //if valid update the time and servie call
				}
			
			
			// The dialog is closed only after updateSchedule has started its request; the reply is
			// handled in parse_update.
			if(wantToCloseDialog){
			wantToCloseDialog = false;
			dialog.dismiss();
			}
			
				
			}
		});
	}
	/**
	 * Sends one day's times and status. The dialog passes "1" with the picked times, and the
	 * status buttons pass "0" with the stored times. The URL is built by filling the template with
	 * these values and the user id.
	 */
	private void updateSchedule(String dayValue, String fTime, String tTime,
			String Status) {

		final ProgressDialog pd = new ProgressDialog(this); //progress dialog shown while loading
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		String actualURl = ContentReplace.replaceOnbench(Utilities.URL_OnBenchUpdate, dayValue,getpreference("userid", ActivityOnBench.this), fTime, tTime, Status);
		Log.d("sub",actualURl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualURl,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						// Only the reply body decides what follows; the HTTP status code is not
						// checked on this path.
						parse_update(new String(response));
						if(pd.isShowing())
							pd.dismiss();
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if(pd.isShowing())
							pd.dismiss();
						tools.showToastMessage("Network Error");
					}
				});
	}
	
	
	/**
	 * Reads value and message from the first result element. The message is always shown as a
	 * toast, and only a value of 1 starts the refresh service.
	 */
	protected void parse_update(String xmlText) {

		String value = null, message = null;
		XMLParser parser = new XMLParser();

		Element e;
		try{

			Document doc = parser.getDomElement(xmlText);

			// If there is no result element, the value lookup throws a NullPointerException and
			// the catch below shows a network error instead.
			e = (Element) doc.getElementsByTagName("result").item(0);
			value = parser.getValue(e, "value");
			message = parser.getValue(e, "message");
		}catch (NullPointerException e1)
		{
			// no result element, or no XML at all: the update failed
			e1.printStackTrace();
			tools.showToastMessage("Network Error");
			return;
		}

		tools.showToastMessage(message);
		// value must be an integer string here, because this parse is outside the try block.
		if(Integer.parseInt(value)==1){
			// The user id is passed to LoadOnBenchRefresh as an extra; the rows are redrawn only
			// when the refresh broadcast reaches bReceiver.
			Intent i = new Intent(ActivityOnBench.this, LoadOnBenchRefresh.class);          	          		
			i.putExtra("userid", getpreference("userid", ActivityOnBench.this));
			startService(i);
		}
      			
	}
		
	/**
	 * A 24-hour time picker bound to one EditText. It writes the picked time into that field and
	 * into the static list for its side.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

		/**
		 * The field to write into and the side flag are set only by the two-argument constructor;
		 * a picker built by the no-argument constructor has neither.
		 */
		EditText edText;	
		boolean isFrom;
		public TimePickerFragment(EditText edText, boolean b) {
			
			this.edText = edText;
			isFrom = b;
		}

		// Used when the system restores the picker, e.g. after a rotation: the field it wrote into
		// went with the old screen, so the restored picker closes.
		public TimePickerFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Closes a picker that has no target field, so onTimeSet never runs with a null
			// edText.
			if (edText == null)
				dismiss();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// The picker opens at the current time, not at the time already in the field.
			int hour = c.get(Calendar.HOUR_OF_DAY); //define hour
			int minute = c.get(Calendar.MINUTE);     //define mins

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the edited side is renewed, so a cancelled picker keeps the time shown; the
			// other side keeps its [hour, minute] from seperateTime or an earlier pick.
			if(isFrom){
				// A new list replaces the old one, so any other holder of the previous list does
				// not see the change.
				hours4DiffFrom = new ArrayList<Integer>();
				hours4DiffFrom.add(hourOfDay);
				hours4DiffFrom.add(minute);
			}
			else{
				hours4DiffTo = new ArrayList<Integer>();
				hours4DiffTo.add(hourOfDay);
				hours4DiffTo.add(minute);
			}

			// Only the minutes get a leading zero: 9 h 5 min becomes "9:05", and 14 h 30 min
			// becomes "14:30". seperateTime parses either form back to the same numbers.
			String minutes;
			if(minute <10)
				minutes = "0"+minute;
			else
				minutes = String.valueOf(minute);
			
			String aTime =  hourOfDay + ":" + minutes;
			edText.setText(aTime);

		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(bReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// Starts ServiceProfile with the user id before the default back action finishes the
		// screen.
		Intent i = new Intent(this, ServiceProfile.class);          	          		
		i.putExtra("userid", getpreference("userid", this));
		startService(i);
		
		super.onBackPressed();
	}
}
