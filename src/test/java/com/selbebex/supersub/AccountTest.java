/*
 * Exercises the account flows end to end through the real screens under Robolectric: login,
 * Facebook sign-in and sign-up, e-mail registration, forgotten password, the verification deep
 * link, logout, and the settings forms. Each test drives views with the helpers inherited from
 * AppTest, then checks the stored preferences, toasts, field errors, started activities and what
 * reached the test backend. Unique user names built with System.nanoTime() keep tests from
 * colliding on the shared backend. The Facebook identity a test uses comes from the
 * "facebook.user" system property, which the @After method clears again.
 */
package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: log in, Facebook, register, forgot password, deep link, settings, contact, report. */
public class AccountTest extends AppTest {

	/** The platform's geocoder: every place is in this locality. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Only the locality is set, so that is the only field the register screen can show
			// from this address.
			Address a = new Address(Locale.ENGLISH);
			a.setLocality("Headingley");
			return Collections.singletonList(a);
		}
	}

	@After
	public void noFacebookUser() {
		// Tests that set a Facebook identity would otherwise leave it for the next test, which
		// would then sign in as that person.
		System.clearProperty("facebook.user");
	}

	@Test
	public void logInReachesTheTabsAndSubscribesTheChannel() throws Exception {
		// Age "15" is under 16, so the stored age band below has to be TAG_UNDER16.
		String user = newUser("Lia", "15", "F", 53.8, -1.5);
		MainTabActivity tabs = logIn(user);
		String id = userid();
		// After a plain login the flags read: logged in, not through Facebook, and the tutorial
		// not turned off.
		assertTrue(BaseActivity.getpreference_login("login", app));
		assertFalse(BaseActivity.getpreference_login("fb_login", app));
		assertFalse(BaseActivity.getpreference_login("show_tut", app));
		assertEquals(user, BaseActivity.getpreference("user_name", app));
		assertEquals(user + "@mail.test", BaseActivity.getpreference("user_email", app));
		assertEquals("Lia", BaseActivity.getpreference("user_fname", app));
		assertEquals("F", BaseActivity.getpreference("gender", app));
		assertEquals(Pref_Const.TAG_UNDER16, BaseActivity.getpreferenceAge("under_over", app));
		assertTrue(subscribed(id));
		// The tabs screen gets the user id in the "bund" bundle and opens on its first tab,
		// "tab1".
		assertEquals(id, tabs.getIntent().getBundleExtra("bund").getString("userid"));
		assertEquals("tab1", ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void logInWithoutAnAgeInTheReplyStillReachesTheTabs() throws Exception {
		String user = newUser("Ida", "20", "F", 53.8, -1.5);
		// Fetches the real login reply for this user so the next one can be a copy of it with only
		// user_age emptied.
		String xml = post("ws/action", "user_action", "1001", "username", user, "password", "secret1");
		// The regex blanks whatever is between the user_age tags; the login must still complete
		// without an age.
		backend.answerNext("action", xml.replaceAll("<user_age>[^<]*</user_age>", "<user_age></user_age>"));
		logIn(user);
		assertTrue(BaseActivity.getpreference_login("login", app));
	}

	@Test
	public void logInErrorsAndTheServersMessage() throws Exception {
		String user = newUser("Noa", "20", "M", 53.8, -1.5);
		Activity login = AppStart.launch(app);
		// The checks run in order: an empty user name fails first, then an empty password, and
		// only then does a wrong password reach the server.
		click(login, R.id.btn_login);
		assertEquals("User Name", error(login, R.id.log_username));
		type(login, R.id.log_username, user);
		click(login, R.id.btn_login);
		assertEquals("Password", error(login, R.id.log_pass));
		type(login, R.id.log_pass, "wrong1");
		click(login, R.id.btn_login);
		// The server's own message is shown as a toast, and the test waits for it because the call
		// is asynchronous.
		waitForToast("Invalid user name or password");
		assertFalse(BaseActivity.getpreference_login("login", app));
		// A failed login starts no screen and leaves the login flag false.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void facebookKnownUserReachesTheTabsWithoutChangePassword() throws Exception {
		String fbid = "fb" + System.nanoTime();
		// Action 1048 registers a user bound to this Facebook id, so the later Facebook login
		// finds an existing account.
		String xml = post("ws/action", "user_action", "1048", "first_name", "Finn", "last_name", "Test", "user_name",
				"finn" + fbid, "location", "Leeds", "user_age", "30", "gender", "M", "user_fbid", fbid);
		// The registration reply must report the value 1 before the login is tried; the XML is the
		// assertion message.
		assertTrue(xml, xml.contains("<value>1</value>"));
		// The property holds id, first name, last name, gender and birthday, comma-separated.
		System.setProperty("facebook.user", fbid + ",Finn,Test,male,01/02/1990");
		Activity login = AppStart.launch(app);
		click(login, R.id.btn_fb_login);
		// A known Facebook user sees the tutorial first, because show_tut is still false, and
		// continuing opens the tabs.
		click(waitForNext(ActivityTutorial.class), R.id.btn_tutorial_continue);
		MainTabActivity tabs = next(MainTabActivity.class);
		assertTrue(BaseActivity.getpreference_login("fb_login", app));
		assertTrue(subscribed(userid()));
		ActivitySettings settings = settings(tabs);
		// Facebook accounts have no password of their own here, so the change-password button is
		// hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.btn_settings_change_password).getVisibility());
	}

	@Test
	public void facebookNewUserSignsUpWithThePhoto() throws Exception {
		String fbid = "fb" + System.nanoTime();
		System.setProperty("facebook.user", fbid + ",Fay,Test,female,01/02/1990");
		Activity login = AppStart.launch(app);
		click(login, R.id.btn_fb_login);
		ActivityRegister reg = waitForNext(ActivityRegister.class);
		// The register screen is prefilled from the Facebook profile: first name, the female
		// radio, and no e-mail field.
		assertEquals("Fay", text(reg, R.id.ed_firstname));
		assertTrue(((RadioButton) reg.findViewById(R.id.radioF)).isChecked());
		assertEquals(View.GONE, reg.findViewById(R.id.ed_email).getVisibility());
		type(reg, R.id.ed_dob, "30");
		type(reg, R.id.user_location, "Leeds");
		// The Facebook picture is already on the form before submitting.
		assertNotNull(((BitmapDrawable) ((ImageView) reg.findViewById(R.id.imgRequested)).getDrawable()).getBitmap());
		click(reg, R.id.btn_submit_reg);
		// With the e-mail field hidden, the first empty field the check meets is the user name.
		assertEquals("please fill", error(reg, R.id.ed_username)); // no e-mail asked
		type(reg, R.id.ed_username, "fay" + fbid);
		click(reg, R.id.btn_submit_reg);
		// The terms check comes after the field checks, so it shows as a toast only once the
		// fields are filled.
		assertEquals("Please accept terms and conditions", toast());
		click(reg, R.id.ch_terms);
		click(reg, R.id.btn_submit_reg);
		ActivityTutorial tutorial = waitForNext(ActivityTutorial.class);
		assertEquals("User Registered Successfully. Please verify your email address.", toast());
		String id = userid();
		assertTrue(subscribed(id));
		// The user's detail reply contains "/files/", which the test takes as proof that the photo
		// was uploaded with the sign-up.
		assertTrue(post("ws/user_detail?user_id=" + id).contains("/files/"));
		click(tutorial, R.id.btn_tutorial_continue);
		assertEquals(id, next(MainTabActivity.class).getIntent().getBundleExtra("bund").getString("userid"));
	}

	@Test
	public void facebookSignUpWithoutAGenderOrWithAPictureThatCantBeSaved() throws Exception {
		// The gender part of the property is empty, so no gender radio is checked and the group
		// reports -1.
		ActivityRegister reg = facebookSignUp(",Gil,Test,,01/02/1990"); // no gender shared
		assertEquals(-1, ((RadioGroup) reg.findViewById(R.id.radioGroup_gender)).getCheckedRadioButtonId());
		File picture = new File(Environment.getExternalStorageDirectory(), "supersub.jpg");
		// A folder made at the picture's file path means the picture cannot be written there; the
		// sign-up then fails with a toast and its progress dialog is dismissed.
		assertTrue(picture.mkdir()); // a folder where the picture goes: it can't be written
		click(reg, R.id.btn_submit_reg);
		waitForToast("Please try again");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Deleting the folder restores external storage for the second half and for later tests.
		assertTrue(picture.delete());

		reg = facebookSignUp(",Hal,Test,male,01/02/1990");
		// A missing Facebook picture also stops the sign-up, with the same toast.
		SuperSub.fbProfilePic = null; // Facebook's picture could not be fetched
		// Clearing the toasts already shown makes the next wait match only a toast from this
		// second submit.
		ShadowToast.reset();
		click(reg, R.id.btn_submit_reg);
		waitForToast("Please try again");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(shadows = Places.class)
	public void registerByEmailWithAMapLocationThenLogIn() throws Exception {
		// Sets the device position; the map below starts around it, so the picked point can be
		// compared with these numbers.
		gps(53.82, -1.58);
		Activity login = AppStart.launch(app);
		click(login, R.id.btn_register);
		ActivityRegister reg = next(ActivityRegister.class);
		type(reg, R.id.ed_firstname, "Ann");
		type(reg, R.id.ed_lastname, "Test");
		click(reg, R.id.ed_dob);
		Calendar born = Calendar.getInstance();
		// Thirty years and twenty more days back puts the birthday safely past, so the age field
		// reads 30 and not 29.
		born.add(Calendar.YEAR, -30);
		born.add(Calendar.DAY_OF_YEAR, -20);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the picker's callback run on the looper before the age field is read.
		idleFor(10);
		assertEquals("30", text(reg, R.id.ed_dob));

		click(reg, R.id.user_location);
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// The location field starts the map screen for a result with request code TAG_REQST.
		assertEquals(Pref_Const.TAG_REQST, pick.requestCode);
		// Drains the same start from the application's queue, so a later next() does not return
		// the map screen again.
		shadowOf(app).getNextStartedActivity(); // the same start, as the application saw it
		ActivityLocation map = Robolectric.buildActivity(ActivityLocation.class, pick.intent).setup().get();
		View mapView = map.findViewById(R.id.map);
		long t = System.currentTimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
				mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f - 30, 0));
		click(map, R.id.btn_done);
		Intent picked = shadowOf(map).getResultIntent();
		double lat = picked.getDoubleExtra("lati", 0), lng = picked.getDoubleExtra("longi", 0);
		assertTrue(lat > 53.82 && lng > -1.58);
		// Hands the map's result back to the register screen; the Places shadow turns the
		// coordinates into the locality shown.
		shadowOf(reg).receiveResult(pick.intent, shadowOf(map).getResultCode(), picked);
		assertEquals("Headingley", text(reg, R.id.user_location));
		// Cancelling a new search leaves the place already picked in the field.
		cancelPlace(reg, R.id.user_location);
		assertEquals("Headingley", text(reg, R.id.user_location));

		click(reg, R.id.txt_policy);
		WebView policy = (WebView) next(ActivityPrivayPolicy.class).findViewById(R.id.webviewprivacy);
		// The policy link opens a web view on the bundled index.html asset.
		assertEquals("file:///android_asset/index.html", shadowOf(policy).getLastLoadedUrl());

		String user = "ann" + System.nanoTime();
		type(reg, R.id.ed_email, user + "@mail.test");
		type(reg, R.id.ed_username, user);
		type(reg, R.id.ed_pass, "secret1");
		type(reg, R.id.ed_pass_confirm, "secret1");
		click(reg, R.id.radioF);
		click(reg, R.id.ch_terms);
		click(reg, R.id.btn_submit_reg);
		// A successful e-mail registration returns to a new login screen and finishes both the
		// first login screen and the register screen.
		Activity again = waitForNext(ActivityLogin.class);
		assertTrue(login.isFinishing() && reg.isFinishing());
		type(again, R.id.log_username, user);
		type(again, R.id.log_pass, "secret1");
		click(again, R.id.btn_login);
		waitForNext(ActivityTutorial.class);
		assertEquals("F", BaseActivity.getpreference("gender", app));
		String xml = post("ws/action", "user_action", "1001", "username", user, "password", "secret1");
		// The server keeps the picked locality, age 30, and exactly the coordinates the map
		// returned.
		assertTrue(xml, xml.contains("<location>Headingley</location>") && xml.contains("<user_age>30</user_age>")
				&& xml.contains("<latitude>" + lat + "</latitude>") && xml.contains("<longitude>" + lng + "</longitude>"));
	}

	@Test
	public void registerValidationInOrderThenTheServersMessage() throws Exception {
		String taken = newUser("Taken", "20", "M", 53.8, -1.5);
		// Opened directly with isfb false, so the e-mail and password fields are part of the form.
		Activity reg = Robolectric.buildActivity(ActivityRegister.class,
				new Intent(app, ActivityRegister.class).putExtra("isfb", false)).setup().get();
		// Each submit stops at the first failing field in form order, and the test walks that
		// order: first name, last name, age, place, e-mail, user name, password, confirmation.
		submit(reg, R.id.ed_firstname, "please fill");
		type(reg, R.id.ed_firstname, "Bo");
		submit(reg, R.id.ed_lastname, "please fill");
		type(reg, R.id.ed_lastname, "Test");
		submit(reg, R.id.ed_dob, "please fill");
		type(reg, R.id.ed_dob, "0");
		// An age of "0" counts the same as an empty age.
		submit(reg, R.id.ed_dob, "please fill");
		type(reg, R.id.ed_dob, "20");
		submit(reg, R.id.user_location, "please fill");
		type(reg, R.id.user_location, "Leeds");
		submit(reg, R.id.ed_email, "please fill");
		type(reg, R.id.ed_email, "bo.mail.test");
		submit(reg, R.id.ed_email, "enter valid email id");
		type(reg, R.id.ed_email, "bo" + System.nanoTime() + "@mail.test");
		submit(reg, R.id.ed_username, "please fill");
		type(reg, R.id.ed_username, "bo b");
		// A user name with a space is refused on the phone, before any server call.
		submit(reg, R.id.ed_username, "No Spaces Allowed");
		type(reg, R.id.ed_username, taken);
		// A taken name passes the local checks; only the server rejects it, further down.
		submit(reg, R.id.ed_pass, "set password");
		type(reg, R.id.ed_pass, "abcd");
		submit(reg, R.id.ed_pass_confirm, "password");
		type(reg, R.id.ed_pass_confirm, "abcd");
		// The length rule, 5 or more characters, is checked only after both password fields have
		// something in them, so "abcd" fails here and "abcde" passes.
		submit(reg, R.id.ed_pass, "Minimum 5 characters!");
		type(reg, R.id.ed_pass, "abcde");
		click(reg, R.id.btn_submit_reg);
		assertEquals("Please accept terms and conditions", toast());
		click(reg, R.id.ch_terms);
		click(reg, R.id.btn_submit_reg);
		// The terms toast comes before the mismatch toast, so the mismatch is found only once
		// terms are accepted.
		assertEquals("Password Mismatch !", toast());
		type(reg, R.id.ed_pass_confirm, "abcde");
		click(reg, R.id.btn_submit_reg);
		// The server's answer for a taken name is shown, and the screen stays open for another
		// try.
		waitForToast("User name already taken");
		assertFalse(reg.isFinishing());
		// A reply without its result element is reported as a network error, and the screen stays
		// open.
		backend.answerNext("action", "<response></response>"); // a reply without its result
		type(reg, R.id.ed_username, "bo" + System.nanoTime());
		click(reg, R.id.btn_submit_reg);
		waitForToast("Network Error !");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgotPasswordShowsTheServersMessage() throws Exception {
		String user = newUser("Pia", "20", "F", 53.8, -1.5);
		Activity login = AppStart.launch(app);
		click(login, R.id.txt_forgotpassword);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		emailField(dialog).setText(user + "@mail.test");
		// A registered address gets the server's confirmation toast, which names the address, and
		// the dialog closes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Your password has been sent to " + user + "@mail.test");
		assertFalse(dialog.isShowing());
		click(login, R.id.txt_forgotpassword); // a second time: an invalid address keeps it open
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		emailField(again).setText("nobody.mail.test");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An invalid address keeps the dialog open, so the user can correct it.
		assertTrue(again.isShowing());
	}

	@Test
	public void forgotPasswordDialogErrorsThenAnUnknownAddress() throws Exception {
		Activity login = AppStart.launch(app);
		click(login, R.id.txt_forgotpassword);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText email = emailField(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty address is refused first, then a malformed one, both as errors on the field.
		assertEquals("email required", email.getError().toString());
		email.setText("nobody.mail.test");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("valid email", email.getError().toString());
		assertTrue(dialog.isShowing());
		email.setText("nobody" + System.nanoTime() + "@mail.test");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A well-formed but unregistered address reaches the server, and its message comes back as
		// a toast.
		waitForToast("This e-mail address is not registered");
	}

	@Test
	public void deepLinkLoggedOutVerifiesAndShowsLogin() throws Exception {
		// Registered but not signed in, so the link has to end on the login screen.
		String id = AppStart.register(app, "Dee", "F");
		ActivityDeepLink link = openLink(id);
		waitForNext(ActivityLogin.class);
		// The verification toast is shown, and the link screen finishes itself after handing over.
		assertEquals("Your e-mail address has been verified. Thank you!", toast());
		assertTrue(link.isFinishing());
	}

	@Test
	public void deepLinkLoggedInReachesTheTabs() throws Exception {
		logIn(newUser("Dan", "20", "M", 53.8, -1.5));
		String id = userid();
		openLink(id);
		MainTabActivity tabs = waitForNext(MainTabActivity.class);
		assertEquals(id, tabs.getIntent().getBundleExtra("bund").getString("userid"));
		// Signed in, the link leads straight to the tabs for this user, with all five tabs.
		assertEquals(5, ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
	}

	@Test
	public void logOutThenSplashShowsLoginAndTheTutorialStaysOff() throws Exception {
		String user = newUser("Lou", "20", "M", 53.8, -1.5);
		Activity login = AppStart.launch(app);
		type(login, R.id.log_username, user);
		type(login, R.id.log_pass, "secret1");
		click(login, R.id.btn_login);
		ActivityTutorial tutorial = waitForNext(ActivityTutorial.class);
		// Ticking "don't show" before continuing sets show_tut to true.
		click(tutorial, R.id.chk_tutorial_dont_show);
		click(tutorial, R.id.btn_tutorial_continue);
		assertTrue(BaseActivity.getpreference_login("show_tut", app));
		MainTabActivity tabs = next(MainTabActivity.class);
		String id = userid();
		// Waits for the push channel subscription, so the logout below has one to remove.
		waitUntil("subscribed", () -> subscribed(id));
		ActivitySettings settings = settings(tabs);
		click(settings, R.id.btn_settings_logout);
		next(ActivityLogin.class);
		// Logout finishes both the settings and the tabs, clears the login flag and, once the
		// backend catches up, removes the channel.
		assertTrue(settings.isFinishing() && tabs.isFinishing());
		assertFalse(BaseActivity.getpreference_login("login", app));
		waitUntil("unsubscribed", () -> !subscribed(id));
		Activity shown = AppStart.launch(app);
		// After logout the app's start shows the login screen.
		assertTrue(shown instanceof ActivityLogin);
		type(shown, R.id.log_username, user);
		type(shown, R.id.log_pass, "secret1");
		click(shown, R.id.btn_login);
		// The tutorial stays off, so logging in again leads straight to the tabs.
		waitForNext(MainTabActivity.class);
	}

	@Test
	public void settingsOpenTheTutorialAgain() throws Exception {
		ActivitySettings settings = settings(logIn(newUser("Sol", "20", "M", 53.8, -1.5)));
		click(settings, R.id.btn_settings_tutorial);
		ActivityTutorial tutorial = next(ActivityTutorial.class);
		click(tutorial, R.id.btn_tutorial_continue);
		// Opened from settings, continuing the tutorial just closes it and starts no other screen.
		assertTrue(tutorial.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void changePasswordAfterASignedInStartKeepsThePosition() throws Exception {
		String id = AppStart.register(app, "Cy", "M");
		// Signs the user in without going through the login screen, so the launch goes straight to
		// the tabs.
		AppStart.signIn(app, id);
		ActivitySettings settings = settings((MainTabActivity) AppStart.launch(app));
		click(settings, R.id.btn_settings_change_password);
		Activity change = next(ActivityChangePAsssword.class);
		type(change, R.id.ed_old_pass, "secret1");
		type(change, R.id.ed_pass, "secret2");
		type(change, R.id.ed_pass_confirm, "secret2");
		click(change, R.id.btn_submit_update);
		waitForToast("Password changed successfully");
		Object before = SuperSub.loginDetails;
		// Running the services fetches the profile again and replaces loginDetails; the wait
		// compares object identity, so any new object ends it.
		runServices(); // the profile fetched again; then a second change on the same screen
		waitUntil("the profile again", () -> SuperSub.loginDetails != before);
		type(change, R.id.ed_old_pass, "secret2");
		type(change, R.id.ed_pass, "secret3");
		type(change, R.id.ed_pass_confirm, "secret3");
		// A second change on the same screen has to use the new password as the old one.
		click(change, R.id.btn_submit_update);
		String user = BaseActivity.getpreference("user_name", app);
		// Waits until the middle password is refused, with user_status 0, which shows that the
		// second change reached the server.
		waitUntil("the second change", () -> post("ws/action", "user_action", "1001", "username", user, "password", "secret2")
				.contains("<user_status>0</user_status>"));
		String xml = post("ws/action", "user_action", "1001", "username", user, "password", "secret3");
		// The stored position stays at 53.8 and -1.55 through both password changes.
		assertTrue(xml, xml.contains("<latitude>53.8</latitude>") && xml.contains("<longitude>-1.55</longitude>"));
	}

	@Test
	public void changePasswordErrors() throws Exception {
		ActivitySettings settings = settings(logIn(newUser("Cat", "20", "F", 53.8, -1.5)));
		click(settings, R.id.btn_settings_change_password);
		Activity change = next(ActivityChangePAsssword.class);
		type(change, R.id.ed_old_pass, "secret9");
		click(change, R.id.btn_submit_update);
		// The old password is checked first, then the new password's length, then the match, each
		// as an error on its own field.
		assertEquals("Enter Correct Password", error(change, R.id.ed_old_pass));
		type(change, R.id.ed_old_pass, "secret1");
		type(change, R.id.ed_pass, "abcd");
		click(change, R.id.btn_submit_update);
		assertEquals("Minimum 5 characters", error(change, R.id.ed_pass));
		type(change, R.id.ed_pass, "abcde");
		type(change, R.id.ed_pass_confirm, "abcdf");
		click(change, R.id.btn_submit_update);
		assertEquals("Password Mismatch", error(change, R.id.ed_pass_confirm));
	}

	@Test
	public void contactFormReachesTheServer() throws Exception {
		ActivitySettings settings = settings(logIn(newUser("Kit", "20", "F", 53.8, -1.5)));
		click(settings, R.id.btn_settings_contact);
		Activity form = next(ActivityContactForm.class);
		// The form comes prefilled with the user's first name.
		assertEquals("Kit", text(form, R.id.edName));
		String subject = "Pitch " + System.nanoTime();
		type(form, R.id.edSubject, subject);
		type(form, R.id.edComments, "The pitch is closed");
		click(form, R.id.btnSubmit);
		waitForToast("Successfully Submitted");
		// The last contact the backend recorded is taken as this one; the unique subject makes the
		// match certain.
		Map<String, String> sent = backend.contacts().get(backend.contacts().size() - 1);
		assertEquals(subject, sent.get("subject"));
		assertEquals(BaseActivity.getpreference("user_email", app), sent.get("email"));
		assertEquals("The pitch is closed", sent.get("comments"));
	}

	@Test
	public void reportAbuseReachesTheServer() throws Exception {
		ActivitySettings settings = settings(logIn(newUser("Rex", "20", "M", 53.8, -1.5)));
		click(settings, R.id.btn_settings_report_abuse);
		Activity form = next(ActivityReportAbuse.class);
		String report = "Rude player " + System.nanoTime();
		type(form, R.id.edComments, report);
		click(form, R.id.btnSubmit);
		waitForToast("Successfully Submitted");
		Map<String, String> sent = backend.reports().get(backend.reports().size() - 1);
		assertEquals(report, sent.get("comments"));
		// A report carries the user's full name and e-mail without the user typing them.
		assertEquals("Rex", sent.get("fullname"));
		assertEquals(BaseActivity.getpreference("user_email", app), sent.get("email"));
	}

	@Test
	public void contactAndReportErrorsSendNothing() throws Exception {
		// Counts taken before the forms, so the end can check that none of the failed submits was
		// sent.
		int contacts = backend.contacts().size(), reports = backend.reports().size();
		Activity form = Robolectric.buildActivity(ActivityContactForm.class).setup().get();
		send(form, R.id.edName, "Need Name");
		type(form, R.id.edName, "Kit");
		send(form, R.id.edEmail, "Need Email");
		type(form, R.id.edEmail, "kit.mail.test");
		send(form, R.id.edEmail, "Need Valid Email");
		type(form, R.id.edEmail, "kit@mail.test");
		send(form, R.id.edSubject, "Need Subject");
		type(form, R.id.edSubject, "Pitch");
		send(form, R.id.edComments, "Need Comments");
		Activity report = Robolectric.buildActivity(ActivityReportAbuse.class).setup().get();
		// Comments made only of spaces count as empty.
		type(report, R.id.edComments, "   ");
		send(report, R.id.edComments, "Need text");
		// Gives any send that did slip through time to reach the backend before the counts are
		// compared.
		Thread.sleep(300); // what a form sends reaches the server meanwhile
		assertEquals(contacts, backend.contacts().size());
		assertEquals(reports, backend.reports().size());
	}

	/** The Profile tab's menu item opens the settings. */
	private ActivitySettings settings(MainTabActivity tabs) {
		// Waits for the profile to load before opening the menu.
		waitUntil("profile", () -> !SuperSub.loginDetails.isEmpty());
		// The Profile tab's menu item with this id is the one that opens the settings; the click
		// has to be handled.
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_prof_logout));
		return next(ActivitySettings.class);
	}

	/** Facebook login of a new person (",first,last,gender,birthday" after a new id), sign-up filled in. */
	private ActivityRegister facebookSignUp(String person) throws Exception {
		String fbid = "fb" + System.nanoTime();
		// The person part starts with a comma, so the whole property becomes id, first, last,
		// gender, birthday.
		System.setProperty("facebook.user", fbid + person);
		click(AppStart.launch(app), R.id.btn_fb_login);
		ActivityRegister reg = waitForNext(ActivityRegister.class);
		type(reg, R.id.ed_dob, "30");
		type(reg, R.id.user_location, "Leeds");
		type(reg, R.id.ed_username, "u" + fbid);
		click(reg, R.id.ch_terms);
		// Returns with the form filled in and the terms ticked, but not submitted, so the caller
		// decides how the submit should fail.
		return reg;
	}

	private ActivityDeepLink openLink(String id) {
		// The verification link carries the user id as the usrid query parameter.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://supersub.example.org/supersub?usrid=" + id));
		return Robolectric.buildActivity(ActivityDeepLink.class, view).setup().get();
	}

	private boolean subscribed(String id) {
		for (Map<String, Object> i : backend.installations()) {
			// A user counts as subscribed when any installation's channel list holds "user_id_"
			// plus the id; installations without a channel list are skipped.
			if (i.get("channels") instanceof List && ((List<?>) i.get("channels")).contains("user_id_" + id)) {
				return true;
			}
		}
		return false;
	}

	private static EditText emailField(AlertDialog dialog) {
		// The forgot-password dialog's e-mail field is the first child of its custom view.
		return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
	}

	private static void submit(Activity reg, int field, String error) {
		click(reg, R.id.btn_submit_reg);
		// Submits the register form, then expects this error on that field.
		assertEquals(error, error(reg, field));
	}

	private static void send(Activity form, int field, String error) {
		click(form, R.id.btnSubmit);
		assertEquals(error, error(form, field));
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		// A field with no error gives null, so comparing with an expected message fails clearly.
		return e == null ? null : e.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
