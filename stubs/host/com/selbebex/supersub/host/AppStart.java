/*
 * The launcher of the start command (mvn -Pstart test): Robolectric is the app's host here.
 * Starts the backend replacement, launches SplashActivity as a phone's launcher does, runs the
 * main looper past the splash, prints which activity came up and writes target/start.png.
 * With -Dstart.signedin=true it first registers a player and stores the signed-in preferences.
 */
package com.selbebex.supersub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TabHost;

import com.selbebex.supersub.R;
import com.selbebex.supersub.SplashActivity;
import com.selbebex.supersub.server.Backend;
import com.selbebex.supersub.utilis.BaseActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class AppStart {

	/** Robolectric's own TabHost stand-ins put the tab labels over the content: use the real ones. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private static Backend backend;
	private static int players;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("start.signedin")) {
			signIn(app, register(app, "Sam", "M"));
		}
		Activity shown = launch(app);
		System.out.println("started: " + shown.getClass().getSimpleName());
		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}

	/** The backend replacement, on the port of the app's server setting; a device id for the phone. */
	public static Backend backend(Application app) {
		if (backend == null) {
			backend = Backend.start(Uri.parse(app.getString(R.string.server_url)).getPort());
		}
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		}
		return backend;
	}

	/** Launches the app from the launcher and returns the activity that the splash hands on to. */
	public static Activity launch(Application app) throws Exception {
		backend(app);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// a launch starts from the home screen: nothing else is on its way up
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, home).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 100; i++) { // the first screen's own calls to the server
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return shown;
	}

	/** Registers a new player (user name first name + a number) and returns the user id. */
	public static String register(Application app, String first, String gender) {
		String name = first.toLowerCase() + (++players) + "p" + System.nanoTime() % 1000;
		String xml = post(app, "ws/action", "user_action", "1003", "first_name", first, "last_name", "Test",
				"user_name", name, "user_email", name + "@mail.test", "user_password", "secret1",
				"location", "Leeds", "user_age", "25", "object_id", "", "device_id", "", "gender", gender,
				"latitude", "53.8", "longitude", "-1.55");
		Matcher m = Pattern.compile("<user_id>(\\d+)</user_id>").matcher(xml);
		if (!m.find()) {
			throw new IllegalStateException(xml);
		}
		return m.group(1);
	}

	/** The preferences a signed-in user's phone keeps. */
	public static void signIn(Application app, String userid) {
		BaseActivity.setpreference_login("login", true, app);
		BaseActivity.setpreference("userid", userid, app);
	}

	/** A form POST to the server, as another phone would make it. */
	public static String post(Application app, String path, String... form) {
		try {
			backend(app);
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + path)
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.toString().getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
