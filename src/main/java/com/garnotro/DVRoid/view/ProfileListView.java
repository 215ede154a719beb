/*
 * Lists the profile names passed in the starting intent, and tapping one opens ProfileSettingView
 * for it with the same camera id, protocol and encoding. Both the close button and the back key
 * set RESULT_CANCEL.
 */
package com.garnotro.DVRoid.view;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class ProfileListView extends ListActivity implements OnClickListener 
{
	private int cam_id;
	int protocol;
	String encoding;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> namelist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Intent i = getIntent();
		cam_id   = i.getIntExtra("cam_id",0);
		protocol = i.getIntExtra("protocol", 0);
		encoding = i.getStringExtra("encoding");
		namelist = i.getStringArrayListExtra("profile_list");
		
		// The adapter wraps the intent's list as it is, and the same list maps a clicked position
		// back to its name.
		adapter = new ArrayAdapter<String>(this, R.layout.profile_list_item, namelist);
		setListAdapter(adapter);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile_list);
		findViewById(R.id.button_close).setOnClickListener(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {  	    	
        Intent i = new Intent(this, ProfileSettingView.class);
        i.putExtra("cam_id",cam_id);
        i.putExtra("protocol", protocol);
        i.putExtra("encoding", encoding);
        // The row text itself is sent as the profile token.
        i.putExtra("profile_token", namelist.get(position));
        
        startActivity(i);
        onPause();
        
    	super.onListItemClick(l, v, position, id);
    }

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
    	// RESULT_CANCEL is set before the default back handling closes the activity; it is set for
    	// both the key-down and key-up events.
    	if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
    	{
    		setResult(DVRoidResult.RESULT_CANCEL);
    	}
    	
    	return super.dispatchKeyEvent(event);
    }


	public void onClick(View v) 
	{
		switch( v.getId() )
		{
			case R.id.button_close:
				setResult(DVRoidResult.RESULT_CANCEL);
				finish();
				break;
		}		
	}    
}
