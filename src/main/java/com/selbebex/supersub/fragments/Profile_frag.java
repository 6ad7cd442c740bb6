/*
 * Shows and edits the signed-in user's profile: it fills the form from the shared
 * SuperSub.loginDetails list, or fetches and parses the profile XML when that list is empty.
 * Submitting validates the fields, posts them, and starts ServiceProfile to re-fetch; while the
 * fragment is resumed, a refresh broadcast re-renders the form from SuperSub.loginDetails. Tapping
 * the photo runs a chain through onActivityResult: camera or gallery into the temp file mFileTemp,
 * then a square crop, then a multipart upload whose reply becomes the new picture URL. Static
 * fields such as isModeOnLeft, username and benchAvailable are shared by every instance of this
 * fragment.
 */
package com.selbebex.supersub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selbebex.supersub.ActivityInbox;
import com.selbebex.supersub.ActivityLocation;
import com.selbebex.supersub.ActivityOnBench;
import com.selbebex.supersub.ActivitySettings;
import com.selbebex.supersub.R;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.AllRegions;
import com.selbebex.supersub.model.CommonParsing;
import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.ui.BadgeView;
import com.selbebex.supersub.ui.crop.CropImage;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.InternalStorageContentProvider;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Profile_frag extends SherlockFragment {
	public String LOG_TAG = "sub";
	public boolean isloggedOut = false;
	/**
	 * Shared across instances and flipped by every addViewtoParent call, so after a call it holds
	 * the opposite of the side just drawn.
	 */
	private static boolean isModeOnLeft = true;
	private File mFileTemp;
	private ImageView imgProf, imgChat;
	private EditText eBio, efname, eLname, eAge,eLocation;
	/**
	 * Set only by parse from the parsed age (TAG_UNDER16 or TAG_OVER16) and also saved to the
	 * "under_over" preference.
	 */
	private int modeValue;
	private Button submit,bIamOnBench;
	Utilities tools;
	ArrayList<AllRegions> allregions;
	ArrayList<SupportLogin> profDetail, temp_profDetail;
	ProgressDialog pdd;
	DisplayImageOptions options;
	CommonParsing parsing;
	static String username, passsword, gender, mAge;
	BroadcastReceiver breceiver;
	AlertDialog.Builder builder;
	private LinearLayout parentMode;
	InputMethodManager imm;
	Context context;
	Activity actvitiy;
	Bundle b;
	static String benchAvailable=null;
	String strtName,userPh,userEmail;
	 /**
	  * Coordinates sent with a profile update; copied from SuperSub in setProfileValues and
	  * overwritten by the location picker result.
	  */
	 Double lattitude,longittude;
	 GPSTracker gps;
	private String mUserId;
	ContentReplace cr;
	BadgeView bView;
	SuperSub appstate;
	private TextView tvHeading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so later calls (title, receiver registration, starting the refresh service) have an
		// Activity reference.
		actvitiy = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		 // The user id comes only from the "bund" bundle extra; without it mUserId stays null
		 // until parse reads user_id from a fetched profile.
		 if(getActivity().getIntent().hasExtra("bund")){
		b=getActivity().getIntent().getBundleExtra("bund");
		mUserId=b.getString("userid");
		 }
		appstate=((SuperSub)getActivity().getApplication());
		SuperSub.context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View profile = inflater.inflate(R.layout.profile_frag, container,
				false);
		actvitiy.setTitle("Super Sub");

		tools = new Utilities(getActivity());
		context = getActivity();
		cr=new ContentReplace();
		initiateUi(profile);
		// A non-empty cached list is rendered directly with no network call; when the list is
		// empty and there is no connection, the form stays blank.
		if (SuperSub.loginDetails.size() != 0) {
			setProfileValues(SuperSub.loginDetails);
		} else if (tools.isConnectingToInternet()) 
		
		{
			loadProfileDetails(true);
		}
		return profile;
	}

	private void initiateUi(View profile) {
		parentMode = (LinearLayout) profile.findViewById(R.id.modeImage_prof);
		// Runs before the other views are looked up because it only needs parentMode; it also
		// flips isModeOnLeft as a side effect.
		addViewtoParent(isModeOnLeft);
		imgProf = (ImageView) profile.findViewById(R.id.img_prof);
		imgChat = (ImageView) profile.findViewById(R.id.img_chat);
		eBio = (EditText) profile.findViewById(R.id.prof_bio_descrp);
		efname = (EditText) profile.findViewById(R.id.ed_prof_firstname);
		eLname = (EditText) profile.findViewById(R.id.ed_prof_lastname);
		eAge = (EditText) profile.findViewById(R.id.ed_prof_dob);
		submit = (Button) profile.findViewById(R.id.btn_submit_update);
		eLocation = (EditText) profile.findViewById(R.id.user_location);
		bIamOnBench = (Button) profile.findViewById(R.id.btn_submit_onbench);
		tvHeading = (TextView) profile.findViewById(R.id.textView_profile);
		setFontToViews();
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
		 imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		bView = new BadgeView(getActivity(), imgChat);
		bView.setBackgroundResource(R.drawable.noti_btn_prof);
		// TYPE_NULL stops the soft keyboard from editing the age field, so submitDetails sends
		// mAge rather than the field's text.
		eAge.setInputType(InputType.TYPE_NULL);

	}

	private void setFontToViews() {
		eBio.setTypeface(tools.fontRoboto());
		efname.setTypeface(tools.fontRoboto());
		eLname.setTypeface(tools.fontRoboto());
		eAge.setTypeface(tools.fontRoboto());
		eLocation.setTypeface(tools.fontRoboto());
		
		
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_prof, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean z = false;
		switch (item.getItemId()) {
		// The logout menu item opens the settings screen instead of logging out here.
		case R.id.action_prof_logout:
			ActivitySettings.startSettingActivity(getActivity());
			z = true;
			break;

		default:
			z = super.onOptionsItemSelected(item);
		}
		return z;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bIamOnBench.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActivityOnBench.class));
			}
		});
		
		// The inbox badge starts from the stored "isIconOn" flag; later changes arrive through the
		// ACTION_NOTI_PROF broadcast.
		if (BaseActivity.getpreference_inbox_game("isIconOn", getActivity())) {
			bView.show();
		}else{
			bView.hide();
		}
		eLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gps=new GPSTracker(getActivity());
				if (gps.canGetLocation()) {
					// Disabled so a second tap cannot launch another picker; onActivityResult
					// re-enables it for TAG_REQST whatever the result.
					eLocation.setEnabled(false);
					startActivityForResult(new Intent(getActivity(), ActivityLocation.class),Pref_Const.TAG_REQST);
				}else{
					tools.showSettingsAlert(); //show settings alert										
				}
			}
		});
		imgProf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh temp file is created before each pick, because the camera, gallery copy
				// and crop steps all read or write mFileTemp.
				mFileTemp = Utilities.createFile(getActivity());
				pickPhotoDialog();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitDetails();
			}
		});
		
		imgChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActivityInbox.class));
				bView.hide();
				// Clearing the flag keeps the badge hidden when a later ACTION_NOTI_PROF broadcast
				// re-reads it.
				BaseActivity.setpreference_inbox_game("isIconOn", false,
						getActivity());
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();

		// registering the receiver for profile broadcasts
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER+".ACTION_NOTI_PROF");
		intentFilter.addAction(Pref_Const.KEY_FILTER+".ACTION_PROF_REFRESH");
		// A new receiver is built on every resume; onPause unregisters that same instance, so the
		// two callbacks must stay paired.
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_NOTI_PROF")) {
					if (BaseActivity.getpreference_inbox_game("isIconOn",
							getActivity())) {
						bView.show();
					}else{
						bView.hide();
					}
				}
				if(intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_PROF_REFRESH")){
					// Renders the shared list, which ServiceProfile is expected to refresh after
					// an update; no network call happens here.
					setProfileValues(SuperSub.loginDetails);
					Log.i(LOG_TAG, "profile onreceiver");
				}
			}
		};
		actvitiy.registerReceiver(breceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		actvitiy.unregisterReceiver(breceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both branches pass the current flag, and addViewtoParent flips it, so repeated calls
	 * alternate the indicator between sides.
	 */
	protected void changeView() {
		if (isModeOnLeft) {
			addViewtoParent(isModeOnLeft);
		} else {
			addViewtoParent(isModeOnLeft);
		}
	}

	/**
	 * When value is true, a non-cancelable progress dialog is shown from onStart and dismissed on
	 * success or failure.
	 */
	private void loadProfileDetails(boolean value) {

		if (value) {
			pdd = new ProgressDialog(getActivity());
			pdd.setTitle("Loading");
			pdd.setMessage("Please wait");
			pdd.setCancelable(false);
		}
		// The channel name is "user_id_" plus the id, for example "user_id_42"; it and the device
		// ids are substituted into URL_Profile by ContentReplace.
		String chnl="user_id_"+mUserId;
		String actualURL = ContentReplace.replaceProfff(Utilities.URL_Profile,mUserId,
				Utilities.installationID(),Utilities.secureIdAndroid(getActivity()),chnl);
		
		Log.e(LOG_TAG, actualURL);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (value) {
					pdd.show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// parse replaces SuperSub.loginDetails as a side effect, which is why the next
				// step renders the shared list rather than temp_profDetail.
				temp_profDetail = parse(new String(responseBody));
				if (value) {
					if (pdd.isShowing()) {
						pdd.dismiss();
					}
				}

				setProfileValues(SuperSub.loginDetails);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);

				if (responseBody != null) {
					BaseActivity.debugResponse(new String(responseBody));
				}

				if (value) {
					if (pdd.isShowing()) {
						pdd.dismiss();
					}
				}
				// Failure shows only a toast; the form keeps whatever values it had.
				tools.showToastMessage("Network Error");

			}
		});
	}

	/**
	 * Only the first entry is used, and an empty list leaves every view untouched.
	 */
	protected void setProfileValues(List<SupportLogin> loginDetails) {

		if (loginDetails.size() != 0) {
			tvHeading.setText(loginDetails.get(0).get_userName());
			efname.setText(loginDetails.get(0).get_fName());
			eLname.setText(loginDetails.get(0).get_lName());
			eBio.setText(loginDetails.get(0).get_bio());
			eAge.setText(loginDetails.get(0).get_age());
			eLocation.setText(loginDetails.get(0).get_locationName());
			loadPhoto(loginDetails.get(0).get_userpic());
			mAge=loginDetails.get(0).get_age();
			// For Facebook logins the stored password is not taken from the list; submitDetails
			// sends an empty password for them instead.
			if (!BaseActivity.getpreference_login("fb_login", getActivity())) {
				passsword=loginDetails.get(0).get_passsword();
			}try {
				lattitude=SuperSub.lattitude;
				longittude=SuperSub.longitude;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// A null flag leaves the button as it was; "1" shows the on-bench style, and any other
			// number shows the sit-on-bench prompt.
			if (loginDetails.get(0).getBenchAvailable() != null) {
				if (Integer.parseInt(loginDetails.get(0).getBenchAvailable()) == 1 ) {
					bIamOnBench.setBackgroundResource(R.drawable.boundary_line_prof);
					bIamOnBench.setText("On the bench");
				} else {
					bIamOnBench.setBackgroundResource(R.drawable.sitonbench_bg);
					bIamOnBench.setText("Sit on the bench");
				}
			}
			
			try {
				// An age such as "15" sets the flag to true, and "16" or more sets it to false; a
				// non-numeric age keeps the previous flag.
				if (Integer.parseInt(loginDetails.get(0).get_age()) < 16) {
					isModeOnLeft = true;
				} else if (Integer.parseInt(loginDetails.get(0).get_age()) >= 16) {
					isModeOnLeft = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			Log.d(LOG_TAG, "Mode Value" + loginDetails.get(0).get_fName());
			// The indicator is redrawn only when the mode is one of the two known constants; both
			// branches draw from the flag set above.
			if (loginDetails.get(0).get_modeValue() == Pref_Const.TAG_OVER16) {
				addViewtoParent(isModeOnLeft);
			} else if (loginDetails.get(0).get_modeValue() == Pref_Const.TAG_UNDER16) {
				addViewtoParent(isModeOnLeft);
			}
		}
	}

	/**
	 * The image loader fetches and caches on disk; the view is updated only when a bitmap actually
	 * arrives, so a failed load keeps the old picture.
	 */
	void loadPhoto(String uri) {

		BaseActivity.imageLoader.loadImage(uri, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						if (loadedImage != null) {
							imgProf.setImageBitmap(loadedImage);
						}
					}
				});
	}

	/**
	 * Reads the first profile-details element and its first user child; gender, bench flag and
	 * coordinates come from profile-details itself. The fields are stored into static and instance
	 * fields and into the shared SuperSub state, and mUserId is overwritten with the server's
	 * user_id.
	 */
	protected ArrayList<SupportLogin> parse(String response) {

		String mStatus,mLocationName, mUserPhoto,  mBio, mFname, mLastname;
		allregions = new ArrayList<AllRegions>();
		profDetail = new ArrayList<SupportLogin>();
		XMLParser parser = new XMLParser();

		try {
			org.w3c.dom.Document doc = parser.getDomElement(response);

			NodeList nl = doc.getElementsByTagName("profile-details");

			Element e = (Element) nl.item(0);
			NodeList subNodeUser = e.getElementsByTagName("user");
			Element e_user = (Element) subNodeUser.item(0);
			mStatus = parser.getValue(e_user, "user_status");
			mUserId = parser.getValue(e_user, "user_id");
			mFname = parser.getValue(e_user, "first_name");
			mLastname = parser.getValue(e_user, "last_name");
			username = parser.getValue(e_user, "user_name");
			userEmail = parser.getValue(e_user, "user_email");
			mLocationName = parser.getValue(e_user, "location");
			mUserPhoto = parser.getValue(e_user, "user_photo");
			mBio = parser.getValue(e_user, "bio");
			mAge = parser.getValue(e_user, "user_age");
			passsword = parser.getValue(e_user, "user_password");
			userPh = parser.getValue(e_user, "user_phone");
			gender=parser.getValue(e, "gender");
			 benchAvailable=parser.getValue(e, "bench_available");
			String lati=parser.getValue(e, "latitude");
			String longi=parser.getValue(e, "longitude");
			 
			try {
				// For a user_age of "20", the flag becomes false, modeValue becomes TAG_OVER16,
				// and that value is saved under "under_over".
				if (Integer.parseInt(mAge)<16 ) {
					isModeOnLeft = true;
					modeValue=Pref_Const.TAG_UNDER16;
					BaseActivity.setpreferenceAge("under_over", modeValue, getActivity());
				} else if (Integer.parseInt(mAge) >= 16) {
					isModeOnLeft = false;
					modeValue=Pref_Const.TAG_OVER16;
					BaseActivity.setpreferenceAge("under_over", modeValue, getActivity());
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			Log.e(LOG_TAG ,"----------------------"+username);
			BaseActivity.setpreference("gender", gender, getActivity());
			BaseActivity.setpreference("user_name", username, getActivity());
			// Double.valueOf runs before the add, so a missing or non-numeric latitude or
			// longitude skips the add and the shared state updates. The empty list is then
			// returned.
			profDetail.add(new SupportLogin(mStatus, mUserId, mFname,
					mLastname, username, userEmail, mLocationName,mUserPhoto ,mBio,
					mAge, passsword, userPh,modeValue,gender,benchAvailable,Double.valueOf(lati),Double.valueOf(longi)));
			SuperSub.loginDetails=profDetail;
			SuperSub.lattitude=Double.valueOf(lati);
			SuperSub.longitude=Double.valueOf(longi);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return profDetail;

	}

	/**
	 * Replaces parentMode's content with one 32dp round marker: a true argument places it right
	 * with a 5dp right margin, false places it left. The static flag is then inverted.
	 */
	private void addViewtoParent(boolean modeOnLeft) {
		
			Log.e(LOG_TAG, "is modeonLeft  ------>>" + modeOnLeft);
		
		parentMode.removeAllViews();
		LinearLayout view_mode = new LinearLayout(getActivity());
		 view_mode.setOrientation(LinearLayout.VERTICAL);
		 android.widget.LinearLayout.LayoutParams iment = new LinearLayout.LayoutParams(convertDptoPx(32), convertDptoPx(32));
	
		if (modeOnLeft) {
			
			iment.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			iment.setMargins(0, 0, convertDptoPx(5), 0);
			isModeOnLeft = false;

		} else {
			iment.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			iment.setMargins(convertDptoPx(5), 0, 0, 0);
			isModeOnLeft = true;
		}
		view_mode.setLayoutParams(iment);
		view_mode.setBackgroundResource(R.drawable.mode_round);
		
		parentMode.addView(view_mode);

	}

	private int convertDptoPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; at density 1.5, 32dp gives 32 × 1.5 + 0.5 = 48.5, which
		// truncates to 48px, and 5dp gives 8px.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	void pickPhotoDialog() {
		String[] item
		
		= { "Take Picture",
				"Upload From Library" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.select_dialog_item, item);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Upload Image")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item positions match the array order: 0 starts the camera and 1 opens
						// the gallery.
						switch (which) {
						case 0: {
							takeCamPhoto();
							break;
						}
						case 1: {
							openGallery();
							break;
						}
						}
					}

					private void openGallery() {
						Intent photoPickerIntent = new Intent(
								Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						// The picked content is copied into mFileTemp when REQUEST_CODE_GALLERY
						// returns, so the crop step can work on a file path.
						startActivityForResult(photoPickerIntent, Pref_Const.REQUEST_CODE_GALLERY);
					}

					private void takeCamPhoto() {
						final Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						try {
							Uri mImageCaptureUri = null;
							String state = Environment
									.getExternalStorageState();
							// With external storage mounted, the camera writes straight into
							// mFileTemp; otherwise it writes to the internal content provider URI.
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								mImageCaptureUri = Uri.fromFile(mFileTemp);
							} else {
								mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									mImageCaptureUri);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, Pref_Const.REQUEST_CODE_TAKE_PICTURE);
						} catch (ActivityNotFoundException e) {
							Log.d(LOG_TAG,
									"cannot take picture", e);
						}

					}

				});
		builder.show();

	}

	private void startCropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		// The crop screen edits mFileTemp in place; aspectX and aspectY of 3 and 3 force a square
		// crop.
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, Pref_Const.REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Pref_Const.REQUEST_CODE_GALLERY:
			if (resultCode == getActivity().RESULT_OK) {
				try {
					// Streams from the picked content URI into the temp file; both streams are
					// closed here because copyStream leaves them open.
					InputStream inputStream = getActivity().getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();

				} catch (Exception e) {
					Log.e(LOG_TAG ,"Error while creating temp file", e);
				}
			}
			break;
		case Pref_Const.REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == getActivity().RESULT_OK) {

				// The camera has already written to mFileTemp through EXTRA_OUTPUT, so the crop
				// can start without copying.
				startCropImage();

			}
			break;
		case Pref_Const.REQUEST_CODE_CROP_IMAGE:
			if (resultCode == getActivity().RESULT_OK) {
				final String path = data.getStringExtra("image-path");
				// The returned path only gates this branch; the bitmap is decoded from mFileTemp
				// itself.
				if (path != null) {
					final Bitmap photo = BitmapFactory.decodeFile(mFileTemp
							.getPath());
					
					try {
						// The decoded bitmap is turned into a new file by Utilities, and that file
						// is what gets uploaded; a write error skips the upload but still shows
						// the preview.
						File f = tools.bimapTofile(photo); 
						UploadImageTask(f);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					// Posting to the view's queue runs the update on the UI thread after the
					// upload request has been queued.
					imgProf.post(new Runnable() {

						@Override
						public void run() {
							try {
								imgProf.setImageBitmap(photo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					

				}
			}
			break;
		case Pref_Const.TAG_REQST:	//for location
			eLocation.setEnabled(true);
			// Cancelling the picker gives null data, which keeps the previous text and
			// coordinates; missing extras default to 0.
			if (data != null) {
				strtName=data.getStringExtra("strt");
				lattitude=data.getDoubleExtra("lati",0);
				longittude=data.getDoubleExtra("longi",0);
				eLocation.setText(strtName);
				Log.v(LOG_TAG, strtName+" :: "+lattitude+" :: "+longittude);
			}
			break;
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and writes only the bytes read each time;
	 * the caller must close both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Sends user_id and the image file as a multipart POST. A missing file is logged and the
	 * request is still sent without it.
	 */
	private void UploadImageTask(File f) {

		Log.d(LOG_TAG ,"file*****************" + f);
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("Uploading");
		pd.setCancelable(false);
		
		
		RequestParams params = new RequestParams();
		params.put("user_id", mUserId);
		try {
		params.put("userfile", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_UploadImage, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						BaseActivity.debugResponse(new String(responseBody));
						if (pd.isShowing()) {
							pd.dismiss();
						}
						// The whole response body is taken as the new picture URL; the shared list
						// must be non-empty, or get(0) throws.
						SuperSub.loginDetails.get(0).set_userpic(new String(responseBody));
						loadPhoto(new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						BaseActivity.debugThrowable(error);

						if (responseBody != null) {
							BaseActivity.debugResponse(new String(responseBody));
						}

						if (pd.isShowing()) {
							pd.dismiss();
						}

					}

					
				});
	}

	class Up_image extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			return null;
		}
	}

	public static String encodeImage(byte[] imageByteArray) {
		// DEFAULT flags wrap the output with line breaks, so a caller that needs one unbroken
		// string must strip them or pass NO_WRAP.
		return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
	}

	/**
	 * Validates first name, last name, location and bio in that order; only the first empty field
	 * gets an error and focus, and nothing is sent.
	 */
	private void submitDetails() {
		imm.hideSoftInputFromWindow(eBio.getWindowToken(), 0);
		
		// Names and location go through replaceSpace before both the emptiness check and the
		// request, while the bio is only trimmed.
		String fname = ContentReplace.replaceSpace(efname.getText().toString().trim());
		String lname = ContentReplace.replaceSpace(eLname.getText().toString().trim());
		String bio = eBio.getText().toString().trim();
		
		String tempLocation = ContentReplace.replaceSpace(eLocation.getText()
				.toString().trim());

		
		efname.setError(null);
		eLname.setError(null);
		eAge.setError(null);
		eBio.setError(null);
		eLocation.setError(null);
		
		// The two branches share the same checks and differ only in what they send: Facebook
		// logins send empty password, email and phone, and other logins send the stored ones.
		if (BaseActivity.getpreference_login("fb_login", getActivity())) {
			
			if (fname.isEmpty()) {
				efname.setError("please fill");
				efname.requestFocus();
			} else if (lname.isEmpty()) {
				eLname.setError("please fill");
				eLname.requestFocus();
			}
			
			else if (tempLocation.isEmpty()) {
				eLocation.setError("please fill");
				eLocation.requestFocus();
			} else if (bio.isEmpty()) {
				eBio.setError("please fill");
				eBio.requestFocus();
			} else if (SuperSub.loginDetails.size() == 0) {
				tools.showToastMessage("Network Error");
			}
			else{	
			
				submitTask(fname,lname,mAge,tempLocation,bio,SuperSub.loginDetails.get(0).get_userName(),"","","",lattitude,longittude);
			}
			
		} else {
			
			if (fname.isEmpty()) {
				efname.setError("please fill");
				efname.requestFocus();
			} else if (lname.isEmpty()) {
				eLname.setError("please fill");
				eLname.requestFocus();
			} 
			
			else if (tempLocation.isEmpty()) {
				eLocation.setError("please fill");
				eLocation.requestFocus();
			} else if (bio.isEmpty()) {
				eBio.setError("please fill");
				eBio.requestFocus();
			} else if (SuperSub.loginDetails.size() == 0) {
				tools.showToastMessage("Network Error");
			} else {
				
				submitTask(fname,lname,mAge,tempLocation,bio,SuperSub.loginDetails.get(0).get_userName(),passsword,SuperSub.loginDetails.get(0).get_email(),SuperSub.loginDetails.get(0).get_userPh(),lattitude,longittude);
			}
		}

	}

	/**
	 * Posts the profile update as user_action "1005" to parentURL; the user id is taken from the
	 * field mUserId, not from the arguments.
	 */
	private void submitTask(String fname, String lname, 
			String age, String mLocation, String bio,String username2, String passsword2, String email, String userPh2,Double lattitude2,Double longittude2) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("Updating");
		pd.setCancelable(false);
		
		RequestParams params = new RequestParams();
		params.put("user_action", "1005");
		params.put("first_name", fname);
		params.put("last_name", lname);
		params.put("user_email", email);
		params.put("new_password", passsword2);
	
		params.put("location", mLocation);
		 params.put("bio", bio.trim());
		 params.put("user_age", age);
		
		 // String.valueOf turns the Double into text, for example 12.5 becomes "12.5".
		 params.put("latitude", String.valueOf(lattitude2));
		 params.put("longitude", String.valueOf(longittude2));
		 params.put("user_id", mUserId);
		 
		 String actualUrl=Utilities.parentURL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The server's message is shown as a toast; the form is not reloaded here but
				// through the service started next.
				String result=parse_update(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage(result);
				startProfileFetching();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);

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

	protected void startProfileFetching() {
		Intent i = new Intent(getActivity(), ServiceProfile.class);
		// The id comes from the "userid" preference, which may differ from mUserId when the
		// fragment got its id from the intent bundle.
		i.putExtra("userid", BaseActivity.getpreference("userid", getActivity()));
		actvitiy.startService(i);
		
	}

	protected String parse_update(String response) {
		String mMessage = null,mProf_id,mValue;
		XMLParser parser = new XMLParser();
		try {
			org.w3c.dom.Document doc = parser.getDomElement(response);

			NodeList nl = doc.getElementsByTagName("result");
			// Each result element overwrites the message, so the last one wins; with no result
			// elements or a parse failure, null is returned.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				mValue=parser.getValue(e, "value");
				mMessage=parser.getValue(e, "message");
				mProf_id=parser.getValue(e, "profile_id");
				
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return mMessage;
	}

}
