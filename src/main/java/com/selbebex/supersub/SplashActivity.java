/*
 * Shows a rotating splash image for 2.5 seconds, then opens the login screen or, for a logged-in
 * user, the main tabs, and finishes itself. The main tabs get a "bund" extra with the stored user
 * id and the default alert type, so they open on their first tab.
 */
package com.selbebex.supersub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

public class SplashActivity extends BaseActivity implements Animation.AnimationListener {
	/**
	 * Delay in milliseconds before the next screen opens; the animation does not control it.
	 */
	private final int SPLASH_LENGTH = 2500;
	LinearLayout spalsh;
	ImageView img_anim;
	Animation animRotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		spalsh = (LinearLayout) findViewById(R.id.splash_linear);
		img_anim=(ImageView)findViewById(R.id.imag_anim);
		
		animRotate=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
		animRotate.setAnimationListener(this);
		img_anim.startAnimation(animRotate);
		final Handler handSplash = new Handler(); // for splash
		handSplash.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The stored login flag picks the next screen; when it is false, the user goes to
				// login.
				if (getpreference_login("login", SplashActivity.this) == false) {
					startActivity(new Intent(SplashActivity.this, ActivityLogin.class));
				} else {
					Bundle b = new Bundle();
					final String userId = getpreference("userid", SplashActivity.this);
					b.putString("userid", userId);
					// The default alert type makes MainTabActivity skip selecting a tab, and it
					// must be present because that activity reads it without a null check.
					b.putString("alert_type", Pref_Const.KEY_DEFAULT_ALERT);
					Intent i = new Intent(SplashActivity.this, MainTabActivity.class);
					i.putExtra("bund", b);
					startActivity(i);
				}
				// Finishing here removes the splash from the back stack in both branches.
				finish();
			}

		}, SPLASH_LENGTH);
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	/**
	 * Empty, like the other listener callbacks; the timed handler, not the end of the animation,
	 * moves the app on.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
	}
}
