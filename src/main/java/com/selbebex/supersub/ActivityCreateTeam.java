/*
 * Creates a new team or, when started with an "isEdit" extra set to true, edits the SupportTeam
 * passed as a serializable in the "bund" bundle. validationCheck collects the form and hands it to
 * activateTeam, which posts it to the server. If the XML reply reports success, a cropped logo
 * file is uploaded when one exists, and activateSericeLoading then broadcasts a refresh, starts
 * TeamRefresh and closes the screen. The logo goes from camera or gallery into mFileTemp, through
 * CropImage, and into the static file f, which bimapTofile writes. The players spinner comes from
 * the SuperSub.playerOptionsTeam cache or from a server request, and edit data is applied only
 * once that list is in place.
 */
package com.selbebex.supersub;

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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterAvatar;
import com.selbebex.supersub.adapter.AdapterPlyrOption;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportPlayerOptions;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.service.TeamRefresh;
import com.selbebex.supersub.ui.crop.CropImage;
import com.selbebex.supersub.utilis.BaseActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityCreateTeam extends BaseActivity implements OnClickListener {

	EditText eTeamName, eCaptionName, eLocation;
	Spinner sNoOfPlayers;
	/**
	 * Static so that the static bimapTofile can reach the view; initiateView reassigns it each
	 * time the activity is created.
	 */
	static ImageView teamLogo;
	ImageView imLft, imRght;
	CheckBox needGoalkeeper, fulTeam;
	TextView activitytitle;
	Button addTeam;
	Button inviteFriends;
	ViewPager view_pager_avatar;
	public static String LOG_TAG = "sub";
	/**
	 * Set by bimapTofile once the cropped logo is written to f, and read after a successful save
	 * to decide whether an upload is needed; cleared before the upload starts and again when it
	 * succeeds.
	 */
	private static boolean ifFileExists = false;
	/**
	 * Avatar pager index, kept current by onPageSelected and used by the arrow buttons to step one
	 * page left or right.
	 */
	public int pagerPosition = 0;
	Utilities tools;
	InputMethodManager imm;
	Bundle bund;
	AdapterPlyrOption adapter;
	ArrayList<SupportPlayerOptions> playerOptions;
	/**
	 * Shared by activateTeam, the upload failure handler and activateSericeLoading; it is created
	 * in activateTeam, before any of the paths that dismiss it can run.
	 */
	static ProgressDialog pd;
	BroadcastReceiver breceiver;
	/**
	 * Temporary image created each time the logo is tapped; the camera writes into it, a gallery
	 * pick is copied into it, and CropImage is given its path.
	 */
	private File mFileTemp;
	/**
	 * Filled from the location picker result or, when editing, from the team's stored coordinates;
	 * activateTeam sends them through String.valueOf, so an unset value goes out as "null".
	 */
	Double lattitude, longittude;
	boolean isEdit;
	SupportTeam teamDetail = null;
	static DisplayImageOptions options;
	String strtName;
	/**
	 * Output of bimapTofile and the file UploadImageTask sends.
	 */
	static File f;
	GPSTracker gps;
	/**
	 * Result of the last parse_response: server value, message and team id, in that order.
	 */
	ArrayList<String> values;
	// if need goalkepper
	int Status = 0;

	// if team full
	int ifTeamFul = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_create_team);
		getActionBar().hide();
		// activity open close animation
		overridePendingTransition(R.anim.activity_open_translate_btm,
				R.anim.activity_close_scale);

		// Without this extra the screen stays in create mode and teamDetail stays null.
		if (getIntent().hasExtra("isEdit")) {
			bund = getIntent().getBundleExtra("bund");
			isEdit = getIntent().getBooleanExtra("isEdit", false);
			Log.i(LOG_TAG, isEdit + "");
			if (isEdit) {
				teamDetail = (SupportTeam) bund.getSerializable("steam");
			}
		}

		tools = new Utilities(this);

		// Runs after isEdit is read, because it picks the button text and the full-team checkbox
		// visibility from that flag.
		initiateView();
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// spinner data
		if (SuperSub.playerOptionsTeam.size() != 0) {
			// Cached options let edit data be filled at once; otherwise setDatas waits until
			// loadPlayerOptions finishes, since it selects a spinner row by option id.
			adapter = new AdapterPlyrOption(this, SuperSub.playerOptionsTeam);
			sNoOfPlayers.setAdapter(adapter);
			if (isEdit) {
				setDatas(teamDetail);
			}
		} else if (tools.isConnectingToInternet()) {
			loadPlayerOptions();
		}

		addTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validationCheck();

			}
		});

		inviteFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityCreateTeam.this,
						ActivityInviteFriends.class));

			}
		});

		eLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gps = new GPSTracker(ActivityCreateTeam.this);

				// The field is disabled while the picker is open and enabled again when its result
				// arrives, so a second tap cannot open another picker.
				if (gps.canGetLocation()) {
					eLocation.setEnabled(false);
					startActivityForResult(new Intent(
							ActivityCreateTeam.this, ActivityLocation.class), Pref_Const.TAG_REQST);

				} else {
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					tools.showSettingsAlert();
				}
			}
		});

		view_pager_avatar
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						pagerPosition = position;
						// Arrow visibility treats pages 0 to 2 as the range: page 0 shows only the
						// right arrow, page 1 shows both, page 2 only the left.
						if (pagerPosition > 0) {
							imLft.setVisibility(View.VISIBLE);
						} else {
							imLft.setVisibility(View.GONE);
						}
						if (pagerPosition < 2) {
							imRght.setVisibility(View.VISIBLE);
						} else {
							imRght.setVisibility(View.GONE);
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		needGoalkeeper
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Status is sent as goalkeeper_count: 1 when checked, 0 otherwise.
						if (isChecked) {
							Status = 1;
						} else {
							Status = 0;
						}

					}
				});

		fulTeam.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Sent as team_full, but only with an edit request.
					ifTeamFul = 1;
				} else {
					ifTeamFul = 0;
				}
			}
		});

		teamLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh temp file is made before the dialog, so camera and gallery both end up
				// writing into the same file.
				mFileTemp = Utilities.createFile(ActivityCreateTeam.this);
				pickPhotoDialog();
			}
		});
		imLft.setOnClickListener(this);
		imRght.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		// Another screen can close this one by broadcasting this action; the receiver is removed
		// in onDestroy.
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		breceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(breceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the reverse of the animation pair set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate_btm);
	}

	private void initiateView() {
		eTeamName = (EditText) findViewById(R.id.ed_team_name);
		eCaptionName = (EditText) findViewById(R.id.ed_caption_name);
		eLocation = (EditText) findViewById(R.id.ed_location);
		sNoOfPlayers = (Spinner) findViewById(R.id.spr_players);
		needGoalkeeper = (CheckBox) findViewById(R.id.checkBoxGoalKeeper);
		activitytitle = (TextView) findViewById(R.id.activitytitle);
		view_pager_avatar = (ViewPager) findViewById(R.id.pager_avatar);
		imLft = (ImageView) findViewById(R.id.imgLeft);
		imRght = (ImageView) findViewById(R.id.imgRight);
		teamLogo = (ImageView) findViewById(R.id.img_teamLogo);
		addTeam = (Button) findViewById(R.id.btn_add_team);
		inviteFriends = (Button) findViewById(R.id.btn_invite_friends);
		fulTeam = (CheckBox) findViewById(R.id.checkBoxFullTeam);
		// TYPE_NULL stops the soft keyboard from opening for the captain name, which is filled
		// from the stored user name.
		eCaptionName.setInputType(InputType.TYPE_NULL);

		eCaptionName.setText(getpreference("user_name",
				ActivityCreateTeam.this));

		if (isEdit) {
			fulTeam.setVisibility(View.VISIBLE);
			addTeam.setText("Update");
		} else {
			addTeam.setText("Add Team");
			activitytitle.setText("Create Team");
		}
		imRght.setVisibility(View.VISIBLE);

		view_pager_avatar.setAdapter(new AdapterAvatar(this));

	}

	/**
	 * Copies a stored team into the form and into the fields activateTeam sends; coordinates and
	 * counts arrive as strings and are parsed here.
	 */
	private void setDatas(SupportTeam detail) {
		eTeamName.setText(detail.getTeam_title());
		eCaptionName.setText(detail.getCaptain_name());
		eLocation.setText(detail.getLocation());
		lattitude = Double.parseDouble(detail.getTlatitude());
		longittude = Double.parseDouble(detail.getTlongitude());
		
		Log.d(LOG_TAG, "goalkeeper count---"+detail.getGoalkeeper_count());
		
		// Only a stored count of exactly 1 checks the box; any other number leaves it unchecked.
		if(Integer.parseInt(detail.getGoalkeeper_count())==1){
			needGoalkeeper.setChecked(true);
			Status=1;
		}else{
			needGoalkeeper.setChecked(false);
			Status=0;
		}
		
		if(Integer.parseInt(detail.getTeamFul())==1){
			fulTeam.setChecked(true);
			ifTeamFul=1;
		}else{
			fulTeam.setChecked(false);
			ifTeamFul=0;
		}
		
		if (isEdit) {
			activitytitle.setText(detail.getTeam_title());
		}
		adapter = new AdapterPlyrOption(ActivityCreateTeam.this,
				SuperSub.playerOptionsTeam);
		sNoOfPlayers.setAdapter(adapter);
		// The stored outfield count is matched against option ids, not list positions.
		sNoOfPlayers.setSelection(getIndex(adapter,
				Integer.parseInt(detail.getOutfiled_count())));
		imageLoader.displayImage(detail.getTeam_logo(), teamLogo);
	}

	/**
	 * Linear scan for the row whose option id equals optionId; with duplicates the last match
	 * wins, and with no match row 0 is returned, which in a list built by parse is the
	 * placeholder.
	 */
	private int getIndex(AdapterPlyrOption playerAdapter, int optionId) {
		int index = 0;
		for (int i = 0; i < playerAdapter.list.size(); i++) {
			if (playerAdapter.list.get(i).get_optionId() == optionId) {
				index = i;
			}
		}
		return index;
	}

	void pickPhotoDialog() {

		// Position 0 opens the camera and position 1 the gallery; the switch below depends on this
		// order.
		String item[] = { "Take Picture", "Upload From Library" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, item);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Upload Image").setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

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
						startActivityForResult(photoPickerIntent, Pref_Const.REQUEST_CODE_GALLERY);
					}

					private void takeCamPhoto() {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							Uri mImageCaptureUri = null;
							String state = Environment
									.getExternalStorageState();
							// With external storage mounted the camera writes straight into
							// mFileTemp; otherwise its output goes to the content provider URI.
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
							Log.d(LOG_TAG, "cannot take picture", e);
						}
					}
				});
		builder.show();
	}

	/**
	 * CropImage gets mFileTemp's path and an equal 3 by 3 aspect, giving a square crop; its result
	 * returns under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);

		startActivityForResult(intent, Pref_Const.REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera and gallery results both lead to startCropImage, and a successful crop leads to
		// bimapTofile; the location result fills the location text and coordinates.
		switch (requestCode) {

		case Pref_Const.TAG_REQST:
			eLocation.setEnabled(true);
			if (data != null) {
				strtName = data.getStringExtra("strt");
				lattitude = data.getDoubleExtra("lati", 0);
				longittude = data.getDoubleExtra("longi", 0);
				eLocation.setText(strtName);
				Log.v(LOG_TAG, strtName + " :: " + lattitude + " :: " + longittude);
			}

		case Pref_Const.REQUEST_CODE_GALLERY:
			// A gallery pick yields only a content URI, so its bytes are copied into mFileTemp,
			// letting both image sources meet in the same file before cropping.
			if (resultCode == RESULT_OK) {
				try {
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Error while creating temp file", e);
				}
			}
			break;
		case Pref_Const.REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				startCropImage();
			}
			break;
		case Pref_Const.REQUEST_CODE_CROP_IMAGE:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("image-path");
				// The returned path only signals that the crop produced output; the bitmap itself
				// is decoded from mFileTemp.
				if (path != null) {
					Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getPath());

					try {
						bimapTofile(photo);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			break;
		}

	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1; it neither flushes nor closes
	 * either stream, which the caller does.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Checks team name, location, captain name and players in that order and stops at the first
	 * failure, which gets an error mark and focus; activateTeam runs only when all four pass.
	 */
	protected void validationCheck() {

		View view = sNoOfPlayers.getSelectedView();
		// Without player options (offline or their load failed) the spinner has no row.
		if (view == null) {
			tools.showToastMessage("Network Error !");
			return;
		}
		TextView tPlayer = (TextView) view.findViewById(R.id.txt_item);
		// The players value comes from the selected row's tag and is compared with "-1", the id
		// parse gives the placeholder row.
		String mPlayer = String.valueOf(view.getTag(R.id.txt_item));
		String teamName = eTeamName.getText().toString().trim();
		String CaptionName = eCaptionName.getText().toString();
		String location = eLocation.getText().toString().trim();
		// Errors from an earlier attempt are cleared so that only the current failure is marked.
		eTeamName.setError(null);
		eLocation.setError(null);
		tPlayer.setError(null);

		if (teamName.isEmpty()) {
			eTeamName.setError("name required");
			eTeamName.requestFocus();

		} else if (location.isEmpty()) {
			eLocation.setError("location required");
			eLocation.requestFocus();

		} else if (CaptionName.isEmpty()) {
			eCaptionName.setError("caption name required");
			eCaptionName.requestFocus();

		} else if (mPlayer.equalsIgnoreCase("-1")) {
			tPlayer.setError("players required");
			tPlayer.requestFocus();
		}

		else
			activateTeam(teamName, CaptionName, location, mPlayer, lattitude,
					longittude, String.valueOf(Status));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(breceiver);
	}

	/**
	 * Builds one form post: action 1017 plus team_id and team_full when editing, 1014 otherwise,
	 * with the other fields the same; the dialog shown at request start stays open through a logo
	 * upload.
	 */
	private void activateTeam(String teamName, String CaptionName,
			String location, String mPlayer, Double latti, Double longi,
			String needGoalKeeper) {
		String actualUrl = Utilities.parentURL;
		RequestParams params = new RequestParams();
		if (isEdit) {
			params.put("user_action", "1017");
			params.put("team_title", teamName);
			params.put("captain_name", CaptionName);
			params.put("outfiled_count", mPlayer);
			params.put("goalkeeper_count", needGoalKeeper);
			params.put("location", location);
			params.put("owner_id",
					getpreference("userid", ActivityCreateTeam.this));
			params.put("latitude", String.valueOf(latti));
			params.put("longitude", String.valueOf(longi));
			params.put("gender", getpreference(
					"gender", ActivityCreateTeam.this));
			params.put("team_id", teamDetail.getTeam_id());
			params.put("team_full", ifTeamFul);
		} else {
			params.put("user_action", "1014");
			params.put("team_title", teamName);
			params.put("captain_name", CaptionName);
			params.put("outfiled_count", mPlayer);
			params.put("goalkeeper_count", needGoalKeeper);
			params.put("location", location);
			params.put("owner_id",
					getpreference("userid", ActivityCreateTeam.this));
			params.put("latitude", String.valueOf(latti));
			params.put("longitude", String.valueOf(longi));
			params.put("gender", getpreference(
					"gender", ActivityCreateTeam.this));
		}

		Log.d(LOG_TAG, "actual url =======>>>" + actualUrl);
		pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null) {
					debugResponse(new String(responseBody));
				}
				// called when response HTTP status is "4XX" (eg. 401, 403, 404)
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				parse_response(new String(responseBody));
				// values holds value, message and team id; a value of 1 means the save succeeded.
				// A new team's logo upload needs the id the server just assigned, while an edit
				// reuses the existing one.
				if (values.size() > 0) {
					if (Integer.parseInt(values.get(0)) == 1) {
						if (ifFileExists) {
							// Cleared before uploading, so a later save does not send the same
							// file again.
							ifFileExists = false;
							if (isEdit) {
								UploadImageTask(f, teamDetail.getTeam_id());
							} else {
								UploadImageTask(f, values.get(2));
							}
						} else {
							activateSericeLoading();
						}

					} else {
						tools.showToastMessage(values.get(1));
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				} else {
					tools.showToastMessage("network error");
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Reads the first result element and stores its value, message and team_id children. A
	 * NullPointerException while reading is caught and leaves fewer entries; onSuccess treats an
	 * empty list as a network error.
	 */
	protected ArrayList<String> parse_response(String response) {
		values = new ArrayList<String>();
		final String KEY_ITEM = "result";
		final String RESULT_VALUE = "value";
		final String RESULT_MESSAGE = "message";
		final String RESULT_TEAMID = "team_id";

		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response); // getting DOM element
			Element e = (Element) doc.getElementsByTagName(KEY_ITEM).item(0);
			String value = parser.getValue(e, RESULT_VALUE);
			String message = parser.getValue(e, RESULT_MESSAGE);
			String teamid = parser.getValue(e, RESULT_TEAMID);
			values.add(value);
			values.add(message);
			values.add(teamid);
			Log.d(LOG_TAG, "TeamID--- " + teamid);
			Log.d(LOG_TAG, "value--- " + value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return values;
	}

	@Override
	public void onClick(View v) {
		// Each arrow moves the pager one page from pagerPosition; onPageSelected then updates the
		// position and which arrows show.
		switch (v.getId()) {
		case R.id.imgLeft:
			if (pagerPosition >= 0) {
				view_pager_avatar.setCurrentItem(pagerPosition - 1);
			}
			break;

		case R.id.imgRight:
			if (pagerPosition <= 2) {
				view_pager_avatar.setCurrentItem(pagerPosition + 1);
			}
			break;
		}

	}

	/**
	 * Uses its own local progress dialog rather than the static pd. On success parse fills the
	 * spinner, and in edit mode setDatas runs only now because it needs the options to select the
	 * stored count.
	 */
	private void loadPlayerOptions() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_PlayerOptions, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				parse(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
				
				if (isEdit) {
					setDatas(teamDetail);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null) {
					debugResponse(new String(responseBody));
				}
				// called when response HTTP status is "4XX" (eg. 401, 403, 404)
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}
		});
	}

	protected void parse(String response) {
		final String ITEM = "options";
		final String ITEM_ID = "option_id";
		final String ITEM_ID_VALUE = "option_value";
		playerOptions = new ArrayList<SupportPlayerOptions>();
		// The placeholder row with id -1 always sits at index 0, ahead of the server options.
		playerOptions.add(new SupportPlayerOptions(-1, "---Players needed---"));
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response); // getting DOM element
			NodeList nl = doc.getElementsByTagName(ITEM);
			// Reads the first seven options elements; if reading one hits a null, the catch keeps
			// the rows already added.
			for (int i = 0; i < 7; i++) {
				Element e = (Element) nl.item(i);
				String optionid = parser.getValue(e, ITEM_ID);
				String optionvalue = parser.getValue(e, ITEM_ID_VALUE);
				playerOptions.add(new SupportPlayerOptions(Integer
						.parseInt(optionid), optionvalue));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Size 1 means only the placeholder was added, so no option could be read.
		if (playerOptions.size() == 1) {
			tools.showToastMessage("Server Error");
		} else {
			// Replacing the shared cache means later opens of this screen skip the request; a list
			// without options is not cached, so the next open fetches again.
			SuperSub.playerOptionsTeam.clear();
			SuperSub.playerOptionsTeam = playerOptions;
		}
		// The spinner is set even on failure, showing only the placeholder, which validationCheck
		// rejects.
		adapter = new AdapterPlyrOption(this, playerOptions);
		sNoOfPlayers.setAdapter(adapter);

	}

	/**
	 * Shows the cropped bitmap on teamLogo, then writes it to a fixed file in the external storage
	 * root and sets ifFileExists; each crop reuses that name, so a newer crop overwrites an older
	 * one.
	 */
	public static void bimapTofile(final Bitmap bitmap) throws IOException {

		// post queues the view update on the view's thread, so the caller does not have to be on
		// the UI thread.
		teamLogo.post(new Runnable() {

			@Override
			public void run() {

				try {
					teamLogo.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		f = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "supersub" + ".jpg");
		f.createNewFile();
		Log.i(LOG_TAG, "bitmap*****************" + f);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();

		Log.d(LOG_TAG, "bitmap*****************" + f);

		FileOutputStream fos = new FileOutputStream(f);
		fos.write(bitmapdata);
		// After createNewFile and opening the stream the file exists, so the flag is set whenever
		// the write does not throw.
		if (f.exists()) {
			ifFileExists = true;
			Log.i(LOG_TAG, "file exists ----------------------------" + f);
		}
		fos.flush();
		fos.close();
	}

	/**
	 * Loads an image through the image loader with the disc-cached options from onCreate and puts
	 * it on teamLogo; a null bitmap leaves the current logo.
	 */
	public void loadPhoto(String uri) {
		imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					teamLogo.setImageBitmap(loadedImage);
				}
			}
		});
	}

	/**
	 * Posts the logo as the multipart field userfile together with the team id. On success the
	 * local file is deleted and the screen finishes as after a save without a logo.
	 */
	private void UploadImageTask(final File f, String teamid) {
		Log.d(LOG_TAG, "file*****************" + f);
		RequestParams params = new RequestParams();
		params.put("team_id", teamid);
		// If the file is gone, put throws FileNotFoundException, and the request then goes out
		// with only the team id.
		try {
			params.put("userfile", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_upload_team_logo, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// called when response HTTP status is "200 OK"
						debugResponse(new String(responseBody));
						ifFileExists = false;
						if (f.exists()) {
							f.delete();
						}
						activateSericeLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if (responseBody != null) {
							debugResponse(new String(responseBody));
						}
						// called when response HTTP status is "4XX" (eg. 401,
						// 403, 404)
						if (pd.isShowing()) {
							pd.dismiss();
						}
						// The team is saved without its logo: the screen closes as after
						// a save, so a second tap cannot create the team again.
						activateSericeLoading();
						tools.showToastMessage("Network Error !");
					}
				});
	}

	/**
	 * Final step of a successful save: closes the dialog, broadcasts the team-detail finish
	 * action, starts TeamRefresh for the stored user id, shows the server message from values and
	 * closes the screen.
	 */
	protected void activateSericeLoading() {
		if (pd.isShowing()) {
			pd.dismiss();
		}

		Intent broadcastintent = new Intent();
		broadcastintent
				.setAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH_TEAM_DETAIL");
		sendBroadcast(broadcastintent);
		Intent i = new Intent(this, TeamRefresh.class);
		i.putExtra("userid", getpreference("userid", this));
		startService(i);
		tools.showToastMessage(values.get(1));
		finish();
	}
}
