/*
 * Popup that offers three sort choices, with the labels and title taken from intent extras. The
 * choice is returned as the activity's result code itself (1 to 3), with no data intent.
 * Dismissing the popup with Back or a tap on the frame returns the sort_type it was opened with.
 * That value is kept in cur_sort_type so the caller's current choice comes back unchanged.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnotro.IPInstaller.basic.R;

public class SortingPopup extends Activity implements View.OnClickListener {
	
    public static final int SORT_BY_MODEL   = 1;
	public static final int SORT_BY_ADDRESS = 2;
	public static final int SORT_BY_NAME    = 3;

	/**
	 * These double as result codes. SORT_TYPE_NONE is 0, the same value as
	 * Activity.RESULT_CANCELED, so a caller cannot tell "no sort" from a plain cancel.
	 */
	public static final int SORT_TYPE_NONE = 0;
	public static final int SORT_TYPE_1 = 1;
	public static final int SORT_TYPE_2 = 2;
	public static final int SORT_TYPE_3 = 3;
	
	/**
	 * The sort type the popup was opened with; it is returned on any dismissal that picks nothing.
	 */
	int cur_sort_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sort_popup);
		
		findViewById(R.id.sort_type1_btn).setOnClickListener(this);
		findViewById(R.id.sort_type2_btn).setOnClickListener(this);
		findViewById(R.id.sort_type3_btn).setOnClickListener(this);
		findViewById(R.id.sort_bg_image).setOnClickListener(this);
		findViewById(R.id.dialog_frame).setOnClickListener(this);
		
		Intent intent = getIntent();
		
		cur_sort_type = intent.getIntExtra("sort_type", SORT_TYPE_NONE);
		
		((TextView)findViewById(R.id.sort_popup_title)).setText(intent.getStringExtra("sort_title"));
		((TextView)findViewById(R.id.sort_type1_label)).setText(intent.getStringExtra("sort_type_name_1"));
		((TextView)findViewById(R.id.sort_type2_label)).setText(intent.getStringExtra("sort_type_name_2"));
		((TextView)findViewById(R.id.sort_type3_label)).setText(intent.getStringExtra("sort_type_name_3"));
		Log.d("SortPopup", "Title="+intent.getStringExtra("sort_title"));
		Log.d("SortPopup", "type1="+intent.getStringExtra("sort_type_name_1"));
		Log.d("SortPopup", "type2="+intent.getStringExtra("sort_type_name_2"));
		Log.d("SortPopup", "type3="+intent.getStringExtra("sort_type_name_3"));
		
		// All three buttons are cleared first, so exactly one is selected for sort types 1 to 3,
		// and none for 0 or any other value.
		findViewById(R.id.sort_type1_btn).setSelected(false);
		findViewById(R.id.sort_type2_btn).setSelected(false);
		findViewById(R.id.sort_type3_btn).setSelected(false);
		
		switch(intent.getIntExtra("sort_type", SORT_TYPE_NONE)) {
			case SORT_TYPE_1:
				findViewById(R.id.sort_type1_btn).setSelected(true);
				break;
				
			case SORT_TYPE_2:
				findViewById(R.id.sort_type2_btn).setSelected(true);
				break;
				
			case SORT_TYPE_3:
				findViewById(R.id.sort_type3_btn).setSelected(true);
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is treated as "keep the current sort", not as a cancel.
		setResult(cur_sort_type);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Example: opened with sort_type 2, a tap on the frame returns 2 and a tap on the third
		// button returns 3. sort_bg_image is registered but matches no case, so tapping it does
		// nothing.
		switch(v.getId()) {
			case R.id.dialog_frame:
				setResult(cur_sort_type);
				finish();
				break;
				
			case R.id.sort_type1_btn:
				setResult(SORT_TYPE_1);
				finish();
				break;
				
			case R.id.sort_type2_btn:
				setResult(SORT_TYPE_2);
				finish();
				break;
				
			case R.id.sort_type3_btn:
				setResult(SORT_TYPE_3);
				finish();
				break;
		}
	}
	
}
