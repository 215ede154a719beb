/*
 * Activity shown as a small alert: it displays the "msg" extra, and also the "title" extra when
 * "set_title" is true. A tap on the OK button or on the dialog frame finishes it without setting a
 * result.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnotro.IPInstaller.basic.R;

public class MyAlertDialog extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_alert);
		
		Intent intent = getIntent();
		((TextView)findViewById(R.id.alert_msg_text)).setText(intent.getStringExtra("msg"));
		// Without set_title, the title view keeps whatever text the layout gives it.
		boolean set_title = intent.getBooleanExtra("set_title", false);
		if(set_title == true) {
			String title = intent.getStringExtra("title");
			((TextView)findViewById(R.id.alert_title)).setText(title);
		}
		
		ImageButton btn = (ImageButton)findViewById(R.id.alert_ok_btn);
		btn.setOnClickListener(this);
		
		findViewById(R.id.dialog_frame).setOnClickListener(this);
		findViewById(R.id.login_bg_image).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// login_bg_image is registered above but matches no case, so tapping it leaves the dialog
		// open.
		switch(v.getId()) {
			case R.id.dialog_frame:
			case R.id.alert_ok_btn:
				finish();
				break;
		}
	}
}
