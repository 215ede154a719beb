/*
 * Shows and edits a camera's Wi-Fi settings, all held in one IPCamWifiInfo. onCreate asks the
 * camera to fill wifi_info, and the PROCESS_DONE_GET_WIFI_INFO callback draws it through
 * set_content. Each button or radio writes one field and calls set_content again, which first
 * re-derives which controls are enabled, so the screen mirrors wifi_info. Save runs check_input,
 * then either returns the values to a batch-setting caller or sends them to the camera; a
 * successful write shows a rescan message whose return closes the screen with RESULT_OK. The SSID
 * button opens WifiSSIDSelectView and takes back its choice.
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
import com.garnotro.DVRoid.datahandler.IPCamWifiInfo;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class WifiSettingView extends IPCamSettingView{
	/**
	 * Labels indexed by wifi_info.security_type, so that value must stay within 0 to 3; the prev
	 * and next buttons clamp it.
	 */
	String[] security_type_list;
	IPCamWifiInfo wifi_info;
	ArrayList<String> ssid_list; 
	
	/**
	 * When true, Save hands the settings back in the result intent instead of writing them to the
	 * camera.
	 */
	boolean called_from_batch_setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		//lock portrait
		
		Intent intent=getIntent();
		called_from_batch_setting=intent.getBooleanExtra("from_batch_setting", false);
		
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.button_ssid).setOnClickListener(this);
		
		findViewById(R.id.button_prev_value_security_type).setOnClickListener(this);
		findViewById(R.id.button_next_value_security_type).setOnClickListener(this);
		
		findViewById(R.id.radio_encryption_none).setOnClickListener(this);
		findViewById(R.id.radio_encryption_wep).setOnClickListener(this);
		findViewById(R.id.radio_encryption_tkip).setOnClickListener(this);
		findViewById(R.id.radio_encryption_aes).setOnClickListener(this);

		findViewById(R.id.radio_wep_64bit).setOnClickListener(this);
		findViewById(R.id.radio_wep_128bit).setOnClickListener(this);
		
		findViewById(R.id.radio_wep_hex).setOnClickListener(this);
		findViewById(R.id.radio_wep_ascii).setOnClickListener(this);
		
		wifi_info=new IPCamWifiInfo();
		
		security_type_list=new String[4];
		security_type_list[0]=getString(R.string.wifi_setting_security_type_open_system);
		security_type_list[1]=getString(R.string.wifi_setting_security_type_shared_key);
		security_type_list[2]=getString(R.string.wifi_setting_security_type_WPAPSK);
		security_type_list[3]=getString(R.string.wifi_setting_security_type_WPA2PSK);
		
		// wifi_info is filled asynchronously; it is drawn only once the get-info callback reports
		// success.
		showProgressbar(true);
		ipcam.getWifiInfo(cam_id, wifi_info);
	}
		
	/**
	 * Every option is disabled first so a control enabled for an earlier security or encryption
	 * choice does not stay usable after that choice changes.
	 */
	void setButtonState(){
		findViewById(R.id.radio_encryption_none).setEnabled(false);
		findViewById(R.id.radio_encryption_wep).setEnabled(false);
		findViewById(R.id.radio_encryption_tkip).setEnabled(false);
		findViewById(R.id.radio_encryption_aes).setEnabled(false);

		findViewById(R.id.radio_wep_64bit).setEnabled(false);
		findViewById(R.id.radio_wep_128bit).setEnabled(false);
		
		findViewById(R.id.radio_wep_hex).setEnabled(false);
		findViewById(R.id.radio_wep_ascii).setEnabled(false);
		
		findViewById(R.id.edit_password).setEnabled(false);

		// open system / shared key allow none or WEP, WPA-PSK / WPA2-PSK allow TKIP or AES
		switch(wifi_info.security_type){
		case 0:
		case 1:
			findViewById(R.id.radio_encryption_none).setEnabled(true);
			findViewById(R.id.radio_encryption_wep).setEnabled(true);
			break;
		case 2:
		case 3:
			findViewById(R.id.radio_encryption_tkip).setEnabled(true);
			findViewById(R.id.radio_encryption_aes).setEnabled(true);
			break;
		}

		// Any encryption other than none (0) needs a key, so the password field opens for codes 1
		// to 3.
		if(wifi_info.encrypt_type>0){
			findViewById(R.id.edit_password).setEnabled(true);
		}
		
		// Bit length and key format apply only to WEP (1), so these stay disabled for TKIP and
		// AES.
		if(wifi_info.encrypt_type==1){
			findViewById(R.id.radio_wep_64bit).setEnabled(true);
			findViewById(R.id.radio_wep_128bit).setEnabled(true);

			findViewById(R.id.radio_wep_hex).setEnabled(true);
			findViewById(R.id.radio_wep_ascii).setEnabled(true);
		}
	}

	/**
	 * Button states come first, then texts, then selections; every setter copies from wifi_info,
	 * so anything typed but not yet stored in wifi_info is replaced on each call.
	 */
	void set_content(){
		setButtonState();

		((TextView)findViewById(R.id.button_ssid)).setText(wifi_info.ssid);
		((EditText)findViewById(R.id.edit_password)).setText(wifi_info.password);
		
		((EditText)findViewById(R.id.text_security_type)).setText(security_type_list[wifi_info.security_type]);

		
		// Each group is cleared, then the option for the stored code is marked: encrypt_type 0
		// none, 1 WEP, 2 TKIP, 3 AES. A code with no case leaves the group with nothing selected.
		findViewById(R.id.radio_encryption_none).setSelected(false);
		findViewById(R.id.radio_encryption_wep).setSelected(false);
		findViewById(R.id.radio_encryption_tkip).setSelected(false);
		findViewById(R.id.radio_encryption_aes).setSelected(false);
		switch(wifi_info.encrypt_type){
		case 0:
			findViewById(R.id.radio_encryption_none).setSelected(true);
			break;
		case 1:
			findViewById(R.id.radio_encryption_wep).setSelected(true);
			break;
		case 2:
			findViewById(R.id.radio_encryption_tkip).setSelected(true);
			break;
		case 3:
			findViewById(R.id.radio_encryption_aes).setSelected(true);
			break;
		}
		
		// wep_enc_bits 0 marks 64-bit and 1 marks 128-bit; wep_key_type below uses 0 for hex and 1
		// for ASCII.
		findViewById(R.id.radio_wep_64bit).setSelected(false);
		findViewById(R.id.radio_wep_128bit).setSelected(false);
		switch(wifi_info.wep_enc_bits){
		case 0:
			findViewById(R.id.radio_wep_64bit).setSelected(true);
			break;
		case 1:
			findViewById(R.id.radio_wep_128bit).setSelected(true);
			break;
		}
		
		findViewById(R.id.radio_wep_hex).setSelected(false);
		findViewById(R.id.radio_wep_ascii).setSelected(false);
		switch(wifi_info.wep_key_type){
		case 0:
			findViewById(R.id.radio_wep_hex).setSelected(true);
			break;
		case 1:
			findViewById(R.id.radio_wep_ascii).setSelected(true);
			break;
			
		}
	}
	
	/**
	 * Copies the SSID and password from the screen into wifi_info while checking them, so a
	 * passing call leaves wifi_info ready to send; the first failing rule shows its error and
	 * returns false.
	 */
	boolean check_input(){
		
		wifi_info.ssid=((TextView)findViewById(R.id.button_ssid)).getText().toString();
		if(wifi_info.ssid.length()==0){
			showError(getString(R.string.error_wifi_ssid));
			return false;
		}

		// The pairing matches setButtonState: security_type 2 with encrypt_type 1 (WEP) is
		// rejected, while 2 with 3 (AES) passes.
		if((wifi_info.security_type==0)||
		   (wifi_info.security_type==1)){
			if((wifi_info.encrypt_type!=0)&&
			   (wifi_info.encrypt_type!=1)){
				showError(getString(R.string.error_wifi_encrypt_type));
				return false;
			}
		}
		else if((wifi_info.security_type==2)||
				   (wifi_info.security_type==3)){
					if((wifi_info.encrypt_type!=2)&&
					   (wifi_info.encrypt_type!=3)){
						showError(getString(R.string.error_wifi_encrypt_type));
						return false;
					}
				}
		
		wifi_info.password=((EditText)findViewById(R.id.edit_password)).getText().toString();
		int len=wifi_info.password.length();
		// A key is needed with any encryption, the same rule that enables the password field.
		if((wifi_info.encrypt_type!=0)&&(len == 0)){
			showError(getString(R.string.error_wifi_password));
			return false;
		}
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("WifiSettingView","onActivityResult: "+DVRoidResult.getModeName(requestCode)+", "+DVRoidResult.getResultName(resultCode));

		switch(requestCode){
			// Only RESULT_OK changes the SSID; a cancelled pick keeps the current one, and the
			// break below ends the outer case.
			case DVRoidResult.MODE_SELECT_SSID: {//return from wifi ssid select view
				switch(resultCode) {
					case DVRoidResult.RESULT_OK:
						wifi_info.ssid = data.getStringExtra("ssid");
						set_content();
						break;
				}
			}
			break;
			// Reached when the rescan message shown after a successful camera write is dismissed.
			case DVRoidResult.MODE_CONFIRM_FINISH://return from rescan request message
				close(DVRoidResult.RESULT_OK);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The typed key is kept before any redraw, which refills the field from wifi_info.
		wifi_info.password=((EditText)findViewById(R.id.edit_password)).getText().toString();
		switch(v.getId()){
		case R.id.button_close:
			close(DVRoidResult.RESULT_CANCEL);
			break;
			
		case R.id.button_save:
			if(check_input()){
				// The batch caller gets every field as an extra; wep_key_id is not edited on this
				// screen, so it carries whatever wifi_info already held.
				if(called_from_batch_setting){
					Intent intent=getIntent();
					intent.putExtra("ssid", wifi_info.ssid);
					intent.putExtra("security_type", wifi_info.security_type);
					intent.putExtra("encrypt_type", wifi_info.encrypt_type);
					intent.putExtra("wep_enc_bits", wifi_info.wep_enc_bits);
					intent.putExtra("wep_key_id", wifi_info.wep_key_id);
					intent.putExtra("wep_key_type", wifi_info.wep_key_type);
					intent.putExtra("password", wifi_info.password);
					setResult(DVRoidResult.RESULT_OK,intent);
					finish();
				}
				else {
					// The camera write is asynchronous; the PROCESS_DONE_SET_WIFI_INFO callback
					// decides what happens next.
					showProgressbar(true);
					ipcam.setWifiInfo(cam_id, wifi_info);
				}
			}
			break;

		case R.id.button_ssid:
			// Request code MODE_SELECT_SSID routes the pick back through onActivityResult.
			Intent intent=new Intent(this,WifiSSIDSelectView.class);
			intent.putExtra("cam_id", cam_id);
			intent.putExtra("protocol", protocol);
			intent.putExtra("encoding", encoding);
			intent.putExtra("ssid_list", ssid_list);
			startActivityForResult(intent,DVRoidResult.MODE_SELECT_SSID);
			onPause();
			break;
		case R.id.button_prev_value_security_type:
			// Clamped rather than wrapped: from 0, prev stays at 0; from 3, next gives 4, which is
			// pulled back to 3.
			wifi_info.security_type--;
			if(wifi_info.security_type<0) wifi_info.security_type=0;
			set_content();
			break;
		case R.id.button_next_value_security_type:
			wifi_info.security_type++;
			if(wifi_info.security_type>3) wifi_info.security_type=3;
			set_content();
			break;
			
		case R.id.radio_encryption_none:
			// The radios store codes without checking them against security_type; a mismatched
			// pair is only caught by check_input at save time.
			wifi_info.encrypt_type=0;
			set_content();
			break;
		case R.id.radio_encryption_wep:
			wifi_info.encrypt_type=1;
			set_content();
			break;
		case R.id.radio_encryption_tkip:
			wifi_info.encrypt_type=2;
			set_content();
			break;
		case R.id.radio_encryption_aes:
			wifi_info.encrypt_type=3;
			set_content();
			break;
			
		case R.id.radio_wep_64bit:
			wifi_info.wep_enc_bits=0;
			set_content();
			break;
			
		case R.id.radio_wep_128bit:
			wifi_info.wep_enc_bits=1;
			set_content();
			break;
			
		case R.id.radio_wep_hex:
			wifi_info.wep_key_type=0;
			set_content();
			break;
		case R.id.radio_wep_ascii:
			wifi_info.wep_key_type=1;
			set_content();
			break;
			
		}		
	}

	@Override
	public void onStreamData(IPCamStreamInfo stream_info, byte[] buffer) {
		
	}

	@Override
	public void onConnectionEvent(int event_id) {
	}
	
	@Override
	public void onProcessResponse(int event, final int result) {
		switch(event){
		case PROCESS_DONE_GET_WIFI_INFO:
			// Only a result of exactly 0 counts as success here.
			if(result==0) {
				Log.d("WifiSettingView", "GET_WIFI_INFO OK ");
				runOnUiThread(new Runnable() {
					public void run() {
						showProgressbar(false);
						set_content();
					}
				});
			} else {
				Log.d("WifiSettingView", "Error GET_WIFI_INFO, code="+ result);
				runOnUiThread(new Runnable() {
					public void run() {
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
						showError(getString(R.string.error_get_wifi_info));
					}
				});
			}
			break;
			
		case PROCESS_DONE_SET_WIFI_INFO:
			if(result==0) {
				Log.d("WifiSettingView", "Got OK,SET_WIFI_INFO");
				runOnUiThread(new Runnable() {
					public void run() {
						// The changed flag and new SSID are recorded on the launching intent
						// before the rescan message is shown, whose return then closes this
						// screen.
						Intent intent = getIntent();
						intent.putExtra("ssid_changed", true);
						intent.putExtra("ssid", wifi_info.ssid);
						showMessageForResult(getString(R.string.message_rescan_request), DVRoidResult.MODE_CONFIRM_FINISH);
					}
				});
			} else {
				Log.d("WifiSettingView", "Error SET_WIFI_INFOe, "+IPCam.getErrorName(result));
				runOnUiThread(new Runnable() {
					public void run() {
						showProgressbar(false);
						showError(getString(R.string.error_set_wifi_info));
					}
				});
			}
			break;
		}
	}
	@Override
	public void onResponseData(int pktId, byte[] pktBuf, int pktlen) {
		
	}
}
