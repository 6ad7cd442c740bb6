package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.server.Backend;
import com.selbebex.supersub.utilis.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend replacement of stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public abstract class AppTest {

	// Static so BenchTest helpers can reach it; @Before replaces it for every test.
	protected static Backend backend;
	// Static, so it keeps counting across tests. Each test gets a distinct ANDROID_ID, and user
	// names stay distinct.
	private static int phones;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the static lists before the backend starts, so nothing an earlier test put there
		// is seen by this one.
		newProcess();
		backend = AppStart.backend(app);
		// A new device id per test, so the backend sees each test as a different phone.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + (++phones));
	}

	/** As a new process of the app: its shared lists start empty. */
	protected static void newProcess() throws Exception {
		// Only public static fields whose type is a List are cleared. Other statics keep their
		// values, except the two coordinates reset below.
		for (Field f : SuperSub.class.getFields()) {
			if (List.class.isAssignableFrom(f.getType()) && Modifier.isStatic(f.getModifiers())) {
				((List<?>) f.get(null)).clear();
			}
		}
		SuperSub.lattitude = SuperSub.longitude = 0;
	}

	/** Runs the main looper until the condition holds (the app's answers arrive on it). */
	protected static void waitUntil(String what, BooleanSupplier done) {
		// A 20-second wall-clock limit, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Runs what background threads posted to the main looper. The sleep gives them time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass, so work posted along with the answer runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity the app started last, brought up as the system would. */
	protected <T extends Activity> T next(Class<T> type) {
		// Takes the intent off the queue, so the next call sees the following start.
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) {
			fail("no activity was started, expected " + type.getSimpleName());
		}
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected <T extends Activity> T waitForNext(Class<T> type) {
		// Peek leaves the intent queued for next() to take.
		waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		return next(type);
	}

	/** Runs the services that the app started, as the system would, until none is left. */
	protected void runServices() throws Exception {
		Intent i;
		// Services started while running others are queued too, so the loop runs until the queue
		// is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** A new player registered through the web service; returns the user name (password secret1). */
	protected String newUser(String first, String age, String gender, double lat, double lng) {
		// Lower-cased first name, the counter, then nanoTime % 1000 (0 to 999). For example, "Cal"
		// with counter 3 and 417 gives "cal3417".
		String name = first.toLowerCase() + (++phones) + System.nanoTime() % 1000;
		String xml = post("ws/action", "user_action", "1003", "first_name", first, "last_name", "Test",
				"user_name", name, "user_email", name + "@mail.test", "user_password", "secret1",
				"location", "Leeds", "user_age", age, "object_id", "", "device_id", "", "gender", gender,
				"latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
		// The reply is the failure message, so a rejected registration shows the server's XML.
		assertTrue(xml, xml.contains("<value>1</value>"));
		return name;
	}

	/** From the launcher, logged out: the login screen, then the tutorial, then the tabs. */
	protected MainTabActivity logIn(String user) throws Exception {
		Activity login = AppStart.launch(app);
		type(login, R.id.log_username, user);
		type(login, R.id.log_pass, "secret1");
		click(login, R.id.btn_login);
		ActivityTutorial tutorial = waitForNext(ActivityTutorial.class);
		click(tutorial, R.id.btn_tutorial_continue);
		return next(MainTabActivity.class);
	}

	protected String userid() {
		return BaseActivity.getpreference("userid", app);
	}

	/** The user id that the server gives the user. */
	protected String idOf(String user) {
		// (?s) lets . cross newlines. Without a user_id element, replaceAll returns the whole
		// reply unchanged.
		return post("ws/action", "user_action", "1001", "username", user, "password", "secret1")
				.replaceAll("(?s).*<user_id>(\\d+)</user_id>.*", "$1");
	}

	/** Taps a location field, then Cancel on the map it opens: no data comes back. */
	protected void cancelPlace(Activity from, int field) {
		click(from, field);
		// Cancel with null data, delivered for the start the click made.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		shadowOf(app).getNextStartedActivity(); // the same start, as the application saw it
	}

	/** The phone's GPS fix, known before any screen asks for it. */
	protected void gps(double lat, double lng) {
		ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private NetworkInfo online;

	/** The phone loses or gets back its network. */
	protected void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// The network is saved only when going off. offline(false) without an earlier
			// offline(true) restores null, which means still offline.
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(off ? null : online);
	}

	/** A form POST to the web service, as another phone would make it. */
	protected String post(String path, String... form) {
		return AppStart.post(app, path, form);
	}
}
