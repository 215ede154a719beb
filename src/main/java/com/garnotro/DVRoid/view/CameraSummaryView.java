/*
 * Shows a read-only summary of one camera's settings and opens a separate screen for each setting
 * group. onCreate fills the labels with placeholders, shows the progress bar and asks ipcam to
 * fill a new IPCamCapability. The labels get real values only when onProcessResponse sees
 * PROCESS_DONE_GET_CAPABILITY with result 0; any other result closes the screen with a matching
 * result code. Child screens return change flags in their result Intent, and onActivityResult uses
 * them to patch single labels or, for user changes, to reload everything. camera, ipcam, cam_id,
 * protocol and encoding are inherited from IPCamSettingView.
 */
package com.garnotro.DVRoid.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.IPCamSettingView;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamCapability;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

public class CameraSummaryView extends IPCamSettingView {
	/**
	 * Created once in onCreate and reused for every reload; its user and profile lists are also
	 * handed to the user and profile screens.
	 */
	IPCamCapability capability;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_summmary);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.button_reset).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.button_name_setting).setOnClickListener(this);
		findViewById(R.id.button_time_setting).setOnClickListener(this);
		findViewById(R.id.button_user_setting).setOnClickListener(this);
		findViewById(R.id.button_network_setting).setOnClickListener(this);
		findViewById(R.id.button_wifi_setting).setOnClickListener(this);
		findViewById(R.id.button_profile_setting).setOnClickListener(this);
		
		// Placeholders go in before the request, so the screen shows dash and zero patterns while
		// the capability is loading.
		clear_content();
		showProgressbar(true); 
		capability =  new IPCamCapability();
		// set_content runs only after onProcessResponse reports PROCESS_DONE_GET_CAPABILITY with
		// result 0.
		ipcam.getCapability(cam_id, capability);
	}
	
	/**
	 * Copies camera and capability into the labels on the UI thread after a successful read. User
	 * and profile names are each followed by a space, so a user list of admin and guest shows as
	 * "admin guest ".
	 */
	private void set_content() {
		TextView tv;
		String tmp = "";
		
		tv = (TextView)findViewById(R.id.label_camera_name_setting);
		tv.setText(camera.camera_name);
		
		tv = (TextView)findViewById(R.id.label_camera_model_setting);
		tv.setText(camera.model_name);
		
		tv = (TextView)findViewById(R.id.label_user_setting);
		for (int i=0; i<capability.user_list.size(); i++){
			tmp += capability.user_list.get(i) + " "; 
		}
		tv.setText(tmp);
		
		// %04d pads the year to four digits and %02d pads the rest to two, so month 3, day 7, hour
		// 9 and minute 5 show as 03/07 09:05.
		tmp = String.format("%04d/%02d/%02d %02d:%02d", 
							capability.year, capability.month, capability.day, 
							capability.hour, capability.min);
		tv = (TextView)findViewById(R.id.label_time_setting);
		tv.setText(tmp);
		findViewById(R.id.button_time_setting).setEnabled(true);
		
		tv = (TextView)findViewById(R.id.label_network_setting);
		tv.setText(camera.address);
		tv = (TextView)findViewById(R.id.label_mac_setting);
		tv.setText(camera.mac);

		// Without wifi the label and button are hidden, not just disabled; with wifi an empty SSID
		// shows "----" and the button that clear_content disabled is enabled again.
		tv = (TextView)findViewById(R.id.label_wifi_setting);
		if(capability.wifi_exists){
			if (capability.ssid.length() > 0){
				tv.setText(capability.ssid);	
			}
			else {
				tv.setText("----");
			}
			findViewById(R.id.button_wifi_setting).setEnabled(true);
		}
		else {
			tv.setVisibility(View.INVISIBLE);
			findViewById(R.id.button_wifi_setting).setVisibility(View.INVISIBLE);
		}
		
		tv = (TextView)findViewById(R.id.label_profile_setting);
		tmp = "";
		for (int i=0; i<capability.profile_list.size(); i++){
			tmp += capability.profile_list.get(i) + " "; 
		}
		tv.setText(tmp);
	}
	
	/**
	 * Resets every label to a placeholder and disables the wifi button until set_content knows
	 * whether wifi exists; used before the first load and before a reload after user changes.
	 */
	private void clear_content() {
		TextView tv;
		
		tv = (TextView)findViewById(R.id.label_camera_name_setting);
		tv.setText("");
		tv = (TextView)findViewById(R.id.label_camera_model_setting);
		tv.setText("");
		tv = (TextView)findViewById(R.id.label_user_setting);
		tv.setText("");
		tv = (TextView)findViewById(R.id.label_time_setting);
		tv.setText("----/--/-- --:--");
		tv = (TextView)findViewById(R.id.label_network_setting);
		tv.setText("000.000.000.000");
		tv = (TextView)findViewById(R.id.label_mac_setting);
		tv.setText("00:00:00:00:00:00");
		tv = (TextView)findViewById(R.id.label_wifi_setting);
		tv.setText("");
		findViewById(R.id.button_wifi_setting).setEnabled(false);
		tv = (TextView)findViewById(R.id.label_profile_setting);
		tv.setText("");
	}

	/**
	 * This screen acts only on onProcessResponse; the connection, stream and raw response
	 * callbacks do nothing.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("SummaryView", "onActivityResult: " + DVRoidResult.getModeName(requestCode) + ", " + DVRoidResult.getResultName(resultCode));
		// The reboot confirmation is matched by request code and returns early; settings screens
		// are started with MODE_SET_DATA and handled by result code, where only RESULT_OK does
		// anything.
		switch (requestCode) {
		case DVRoidResult.MODE_CONFIRM_REBOOT:
			if (resultCode == DVRoidResult.RESULT_OK){
				Log.d("SummaryView", "Reboot camera");
				showProgressbar(true); 
				// The outcome comes back to onProcessResponse as PROCESS_DONE_SYSTEM_RESTART,
				// which hides this progress bar again.
				ipcam.systemRestart(cam_id, IPCam.RESTART_POWER);
			}
			else {
				Log.d("SummaryView", "Cancel Reboot");
			}
			return;
		}
		
		switch (resultCode) {
		case DVRoidResult.RESULT_OK:
			if (data.getBooleanExtra("name_changed", false)){
				TextView tv = (TextView)findViewById(R.id.label_camera_name_setting);
				tv.setText(data.getStringExtra("name_str"));
				// Only a name change marks the data as changed here; time, network and wifi
				// changes just update their labels.
				setDataChanged(true);
			}
			if (data.getBooleanExtra("time_changed", false)){
				TextView tv = (TextView)findViewById(R.id.label_time_setting);
				tv.setText(data.getStringExtra("time_str"));
			}
			if (data.getBooleanExtra("network_changed", false)){
				TextView tv = (TextView) findViewById(R.id.label_network_setting);
				tv.setText(data.getStringExtra("ip_address"));
			}
			
			if (data.getBooleanExtra("ssid_changed", false)){
				// The SSID is stored in capability as well, so the cached data matches the label.
				capability.ssid = data.getStringExtra("ssid");
				TextView tv = (TextView) findViewById(R.id.label_wifi_setting);
				tv.setText(capability.ssid);	
			}
			if (data.getBooleanExtra("user_changed", false)){
				// A user change forces a full reload: labels reset, camera info fetched again and
				// the same capability object refilled, so set_content runs again when the new
				// capability arrives.
				clear_content();
				showProgressbar(true);
				camera = ipcam.getCameraInfo(cam_id);
				ipcam.getCapability(cam_id, capability);
			}
			return;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			IPCam cam = ipcam.getCameraInfo(cam_id);
			// protocol holds the value the screen started with; if the camera now reports a
			// different one, data_changed is set before closing with RESULT_OK.
			if (protocol != cam.protocol){
				Log.d("IPCamSettingView","Protocol changed, org=" + protocol + ", new=" + cam.protocol);
				data_changed = true;
			}
			close(DVRoidResult.RESULT_OK);
			break;
		// Each settings button passes cam_id, protocol and encoding and uses MODE_SET_DATA, so the
		// child's answer takes the result code path in onActivityResult.
		case R.id.button_name_setting: {
			Intent intent = new Intent(CameraSummaryView.this, NameSettingView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			onPause();
			}
			break;
		case R.id.button_time_setting: {
			Intent intent = new Intent(CameraSummaryView.this, TimeSettingView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			onPause();
			}
			break;
		case R.id.button_user_setting: 
			// With no users the add screen opens directly, with an empty user_name and mode_add
			// true; otherwise the list screen receives the current user_list.
			if (capability.user_list.size() == 0){
				Intent intent = new Intent(CameraSummaryView.this, UserSettingView.class);
				intent.putExtra("cam_id", cam_id);
				intent.putExtra("protocol", protocol);
				intent.putExtra("encoding", encoding);
				intent.putExtra("user_name", "");
				intent.putExtra("mode_add", true);
				startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			}
			else{
				Intent intent = new Intent(CameraSummaryView.this, UserListView.class);
				intent.putExtra("cam_id", cam_id);
				intent.putExtra("protocol", protocol);
				intent.putExtra("encoding", encoding);
				intent.putExtra("user_list", capability.user_list);
				startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			}
			onPause();
			break;
		case R.id.button_network_setting:{
			Intent intent = new Intent(CameraSummaryView.this, NetworkSettingView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			onPause();
			}
			break;
		case R.id.button_wifi_setting:{
			Intent intent = new Intent(CameraSummaryView.this, WifiSettingView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			onPause();
			}
			break;
		case R.id.button_profile_setting:{
			Intent intent = new Intent(CameraSummaryView.this, ProfileListView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			intent.putExtra("profile_list", capability.profile_list);
			startActivityForResult(intent,DVRoidResult.MODE_SET_DATA);
			onPause();
			}
			break;
		case R.id.button_reset:
			// The reboot starts only when onActivityResult later gets MODE_CONFIRM_REBOOT together
			// with RESULT_OK.
			showConfirm(getString(R.string.reboot_confirm), DVRoidResult.MODE_CONFIRM_REBOOT);
			break;
		}
	}

	@Override
	public void onProcessResponse(int event, int result) {
		Log.d("SummaryView:onProcessResponse()", "event=" + event + ", result=" + result);
		switch (event)
		{
		// UI work is posted with runOnUiThread so it runs on the main thread. Result 0 fills the
		// summary; unauthorized, not found and every other error close the screen with
		// RESULT_AUTH_FAIL, RESULT_ONVIF_NOT_SUPPORT or RESULT_ERROR.
		case PROCESS_DONE_GET_CAPABILITY:
			if (result == 0) {
				Log.d("SummaryView", "Got OK, PROCESS_DONE_GET_CAPABILITY !!");
				
				runOnUiThread(new Runnable() {
					public void run() {
						showProgressbar(false);
						set_content();
					}
				});
			}
			else if(result == IPCam.IPCAM_ERR_UNATHORIZED) {
				Log.d("SummaryView", "IPCAM_ERR_UNATHORIZED, camer_index=" + cam_id);
				close(DVRoidResult.RESULT_AUTH_FAIL);
			}
			else if (result == IPCam.IPCAM_ERR_NOT_FOUND){
				Log.d("SummaryView", "ONVIF not supported(IPCAM_ERR_NOT_FOUND), camer_index=" + cam_id);
				close(DVRoidResult.RESULT_ONVIF_NOT_SUPPORT);
			}
			else {
				Log.d("SummaryView", "Got Error, code=" + result);
				close(DVRoidResult.RESULT_ERROR);
			}
			break;
		case PROCESS_DONE_SYSTEM_RESTART:
			Log.d("SummaryView", "Got  PROCESS_DONE_SYSTEM_RESTART !!");
			// The progress bar is hidden for both outcomes; success shows a retry-later message
			// and failure a reboot error, and the screen stays open either way.
			runOnUiThread(new Runnable() {
				public void run() {
					showProgressbar(false); 
				}
			});
			if (result == 0) {
				Log.d("SummaryView", "Got OK, PROCESS_DONE_SYSTEM_RESTART !!");
				runOnUiThread(new Runnable() { 
					public void run() {
						showMessage(getString(R.string.message_retry_later));
					}
				});
			}
			else {
				Log.d("SummaryView", "Got Fail, PROCESS_DONE_SYSTEM_RESTART !!");
				runOnUiThread(new Runnable() { 
					public void run() {
						showMessage(getString(R.string.error_reboot_failed));
					}
				});
			}
			break;
		}
	}
}
