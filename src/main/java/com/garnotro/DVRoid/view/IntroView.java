/*
 * Shows a splash layout in portrait without a title bar, then a delayed post starts CameraListView
 * and finishes the splash, so Back from the list does not return to it.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.garnotro.IPInstaller.basic.R;

/**
 * Splash screen that opens the camera list after 3000 ms, that is 3 seconds.
 */
public class IntroView extends Activity {
	Handler h;
	Runnable start_run;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		start_run = new Runnable() {
			public void run() {
				Intent i = new Intent(IntroView.this, CameraListView.class);
				startActivity(i);
				finish();
			}
		};
		h = new Handler();
		h.postDelayed(start_run, 3000);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removing the pending runnable stops the list from opening after the user has already
		// left with Back.
		h.removeCallbacks(start_run);
	}
}
