/*
 * Adds, updates or deletes one camera user account, with the mode chosen by the mode_add extra. In
 * update mode it asks the camera for the named user into user_info and refills the form when the
 * reply arrives; in add mode the form starts blank. Save checks the form, copies it into user_info
 * and calls addUser or updateUser, while delete first asks through MyConfirmDialog and calls
 * deleteUser only after an OK. Replies arrive in onProcessResponse, where add and delete finish
 * with user_changed and the user name so UserListView can update its list.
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
import com.garnotro.DVRoid.Beta.MyConfirmDialog;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.datahandler.IPCamUserInfo;
import com.garnotro.IPInstaller.basic.R;

public class UserSettingView extends IPCamSettingView {
	
	
	public static final int 	MAX_USER_LEVEL = 5;
	/**
	 * Size of level_str and the upper bound for user_info.level, whose valid range is 0 to 4.
	 */
	public static final int 	NUM_USER_LEVEL = 5;
	
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		
		Intent intent = getIntent();
		user_name = intent.getStringExtra("user_name"); 
		
		mode_add = intent.getBooleanExtra("mode_add", false);
		
		// Add mode has no user to delete; update mode locks the name field so the name sent back
		// matches the one fetched.
		if( mode_add == true )
			findViewById(R.id.button_delete).setVisibility(View.INVISIBLE);
		else {
			findViewById(R.id.edit_user_name).setEnabled(false);
			findViewById(R.id.edit_user_name).setFocusable(false);
		}
		
		// Indexed by user_info.level, so entry i is the label shown for level i.
		level_str = new String[NUM_USER_LEVEL];
		level_str[0] = "Administrator";
		level_str[1] = "Operator";
		level_str[2] = "User";
		level_str[3] = "Anonymous";
		level_str[4] = "Extended";
		
		// Starts empty at level 0 so set_content has valid values before any reply; in update mode
		// getUserInfo is handed this same object.
		user_info = new IPCamUserInfo();
		user_info.id = "";
		user_info.password = "";
		user_info.level = 0;
		
		set_content();
		
		findViewById(R.id.button_delete).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.button_prev_value_user_level).setOnClickListener(this);
		findViewById(R.id.button_next_value_user_level).setOnClickListener(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if( mode_add == true ) ((TextView)findViewById(R.id.header_text)).setText(getString(R.string.user_add_title));
		else {
			((TextView)findViewById(R.id.header_text)).setText(getString(R.string.user_update_title));
			showProgressbar(true);
			// Fetches by the name from the intent; the reply handler redraws the form from
			// user_info with set_content.
			ipcam.getUserInfo(cam_id, user_name, user_info);
		}
	}
	
	/**
	 * The confirm field is always cleared, and check_input compares it with the password, so
	 * saving a non-empty password needs it typed again there. level must be 0 to 4 or the
	 * level_str lookup throws.
	 */
	void set_content() {
		
		((EditText)findViewById(R.id.edit_user_name)).setText(user_info.id);
		((EditText)findViewById(R.id.edit_password)).setText(user_info.password);
		((EditText)findViewById(R.id.edit_confirm)).setText("");
		((EditText)findViewById(R.id.text_user_level)).setText(level_str[user_info.level]);
	}
	
	
	String user_name;
	boolean mode_add;
	
	String[] level_str;
	
	IPCamUserInfo user_info;
	
	
	/**
	 * Returns -1 after showing an error for an empty name or mismatched passwords; otherwise it
	 * copies name and password into user_info and returns 1. An empty password passes when the
	 * confirm field is empty too, and the level is already in user_info from the level buttons.
	 */
	int check_input() {
		
		String new_user = ((EditText)findViewById(R.id.edit_user_name)).getText().toString();
		String newpasswd = ((EditText)findViewById(R.id.edit_password)).getText().toString();
		String confirmpasswd = ((EditText)findViewById(R.id.edit_confirm)).getText().toString();
		
		if( new_user.equals("") ) {
			showError(getString(R.string.error_no_user_name));
			return -1;
		}

		if( !newpasswd.equals(confirmpasswd) ) {
			showError(getString(R.string.error_password_mismatch));
			return -1;
		}
		
		user_info.id = new_user;
		user_info.password = newpasswd;
		return 1;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UserSettingView", "onActivityResult: " + DVRoidResult.getModeName(requestCode) + ", " + DVRoidResult.getResultName(resultCode));
		
		switch( requestCode ) {
		case DVRoidResult.MODE_SET_DATA:
			switch(resultCode) {
			
			case RESULT_CANCELED:
				
				// Only a canceled MODE_SET_DATA result carrying data_changed marks this screen as
				// changed.
				if( data.getBooleanExtra("data_changed", false) ) {
					Log.d("UserSettingView", "onActivityResult: set data_changed");
					setDataChanged(true);
				}
				break;
			default:
				break;
			}
			break;
			
		case DVRoidResult.MODE_CONFIRM:
			
			if( resultCode == DVRoidResult.RESULT_OK ) {
				String mode = data.getStringExtra("mode");
				// Deletes by the name from the starting intent, not the form field; the reply
				// comes back as PROCESS_DONE_DELETE_USER.
				if( mode.equals("mode_delete_user") ) {
					Log.d("UserSettingView", "delete user confirmed");
					ipcam.deleteUser(cam_id, user_name);
				}
			}
			else {
				Log.d("UserSettingView", "delete user canceled");
			}
			
			break;
			
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {

		case R.id.button_close:
			
			close(DVRoidResult.RESULT_CANCEL);
			break;

		case R.id.button_save:
			
			// Nothing is sent when the check fails, because check_input has already shown the
			// error.
			if( check_input() < 0 ) break;

			if( mode_add ) {
				Log.d("UserSettingView", "Add user, name=" + user_info.id + ", level=" + user_info.level );
				showProgressbar(true);
				ipcam.addUser(cam_id, user_info);
			}
			else {
				Log.d("UserSettingView", "Update user, name=" + user_info.id );
				showProgressbar(true);
				ipcam.updateUser(cam_id, user_info);
			}
			break;

		case R.id.button_prev_value_user_level:
			
			user_info.level--;
			// Levels clamp instead of wrapping: at 0, Prev computes -1 and sets it back to 0.
			if( user_info.level < 0 ) user_info.level = 0;
			((EditText)findViewById(R.id.text_user_level)).setText(level_str[user_info.level]);
			break;

		case R.id.button_next_value_user_level:
			user_info.level++;
			// At level 4, Next computes 5, which equals NUM_USER_LEVEL, and is held at 4.
			if( user_info.level >= NUM_USER_LEVEL ) user_info.level = NUM_USER_LEVEL - 1;
			((EditText)findViewById(R.id.text_user_level)).setText(level_str[user_info.level]);
			break;
			
		case R.id.button_delete:
			Log.d("UserSettingView", "Try to Delete, user=" + user_name );	
			
			Intent intent = new Intent( this, MyConfirmDialog.class );
			// The dialog echoes mode back, and onActivityResult checks it before deleting.
			String msg = String.format(getString(R.string.DELETE_USER_CONFIRM_FORMAT), user_name);
			intent.putExtra("msg", msg);
			intent.putExtra("mode", "mode_delete_user");
			startActivityForResult(intent, DVRoidResult.MODE_CONFIRM);
			onPause();
			
			break;
			
		default:
			break;
			}	
	}
	
	
	
	/**
	 * Only onProcessResponse is used; the other camera callbacks do nothing here.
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

		case PROCESS_DONE_GET_USER:
			if( result == 0 ) {
				Log.d("UserSettingView", "GET_USER OK ");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						showProgressbar(false);
						// Redraws every field from user_info, which also clears the confirm field.
						set_content();
					}	
				});
			}
			else { 
				Log.d("UserSettingView", "Error GET_USER, code=" + result );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
						showError( getString(R.string.error_get_user_info) );
					}	
				});
			}
			break;
			
		case PROCESS_DONE_ADD_USER:
			if( result == 0 ) {
				Log.d("UserSettingView", "Got OK, ADD_USER");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {					
						// Returned as RESULT_CANCELED with user_changed and the new name;
						// UserListView started this screen for data input, so it appends that
						// name.
						Intent intent = getIntent();
						intent.putExtra("user_changed", true);
						intent.putExtra("user_name", user_info.id);
						setResult(RESULT_CANCELED, intent );
						finish();
					}	
				});
			}
			else { 
				Log.d("UserSettingView", "Error UPDATE_USER, " + IPCam.getErrorName(result) );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						showProgressbar(false);
						showError(getString(R.string.error_set_user_info));
					}	
				});
			}
			break;

		case PROCESS_DONE_UPDATE_USER:
			if( result == 0 ) {
				Log.d("UserSettingView", "Got OK, UPDATE_USER");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {					
						// An update clears the changed flag and closes with RESULT_OK but no
						// user_changed extra, so UserListView keeps its list as it is.
						setDataChanged(false);
						close(DVRoidResult.RESULT_OK);
					}	
				});
			}
			else { 
				Log.d("UserSettingView", "Error UPDATE_USER, " + IPCam.getErrorName(result) );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						showProgressbar(false);
						showError(getString(R.string.error_set_user_info));
					}	
				});
			}
			break;

		case PROCESS_DONE_DELETE_USER:
			
			if( result == 0 ) {
				Log.d("UserSettingView", "Got OK, DELETE_USER");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {					
						// UserListView started this screen in edit mode, so it removes the entry
						// matching user_info.id from its list.
						Intent intent = getIntent();
						intent.putExtra("user_changed", true);
						intent.putExtra("user_name", user_info.id);
						setResult(RESULT_CANCELED, intent );
						finish();
					}	
				});
			}
			else { 
				Log.d("UserSettingView", "Error DELETE_USER, " + IPCam.getErrorName(result) );
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// A failure leaves the screen open and reuses the set-info error message.
						showProgressbar(false);
						showError(getString(R.string.error_set_user_info));
					}	
				});
			}
			break;
		
		} // end switch
	} // end onProcessResponse()
}
