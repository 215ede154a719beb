/*
 * Lets the user read and change a camera's clock. On open it requests the current time settings
 * for cam_id into time_info, and redraws the form from that object when the get reply arrives. On
 * save it sends the same object back with setTimeInfo. time_info is the one state shared by the
 * picker listeners, show_data, onClick and the reply handlers. The NTP and manual controls keep
 * their choice in each view's selected flag, which save reads back, and a successful set hands a
 * formatted time string to the caller.
 */
package com.garnotro.DVRoid.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.garnotro.DVRoid.Beta.IPCamSettingView;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.datahandler.IPCamTimeInfo;
import com.garnotro.IPInstaller.basic.R;

import java.util.Date;

/**
 * ipcam, cam_id, close, showProgressbar and showError are inherited from IPCamSettingView; this
 * class only fills the form, reads it and reacts to replies.
 */
public class TimeSettingView extends IPCamSettingView {

	/**
	 * Built in onCreate; the date button hands it to a DatePickerDialog so the chosen date is
	 * written into time_info and redrawn.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener;
	TimePickerDialog.OnTimeSetListener timeSetListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.time_setting);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Every control routes to onClick, so these view ids must match its cases; a view missing
		// from the layout makes findViewById return null and this line throw.
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.button_date).setOnClickListener(this);
		findViewById(R.id.button_time).setOnClickListener(this);
		findViewById(R.id.check_sync_time).setOnClickListener(this);
		findViewById(R.id.check_summer_time).setOnClickListener(this);
		findViewById(R.id.radio_ntp_server).setOnClickListener(this);
		findViewById(R.id.radio_manual_setting).setOnClickListener(this);
		
	    dateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					time_info.year = year;
					// DatePicker months run 0 to 11 while time_info keeps 1 to 12: picking March
					// gives monthOfYear 2 and stores 3, and the date button subtracts the 1 again
					// when it reopens the dialog.
					time_info.month = monthOfYear + 1;
					time_info.day = dayOfMonth;
					show_data();
					
				}
			};
			
		timeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					
					// hourOfDay is 0 to 23 even though the dialog is opened in 12-hour mode, so 3
					// PM is stored as 15.
					time_info.hour = hourOfDay;
					time_info.min = minute;
					show_data();
				}
		};
		make_time_zone_list();
		
		// time_info must exist before show_data and before getTimeInfo, which is handed this same
		// object; the success reply only calls show_data, so the screen shows whatever was written
		// into this object.
		time_info = new IPCamTimeInfo();
		
		show_data();
		ipcam.getTimeInfo(cam_id, time_info);
		// The bar stays up until onProcessResponse handles the get reply, on success or on error.
		showProgressbar(true);
		
		// Time zone and summer time settings are not offered
		findViewById(R.id.title_time_zone).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_time_zone).setVisibility(View.INVISIBLE);
		findViewById(R.id.button_prev_value_time_zone).setVisibility(View.INVISIBLE);
		findViewById(R.id.button_next_value_time_zone).setVisibility(View.INVISIBLE);
		findViewById(R.id.label_summer_time).setVisibility(View.INVISIBLE);
		findViewById(R.id.check_summer_time).setVisibility(View.INVISIBLE);
		
	}
	

	/**
	 * Shared by both picker listeners, show_data, onClick and the reply handlers; it is replaced
	 * only in onCreate.
	 */
	IPCamTimeInfo time_info;
	
	void make_time_zone_list() {
	}

	
	
