/*
 * Lets the user pick a Wi-Fi network name reported by a camera and hands it back to the screen
 * that launched it. onCreate reads the camera id, protocol and encoding from the launching intent,
 * builds an IPCamControl with this activity and asks it for the SSID list while a progress bar
 * shows. When onProcessResponse reports PROCESS_DONE_GET_SSID_COUNT, the list is filled or an
 * error dialog is opened. Tapping a row returns the chosen SSID with RESULT_OK, while the close
 * button or back key cancel the request and return RESULT_CANCEL.
 */
package com.garnotro.DVRoid.view;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class WifiSSIDSelectView extends ListActivity implements View.OnClickListener, DVRControlListener {

	int cam_id;
	int protocol;
	String encoding;
	/**
	 * Stays null until set_list runs; rows exist only after that, so onListItemClick can always
	 * index it.
	 */
	private ArrayList<String> namelist;
	private ArrayAdapter<String> adapter;

	IPCamControl ipcam;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_ssid_select);

		Intent intent=getIntent();
        cam_id=intent.getIntExtra("cam_id", 0);
		protocol=intent.getIntExtra("protocol", 0);
		encoding=intent.getStringExtra("encoding");
		
		findViewById(R.id.button_close).setOnClickListener(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		//lock portrait

		// ipcam has to exist before any button or key is handled, since onClick and
		// dispatchKeyEvent both call ipcam.cancel().
		ipcam=new IPCamControl(this,encoding);
		ipcam.getWifiSSIDList(cam_id);
		showProgressbar(true);
    }

	protected void showProgressbar(boolean state)
	{
		Log.d("WifiSSIDSelectView","showProgressbar(), Start");
		if(state){
			Log.d("WifiSSIDSelectView","state="+state);
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		}
		else{
			Log.d("WifiSSIDSelectView","state="+state);
			findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
		}
		Log.d("WifiSSIDSelectView","showProgressbar(), end");
	}
	
	protected void showError(String msg)
	{
		Intent intent = new Intent(this,MyAlertDialog.class);
		intent.putExtra("msg",msg);
		startActivity(intent);
		onPause();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent=getIntent();
		// position indexes namelist directly because the adapter was built on that same list; the
		// SSID travels back on the launching intent.
		intent.putExtra("ssid", namelist.get(position));
		setResult(DVRoidResult.RESULT_OK,intent);
		finish();

		super.onListItemClick(l, v, position, id);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_close:
			ipcam.cancel();
			setResult(DVRoidResult.RESULT_CANCEL);
			finish();
			break;
		}
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
	        switch (keyCode) {
	        // Only the cancel result is set here; the event still goes on to super, whose default
	        // back handling ends the activity.
	        case KeyEvent.KEYCODE_BACK:
	        	ipcam.cancel();
	        	setResult(DVRoidResult.RESULT_CANCEL);
	        }
	        return super.dispatchKeyEvent(event);
	}

	
	public void set_list()
 	{
 		// Reads the names ipcam collected, so it runs only after the SSID request has reported
 		// success.
 		namelist=ipcam.getWifiSSIDListStr();
		adapter=new ArrayAdapter<String>(this,R.layout.profile_list_item,namelist);
		setListAdapter(adapter);
 	}
	
	@Override
	public void onProcessResponse(int event, int result) {
		switch(event){
		case PROCESS_DONE_GET_SSID_COUNT:
			// Each view change is posted with runOnUiThread so views are touched only on the UI
			// thread, whatever thread delivers the callback; the progress bar is hidden on both
			// outcomes.
			runOnUiThread(new Runnable(){
				public void run(){
					showProgressbar(false);
				}
			});
			// Zero or above counts as success; a negative result means the list could not be read.
			if(result>=0){
				runOnUiThread(new Runnable(){
					public void run(){
						set_list();
					}			
				});
			} else {
				runOnUiThread(new Runnable(){
					public void run(){
						showError(getString(R.string.error_get_wifi_info));
					}
				});
			}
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
	public void onResponseData(int pktId, byte[] pktBuf, int pktlen) {
		
	}
    
}
