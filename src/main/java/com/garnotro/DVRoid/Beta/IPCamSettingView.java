/*
 * Base activity for IP camera settings screens. onCreate reads the camera id, protocol, encoding
 * and retry count from the launching intent, builds an IPCamControl for that encoding and looks up
 * the camera. Subclasses track their progress in state and data_changed, and show dialogs as
 * separate activities. Of those helpers, showMessageForResult and showConfirm pass a request code,
 * so the answer arrives in onActivityResult. close() cancels the control object, puts data_changed
 * and retry_cnt into the launching intent and returns that intent as the activity result.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.IPInstaller.basic.R;

public abstract class IPCamSettingView extends Activity implements View.OnClickListener, DVRControlListener {

	/**
	 * Values that subclasses keep in state; onCreate only ever sets SETTING_STATE_NONE.
	 */
	protected static final int SETTING_STATE_NONE = 0;
	protected static final int SETTING_STATE_CONTROL_IPCAM = 1;
	protected static final int SETTING_STATE_PROCESS_DATA = 2;

	protected IPCamControl ipcam;
	
	protected int cam_id;
	protected IPCam camera;
	
	protected int protocol;
	/**
	 * Starts equal to protocol, so the two differ only after a subclass changes new_protocol.
	 */
	protected int new_protocol;
	protected String encoding;
	
	/**
	 * Read in onCreate and handed back unchanged in close() unless a subclass alters it, so the
	 * caller sees the updated count.
	 */
	protected int retry_cnt;

	protected int state;
	protected boolean data_changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// Missing int extras default to 0, and a missing encoding arrives as null and is passed to
		// IPCamControl as is.
		cam_id = intent.getIntExtra("cam_id", 0);
		protocol = intent.getIntExtra("protocol", 0);
		encoding = intent.getStringExtra("encoding");
		retry_cnt = intent.getIntExtra("retry_cnt", 0);
		
		new_protocol = protocol;
		
		// ipcam must exist before the camera lookup on the next line, which goes through it.
		ipcam = new IPCamControl(this, encoding);
		camera = ipcam.getCameraInfo(cam_id);
		data_changed = false;
		
		state = SETTING_STATE_NONE;
	}

	/**
	 * With true, only the direct children of body_area and control_area are disabled, not deeper
	 * descendants. button_close is re-enabled afterwards, so it stays usable even if it sits in
	 * one of those areas.
	 */
	protected void showProgressbar(boolean state)
	{
		if(state == true) {
			ViewGroup vg = (ViewGroup)findViewById(R.id.body_area);
			for(int i=0;i<vg.getChildCount();i++) {
				vg.getChildAt(i).setEnabled(false);
			}
			
			vg = (ViewGroup)findViewById(R.id.control_area);
			for(int i=0;i<vg.getChildCount();i++) {
				vg.getChildAt(i).setEnabled(false);
			}
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.button_close).setEnabled(true);
		}
		else {
			// Re-enables every direct child, including any a subclass had disabled on its own
			// before the progress bar was shown.
			ViewGroup vg = (ViewGroup)findViewById(R.id.body_area);
			for(int i=0;i<vg.getChildCount();i++) {
				vg.getChildAt(i).setEnabled(true);
			}
			vg = (ViewGroup)findViewById(R.id.control_area);
			for(int i=0;i<vg.getChildCount();i++) {
				vg.getChildAt(i).setEnabled(true);
			}
			findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
		}
	}
	
	protected void showError(String msg)
	{
		Intent intent = new Intent(this, MyAlertDialog.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
		
		onPause();
	}
	
	protected void showMessage(String msg)
	{
		Intent intent = new Intent(this, MyAlertDialog.class);
		intent.putExtra("msg", msg);
		intent.putExtra("set_title", true);
		intent.putExtra("title", getString(R.string.message_dialog_title));
		startActivity(intent);
		
		onPause();
	}

	protected void showMessageForResult(String msg, int mode)
	{
		Intent intent = new Intent(this, MyAlertDialog.class);
		intent.putExtra("msg", msg);
		intent.putExtra("set_title", true);
		intent.putExtra("title", getString(R.string.message_dialog_title));
		startActivityForResult(intent, mode);
		
		onPause();
	}

	protected void showConfirm(String msg, int type)
	{
		Intent intent = new Intent(this, MyConfirmDialog.class);
		intent.putExtra("msg", msg);
		startActivityForResult(intent, type);
		
		onPause();
	}

	protected void setDataChanged(boolean isChanged)
	{
		data_changed = isChanged;
	}
	
	/**
	 * With RESULT_OK the caller gets the current data_changed flag; with any other code it always
	 * gets false. For example, close(RESULT_CANCEL) after setDataChanged(true) still reports
	 * false.
	 */
	protected void close(int result_code)
	{
		ipcam.cancel();
		
		Intent intent = getIntent();
		if(result_code == DVRoidResult.RESULT_OK) {
			intent.putExtra("data_changed", data_changed);
		}
		else {
			intent.putExtra("data_changed", false);
		}
		intent.putExtra("retry_cnt", retry_cnt);
		setResult(result_code, intent);
		
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back returns result 1 with the original intent, which carries no "data_changed" extra
		// unless close() added one. A pending camera request is cancelled, as close() does.
		ipcam.cancel();
		Intent intent = getIntent();
		setResult(DVRoidResult.RESULT_CANCEL, intent);
		super.onBackPressed();
	}
}
