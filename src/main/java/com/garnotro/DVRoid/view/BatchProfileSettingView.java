/*
 * Lets the user pick the encoding, resolution, frame rate and GOP for a camera profile by stepping
 * through fixed option lists, then hands the choice back to the launching activity. Incoming int
 * extras are snapped to the nearest listed option. Each prev/next button moves a wrapping index,
 * writes that option's value into encode_info, and redraws all four fields. The indices and
 * encode_info are shared state kept in step: set_content derives the indices from encode_info, and
 * the click handlers derive encode_info from the indices. OK returns the values with RESULT_OK,
 * while close and back return RESULT_CANCEL.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamEncodingOption;
import com.garnotro.DVRoid.datahandler.IPCamEncodingParam;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

/**
 * Acts as the single click listener for all ten buttons, and onClick dispatches on the view id.
 */
public class BatchProfileSettingView extends Activity implements View.OnClickListener {
	
	/**
	 * Option tables are built once in set_options. Each entry pairs a display name with value_1,
	 * and resolution entries also carry the height in value_2.
	 */
	ArrayList<IPCamEncodingOption> encoding_option_list;
	ArrayList<IPCamEncodingOption> resolution_option_list;
	ArrayList<IPCamEncodingOption> fps_option_list;
	ArrayList<IPCamEncodingOption> gop_option_list;
	
