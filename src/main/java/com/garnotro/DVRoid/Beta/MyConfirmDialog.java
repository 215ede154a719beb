/*
 * Activity that asks a yes/no question with the "msg" extra, plus an optional title. It answers
 * the activity that started it for result: OK returns RESULT_OK, while cancel, a tap on the frame
 * or Back return RESULT_CANCEL. Each answer carries the intent it was started with.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

public class MyConfirmDialog extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_confirm);
		
		Intent intent = getIntent();
		((TextView)findViewById(R.id.dialog_msg)).setText(intent.getStringExtra("msg"));
		
		// The title is replaced only when set_title is true; IPCamSettingView.showConfirm never
		// sends it.
		boolean set_title = intent.getBooleanExtra("set_title", false);
		if(set_title == true) {
			String title = intent.getStringExtra("title");
			((TextView)findViewById(R.id.dialog_title)).setText(title);
		}
		
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.login_bg_image).setOnClickListener(this);
		findViewById(R.id.dialog_frame).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The launching intent goes back as the result data, so the caller also receives its own
		// extras, such as msg. A tap on login_bg_image matches no case and does nothing.
		switch(v.getId()) {
			case R.id.ok_btn:
				Log.d("ConfirmDialog", "Return OK");
				setResult(DVRoidResult.RESULT_OK, getIntent());
				finish();
				break;

			case R.id.dialog_frame:
			case R.id.cancel_btn:
				setResult(DVRoidResult.RESULT_CANCEL, getIntent());
				finish();
				break;
		}
	}
	
	/**
	 * Back gives the same answer as the cancel button.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(DVRoidResult.RESULT_CANCEL, getIntent());
		super.onBackPressed();
	}
}
