/*
 * Robolectric tests that drive the profile tab of MainTabActivity against the test backend. Users,
 * bios and requests are set up with post() calls, then the app is launched, and each test checks
 * the screen, the stored preferences, the cached login details and the backend's user_detail
 * reply. shown, signedIn and logIn give a tab activity whose profile has already loaded. The photo
 * tests call choose to start the gallery or camera, hand back a picture, and then call crop, which
 * takes the crop screen the app started next. newProcess() splits a test into phases, and each
 * later phase relaunches the app and checks what it shows again.
 */
package com.selbebex.supersub;

import static com.selbebex.supersub.BenchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.ui.crop.CropImage;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Profile: view and edit the own profile, change the photo, view another player. */
public class ProfileTest extends AppTest {

	/**
	 * Blocks until the header textView_profile shows the user string, which means the profile
	 * reply has been applied. It returns the same activity so calls can be chained.
	 */
	MainTabActivity shown(MainTabActivity tabs, String user) {
		waitUntil("profile", () -> text(tabs, R.id.textView_profile).equals(user));
		return tabs;
	}

	MainTabActivity signedIn(String user) throws Exception {
		AppStart.signIn(app, idOf(user));
		// The cast relies on a signed-in launch landing on the tabs, as StartTest checks.
		return shown((MainTabActivity) AppStart.launch(app), user);
	}

	/**
	 * Fetches user_detail for the current user and reduces the reply to one tag's text with a
	 * DOTALL regex; for example "<r><bio>Wing</bio></r>" with tag "bio" gives "Wing". Because the
	 * leading .* is greedy, a repeated tag yields its last occurrence, and a missing tag leaves
	 * the whole reply unchanged.
	 */
	String stored(String tag) {
		return post("ws/user_detail?user_id=" + userid()).replaceAll("(?s).*<" + tag + ">(.*)</" + tag + ">.*", "$1");
	}

