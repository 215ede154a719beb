/*
 * Shows the app name, version and release text, and either opens the settings screen or closes.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnotro.IPInstaller.basic.R;

public class AppInfoView extends Activity implements View.OnClickListener{
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.info);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.button_config).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		
		((TextView)findViewById(R.id.info_text_ver)).setText(getString(R.string.app_name)+"  "+getString(R.string.app_version));
		((TextView)findViewById(R.id.info_text_date)).setText(getString(R.string.app_release)+"\n\nSample Labs Ltd.");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_config:
			// This screen is not finished, so leaving settings returns here.
			Intent intent = new Intent(this, AppConfigView.class);
			startActivity(intent);
			onPause();
			break;
		case R.id.button_close:
			// Close ends only this screen.
			finish();
			break;
		}
	}

}
