/*
 * Shows character encodings labelled by a country name in the device's language and returns the
 * tapped one to the caller. name_list and value_list are parallel, so a row position selects both
 * the label and the encoding value. A tap returns RESULT_OK with "encoding" and "country" extras,
 * while the close button and the back key return RESULT_CANCEL.
 */
package com.garnotro.DVRoid.view;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;
import java.util.Locale;

public class SelectStringEncodingView extends ListActivity implements OnClickListener {
	ArrayList<String> name_list;
	ArrayList<String> value_list;
	ArrayAdapter<String> adapter;

	/**
	 * Builds a region-only Locale from countryCode and returns its country name in the default
	 * display language.
	 */
	String getDisplayName(String encoding, String countryCode) {
		Locale locale = new Locale("", countryCode);

		return locale.getDisplayCountry();
	}

	/**
	 * Maps an encoding value from value_list to the label setEncodingList gives it; any value not
	 * listed, including "utf-8", gets the "UTF-8" label, which matches the first row.
	 */
	public static String getCountryName(String encoding) {
		String countryCode = null;

		if (encoding.equals("ascii")) {
			countryCode = "US";
		} else if (encoding.equals("euc-kr")) {
			countryCode = "KR";
		} else if (encoding.equals("cp866")) {
			countryCode = "RU";
		} else if (encoding.equals("euc-jp")) {
			countryCode = "JP";
		} else if (encoding.equals("Big5")) {
			countryCode = "CN";
		} else if (encoding.equals("euc-tw")) {
			countryCode = "TW";
		} else {
			return "UTF-8";
		}

		Locale locale = new Locale("", countryCode);

		return locale.getDisplayCountry();
	}

	/**
	 * The add order fixes the row positions, and each name_list add is paired with one value_list
	 * add so the indices stay aligned.
	 */
	void setEncodingList() {
		name_list.add("UTF-8");
		value_list.add("utf-8");

		name_list.add(getDisplayName("ascii", "US"));
		value_list.add("ascii");

		name_list.add(getDisplayName("euc-kr", "KR"));
		value_list.add("euc-kr");

		name_list.add(getDisplayName("win866", "RU"));
		value_list.add("cp866");

		name_list.add(getDisplayName("euc-jp", "JP"));
		value_list.add("euc-jp");

		name_list.add(getDisplayName("big-5", "CN"));
		value_list.add("Big5");

		name_list.add(getDisplayName("euc-tw", "TW"));
		value_list.add("euc-tw");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		name_list = new ArrayList<String>();
		value_list = new ArrayList<String>();
		setEncodingList();
		adapter = new ArrayAdapter<String>(this, R.layout.profile_list_item, name_list);
		setListAdapter(adapter);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.string_encoding_select);
		findViewById(R.id.button_close).setOnClickListener(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The launching Intent is reused to carry the result extras.
		Intent intent = getIntent();
		intent.putExtra("encoding", value_list.get(position));
		intent.putExtra("country", name_list.get(position));
		setResult(DVRoidResult.RESULT_OK, intent);
		finish();
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			setResult(DVRoidResult.RESULT_CANCEL);
			finish();
			break;
		default: break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Sets the cancel result on both press and release of the back key, before the default
		// handling closes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			setResult(DVRoidResult.RESULT_CANCEL);
		return super.dispatchKeyEvent(event);
	}
}
