/*
 * Runs a batch-settings screen for IP cameras: the user ticks cameras from a stored list, gives
 * each selected camera a login, enters settings in another activity, and then an
 * IPCamBatchProcessor runs over the list and reports a result per camera. Button clicks, activity
 * results and processor callbacks are turned into inputs for changeState, a state machine that
 * switches the shown list and the visible buttons. Two adapters share the same IPCam objects from
 * total_list, so selection flags, credentials and batch results written through one show in the
 * other. Processor callbacks reach the UI through runOnUiThread.
 */
package com.garnotro.DVRoid.view;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.AuthorizeDialog;
import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.Beta.SortingPopup;
import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamBatchProcessData;
import com.garnotro.DVRoid.datahandler.IPCamBatchProcessor;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class BatchProcessingListView extends ListActivity implements DVRControlListener, OnClickListener {

	/**
	 * Camera list loaded from the database; both adapters read its IPCam objects rather than
	 * copies of them, so a change made through one adapter is seen by the other.
	 */
	private IPCamList total_list;
    private BatchTotalListAdapter<IPCam> total_adapter;
    private BatchTargetListAdapter<IPCam> target_adapter;
    /**
     * Character encoding from the launching intent, passed on to IPCamList, the settings activity
     * and the batch processor.
     */
    String char_encoding;
    /**
     * Sort type from the launching intent (0 when absent); it only decides the column order of the
     * rows in both adapters and is separate from cur_sort_type.
     */
    int total_list_sort_type;
	
	/**
	 * Current state of the selection state machine; it changes only by storing the value that
	 * changeState returns.
	 */
	private int batch_state = BATCH_SELECT_STATE_START;
	/**
	 * Normal path: START (nothing selected) to ITEM_SELECTED to WAIT_PASSWORD to READY_PASSWORD to
	 * WAIT_DATA to INPROCESS to DONE. Every state except INPROCESS and EXIT moves to EXIT on
	 * PRESS_EXIT.
	 */
	private static final int BATCH_SELECT_STATE_START = 0;
	private static final int BATCH_SELECT_STATE_ITEM_SELECTED = 1;
	private static final int BATCH_SELECT_STATE_WAIT_PASSWORD = 2;
	private static final int BATCH_SELECT_STATE_READY_PASSWORD = 3;
	private static final int BATCH_SELECT_STATE_WAIT_DATA = 4;
	private static final int BATCH_SELECT_STATE_INPROCESS = 5;
	private static final int BATCH_SELECT_STATE_DONE = 6;
	private static final int BATCH_SELECT_STATE_EXIT = 7;
	
	/**
	 * Inputs fed to changeState. NONE matches no case in any state, so it only refreshes the
	 * buttons.
	 */
	private static final int BATCH_SELECT_INPUT_NONE = 0;
	private static final int BATCH_SELECT_INPUT_ITEM_SELECTED = 1;
	private static final int BATCH_SELECT_INPUT_ITEM_CLEARED = 2;
	private static final int BATCH_SELECT_INPUT_DATA_SET = 3;
	private static final int BATCH_SELECT_INPUT_PRESS_NEXT = 4;
	private static final int BATCH_SELECT_INPUT_PRESS_PREV = 5;
	private static final int BATCH_SELECT_INPUT_PRESS_CANCEL = 6;
	private static final int BATCH_SELECT_INPUT_PRESS_DONE = 7;
	private static final int BATCH_SELECT_INPUT_PRESS_EXIT = 8;

	/**
	 * Stage codes kept in IPCam.batch_stage; the adapters reset them to DONE, and batchProcessName
	 * turns them into text.
	 */
	public static final int BATCH_STAGE_DONE = 0;
	public static final int BATCH_STAGE_NAME_CHANGE = 1;
	public static final int BATCH_STAGE_PASSWORD_CHANGE = 2;
	public static final int BATCH_STAGE_NETWORK_CHANGE = 3;
	public static final int BATCH_STAGE_WIFI_CHANGE = 4;
	public static final int BATCH_STAGE_TIME_CHANGE = 5;
	public static final int BATCH_STAGE_PROFILE1_CHANGE = 6;
	public static final int BATCH_STAGE_PROFILE2_CHANGE = 7;

	/**
	 * Result codes kept in IPCam.batch_result. Their order matters: onListItemClick, re_arange and
	 * get_batch_result_drawable treat every value above SUCCESS as a failure, so a new error code
	 * has to stay above SUCCESS.
	 */
	public static final int BATCH_RESULT_NOT_STARTED = 0;
	public static final int BATCH_RESULT_INPROCESS = 1;
	public static final int BATCH_RESULT_SUCCESS = 2;
	public static final int BATCH_RESULT_ERROR_UNAUTHORIZED = 3;
	public static final int BATCH_RESULT_ERROR_CONNECT = 4;
	public static final int BATCH_RESULT_ERROR_NO_RESPONSE = 5;
	
	/**
	 * Maps a stage code to its localized label; an unknown code returns the literal "???".
	 */
	public String batchProcessName(int stage) {
		String name = "???";
		switch (stage) {
		case BatchProcessingListView.BATCH_STAGE_DONE :
			name = getResources().getString(R.string.batch_process_done);
			break;
		case BatchProcessingListView.BATCH_STAGE_NAME_CHANGE :
			name = getResources().getString(R.string.batch_process_name_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_PASSWORD_CHANGE :
			name = getResources().getString(R.string.batch_process_password_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_NETWORK_CHANGE :
			name = getResources().getString(R.string.batch_process_network_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_WIFI_CHANGE :
			name = getResources().getString(R.string.batch_process_wifi_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_TIME_CHANGE :
			name = getResources().getString(R.string.batch_process_time_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_PROFILE1_CHANGE :
			name = getResources().getString(R.string.batch_process_profile_1_change);
			break;
		case BatchProcessingListView.BATCH_STAGE_PROFILE2_CHANGE :
			name = getResources().getString(R.string.batch_process_profile_2_change);
			break;
	    default :
	    	break;
        }
        return name;
    }

	/**
	 * Maps a result code to its localized label; NO_RESPONSE and any unknown code both fall to the
	 * default and get the no-response text.
	 */
	public String batchResultName(int result) {
		String name;
		switch (result) {
		case BatchProcessingListView.BATCH_RESULT_NOT_STARTED :
			name = getResources().getString(R.string.batch_result_not_started);
			break;
		case BatchProcessingListView.BATCH_RESULT_INPROCESS :
			name = getResources().getString(R.string.batch_result_inprocess);
			break;
		case BatchProcessingListView.BATCH_RESULT_SUCCESS :
			name = getResources().getString(R.string.batch_result_success);
			break;
		case BatchProcessingListView.BATCH_RESULT_ERROR_UNAUTHORIZED :
			name = getResources().getString(R.string.batch_result_unauthorized);
			break;
		case BatchProcessingListView.BATCH_RESULT_ERROR_CONNECT :
			name = getResources().getString(R.string.batch_result_connect_error);
			break;
	    default :
	    	name = getResources().getString(R.string.batch_result_no_response);
	    	break;
        }
        return name;
    }

    /**
     * Returns the next state for an input and runs the action tied to that transition, such as
     * swapping the list or starting the processor, then updates the buttons. Callers must assign
     * the result to batch_state. An input with no case in the current state leaves the state as it
     * was but still refreshes the buttons.
     */
    int changeState(int cur_state, int inputEvent) {
    	int new_state = cur_state;

    	switch (cur_state) {
    	case BATCH_SELECT_STATE_START :
    		switch (inputEvent) {
      		case BATCH_SELECT_INPUT_PRESS_EXIT :
      			new_state = BATCH_SELECT_STATE_EXIT;
      			break;
    		case BATCH_SELECT_INPUT_ITEM_SELECTED :
    			new_state = BATCH_SELECT_STATE_ITEM_SELECTED;
    			break;
    		default :
    			break;
    		}
			break;
    	case BATCH_SELECT_STATE_ITEM_SELECTED :
    		switch (inputEvent) {
      		case BATCH_SELECT_INPUT_PRESS_EXIT :
      			new_state = BATCH_SELECT_STATE_EXIT;
      			break;
    		case BATCH_SELECT_INPUT_PRESS_NEXT :
    			new_state = BATCH_SELECT_STATE_WAIT_PASSWORD;
    			// The target list is rebuilt from the cameras selected at this moment.
    			action_show_target_list();
    			break;
    		case BATCH_SELECT_INPUT_ITEM_CLEARED :
    			new_state = BATCH_SELECT_STATE_START;
    			// The last camera was unticked, so the screen goes back to START with the full
    			// list.
    			action_show_total_list();
    			break;
    		default :
    			break;
    		}
	    	break;
    	case BATCH_SELECT_STATE_WAIT_PASSWORD :
    		switch (inputEvent) {
     		case BATCH_SELECT_INPUT_PRESS_EXIT :
     			new_state = BATCH_SELECT_STATE_EXIT;
     			break;
   		 	case BATCH_SELECT_INPUT_DATA_SET :
    			new_state = BATCH_SELECT_STATE_READY_PASSWORD;
    			break;
    		case BATCH_SELECT_INPUT_PRESS_PREV :
    			new_state = BATCH_SELECT_STATE_ITEM_SELECTED;
    			// Going back from the password step keeps the selection and shows the full list
    			// again.
    			action_show_total_list();
    			break;
    		default :
    			break;
    		}
	    	break;
    	case BATCH_SELECT_STATE_READY_PASSWORD :
    		switch (inputEvent) {
    		case BATCH_SELECT_INPUT_PRESS_NEXT :
    			new_state = BATCH_SELECT_STATE_WAIT_DATA;
    			action_show_data_input();
    			break;
    		case BATCH_SELECT_INPUT_PRESS_PREV :
    			new_state = BATCH_SELECT_STATE_ITEM_SELECTED;
    			action_show_total_list();
    			break;
      		case BATCH_SELECT_INPUT_PRESS_EXIT :
      			new_state = BATCH_SELECT_STATE_EXIT;
      			break;
    		default :
    			break;
    		}
	    	break;
    	case BATCH_SELECT_STATE_WAIT_DATA :
    		switch (inputEvent) {
      		case BATCH_SELECT_INPUT_PRESS_EXIT :
      			new_state = BATCH_SELECT_STATE_EXIT;
      			break;
    		case BATCH_SELECT_INPUT_DATA_SET :
    			new_state = BATCH_SELECT_STATE_INPROCESS;
    			// DATA_SET here means the settings activity returned OK, so the batch run starts.
    			action_start_batch_process();
    			break;
    		case BATCH_SELECT_INPUT_PRESS_CANCEL :
    			// A cancelled settings activity goes back to READY_PASSWORD, and the target list
    			// stays on screen.
    			new_state = BATCH_SELECT_STATE_READY_PASSWORD;
    			break;
    		default :
    			break;
    		}
	    	break;
    	case BATCH_SELECT_STATE_INPROCESS :
    		switch (inputEvent) {
      		case BATCH_SELECT_INPUT_PRESS_CANCEL :
      			new_state = BATCH_SELECT_STATE_DONE;
    			// The state becomes DONE at once, without waiting for PROCESS_DONE. A PRESS_DONE
    			// that arrives later has no case in DONE and changes nothing.
    			action_stop_batch_process();
      			break;
     		case BATCH_SELECT_INPUT_PRESS_DONE :
     			new_state = BATCH_SELECT_STATE_DONE;
     			break;
    		default :
    			break;
    		}
	    	break;
    	case BATCH_SELECT_STATE_DONE :
    		switch (inputEvent) {
    		case BATCH_SELECT_INPUT_PRESS_PREV :
    			// Rebuilding the target list resets each selected camera's batch_result to
    			// NOT_STARTED. The shortcut below can then move the state straight on to
    			// READY_PASSWORD.
    			new_state = BATCH_SELECT_STATE_WAIT_PASSWORD;
    			action_show_target_list();
    			break;
      		case BATCH_SELECT_INPUT_PRESS_EXIT :
      			new_state = BATCH_SELECT_STATE_EXIT;
      			break;
    		default :
    			break;
    		}
	    	break;
    	default :
    		break;    		
    	}

    	// Skips the password wait when every selected camera already has both an ID and a
    	// password. Example: NEXT in ITEM_SELECTED gives WAIT_PASSWORD, and this recursive call
    	// with DATA_SET gives READY_PASSWORD. The recursion stops because READY_PASSWORD is not
    	// WAIT_PASSWORD. The inner call has already set the buttons, and the line below sets them
    	// again for the same state.
    	if (	(new_state == BATCH_SELECT_STATE_WAIT_PASSWORD) && 
    			isAllCameraHasPassword() ) {
    		
    		new_state = changeState(new_state, BATCH_SELECT_INPUT_DATA_SET);
    		
    	}
    	
    	// For EXIT, action_show_buttons has no case, so the buttons stay as they were until the
    	// activity finishes.
    	action_show_buttons(new_state);

    	return new_state;
    }
    
    /**
     * Builds total_list and its adapter only on the first call; later calls reuse both, so the
     * ticks survive going back and forth. The first load sorts by total_list_sort_type and unticks
     * every camera. The counter shows the size of the full list.
     */
    void action_show_total_list() {

    	if (total_adapter == null) {
    		if (total_list == null) {
    			total_list = new IPCamList(this, char_encoding);
    			total_list.loadFromDB();
    			total_list.sort(total_list_sort_type);
    			total_list.setSelected(IPCamList.SELECT_ALL, false);
    		}	        	
    		// Building this adapter resets batch_result and batch_stage on every camera in the
    		// list.
    		total_adapter = new BatchTotalListAdapter<IPCam>(this, total_list);
    	}

        this.setListAdapter(total_adapter);
        total_adapter.notifyDataSetChanged();

        TextView num_text = (TextView)findViewById(R.id.list_total_text);
		num_text.setText(String.format("%d", total_list.getCount()));
    }

    /**
     * Empties the previous target adapter's own list and builds a new one from the cameras now
     * selected, in total_list order. The counter shows how many are selected.
     */
    void action_show_target_list() {

		if (target_adapter!=null) {
			target_adapter.clear();
		}
    	// The new adapter resets the result and stage of each selected camera, so results from an
    	// earlier run are cleared here.
    	target_adapter = new BatchTargetListAdapter<IPCam>(this, total_list);

    	this.setListAdapter(target_adapter);
        target_adapter.notifyDataSetChanged();

        TextView num_text = (TextView)findViewById(R.id.list_total_text);
		num_text.setText(String.format("%d", target_adapter.getCount()));
    }

    /**
     * Empties the camera list and the target adapter's list before the activity finishes.
     */
    void action_exit() {
    	if (total_list != null) {
    		total_list.clearListOnly();
    	}
    	if (target_adapter!=null) {
			target_adapter.clear();
		}
    	this.finish();
    }

    /**
     * Returns the camera's own index field, not its list position, for the first selected camera
     * that has WiFi, or -1 when there is none. Example: selected cameras at positions 2 (no WiFi)
     * and 5 (WiFi, index 17) give 17.
     */
    int getWifiCameraIndex() {
    	int cam_id = -1;
    	for (int i = 0; i < total_list.getCount() ; i++) {
    		IPCam camera = total_list.getItem(i);
    		if (camera.selected && camera.wifi_exist) {
    	    	cam_id = camera.index;
    	    	break;
    		}
    	}
    	return cam_id;
    }

    /**
     * The result comes back through onActivityResult under MODE_DATA_INPUT.
     */
    void action_show_data_input() {
		Intent intent = new Intent(BatchProcessingListView.this, BatchItemSettingView.class);
    	intent.putExtra("wifi_camera_index", getWifiCameraIndex());
    	intent.putExtra("encoding", char_encoding);
		startActivityForResult(intent, DVRoidResult.MODE_DATA_INPUT);
    }
    
    /**
     * Processor of the latest run; it is null until the first start, and each start replaces it.
     */
    IPCamBatchProcessor proc;

    /**
     * The processor gets the whole total_list and this activity as its listener, and reports back
     * through onProcessResponse. The progress bar is set to 1 and the rows are refreshed before
     * the first callback arrives.
     */
    void action_start_batch_process() {
		proc = new IPCamBatchProcessor();
		proc.start(total_list, this, char_encoding);
		update_progress(1);
    }

    /**
     * Reached only from INPROCESS, and INPROCESS is entered only through
     * action_start_batch_process, so proc is set by then.
     */
    void action_stop_batch_process() {
    	proc.stop();
    }

    @Override
    protected void onDestroy() {
    	// A batch still running stops before its next camera and reports here no more.
    	if (proc != null) {
    		proc.stop();
    	}
    	super.onDestroy();
    }

    /**
     * Sets the visibility of eight widgets for each state. INVISIBLE keeps each widget's layout
     * space, so the bar does not shift between states. In INPROCESS only the progress bar and the
     * stop button show. EXIT and unknown states change nothing.
     */
    void action_show_buttons(int state) {

       switch(state) {
    	case BATCH_SELECT_STATE_START :
    		findViewById(R.id.button_check_all).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_sort).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.INVISIBLE);
    		break;
    	case BATCH_SELECT_STATE_ITEM_SELECTED :
    		findViewById(R.id.button_check_all).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_sort).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.INVISIBLE);
    		break;
    	case BATCH_SELECT_STATE_WAIT_PASSWORD :
    		findViewById(R.id.button_check_all).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_sort).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.INVISIBLE);
    		break;
    	case BATCH_SELECT_STATE_READY_PASSWORD :
    	case BATCH_SELECT_STATE_WAIT_DATA :
    		findViewById(R.id.button_check_all).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_sort).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.INVISIBLE);
    		break;
    	case BATCH_SELECT_STATE_INPROCESS :
    		findViewById(R.id.button_check_all).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_sort).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.VISIBLE);
    		break;
    	case BATCH_SELECT_STATE_DONE :
    		findViewById(R.id.button_check_all).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_prev).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_next).setVisibility(View.INVISIBLE);
    		// In DONE the sort button opens a filter that shows all, successful or failed cameras.
    		findViewById(R.id.button_sort).setVisibility(View.VISIBLE);
    		findViewById(R.id.button_password).setVisibility(View.INVISIBLE);
    		findViewById(R.id.button_close).setVisibility(View.VISIBLE);
    		findViewById(R.id.batch_progress).setVisibility(View.INVISIBLE);
    		findViewById(R.id.batch_process_stop).setVisibility(View.INVISIBLE);
    		break;
    	}
    }
   
    /**
     * Opens AuthorizeDialog. With cam_id -1 the dialog gets a generic title, and its result
     * applies to every selected camera. Otherwise the camera's info is fetched by its index
     * through IPCamAPI so the dialog can show its address. The result comes back under
     * MODE_AUTHORIZE.
     */
    void getPassword(int cam_id) {
		Intent intent = new Intent(this, AuthorizeDialog.class);
		intent.putExtra("cam_id", cam_id);
		if ( cam_id == -1 ) {
			intent.putExtra("target", getString(R.string.authorize_dialog_title_total));
		} else {
			IPCam camera = new IPCam();
			IPCamAPI.scanGetCameraInfo(cam_id, camera);
			intent.putExtra("target", camera.address);
		}
		startActivityForResult(intent, DVRoidResult.MODE_AUTHORIZE);
		this.onPause();
    }
    
    /**
     * True when every selected camera has a non-empty loginId and a non-empty loginPasswd. It is
     * also true when no camera is selected. The loop stops at the first camera missing either one.
     */
    boolean isAllCameraHasPassword() {
     	boolean is_ok = true;
    	for (int i = 0; i < total_list.getCount() ; i++) {
    		IPCam camera = total_list.getItem(i);
    		if (camera.selected) {
    	    	if ( camera.loginId.length() == 0 ||
    	    			camera.loginPasswd.length() == 0 ) {
    	    		is_ok = false;
    	    		break;
    	    	}
    		}
    	}
		return is_ok;    	        	
    }
    
    /**
     * Filter for the target list chosen in SortingPopup, starting at 1. It is sent to the popup,
     * read back as the popup's result code, and passed to re_arange.
     */
    private int cur_sort_type = 1;

    /**
     * Maps a result code to a state icon; NO_RESPONSE, the other error codes and any unknown code
     * all get the failure icon.
     */
    int get_batch_result_drawable (int result) {
    	int state = R.drawable.state_setting_not_started;
    	switch (result) {
    	case BatchProcessingListView.BATCH_RESULT_SUCCESS :
    		state = R.drawable.state_setting_complete;
    		break;
    	case BatchProcessingListView.BATCH_RESULT_NOT_STARTED :
    		state = R.drawable.state_setting_not_started;
    		break;
    	case BatchProcessingListView.BATCH_RESULT_INPROCESS :
    		state = R.drawable.state_setting_inprocess;
    		break;
    	default :
    		state = R.drawable.state_setting_failure;
    	}
    	return state;
    }
    
    /**
     * The order matters: the layout must be set before findViewById is used, and the intent extras
     * must be read before the list is loaded, because loading uses the encoding and the sort type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_list);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/////////////////////////////////////////////////////////////////////
		// Init Value
		/////////////////////////////////////////////////////////////////////
    	Intent intent = getIntent();
    	char_encoding = intent.getStringExtra("encoding");
    	total_list_sort_type = intent.getIntExtra("sort_type", 0);

        // total_adapter is still null at this point; action_show_total_list below installs the
        // real adapter.
        setListAdapter(total_adapter);
        /////////////////////////////////////////////////////////////////////
		// Init Layout
		/////////////////////////////////////////////////////////////////////
        this.findViewById(R.id.button_check_all).setOnClickListener(this);
        this.findViewById(R.id.button_prev).setOnClickListener(this);
        this.findViewById(R.id.button_next).setOnClickListener(this);
        this.findViewById(R.id.button_sort).setOnClickListener(this);
        this.findViewById(R.id.button_password).setOnClickListener(this);
        this.findViewById(R.id.button_close).setOnClickListener(this);
        this.findViewById(R.id.batch_process_stop).setOnClickListener(this);

		m_progress = (ProgressBar)findViewById(R.id.batch_progress);

		/////////////////////////////////////////////////////////////////////
        // start state machine..
		/////////////////////////////////////////////////////////////////////
        batch_state = changeState(batch_state, BATCH_SELECT_INPUT_NONE);
        
        action_show_total_list();
        
		Log.d("BatchProcessingListView", "Init batch data !!!");
		// Gives IPCamAPI a new batch data object with result 0 as the default data before any run.
		IPCamBatchProcessData batch_data = new IPCamBatchProcessData();
		batch_data.result = 0;
		IPCamAPI.batchProcessSetDefaultData(batch_data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		Log.d("BatchProcessView", "requestCode=" + DVRoidResult.getModeName(requestCode) + ", resultCode=" + DVRoidResult.getResultName(resultCode));
   		switch(requestCode) {
		case DVRoidResult.MODE_SORTING :
			// The popup's result code carries the chosen filter; the target list is filtered again
			// and the counter shows the filtered count.
			cur_sort_type = resultCode;
			target_adapter.re_arange(cur_sort_type);
	        TextView num_text = (TextView)findViewById(R.id.list_total_text);
			num_text.setText(String.format("%d", target_adapter.getCount()));
			break;
		case DVRoidResult.MODE_AUTHORIZE :
			switch(resultCode) {
			case DVRoidResult.RESULT_OK :
				int camera_index;
				String new_id;
				String new_passwd;
				// A cam_id of -1 (the "all" dialog) applies the new ID and password to every
				// selected camera; any other value applies them only to the selected camera whose
				// index matches. Each changed camera is passed to total_list.update by its index.
				camera_index = data.getIntExtra("cam_id", 0);
				new_id = data.getStringExtra("id");
				new_passwd = data.getStringExtra("password");
				Log.d("BatchProcessView", "Got OK, CAM=" + camera_index + ", New ID=" + new_id);
				IPCam camera;
		    	for (int i = 0; i < total_list.getCount() ; i++) {
		    		camera = total_list.getItem(i);
		    		if (camera.selected) {
		    			if ( camera_index == -1 ||
		    					camera_index == camera.index ) {
			    			camera.loginId = new_id;
			    			camera.loginPasswd = new_passwd;
			    			total_list.update(camera.index, camera);
		    			}
		    		}
		    	}
				// Refreshes the password icons, then moves on only once every selected camera has
				// credentials. In WAIT_PASSWORD this gives READY_PASSWORD; READY_PASSWORD has no
				// DATA_SET case, so there it stays. Result codes other than RESULT_OK are ignored.
				target_adapter.notifyDataSetChanged();				
			 	if (isAllCameraHasPassword()) {
		    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_DATA_SET);
			 	}
				break;
			}
			break;
			
		case DVRoidResult.MODE_DATA_INPUT :
			// Any result other than OK, including backing out, counts as cancel and returns the
			// state to READY_PASSWORD.
			if (resultCode == DVRoidResult.RESULT_OK) {
	    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_DATA_SET);
			} else {
	    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_CANCEL);
			}
			break;
		}
    }
    
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
    		// action_exit runs whatever state changeState returns; the state change only refreshes
    		// the buttons first.
    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_EXIT);
			action_exit();
			break;
			
		case R.id.button_check_all:
			// The check-all button's own selected flag is the toggle: it ticks or unticks every
			// camera, and the new count picks the input. Example: 3 cameras with the button off
			// become 3 selected, the count 3 is above 0, so ITEM_SELECTED is sent. The button
			// shows only in START and ITEM_SELECTED.
			if (findViewById(R.id.button_check_all).isSelected()) {
		    	findViewById(R.id.button_check_all).setSelected(false);
				total_list.setSelected(IPCamList.SELECT_ALL, false); 
			} else {
		    	findViewById(R.id.button_check_all).setSelected(true);
				total_list.setSelected(IPCamList.SELECT_ALL, true);
			}
			total_adapter.notifyDataSetChanged();

			if ( total_list.getSelectedCount() > 0 ) {
	    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_ITEM_SELECTED);
	    	} else {
	    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_ITEM_CLEARED);
	    	}

			break;
			
		case R.id.button_prev :
			batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_PREV);
			break;

		case R.id.button_sort:
			{
				// The popup gets the current filter and three names. re_arange treats the value 2
				// as success only, 3 as failures only, and any other value as all cameras.
				Intent intent = new Intent(this, SortingPopup.class);
				intent.putExtra("sort_type", cur_sort_type);
				intent.putExtra("sort_title", getString(R.string.sort_popup_title_select));
				intent.putExtra("sort_type_name_1", getString(R.string.sort_type_all));
				intent.putExtra("sort_type_name_2", getString(R.string.sort_type_success));
				intent.putExtra("sort_type_name_3", getString(R.string.sort_type_failure));
				startActivityForResult(intent, DVRoidResult.MODE_SORTING);
				this.onPause();
			}
			break;

		case R.id.button_password:
			// -1 asks for one ID and password for every selected camera.
			getPassword(-1);
			break;

		case R.id.button_next :
    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_NEXT);
    		break;
    		
		case R.id.batch_process_stop :
    		// The stop button shows only in INPROCESS, where this input stops the processor.
    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_CANCEL);
    		break;
    		
		}
	}
	
	/** Called when an item in the list is selected. */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only after a run finishes, and only for a camera whose result is above SUCCESS, an alert
		// shows the stage it reached and the failure. The position indexes the target adapter,
		// which is the list adapter in DONE, so after filtering it counts within the filtered
		// list.
		if ( batch_state == BATCH_SELECT_STATE_DONE ) {
	        IPCam camera = target_adapter.getItem(position);
			if ( camera.batch_result > BATCH_RESULT_SUCCESS ) {
				Intent intent = new Intent(this, MyAlertDialog.class);
				intent.putExtra("msg", batchProcessName(camera.batch_stage) + "\n" + batchResultName(camera.batch_result));
				startActivity(intent);
			}			
		}
		super.onListItemClick(l, v, position, id);
	}

	ProgressBar m_progress;
	/**
	 * Last percent given to update_progress. The posted Runnable reads this field when it runs, so
	 * if a later call comes first, both runs show the later value.
	 */
	int m_percent;

	/**
	 * Posts the UI work through runOnUiThread so that processor callbacks can call it. Each call
	 * also refreshes the target rows, which shows the per-camera result icons as they change.
	 */
	void update_progress(int percent) {
		m_percent = percent;
		this.runOnUiThread(new Runnable() {
    		public void run() {
    			m_progress.setProgress(m_percent);
    			target_adapter.notifyDataSetChanged();
    		}
    	});
	}
	/**
	 * Connection events are not used by this screen.
	 */
	@Override
	public void onConnectionEvent(int msg) {
		
	}

	@Override
	public void onProcessResponse(int notify, int process) {
		switch(notify) {
		case PROCESS_DONE :
			this.runOnUiThread(new Runnable() {
				public void run() {
					// If the user already cancelled, the state is DONE, and PRESS_DONE there only
					// refreshes the buttons.
					batch_state = changeState(batch_state, BATCH_SELECT_INPUT_PRESS_DONE);
				}
			});
			break;
		case PROCESS_PROGRESS :
		case PROCESS_NEW_DATA :
			update_progress(process);
			break;
		}
	}

	/**
	 * Stream and raw response data are not used by this screen.
	 */
	@Override
	public void onStreamData(IPCamStreamInfo info, byte[] data) {
	}

	@Override
	public void onResponseData(int mode, byte[] response, int len) {
	}

	/**
	 * Adapter over the full camera list itself, not a copy: each row shows four text fields and a
	 * checkbox that toggles the camera's selected flag and feeds the state machine.
	 */
	class BatchTotalListAdapter<T> extends BaseAdapter {
		private final LayoutInflater mInflater;
        private final IPCamList data_list;
        
        public BatchTotalListAdapter(Context context, IPCamList dvr_list) {
        	mInflater = LayoutInflater.from(context);
            data_list = dvr_list;
			// Resets the result and stage of every camera in the list, selected or not.
			for (int i = 0; i < data_list.getCount() ; i++) {
				IPCam camera = data_list.getItem(i);
				camera.batch_result = BATCH_RESULT_NOT_STARTED;
				camera.batch_stage = BATCH_STAGE_DONE;
			}
        }
        
        @Override
        public int getCount() {
            return data_list.getCount();
        }

        @Override
        public IPCam getItem(int position) {
            return data_list.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }        
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.batch_total_list_item, null);
                
                holder = new ViewHolder();
                holder.label_1 = (TextView) convertView.findViewById(R.id.dvrlist_text_1);
                holder.label_1.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        	   			Log.d("BATCH_ITEM", "click position=" + position + ", tag=" + v.getTag());
        			}
        		});
                holder.label_2 = (TextView) convertView.findViewById(R.id.dvrlist_text_2);
                holder.label_2.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        	   			Log.d("BATCH_ITEM", "click position=" + position + ", tag=" + v.getTag());
        			}
        		});
                holder.label_3 = (TextView) convertView.findViewById(R.id.dvrlist_text_3);
                holder.label_3.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        	   			Log.d("BATCH_ITEM", "click position=" + position + ", tag=" + v.getTag());
        			}
        		});
                holder.label_4 = (TextView) convertView.findViewById(R.id.dvrlist_text_4);
                holder.label_4.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        	   			Log.d("BATCH_ITEM", "click position=" + position + ", tag=" + v.getTag());
        			}
        		});
				holder.state_selected = (ImageView) convertView.findViewById(R.id.batch_item_select);
                holder.state_selected.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
						// Reads the position from the tag, not the captured one, because the view
						// may have been recycled for another row. It flips the flag and the icon
						// directly, then sends an input by selection count. Example: unticking the
						// only ticked camera gives a count of 0, so ITEM_CLEARED is sent and the
						// state goes back to START.
						IPCam camera = data_list.getItem((Integer) v.getTag());
			        	if (camera.selected) {
			        		camera.selected = false;
							v.setBackgroundResource(R.drawable.button_checkbox_normal);
						} else {
			        		camera.selected = true;
							v.setBackgroundResource(R.drawable.button_checkbox_active);
						}
						// total_list is the same object as data_list here, so the count includes
						// the change just made.
						if ( total_list.getSelectedCount() > 0 ) {
				    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_ITEM_SELECTED);
				    	} else {
				    		batch_state = changeState(batch_state, BATCH_SELECT_INPUT_ITEM_CLEARED);
				    	}
	        	   		Log.d("BATCH_ITEM", "button_select click position=" + position + ", tag=" + v.getTag());
        			}
        		});                        
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            IPCam camera = data_list.getItem(position);

        	// SORT_BY_MODEL puts the model first, SORT_BY_NAME puts the camera name first, and any
        	// other type puts the address first.
        	switch (total_list_sort_type) {
    		default :
	    		holder.label_1.setText(camera.address);
	    		holder.label_2.setText(camera.mac);
	    		holder.label_3.setText(camera.model_name);
	    		holder.label_4.setText(camera.camera_name);
    			break;
    		case SortingPopup.SORT_BY_MODEL :
	    		holder.label_1.setText(camera.model_name);
	    		holder.label_2.setText(camera.camera_name);
	    		holder.label_3.setText(camera.address);
	    		holder.label_4.setText(camera.mac);
	    		break;
    		case SortingPopup.SORT_BY_NAME :
	    		holder.label_1.setText(camera.camera_name);
	    		holder.label_2.setText(camera.model_name);
	    		holder.label_3.setText(camera.address);
	    		holder.label_4.setText(camera.mac);
	    		break;
    		}
 
			holder.label_1.setTag(position);
			holder.label_2.setTag(position);
			holder.label_3.setTag(position);
			holder.label_4.setTag(position);
			holder.state_selected.setTag(position);
        	if (camera.selected) {
				holder.state_selected.setBackgroundResource(R.drawable.button_checkbox_active);
			} else {
				holder.state_selected.setBackgroundResource(R.drawable.button_checkbox_normal);
			}
	
        	// Alternating rows: even positions get a transparent background, odd ones a solid
        	// color.
        	if (position % 2 == 0) {
                convertView.findViewById(R.id.batch_item_frame).setBackgroundColor( Color.parseColor("#00000000"));
        	} else {
                convertView.findViewById(R.id.batch_item_frame).setBackgroundColor( Color.parseColor("#585561"));            		
        	}
            return convertView;
        }
		
        class ViewHolder {
        	TextView label_1;
        	TextView label_2;
        	TextView label_3;
        	TextView label_4;
        	ImageView state_selected;
        }
    }

	/**
	 * Keeps its own list of the selected cameras (the same IPCam objects) plus the full list, so
	 * it can filter again later without reloading.
	 */
	class BatchTargetListAdapter<T> extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final ArrayList<IPCam> data_list;
		private final IPCamList org_list;

        public BatchTargetListAdapter(Context context, IPCamList dvr_list) {
        	mInflater = LayoutInflater.from(context);
        	org_list = dvr_list;
        	data_list = new ArrayList<IPCam>();
        	IPCam camera;
        	// Only selected cameras are copied, and only their results are reset.
        	for (int i = 0; i < org_list.getCount() ; i++) {
        		camera = org_list.getItem(i);
        		if (camera.selected) {
        			data_list.add(camera);
			     	camera.batch_result = BATCH_RESULT_NOT_STARTED;
			     	camera.batch_stage = BATCH_STAGE_DONE;
        		}
        	}
        }
        
        /**
         * Rebuilds the list from the cameras selected in the full list, keeping those that match
         * the filter; results are not reset. Example: selected A=SUCCESS, B=ERROR_CONNECT,
         * C=NOT_STARTED. A condition of 2 gives [A], 3 gives [B] (4 is above SUCCESS), and 1 gives
         * [A, B, C].
         */
        void re_arange(int condition) {
        	data_list.clear();
    		IPCam camera;
        	for (int i = 0; i < org_list.getCount() ; i++) {
        		camera = org_list.getItem(i);
        		if (camera.selected) {
	        		boolean selected = false;
	        		switch (condition) {
	        		case BatchProcessingListView.BATCH_RESULT_SUCCESS :
	        			if (camera.batch_result == BatchProcessingListView.BATCH_RESULT_SUCCESS) {
	        				selected = true;
	        			}
	        			break;
	        		case BatchProcessingListView.BATCH_RESULT_ERROR_UNAUTHORIZED :
	        			if (camera.batch_result > BatchProcessingListView.BATCH_RESULT_SUCCESS) {
	        				selected = true;
	        			}
	        			break;
	        		default :
	        			selected = true;
	        			break;
	        		}
        			if (selected) {
	        			data_list.add(camera);
        			}
        		}
        	}
        	notifyDataSetChanged();
        }

        /**
         * Empties only this adapter's own list; the cameras stay in the full list.
         */
        public void clear() {
        	data_list.clear();
        }
        
        @Override
        public int getCount() {
            return data_list.size();
        }

        @Override
        public IPCam getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }        
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.batch_target_list_item, null);
                
                holder = new ViewHolder();
                holder.label_1 = (TextView) convertView.findViewById(R.id.dvrlist_text_1);
                holder.label_2 = (TextView) convertView.findViewById(R.id.dvrlist_text_2);
                holder.label_3 = (TextView) convertView.findViewById(R.id.dvrlist_text_3);
                holder.label_4 = (TextView) convertView.findViewById(R.id.dvrlist_text_4);
                holder.state_password = (ImageView) convertView.findViewById(R.id.batch_item_password);
                // Opens the credentials dialog for the row's camera, using its index field, so the
                // result applies only to that camera.
                holder.state_password.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
						IPCam camera = data_list.get((Integer) v.getTag());
						getPassword(camera.index);
        	   			Log.d("BATCH_ITEM", "password change, position=" + position);
        			}
        		});                        
                holder.state_progress = (ImageView) convertView.findViewById(R.id.batch_item_state);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            IPCam camera = data_list.get(position);

        	switch (total_list_sort_type) {
    		default :
	    		holder.label_1.setText(camera.address);
	    		holder.label_2.setText(camera.mac);
	    		holder.label_3.setText(camera.model_name);
	    		holder.label_4.setText(camera.camera_name);
    			break;
    		case SortingPopup.SORT_BY_MODEL :
	    		holder.label_1.setText(camera.model_name);
	    		holder.label_2.setText(camera.camera_name);
	    		holder.label_3.setText(camera.address);
	    		holder.label_4.setText(camera.mac);
	    		break;
    		case SortingPopup.SORT_BY_NAME :
	    		holder.label_1.setText(camera.camera_name);
	    		holder.label_2.setText(camera.model_name);
	    		holder.label_3.setText(camera.address);
	    		holder.label_4.setText(camera.mac);
	    		break;
    		}
 
        	// Same test as isAllCameraHasPassword: both fields must be non-empty for the "set"
        	// icon.
        	if ( camera.loginId.length() > 0 &&
        			camera.loginPasswd.length() > 0 ) {
        		holder.state_password.setBackgroundResource(R.drawable.state_password_set);
        	} else {
				holder.state_password.setBackgroundResource(R.drawable.state_password_unset);
        	}
        	
        	holder.state_password.setTag(position);
        	// Reflects the batch_result written during the run; progress callbacks refresh it by
        	// notifying this adapter.
        	holder.state_progress.setBackgroundResource(get_batch_result_drawable(camera.batch_result));
	
        	if (position % 2 == 0) {
                convertView.findViewById(R.id.batch_item_frame).setBackgroundColor( Color.parseColor("#00000000"));
        	} else {
                convertView.findViewById(R.id.batch_item_frame).setBackgroundColor( Color.parseColor("#585561"));            		
        	}
            return convertView;
        }
		
        class ViewHolder {
        	TextView label_1;
        	TextView label_2;
        	TextView label_3;
        	TextView label_4;
        	ImageView state_password;
         	ImageView state_progress;
       }
    }
  

}