	/**
	 * Gives null when the field has no error set; the cast fails if the id is not an EditText.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * The picture is solid red so later checks can see that cropping and uploading kept its colour
	 * (red above 200 at the centre).
	 */
	static byte[] jpeg(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the photo and chooses 0 "Take Picture" or 1 "Upload From Library". */
	static IntentForResult choose(MainTabActivity tabs, int item) {
		// The picker dialog must be the latest one shown, and the returned intent is the gallery
		// or camera request the choice started.
		click(tabs, R.id.img_prof);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(tabs).getNextStartedActivityForResult();
	}

	/** Runs the crop screen the app started, saving or cancelling; returns the file it was given. */
	static String crop(MainTabActivity tabs, boolean save) {
		// This must run right after the picture result is delivered, because it takes the next
		// activity started for result and expects it to be the crop screen.
		IntentForResult asked = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(3, asked.intent.getIntExtra("aspectX", 0));
		// The crop screen is built from the app's own intent, so it reads the same extras,
		// including aspectX and image-path.
		CropImage crop = Robolectric.buildActivity(CropImage.class, asked.intent).setup().get();
		click(crop, save ? R.id.crop_save : R.id.crop_cancel);
		// Hands the crop screen's result code and intent back to the tabs as if that screen had
		// returned.
		shadowOf(tabs).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return asked.intent.getStringExtra("image-path");
	}

	@Test
	public void profileTabShowsTheOwnProfile() throws Exception {
		String user = newUser("Ada", "15", "F", 53.8, -1.5);
		String id = idOf(user);
		// Action 1005 stores the bio that the tab must show.
		post("ws/action", "user_action", "1005", "user_id", id, "bio", "Quick left winger");
		// A Monday availability slot makes the bench button read "On the bench".
		post("ws/onbench_update?day=MONDAY&user_id=" + id + "&start_time=18:00&end_time=20:00&availability=1");
		MainTabActivity tabs = shown(logIn(user), user);
		assertEquals("Ada", text(tabs, R.id.ed_prof_firstname));
		assertEquals("Test", text(tabs, R.id.ed_prof_lastname));
		assertEquals("15", text(tabs, R.id.ed_prof_dob));
		assertEquals("Leeds", text(tabs, R.id.user_location));
		assertEquals("Quick left winger", text(tabs, R.id.prof_bio_descrp));
		assertEquals("On the bench", text(tabs, R.id.btn_submit_onbench));
		assertEquals("F", BaseActivity.getpreference("gender", app));
		// Age 15 is expected to be stored as the under-16 group.
		assertEquals(Pref_Const.TAG_UNDER16, BaseActivity.getpreferenceAge("under_over", app));
		View knob = ((ViewGroup) tabs.findViewById(R.id.modeImage_prof)).getChildAt(0);
		// The mask drops the vertical bits so that only the knob's left or right placement is
		// compared.
		assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) knob.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void aProfileWithoutAnAgeShowsAndOneNotLoadedIsNotSent() throws Exception {
		String user = newUser("Gia", "20", "F", 53.8, -1.5), id = idOf(user);
		AppStart.signIn(app, id);
		// Only the next profile reply is replaced; it has an empty user_age, and the date-of-birth
		// field must then show "".
		backend.answerNext("profile", post("ws/profile?user_id=" + id).replaceAll("<user_age>[^<]*</user_age>", "<user_age></user_age>"));
		MainTabActivity tabs = shown((MainTabActivity) AppStart.launch(app), user);
		assertEquals("", text(tabs, R.id.ed_prof_dob));
		assertEquals("Gia", text(tabs, R.id.ed_prof_firstname));

		newProcess();
		// With an empty reply nothing fills the form, so saving fails with "Network Error" and the
		// backend bio stays empty.
		backend.answerNext("profile", "<response></response>"); // the profile doesn't load
		tabs = (MainTabActivity) AppStart.launch(app);
		type(tabs, R.id.ed_prof_firstname, "Gia");
		type(tabs, R.id.ed_prof_lastname, "Test");
		type(tabs, R.id.user_location, "Leeds");
		type(tabs, R.id.prof_bio_descrp, "Wing");
		click(tabs, R.id.btn_submit_update);
		assertEquals("Network Error", toast());
		assertEquals("", stored("bio"));

		newProcess();
		// A reply without latitude also leaves the form empty, which the first-name check below
		// shows.
		backend.answerNext("profile", post("ws/profile?user_id=" + id).replaceAll("<latitude>[^<]*</latitude>", ""));
		tabs = (MainTabActivity) AppStart.launch(app); // without a position the profile doesn't load either
		assertEquals("", text(tabs, R.id.ed_prof_firstname));
	}

	@Test
	public void editedProfileShowsAfterReloadAndNextLogin() throws Exception {
		String user = newUser("Ben", "24", "M", 53.8, -1.5);
		MainTabActivity tabs = shown(logIn(user), user);
		type(tabs, R.id.ed_prof_firstname, "Benny");
		type(tabs, R.id.prof_bio_descrp, "Holds the line");
		// An enabled GPS with a last known fix makes the location tap open ActivityLocation; with
		// both providers off it shows the GPS settings dialog instead (see
		// profileFormIsCheckedAndKeepsThePosition).
		ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		click(tabs, R.id.user_location);
		IntentForResult map = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(ActivityLocation.class.getName(), map.intent.getComponent().getClassName());
		// Result code 7 and the strt, lati and longi extras stand for the map picker's answer.
		shadowOf(tabs).receiveResult(map.intent, 7,
				new Intent().putExtra("strt", "London").putExtra("lati", 51.5).putExtra("longi", -0.12));
		click(tabs, R.id.btn_submit_update);
		waitForToast("Profile updated successfully");
		runServices();
		// Saving starts a reload; runServices lets it run, and the wait ends once the cached first
		// name is the edited one.
		waitUntil("reload", () -> SuperSub.loginDetails.get(0).get_fName().equals("Benny"));
		assertEquals("London", text(tabs, R.id.user_location));
		// Cancelling a second pick must keep London in the field.
		cancelPlace(tabs, R.id.user_location);
		assertEquals("London", text(tabs, R.id.user_location));
		assertEquals("51.5", stored("latitude"));

		newProcess();
		// Clearing the login flag makes logIn go through the login screen again.
		BaseActivity.setpreference_login("login", false, app);
		tabs = shown(logIn(user), user);
		assertEquals("Benny", text(tabs, R.id.ed_prof_firstname));
		assertEquals("Holds the line", text(tabs, R.id.prof_bio_descrp));
		assertEquals("London", text(tabs, R.id.user_location));
	}

	@Test
	public void aProfileReplyWithoutAgeOrPositionKeepsTheProfile() throws Exception {
		String user = newUser("Eve", "30", "F", 53.8, -1.5);
		MainTabActivity tabs = signedIn(user);
		String reply = post("ws/profile?user_id=" + userid());
		// Each round removes first the age and then the latitude from the next reply, and checks
		// that the header and the cached age of 30 survive.
		for (String cut : new String[] { "<user_age>30</user_age>", "<latitude>53.8</latitude>" }) {
			backend.answerNext("profile", reply.replace(cut, ""));
			ServiceProfile s = Robolectric.buildService(ServiceProfile.class,
					new Intent().putExtra("userid", userid())).create().startCommand(0, 1).get();
			// The service stops itself once it has handled the reply, so checks after this see its
			// effect.
			waitUntil("the reply", () -> shadowOf(s).isStoppedBySelf());
			assertEquals(user, text(tabs, R.id.textView_profile));
			assertEquals("30", SuperSub.loginDetails.get(0).get_age());
		}
	}

	@Test
	public void profileFormIsCheckedAndKeepsThePosition() throws Exception {
		MainTabActivity tabs = signedIn(newUser("Cy", "40", "M", 53.8, -1.5));
		// Fields are checked in order, bio, location, last name and first name, and each submit
		// flags the next empty one while clearing the one fixed before.
		click(tabs, R.id.btn_submit_update);
		assertEquals("please fill", error(tabs, R.id.prof_bio_descrp));
		type(tabs, R.id.prof_bio_descrp, "Late runs");
		type(tabs, R.id.user_location, "");
		click(tabs, R.id.btn_submit_update);
		assertEquals("please fill", error(tabs, R.id.user_location));
		assertNull(error(tabs, R.id.prof_bio_descrp));
		// A last name of only a space counts as empty.
		type(tabs, R.id.ed_prof_lastname, " ");
		click(tabs, R.id.btn_submit_update);
		assertEquals("please fill", error(tabs, R.id.ed_prof_lastname));
		type(tabs, R.id.ed_prof_firstname, "");
		click(tabs, R.id.btn_submit_update);
		assertEquals("please fill", error(tabs, R.id.ed_prof_firstname));
		ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		click(tabs, R.id.user_location);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		type(tabs, R.id.ed_prof_firstname, "Cyrus");
		type(tabs, R.id.ed_prof_lastname, "Test");
		type(tabs, R.id.user_location, "Leeds");
		click(tabs, R.id.btn_submit_update);
		waitForToast("Profile updated successfully");
		assertEquals("53.8", stored("latitude")); // an app started signed in keeps the stored position
		assertEquals("-1.5", stored("longitude"));
		// Logging in with the password "secret1" still works (user_status 1) after the profile is
		// saved.
		assertTrue(post("ws/action", "user_action", "1001", "username", SuperSub.loginDetails.get(0).get_userName(),
				"password", "secret1").contains("<user_status>1</user_status>"));
	}

	@Test
	public void photoFromTheLibraryIsCroppedUploadedAndShownNextTime() throws Exception {
		String user = newUser("Dot", "22", "F", 53.8, -1.5);
		MainTabActivity tabs = shown(logIn(user), user);
		IntentForResult pick = choose(tabs, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The content URI serves a 120x80 JPEG, and the crop gives 80x80, a square of the shorter
		// side.
		Uri picked = Uri.parse("content://media/external/images/media/41");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(120, 80)));
		shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String file = crop(tabs, true);
		Bitmap cropped = BitmapFactory.decodeFile(file);
		assertEquals(80, cropped.getWidth());
		assertEquals(80, cropped.getHeight());
		// The upload is done when the cached picture becomes an http URL, which must also equal
		// the backend's user_photo.
		waitUntil("upload", () -> SuperSub.loginDetails.get(0).get_userpic().startsWith("http"));
		assertEquals(SuperSub.loginDetails.get(0).get_userpic(), stored("user_photo"));

		newProcess();
		ImageView photo = (ImageView) ((MainTabActivity) AppStart.launch(app)).findViewById(R.id.img_prof);
		// After a relaunch the photo loads from the stored URL; the wait ends at an 80-pixel-wide
		// bitmap whose centre is still red.
		waitUntil("photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 80);
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(80, shown.getHeight());
		int p = shown.getPixel(40, 40);
		assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
	}

	@Test
	public void cameraPhotoIsCroppedSquareAndACancelledCropUploadsNothing() throws Exception {
		MainTabActivity tabs = signedIn(newUser("Eve", "19", "F", 53.8, -1.5));
		IntentForResult camera = choose(tabs, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request names the output URI, and the test writes a 1200x1600 JPEG there as a
		// camera app would, returning null data.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
			o.write(jpeg(1200, 1600));
		}
		shadowOf(tabs).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(tabs, false);
		// A cancelled crop must leave user_photo empty even after time passes.
		idleFor(100);
		assertEquals("", stored("user_photo"));

		camera = choose(tabs, 0);
		try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
			o.write(jpeg(1200, 1600));
		}
		shadowOf(tabs).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap saved = BitmapFactory.decodeFile(crop(tabs, true));
		// The 1200x1600 photo is cropped to 1200x1200, a square of its width.
		assertEquals(1200, saved.getWidth());
		assertEquals(1200, saved.getHeight());
		waitUntil("upload", () -> stored("user_photo").startsWith("http"));
	}