	/**
	 * Holds the current selection as raw values. It starts from the intent extras and is rewritten
	 * from the option lists on each step and on OK.
	 */
	IPCamEncodingParam encode_info;
	/**
	 * Each index is a position in its matching option list. The lookups and the wrapping steppers
	 * keep it within 0..size-1, and check_input reads it.
	 */
	int encoding_index;
	int resolution_index;
	int fps_index;
	int gop_index;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_profile_setting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);

		findViewById(R.id.button_prev_value_encoding).setOnClickListener(this);
		findViewById(R.id.button_next_value_encoding).setOnClickListener(this);
		findViewById(R.id.button_prev_value_resolution).setOnClickListener(this);
		findViewById(R.id.button_next_value_resolution).setOnClickListener(this);
		findViewById(R.id.button_prev_value_fps).setOnClickListener(this);
		findViewById(R.id.button_next_value_fps).setOnClickListener(this);
		findViewById(R.id.button_prev_value_gop).setOnClickListener(this);
		findViewById(R.id.button_next_value_gop).setOnClickListener(this);

		// Init Param
		Intent parent_intent = getIntent();

		// Absent extras default to 0, and set_content later snaps such values to the nearest
		// listed option; for example, fps 0 is shown as "1".
		encode_info = new IPCamEncodingParam();
		encode_info.encoding = parent_intent.getIntExtra("encoding", 0);
		encode_info.width = parent_intent.getIntExtra("width", 0);
		encode_info.height = parent_intent.getIntExtra("height", 0);
		encode_info.fps = parent_intent.getIntExtra("fps", 0);
		encode_info.gop = parent_intent.getIntExtra("gop", 0);
		
		// Order matters here, because set_content looks up indices in the lists, so the lists must
		// exist first.
		set_options();		
		set_content();
	}
	
	/**
	 * Fills the four lists in display order, which is also the stepping order of the prev/next
	 * buttons. Resolutions come roughly ascending, frame rates run 1 to 30 and GOP lengths 1 to
	 * 64, and each numeric entry's name is its value.
	 */
	void set_options()
	{
		encoding_option_list = new ArrayList<IPCamEncodingOption>();
		IPCamEncodingOption option = new IPCamEncodingOption();
		option.name = "M-JPEG";
		option.value_1 = IPCam.IPCAM_ENCODING_JPEG;
		encoding_option_list.add(option);
		
		option = new IPCamEncodingOption();
		option.name = "H.264";
		option.value_1 = IPCam.IPCAM_ENCODING_H264;
		encoding_option_list.add(option);
		
		resolution_option_list = new ArrayList<IPCamEncodingOption>();				
		option = new IPCamEncodingOption();
		option.name = "160x96";
		option.value_1 = 160;
		option.value_2 = 96;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "160x112";
		option.value_1 = 160;
		option.value_2 = 112;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "176x112";
		option.value_1 = 176;
		option.value_2 = 112;
		resolution_option_list.add(option);		

		option = new IPCamEncodingOption();
		option.name = "176x144";
		option.value_1 = 176;
		option.value_2 = 144;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "320x176";
		option.value_1 = 320;
		option.value_2 = 176;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "320x240";
		option.value_1 = 320;
		option.value_2 = 240;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "352x240";
		option.value_1 = 352;
		option.value_2 = 240;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "352x288";
		option.value_1 = 352;
		option.value_2 = 288;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "640x352";
		option.value_1 = 640;
		option.value_2 = 352;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "640x480";
		option.value_1 = 640;
		option.value_2 = 480;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "704x480";
		option.value_1 = 704;
		option.value_2 = 480;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "704x576";
		option.value_1 = 704;
		option.value_2 = 576;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "720x480";
		option.value_1 = 720;
		option.value_2 = 480;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "720x576";
		option.value_1 = 720;
		option.value_2 = 576;
		resolution_option_list.add(option);				
		
		option = new IPCamEncodingOption();
		option.name = "960x720";
		option.value_1 = 960;
		option.value_2 = 720;
		resolution_option_list.add(option);				
		
		option = new IPCamEncodingOption();
		option.name = "1024x768";
		option.value_1 = 1024;
		option.value_2 = 768;
		resolution_option_list.add(option);				
		
		option = new IPCamEncodingOption();
		option.name = "1280x720";
		option.value_1 = 1280;
		option.value_2 = 720;
		resolution_option_list.add(option);				
		
		option = new IPCamEncodingOption();
		option.name = "1280x1024";
		option.value_1 = 1280;
		option.value_2 = 1024;
		resolution_option_list.add(option);		
		
		option = new IPCamEncodingOption();
		option.name = "1920x1080";
		option.value_1 = 1920;
		option.value_2 = 1072;
		resolution_option_list.add(option);				
		
		fps_option_list = new ArrayList<IPCamEncodingOption>();
		
		for(int i= 0; i<30; i++){
			IPCamEncodingOption opt = new IPCamEncodingOption();
			opt.name = String.format("%d", i+1);
			opt.value_1 = i+1;
			fps_option_list.add(opt);
		}
		
		gop_option_list = new ArrayList<IPCamEncodingOption>();
		for(int i=0; i<64; i++){
			IPCamEncodingOption opt = new IPCamEncodingOption();
			opt.name = String.format("%d", i+1);
			opt.value_1 = i+1;
			gop_option_list.add(opt);
		}		
		
		
	}
	/**
	 * Returns the non-negative distance between two ints; both nearest-match lookups use it.
	 */
	int abs(int val_1, int val_2)
	{
		return (val_1 > val_2)?(val_1- val_2):(val_2-val_1);
	}
	
	// Index of the exact match, otherwise of the nearest value
	int getOptionIndex(int value, ArrayList<IPCamEncodingOption> options)
	{
		// -1 marks "no candidate yet", so the first option is always taken as the initial nearest.
		// An empty list would return -1, but set_options never builds an empty one.
		int index = -1;
		int near_value = 0;

		for(int i=0; i<options.size(); i++)
		{
			if(options.get(i).value_1 == value)
				return i;
			// Strict < keeps the earlier option on a tie, so value 5 against options 4 and 6 stays
			// on 4. For example, fps 45 matches nothing and ends at the last entry, 30, at index
			// 29.
			if(index == -1 
				|| (abs(options.get(i).value_1,value) < abs(near_value,value))){
				index = i;
				near_value = options.get(i).value_1;
			}
		}
		return index;
	}
	
	// Index of the exact match, otherwise of the pair with the smallest summed distance
	int getOptionRangeIndex(int value_1, int value_2, ArrayList<IPCamEncodingOption> options)
	{
		int index = -1;
		int near_value_1 = 0;
		int near_value_2 = 0;

		for(int i=0; i<options.size(); i++)
		{
			if(options.get(i).value_1 == value_1 && options.get(i).value_2 == value_2)
				return i;
			// Distance is |dw| + |dh|. For 800x600, 704x576 scores 120, 720x480 scores 200 and
			// 720x576 scores 104, so index 13 (720x576) wins.
			if(index == -1 
				|| ( abs(options.get(i).value_1, value_1) + abs(options.get(i).value_2, value_2) 
					< abs(near_value_1, value_1) + abs(near_value_2,value_2))) {
				index = i;
				near_value_1 = options.get(i).value_1;
				near_value_2 = options.get(i).value_2;
			}
		}
		return index;
	}
	
	
	/**
	 * Expects an index produced by the lookups or the steppers; an index of -1 would make get
	 * throw.
	 */
	String getOptionDisplayName(int index, ArrayList<IPCamEncodingOption> options)
	{
		return options.get(index).name;
	}
	
	void set_content(){
				
		// Indices are recomputed from encode_info on every call. After a button step, encode_info
		// holds an exact option value, so the index found here equals the stepped one.
		encoding_index = getOptionIndex(encode_info.encoding, encoding_option_list);
		((EditText) findViewById(R.id.text_encoding))
		.setText(getOptionDisplayName(encoding_index,encoding_option_list));
		
		resolution_index = getOptionRangeIndex(encode_info.width,
													encode_info.height,
													resolution_option_list);
		((EditText) findViewById(R.id.text_resolution))
		.setText(getOptionDisplayName(resolution_index,resolution_option_list));
		
		fps_index = getOptionIndex(encode_info.fps, fps_option_list);
		((EditText) findViewById(R.id.text_fps))
		.setText(getOptionDisplayName(fps_index,fps_option_list));
				
		
		gop_index = getOptionIndex(encode_info.gop, gop_option_list);
		((EditText) findViewById(R.id.text_gop))
		.setText(getOptionDisplayName(gop_index,gop_option_list));
		
		// The GOP field is disabled for M-JPEG and enabled otherwise. Rerunning set_content after
		// an encoding step is what toggles it.
		if(encode_info.encoding == IPCam.IPCAM_ENCODING_JPEG) {
			findViewById(R.id.text_gop).setEnabled(false);
		}
		else{
			findViewById(R.id.text_gop).setEnabled(true);
		}
		
	}

	
    /**
     * Copies the option at each current index into encode_info, logging each step. If OK is
     * pressed before any step, this replaces an unlisted value from the intent with its snapped
     * equivalent. Returns 0, so the OK branch's >= 0 check passes.
     */
    int check_input(){
    	
    	// Encoding Option
    	Log.d("BatchProfileSettingView", "encoding_index="+encoding_index);
    	encode_info.encoding  = encoding_option_list.get(encoding_index).value_1;
    	Log.d("BatchProfileSettingView", "encoding="+encode_info.encoding);
    	Log.d("BatchProfileSettingView", "encoding="
    			+encoding_option_list.get(encoding_index).name);
    	
    	// Resolution Option
    	Log.d("BatchProfileSettingView", "resolution_index="+resolution_index);
    	encode_info.width = resolution_option_list.get(resolution_index).value_1;
    	encode_info.height = resolution_option_list.get(resolution_index).value_2;
    	Log.d("BatchProfileSettingView", "Resolution="+encode_info.width
    									+"x"+encode_info.height);
    	
    	// FPS Option
    	Log.d("BatchProfileSettingView", "fps_index="+fps_index);
    	encode_info.fps = fps_option_list.get(fps_index).value_1;
    	Log.d("ProfileSettingView", "FPS="+encode_info.fps);
    	
    	// GOP Option
    	Log.d("BatchProfileSettingView", "gop_index"+gop_index);
    	encode_info.gop = gop_option_list.get(gop_index).value_1;
    	Log.d("BatchProfileSettingView", "GOP="+encode_info.gop);
    	
    	
    	return 0;
    }
     

	/**
	 * Steps back one place with wrap-around, so from index 0 on the fps list it lands on 29 and
	 * shows "30". It sets the field text and returns the new index for the caller to store.
	 */
	int prev_value(int cur_index, ArrayList<IPCamEncodingOption> options, EditText target_edittext){
		int next_index;
		
		next_index = cur_index -1;
		if(next_index < 0){
			next_index = options.size()-1;
		}
		
		target_edittext.setText((options.get(next_index)).name);		
		return next_index;
	}
	
	/**
	 * Mirrors prev_value in the forward direction: from the last GOP index, 63, it wraps to 0 and
	 * shows "1".
	 */
	int next_value(int cur_index, ArrayList<IPCamEncodingOption> options, EditText target_edittext){
		int next_index;
		
		next_index = cur_index +1;
		if(next_index >= options.size()){
			next_index = 0;
		}
		
		target_edittext.setText((options.get(next_index)).name);
		return next_index;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		// Save Profile Info
		case R.id.button_ok:
			if(check_input() >= 0) {
				// Reuses the launching intent, so its other extras travel back unchanged alongside
				// the five overwritten values.
				Intent result = getIntent();

				result.putExtra("encoding", encode_info.encoding);
				result.putExtra("width", encode_info.width);
				result.putExtra("height", encode_info.height);
				result.putExtra("fps", encode_info.fps);
				result.putExtra("gop", encode_info.gop);
				setResult(DVRoidResult.RESULT_OK, result);

				finish();
			}

			break;
		case R.id.button_close:
			// Cancel returns without a data intent.
			setResult(DVRoidResult.RESULT_CANCEL);			
			finish();
			
			break;
		
		case R.id.button_prev_value_encoding:
			
			encoding_index = prev_value(encoding_index, encoding_option_list, (EditText) findViewById(R.id.text_encoding));
			// Syncs the raw value to the new index before set_content runs. Because set_content
			// derives indices from encode_info, skipping this would snap the selection back to the
			// old option.
			encode_info.encoding = encoding_option_list.get(encoding_index).value_1;
			set_content();
			
			break;
			
		case R.id.button_next_value_encoding:
			
			encoding_index = next_value(encoding_index, encoding_option_list, (EditText) findViewById(R.id.text_encoding));
			encode_info.encoding = encoding_option_list.get(encoding_index).value_1;
			set_content();	
			
			break;
		case R.id.button_prev_value_resolution:
			
			resolution_index = prev_value(resolution_index, resolution_option_list, (EditText) findViewById(R.id.text_resolution));
			// Width and height both come from the same entry, so the pair always matches a listed
			// resolution.
			encode_info.width = resolution_option_list.get(resolution_index).value_1;
			encode_info.height = resolution_option_list.get(resolution_index).value_2;
			set_content();
			
			break;
		case R.id.button_next_value_resolution:
			
			resolution_index = next_value(resolution_index, resolution_option_list, (EditText) findViewById(R.id.text_resolution));
			encode_info.width = resolution_option_list.get(resolution_index).value_1;
			encode_info.height = resolution_option_list.get(resolution_index).value_2;
			set_content();
			
			break;
		case R.id.button_prev_value_fps:
			fps_index = prev_value(fps_index, fps_option_list, (EditText) findViewById(R.id.text_fps));
			// Same sync-then-redraw order as the encoding buttons, so the fps index survives
			// set_content.
			encode_info.fps = fps_option_list.get(fps_index).value_1;
			set_content();
			
			break;
		case R.id.button_next_value_fps:
			
			fps_index = next_value(fps_index, fps_option_list, (EditText) findViewById(R.id.text_fps));
			encode_info.fps = fps_option_list.get(fps_index).value_1;
			set_content();
			
			break;
		case R.id.button_prev_value_gop:
			
			gop_index = prev_value(gop_index, gop_option_list, (EditText) findViewById(R.id.text_gop));
			encode_info.gop = gop_option_list.get(gop_index).value_1;
			set_content();
			
			break;
		case R.id.button_next_value_gop:
			
			gop_index = next_value(gop_index, gop_option_list, (EditText) findViewById(R.id.text_gop));
			// Without this assignment, set_content would reset gop_index from the old GOP value.
			encode_info.gop = gop_option_list.get(gop_index).value_1;
			
			set_content();
				
	
			break;
		}// of switch

	}// End of onClick( View v )
	 
	@Override
	public void onBackPressed() {

		// The result must be set before calling super, because super finishes the activity.
		setResult(DVRoidResult.RESULT_CANCEL);
		super.onBackPressed();
	}

}