	/**
	 * Copies time_info into the controls and sets which ones are usable: NTP mode enables only the
	 * server field, and manual mode enables the sync check and the date and time buttons. Values
	 * are zero-padded, so hour 9, minute 5 shows as 09:05.
	 */
	void show_data() {
		
		String msg =  String.format("%04d/%02d/%02d",time_info.year, time_info.month, time_info.day );
		((Button)findViewById(R.id.button_date)).setText(msg);
		
		msg =  String.format("%02d:%02d",time_info.hour, time_info.min );
		((Button)findViewById(R.id.button_time)).setText(msg);
		
		((EditText)findViewById(R.id.text_time_zone)).setText(time_info.time_zone);	
		// The choice is carried by the selected flag, not a checked state, here and in onClick, so
		// setSelected is what save later reads.
		findViewById(R.id.check_summer_time).setSelected(time_info.summer_time);
		
		((EditText)findViewById(R.id.text_ntp_server)).setText(time_info.ntp_server);
		
		findViewById(R.id.radio_ntp_server).setSelected(time_info.use_ntp_server);
		findViewById(R.id.text_ntp_server).setEnabled(time_info.use_ntp_server);
		findViewById(R.id.radio_manual_setting).setSelected(!time_info.use_ntp_server);
		findViewById(R.id.check_sync_time).setEnabled(!time_info.use_ntp_server);
		findViewById(R.id.button_date).setEnabled(!time_info.use_ntp_server);
		findViewById(R.id.button_time).setEnabled(!time_info.use_ntp_server);
		
		Log.d("show_data()", "TimeZone=[" + time_info.time_zone + "]");
	}
	
	@Override
	public void onClick(View v) {

		// Each case edits time_info, changes which controls are enabled, opens a picker, or starts
		// a camera request whose answer comes back through onProcessResponse.
		switch(v.getId()) {
		
		case R.id.button_close:
			close(DVRoidResult.RESULT_CANCEL);
			break;

		case R.id.button_save:
			
			
			// The NTP radio's selected flag, set by show_data or by the radio cases below, decides
			// which mode is saved.
			time_info.use_ntp_server = findViewById(R.id.radio_ntp_server).isSelected();
			
			if( time_info.use_ntp_server ) {
				time_info.ntp_server = ((EditText)findViewById(R.id.text_ntp_server)).getText().toString();
				Log.d("TimeSettingView", "Use NTP, Server=" + time_info.ntp_server);
			} else {
				// With sync checked, the phone's current time overwrites whatever the pickers set;
				// sec is not touched, so the log shows its earlier value.
				if( findViewById(R.id.check_sync_time).isSelected() ) {
					long now = System.currentTimeMillis();
					Date cur = new Date(now);
					// Date.getYear counts years since 1900 and getMonth runs 0 to 11, hence the
					// added 1900 and 1.
					time_info.year = 1900 + cur.getYear();
					time_info.month = 1 + cur.getMonth();
					time_info.day = cur.getDate();
					time_info.hour = cur.getHours();
					time_info.min = cur.getMinutes();
					Log.d("TimeSettingView", "Sync time: " + time_info.year + "/" + time_info.month + "/" + time_info.day + ", " + time_info.hour + ":" + time_info.min + ":" + time_info.sec );
					
				}
				else Log.d("TimeSettingView", "Given time: " + time_info.year + "/" + time_info.month + "/" + time_info.day + ", " + time_info.hour + ":" + time_info.min + ":" + time_info.sec );

			}
			// The bar is hidden again only on the set error path, because success closes the
			// screen.
			showProgressbar(true);
			ipcam.setTimeInfo(cam_id, time_info);
			
			break;

		case R.id.radio_manual_setting:
			time_info.use_ntp_server = false;
			findViewById(R.id.radio_manual_setting).setSelected(true);
			findViewById(R.id.check_sync_time).setEnabled(true);
			// Manual mode enables the pickers only while sync is unchecked, since a synced save
			// ignores their values.
			findViewById(R.id.button_date).setEnabled(!findViewById(R.id.check_sync_time).isSelected());
			findViewById(R.id.button_time).setEnabled(!findViewById(R.id.check_sync_time).isSelected());

			findViewById(R.id.radio_ntp_server).setSelected(false);
			findViewById(R.id.text_ntp_server).setEnabled(false);
			break;

		case R.id.button_date:

		      // The month goes back to the picker's 0-based form.
		      new DatePickerDialog(this, dateSetListener, time_info.year, time_info.month-1, time_info.day ).show();
			
			break;

		case R.id.button_time:
			
		    new TimePickerDialog(this, timeSetListener, time_info.hour, time_info.min, false).show();		

			break;
			
		case R.id.check_sync_time:
			
			// The sync check keeps its state in the selected flag, so each click flips it and
			// enables the pickers opposite to it.
			findViewById(R.id.check_sync_time).setSelected(!findViewById(R.id.check_sync_time).isSelected());
			findViewById(R.id.button_date).setEnabled(!findViewById(R.id.check_sync_time).isSelected());
			findViewById(R.id.button_time).setEnabled(!findViewById(R.id.check_sync_time).isSelected());
			
			break;
			
		case R.id.radio_ntp_server:
			
			time_info.use_ntp_server = true;
			findViewById(R.id.radio_ntp_server).setSelected(true);
			findViewById(R.id.text_ntp_server).setEnabled(true);
			findViewById(R.id.radio_manual_setting).setSelected(false);
			findViewById(R.id.check_sync_time).setEnabled(false);
			findViewById(R.id.button_date).setEnabled(false);
			findViewById(R.id.button_time).setEnabled(false);
			
			
			break;

		case R.id.check_summer_time:
			
			// Flips the flag and copies it into time_info at once, unlike the sync check, which is
			// read only at save.
			v.setSelected(!v.isSelected());
			time_info.summer_time = v.isSelected();
			
			break;
			
		default:
			break;
			}	
	}
	
	
	
