/*
 * Shows the camera's user names passed in the user_list extra and opens UserSettingView, either to
 * edit a tapped name or to add a new one. Results from that screen update namelist, which backs
 * the adapter, and set user_changed. Close and Back both return RESULT_CANCELED with user_changed
 * as an extra, so the caller learns of changes from the extra, not from the result code.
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

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class UserListView extends ListActivity implements View.OnClickListener {
	 
    /**
     * Wraps namelist itself rather than a copy, so edits to the list show once
     * notifyDataSetChanged is called.
     */
    private ArrayAdapter<String> adapter;
    private ArrayList<String> namelist;
    
    /**
     * cam_id, protocol and encoding come from the starting intent and are only passed on to
     * UserSettingView.
     */
    int cam_id;
    int protocol;
    String encoding;
    boolean user_changed;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
	    cam_id = intent.getIntExtra("cam_id", 0);
	    protocol = intent.getIntExtra("protocol", 0);
	    encoding = intent.getStringExtra("encoding");
	    namelist = intent.getStringArrayListExtra("user_list");
		
		// The adapter is set before super.onCreate and setContentView, and it is built on namelist
		// directly.
		adapter = new ArrayAdapter<String>(this, R.layout.profile_list_item, namelist);
		setListAdapter(adapter);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.button_add).setOnClickListener(this);
	    
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		user_changed = false;
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UserListView", "onActivityResult: " + DVRoidResult.getModeName(requestCode) + ", " + DVRoidResult.getResultName(resultCode));
		
		// Once a result reports a change, user_changed stays true.
		if( data.getBooleanExtra("user_changed", false) ) {
			user_changed = true;
			String user_name = data.getStringExtra("user_name");
			Log.d("UserListView", "data_changed, user=" + user_name);
			
			// An edit request reports a change only when UserSettingView deleted the user, so the
			// first entry with that name is removed; an update returns no user_changed flag and
			// leaves the list alone.
			if( requestCode == DVRoidResult.MODE_EDIT ) {
				for( int i=0; i<namelist.size(); i++ ) {
					String user = namelist.get(i);
					if( user.equals(user_name) ) {
						namelist.remove(i);
						break;
					}
				}
			}
			else if( requestCode == DVRoidResult.MODE_DATA_INPUT ) {
				// The added name is appended without checking whether it is already listed.
				namelist.add(user_name);
			}
			adapter.notifyDataSetChanged();
		}

	} // end of onActivityResult()


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent( this, UserSettingView.class );
		intent.putExtra("cam_id", cam_id );
	
		intent.putExtra("protocol", protocol);
		intent.putExtra("encoding", encoding);
		// The tapped row's name tells UserSettingView which user to fetch, and mode_add false puts
		// it in update mode.
		intent.putExtra("user_name", namelist.get(position));
		intent.putExtra("mode_add", false);
		
		startActivityForResult(intent, DVRoidResult.MODE_EDIT);
		onPause();
	
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			Intent intent = getIntent();
			intent.putExtra("user_changed", user_changed);
			// RESULT_CANCELED is sent even after changes, so the caller must read user_changed.
			setResult(RESULT_CANCELED, intent );
			finish();
			break;
			
		case R.id.button_add:
			intent = new Intent( this, UserSettingView.class );
			intent.putExtra("cam_id", cam_id );
			intent.putExtra("protocol", protocol );
			intent.putExtra("encoding", encoding );
			intent.putExtra("user_name", "");
			intent.putExtra("mode_add", true);
			startActivityForResult(intent, DVRoidResult.MODE_DATA_INPUT);
			onPause();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for both the down and the up event of Back; the result is set here so it is in
		// place when the default Back handling finishes the activity.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			
			Intent intent = getIntent();
			intent.putExtra("user_changed", user_changed);
			setResult(RESULT_CANCELED, intent );
		}
		return super.dispatchKeyEvent(event);
	}


}
