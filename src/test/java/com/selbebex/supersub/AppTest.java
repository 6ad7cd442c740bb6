package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.server.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend replacement of stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public abstract class AppTest {

	protected static Backend backend;
	private static int phones;
	protected Application app;

	@Before
	public void startBackend() {
		app = RuntimeEnvironment.getApplication();
		backend = AppStart.backend(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + (++phones));
	}

	/** Runs the main looper until the condition holds (the app's answers arrive on it). */
	protected static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity the app started last, brought up as the system would. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) {
			fail("no activity was started, expected " + type.getSimpleName());
		}
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected <T extends Activity> T waitForNext(Class<T> type) {
		waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		return next(type);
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

	/** A form POST to the web service, as another phone would make it. */
	protected String post(String path, String... form) {
		return AppStart.post(app, path, form);
	}
}
