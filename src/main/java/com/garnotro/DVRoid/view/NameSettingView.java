/*
 * Shows a camera's system information and lets the user rename the camera. onCreate requests the
 * system info into sys_info, and onProcessResponse fills the edit field and the read-only labels
 * on success. Save puts the edited text into sys_info and sends it with setCameraName. On
 * PROCESS_DONE_SET_SYSTEM_INFO success the new name goes back to the caller as name_changed and
 * name_str, while Close returns RESULT_CANCEL.
 */
package com.garnotro.DVRoid.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.IPCamSettingView;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.datahandler.IPCamSystemInfo;
import com.garnotro.IPInstaller.basic.R;

public class NameSettingView extends IPCamSettingView {
	/**
	 * Shared by the load, save and result steps; camera_name holds the loaded name until a save
	 * overwrites it with the edited text.
	 */
	IPCamSystemInfo sys_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		
		// The progress bar stays up until PROCESS_DONE_GET_SYSTEM_INFO arrives in
		// onProcessResponse.
		showProgressbar(true);
		sys_info =  new IPCamSystemInfo();
		ipcam.getSystemInfo(cam_id, sys_info);
	}

	@Override
	public void onClick(View v) {
		String new_name;
		switch (v.getId()) {
		case R.id.button_close:
			Log.d("NameSettingView","button_close !!");
			close(DVRoidResult.RESULT_CANCEL);
			break;
		case R.id.button_save:
			showProgressbar(true);
			new_name = ((EditText)findViewById(R.id.edit_camera_name)).getText().toString();
			Log.d("NameSettingView","new_name=[" + new_name + "]");
			// Kept in sys_info so the success handler returns exactly the name that was sent.
			sys_info.camera_name = new_name;
			ipcam.setCameraName(cam_id, sys_info.camera_name);
			break;
		}
	}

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
	public void onProcessResponse(int event, final int result) {
		switch (event)
		{
		case PROCESS_DONE_GET_SYSTEM_INFO:
			if (result == 0) {
				Log.d("NameSettingView", "GET_SYSTEM_INFO OK, system_name=" + sys_info.camera_name);
				runOnUiThread(new Runnable() { 
					public void run() {
						showProgressbar(false); 
						((EditText)findViewById(R.id.edit_camera_name)).setText(sys_info.camera_name);
						((TextView)findViewById(R.id.label_vendor_name)).setText(sys_info.vendor_name);
						((TextView)findViewById(R.id.label_model_name)).setText(sys_info.model_name);
						((TextView)findViewById(R.id.label_hardware_version)).setText(sys_info.hw_version);
						((TextView)findViewById(R.id.label_firmware_version)).setText(sys_info.fw_version);
						// renaming is only offered for protocol 3 and above
						if (protocol < IPCam.IPCAM_PROTOCOL_FLEXWATCH_HTTP){
							// With these disabled the screen only displays the system information.
							findViewById(R.id.edit_camera_name).setEnabled(false);
							findViewById(R.id.button_save).setEnabled(false);
						}
					}
				});
			}
			else {
				Log.d("NameSettingView", "ErrorGET_SYSTEM_INFO, code=" + result);
				runOnUiThread(new Runnable() { 
					public void run() {
						// Hides the progress bar directly, then reports the error; the screen
						// stays open.
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE); 
						showError("Error GET_SYSTEM_INFO !!");
					}
				});
			}
			break;
		case PROCESS_DONE_SET_SYSTEM_INFO:
			if (result == 0) {
				Log.d("NameSettingView", "Got OK, SET_SYSTEM_INFO");
				runOnUiThread(new Runnable(){
					public void run() {
						// name_changed and name_str are the keys
						// CameraSummaryView.onActivityResult reads to update its name label and
						// mark the data as changed.
						Intent intent = getIntent();
						intent.putExtra("name_changed", true);
						intent.putExtra("name_str", sys_info.camera_name);
						close(DVRoidResult.RESULT_OK);
					}
				});
			}
			else {
				Log.d("NameSettingView", "Error SET_SYSTEM_INFO, error=" + IPCam.getErrorName(result));
				runOnUiThread(new Runnable() { 
					public void run() {
						// On failure the screen stays open with the edited text still in place, so
						// the user can save again or close.
						showProgressbar(false);
						showError("Error SET_SYSTEM_INFO !!");
					}
				});
			}
			break;
		}
	}
}
