/*
 * Lets the user pick the live stream profile and the string encoding, and stores both in the
 * "Preferences" shared preferences. onCreate reads saved values through the static getters, which
 * other code can also call, and marks the matching radio view. Clicks change only the in-memory
 * fields, and the encoding button opens SelectStringEncodingView for a result that
 * onActivityResult copies back. Nothing reaches storage until OK runs save(), so Close discards
 * changes.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

import java.util.Locale;

public class AppConfigView extends Activity implements View.OnClickListener{
	/**
	 * 0 for the main profile, 1 for the second; kept in memory until save().
	 */
	int live_stream_id;
	/**
	 * Charset name such as "utf-8"; the button shows its country name, not this value.
	 */
	String character_encoding;
	
	public static final String PREFERENCE_NAME="Preferences";
	public static final String LIVE_STREAM_ID="live_stream_id";
	public static final String COUNTRY="country";
	public static final String ENCODING="encoding";
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.config);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.radio_main_profile).setOnClickListener(this);
		findViewById(R.id.radio_second_profile).setOnClickListener(this);
		findViewById(R.id.button_string_encoding).setOnClickListener(this);
		
		SharedPreferences preference = getSharedPreferences(AppConfigView.PREFERENCE_NAME, 0);
		live_stream_id = AppConfigView.getLiveStreamID(preference, getResources());
		character_encoding = AppConfigView.getStringEncoding(preference, getResources());
		String country_name = SelectStringEncodingView.getCountryName(character_encoding);
		((Button)findViewById(R.id.button_string_encoding)).setText(country_name);
		Log.d("AppConfigView","Encoding="+character_encoding+"("+country_name+"), Live stream="+live_stream_id);
		
		// Any stored id other than 0 shows the second profile as selected, though live_stream_id
		// keeps the stored number until a radio is clicked.
		switch (live_stream_id) {
			case 0:		// main profile
				findViewById(R.id.radio_main_profile).setSelected(true);
				findViewById(R.id.radio_second_profile).setSelected(false);
				break;
			default:
			case 1:		// second, minor profile
				findViewById(R.id.radio_main_profile).setSelected(false);
				findViewById(R.id.radio_second_profile).setSelected(true);
				break;
		}
		
	}
	
	/**
	 * Falls back to the device language when nothing was saved: with no stored key the default
	 * "unknown" triggers the check, so a Korean locale yields "euc-kr" and any other yields
	 * "utf-8". The fallback is not written back here.
	 */
	public static String getStringEncoding(SharedPreferences preference, Resources res) {
		String character_encoding;
		character_encoding = preference.getString(AppConfigView.ENCODING, "unknown");
		Log.d("getStringEncoding()","encoding="+character_encoding);
		if (character_encoding.equals("unknown")) {
			Locale systemLocale = res.getConfiguration().locale;
			Log.d("getStringEncoding()","systemLocale="+systemLocale);
			if (systemLocale.getLanguage().equals("ko")) {
				Log.d("getStringEncoding()","return euc-kr");
				return "euc-kr";
			}
			else {
				Log.d("getStringEncoding()","return utf-8");
				return "utf-8";
			}
		}
		else {
			Log.d("getStringEncoding()","return "+character_encoding);
			return character_encoding;
		}
	}
	
	/**
	 * Returns 0, the main profile, when no id has been saved.
	 */
	public static int getLiveStreamID(SharedPreferences preference, Resources res) {
		return preference.getInt(AppConfigView.LIVE_STREAM_ID, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AppConfigView","onActivityResult: "+DVRoidResult.getModeName(requestCode)+", "+DVRoidResult.getResultName(resultCode));
		switch (requestCode) {
		// Only an OK result changes the encoding; a cancel keeps the earlier value and label.
		case DVRoidResult.MODE_GET_DATAT:		// string encoding selection
			switch(resultCode) {
			case DVRoidResult.RESULT_OK:
				character_encoding = data.getStringExtra("encoding");
				String country_name = SelectStringEncodingView.getCountryName(character_encoding);
				Log.d("AppConfigView","onActivityResult: selected encoding="+character_encoding+", country="+country_name);
				((Button)findViewById(R.id.button_string_encoding)).setText(country_name);
				break;
			}
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// save() does its own empty-label check; finish() follows either way.
			save();
			finish();
			break;
		case R.id.button_close:
			finish();
			break;
		case R.id.radio_main_profile:
			live_stream_id = 0;
			findViewById(R.id.radio_main_profile).setSelected(true);
			findViewById(R.id.radio_second_profile).setSelected(false);
			break;
		case R.id.radio_second_profile:
			live_stream_id = 1;
			findViewById(R.id.radio_main_profile).setSelected(false);
			findViewById(R.id.radio_second_profile).setSelected(true);
			break;
		case R.id.button_string_encoding:
			// The chosen charset comes back in the "encoding" extra read by onActivityResult.
			Intent intent = new Intent(this, SelectStringEncodingView.class);
			startActivityForResult(intent, DVRoidResult.MODE_GET_DATAT);
			break;
		}
	}
	
	void showError(String msg) {
		Intent intent = new Intent(this, MyAlertDialog.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
		onPause();
	}
	
	public void save() {
		// The label is the country name derived from the current encoding, so an empty label is
		// treated as no encoding chosen.
		String country = ((Button)findViewById(R.id.button_string_encoding)).getText().toString();
		if (country.length()==0) {
			showError(getString(R.string.error_no_encoding));
		} else {
			Log.d("AppConfigView","country="+country);
			SharedPreferences preference = getSharedPreferences(AppConfigView.PREFERENCE_NAME, 0);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(AppConfigView.LIVE_STREAM_ID, live_stream_id);
			editor.putString(country, country);
			editor.putString(AppConfigView.ENCODING, character_encoding);
			// commit() writes synchronously, so a later getSharedPreferences read sees the new
			// values.
			editor.commit();
		}
	}
}