	/**
	 * Connection, stream and raw response callbacks do nothing on this screen; only
	 * onProcessResponse reacts.
	 */
	@Override
	public void onConnectionEvent(int event_id) {
		
	}

	@Override
	public void onStreamData(IPCamStreamInfo info, byte[] data) {
		
	}
	 
	@Override
	public void onResponseData(int pktId, byte[] pktBuf, int pktlen) {
	
	}
	

	@Override
	public void onProcessResponse( int event, int result ) {
		
		switch(event) {

		// Event 12 is the get-time reply. It may arrive off the UI thread,
		// so view work is posted with runOnUiThread.
		case PROCESS_DONE_GET_TIME_INFO:
			// A result of 0 means success; any other value is treated as an error code.
			if( result == 0 ) {
				Log.d("TimeSettingView", "Got OK, PROCESS_DONE_GET_TIME_INFO");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						showProgressbar(false);
						show_data();
					}	
				});
			}
			else { 
				Log.d("TimeSettingView", "Error GET_TIME_INFO, code=" + result );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// Hides the bar through its view id rather than showProgressbar(false),
						// then reports the failure while the form keeps its initial values.
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
						showError(getString(R.string.time_setting_error_get));
					}	
				});
			}
			break;

		case PROCESS_DONE_SET_TIME_INFO:
			if( result == 0 ) {
				Log.d("TimeSettingView", "Got OK, SET_SYSTEM_INFO");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// The extras go onto the intent this activity was started with, before
						// close; time_str uses the same padding as show_data, so hour 15, minute 0
						// ends in 15:00.
						Intent intent = getIntent();
						intent.putExtra("time_changed", true);
						String time_str =  String.format("%04d/%02d/%02d %02d:%02d",time_info.year, time_info.month, time_info.day, time_info.hour, time_info.min );
						intent.putExtra("time_str", time_str);			
						close(DVRoidResult.RESULT_OK);
					}	
				});
			}
			else { 
				Log.d("TimeSettingView", "Error SET_TIME_INFO, " + IPCam.getErrorName(result) );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// On failure the screen stays open with the user's entries, so the save
						// can be tried again.
						showProgressbar(false);
						showError(getString(R.string.time_setting_error_set));
					}	
				});
			}
			break;
		}
	}	
	
}
