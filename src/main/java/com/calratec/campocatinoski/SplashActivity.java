/*
 * Shows the splash layout, then posts a delayed task on the main thread's handler that after two
 * seconds starts MainMenu and finishes, so Back does not return to the splash.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash screen, then opens MainMenu and closes itself.
 */
public class SplashActivity extends Activity {

	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainMenu.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