	@Test
	public void requesterPhotoOpensThePlayersProfile() throws Exception {
		String pia = newUser("Pia", "31", "F", 53.8, -1.5);
		String tom = newUser("Tom", "35", "M", 53.8, -1.5);
		String me = newUser("Kit", "28", "M", 53.8, -1.5);
		post("ws/action", "user_action", "1005", "user_id", idOf(pia), "bio", "Keeper, any day");
		// Two requests, from Pia (with bio) and Tom (without), are sent to Kit, so the request
		// list has two rows.
		post("ws/onbench_request?from_user_id=" + idOf(pia) + "&to_user_id=" + idOf(me));
		post("ws/onbench_request?from_user_id=" + idOf(tom) + "&to_user_id=" + idOf(me));
		MainTabActivity tabs = shown(logIn(me), me);
		click(tabs, R.id.img_chat);
		click(next(ActivityInbox.class), R.id.layout_inbox_requests);
		ActivityRequest1 requests = next(ActivityRequest1.class);
		ListView list = (ListView) requests.findViewById(R.id.listView_notification);
		waitUntil("requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = text(row, R.id.textRequester);
			// Tapping a row's photo opens ActivityRequesterDetails for that requester.
			row.findViewById(R.id.imgRequested).performClick();
			ActivityRequesterDetails who = next(ActivityRequesterDetails.class);
			waitUntil("requester", () -> text(who, R.id.requesterName).equals(name));
			boolean isPia = name.equals(pia);
			// Whitespace in the label is collapsed before comparing, and Tom's bio must show as
			// "".
			assertEquals(isPia ? "Gender Female" : "Gender Male", text(who, R.id.requesterGender).replaceAll("\\s+", " "));
			assertEquals(isPia ? "Age 31" : "Age 35", text(who, R.id.requesterAge).replaceAll("\\s+", " "));
			assertEquals(isPia ? "Keeper, any day" : "", text(who, R.id.requesterBio));
		}
	}
}
