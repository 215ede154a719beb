/*
 * An activity for entering a dotted four-part address in four fields, opened with "title" and
 * "address" extras. onCreate copies the title into the heading and splits the address into the
 * fields. On OK, each field must hold 0 to 255, checked in field order; the first failing field
 * gets focus and the activity stays open. Once all four pass, the joined address and the four
 * parts as ints are put into the launching intent and returned with RESULT_OK. Cancel, a tap on
 * the frame, or Back returns RESULT_CANCEL.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

public class DialogIPInput extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ip_input);
		Log.d("IPInpudDialog", "Start");
		
		Intent intent = getIntent();
		String str = intent.getStringExtra("title");
		TextView text = (TextView)findViewById(R.id.dialoge_title);
		text.setText(str);
		
		String addr = intent.getStringExtra("address");
		Log.d("IPInpudDialog", "Address input=" + addr);
		
		// Splits the address on dots. A part is only filled when its dot is found after position
		// 0. If a dot is missing, dot becomes -1, so the next search starts from 0.
		int start = 0, dot = 0, end = 0;
		dot = addr.indexOf('.', start); 
		if(dot > 0)
			((EditText)findViewById(R.id.text_address_1)).setText(addr.substring(start, dot));

		start = dot + 1;
		dot = addr.indexOf('.', start); 
		if(dot > 0)
			((EditText)findViewById(R.id.text_address_2)).setText(addr.substring(start, dot));

		start = dot + 1;
		dot = addr.indexOf('.', start); 
		if(dot > 0)
			((EditText)findViewById(R.id.text_address_3)).setText(addr.substring(start, dot));

		start = dot + 1;
		end = addr.length(); 
		// If the address ends with a dot, end equals start and the fourth field is left as it was.
		if(end > start)
			((EditText)findViewById(R.id.text_address_4)).setText(addr.substring(start, end));
		
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_frame).setOnClickListener(this);
		findViewById(R.id.dialog_bg_image).setOnClickListener(this);
	}
	
	// 주소 범위 검사 함수
	boolean is_valid_address_range(int nID)
	{
		// An empty field fails. Text that is not a decimal integer makes parseInt throw
		// NumberFormatException instead of returning false.
		EditText e = (EditText)findViewById(nID);
		
		String s = e.getText().toString();
		if(s.length() == 0) return false;
		
		return Integer.parseInt(s) >= 0 && Integer.parseInt(s) <= 255;
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(DVRoidResult.RESULT_CANCEL);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.button_ok:
		{
        	// The else-if chain stops at the first invalid field and moves focus there, so later
        	// fields are checked only after earlier ones pass.
        	if(!is_valid_address_range(R.id.text_address_1))
        	{
	        	findViewById(R.id.text_address_1).requestFocus();
        	}
        	else if(!is_valid_address_range(R.id.text_address_2))
        	{
	        	findViewById(R.id.text_address_2).requestFocus();
        	}
        	else if(!is_valid_address_range(R.id.text_address_3))
        	{
	        	findViewById(R.id.text_address_3).requestFocus();
        	}
        	else if(!is_valid_address_range(R.id.text_address_4))
        	{
	        	findViewById(R.id.text_address_4).requestFocus();
        	}
        	else
        	{
        		String addr = "";
        		
        		EditText e1 = (EditText)findViewById(R.id.text_address_1);
        		EditText e2 = (EditText)findViewById(R.id.text_address_2);
        		EditText e3 = (EditText)findViewById(R.id.text_address_3);
        		EditText e4 = (EditText)findViewById(R.id.text_address_4);
        		
        		addr = e1.getText().toString() + "." + e2.getText().toString() + "." + e3.getText().toString() + "." + e4.getText().toString();
        		
        		Log.d("DialogIPInput", "OK, address=" + addr);
    			// The launching intent is reused as the result, so it also still carries the
    			// original "title" extra, and its "address" extra is overwritten with the new
    			// value.
    			Intent intent = getIntent();
    			intent.putExtra("address", addr);
    			intent.putExtra("addr_1", Integer.parseInt(e1.getText().toString()));
    			intent.putExtra("addr_2", Integer.parseInt(e2.getText().toString()));
    			intent.putExtra("addr_3", Integer.parseInt(e3.getText().toString()));
    			intent.putExtra("addr_4", Integer.parseInt(e4.getText().toString()));
    			setResult(DVRoidResult.RESULT_OK, intent);
    			finish();
        	}
			break;
		}
		// A tap on the dialog frame counts as cancel, the same as the cancel button.
		case R.id.dialog_frame:
		case R.id.button_cancel:
    		setResult(DVRoidResult.RESULT_CANCEL);
			finish();
			break;
		}
	}
}
