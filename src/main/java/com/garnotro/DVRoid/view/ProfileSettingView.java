/*
 * Lets the user view and edit the encoding settings of one camera stream profile, named by the
 * "profile_token" extra. onCreate requests the current parameters into a shared
 * IPCamEncodingParam. onProcessResponse fills the six option lists as option events arrive; when
 * the parameters arrive, it maps each one to its nearest option index and draws the screen.
 * Prev/next buttons step those indices cyclically, copy the chosen option into the same parameter
 * object and redraw through set_content. Save copies every selection back through check_input and
 * sends the object, and a successful set event ends the activity with RESULT_OK.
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
import com.garnotro.DVRoid.datahandler.IPCamEncodingOption;
import com.garnotro.DVRoid.datahandler.IPCamEncodingParam;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

import java.util.ArrayList;

public class ProfileSettingView extends IPCamSettingView {
	/**
	 * Single parameter object shared by the load request, the click handlers and the save request;
	 * each click handler writes its change into it.
	 */
	IPCamEncodingParam encoding;
	String profile_token;
	/**
	 * Option lists filled from onProcessResponse; in each entry, value_1 (and value_2 for
	 * resolution) is the device value and name is the label shown.
	 */
	ArrayList<IPCamEncodingOption> encoding_option_list;
	ArrayList<IPCamEncodingOption> resolution_option_list;
	ArrayList<IPCamEncodingOption> fps_option_list;
	ArrayList<IPCamEncodingOption> gop_option_list;
	ArrayList<IPCamEncodingOption> quality_option_list;
	ArrayList<IPCamEncodingOption> bps_option_list;
	/**
	 * Positions in the matching option lists; set from the camera's values after loading and then
	 * changed only by the prev/next handlers.
	 */
	int encoding_index;
	int resolution_index;
	int fps_index;
	int gop_index;
	int quality_index;
	int bps_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent;

		intent = getIntent();
		// The token names the profile to load and save, and is also shown as the header text.
		profile_token = intent.getStringExtra("profile_token");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting);
		((TextView) findViewById(R.id.header_text)).setText(profile_token);
		// Every button, radio and checkbox routes to onClick, which dispatches on the view id.
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		findViewById(R.id.radio_quality_type_cbr).setOnClickListener(this);
		findViewById(R.id.radio_quality_type_vbr).setOnClickListener(this);
		findViewById(R.id.check_use_audio).setOnClickListener(this);
		findViewById(R.id.check_enable_motion).setOnClickListener(this);
		findViewById(R.id.button_prev_value_encoding).setOnClickListener(this);
		findViewById(R.id.button_next_value_encoding).setOnClickListener(this);
		findViewById(R.id.button_prev_value_resolution).setOnClickListener(this);
		findViewById(R.id.button_next_value_resolution).setOnClickListener(this);
		findViewById(R.id.button_prev_value_fps).setOnClickListener(this);
		findViewById(R.id.button_next_value_fps).setOnClickListener(this);
		findViewById(R.id.button_prev_value_gop).setOnClickListener(this);
		findViewById(R.id.button_next_value_gop).setOnClickListener(this);
		findViewById(R.id.button_prev_value_bps).setOnClickListener(this);
		findViewById(R.id.button_next_value_bps).setOnClickListener(this);
		findViewById(R.id.button_prev_value_quality).setOnClickListener(this);
		findViewById(R.id.button_next_value_quality).setOnClickListener(this);

		// For protocol values below IPCAM_PROTOCOL_FLEXWATCH_HTTP the motion option is only
		// hidden, so its selected state is still copied on save.
		if (camera.protocol < IPCam.IPCAM_PROTOCOL_FLEXWATCH_HTTP) {
			findViewById(R.id.title_enable_motion).setVisibility(View.INVISIBLE);
			findViewById(R.id.check_enable_motion).setVisibility(View.INVISIBLE);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Lists start empty and are filled from onProcessResponse; encoding is filled by the
		// request below and read back when PROCESS_DONE_GET_ENCODING_PARAM arrives.
		encoding = new IPCamEncodingParam();
		encoding_option_list = new ArrayList<IPCamEncodingOption>();
		resolution_option_list = new ArrayList<IPCamEncodingOption>();
		fps_option_list = new ArrayList<IPCamEncodingOption>();
		gop_option_list = new ArrayList<IPCamEncodingOption>();
		quality_option_list = new ArrayList<IPCamEncodingOption>();
		bps_option_list = new ArrayList<IPCamEncodingOption>();

		// The progress bar stays up until the get-parameters event reports success or failure.
		showProgressbar(true);
		ipcam.getEncodingParam(cam_id, profile_token, encoding, true);
	}

	/**
	 * Applies radio and field states for a quality type: VBR_2 deselects and disables both radios
	 * and leaves both quality and bitrate editable, VBR enables only quality, and any other value
	 * is treated as CBR and enables only bitrate. Only the VBR_2 branch changes whether the radios
	 * are enabled, so callers set that themselves.
	 */
	void setQualityButtonState(int type) {
		if (type == IPCam.IPCAM_QUALITY_TYPE_VBR_2) {
			findViewById(R.id.radio_quality_type_vbr).setSelected(false);
			findViewById(R.id.radio_quality_type_vbr).setEnabled(false);
			findViewById(R.id.radio_quality_type_cbr).setSelected(false);
			findViewById(R.id.radio_quality_type_cbr).setEnabled(false);
			findViewById(R.id.button_prev_value_quality).setEnabled(true);
			findViewById(R.id.text_quality).setEnabled(true);
			findViewById(R.id.button_next_value_quality).setEnabled(true);
			findViewById(R.id.button_prev_value_bps).setEnabled(true);
			findViewById(R.id.text_bps).setEnabled(true);
			findViewById(R.id.button_next_value_bps).setEnabled(true);
		} else if (type == IPCam.IPCAM_QUALITY_TYPE_VBR) {
			findViewById(R.id.radio_quality_type_vbr).setSelected(true);
			findViewById(R.id.button_prev_value_quality).setEnabled(true);
			findViewById(R.id.text_quality).setEnabled(true);
			findViewById(R.id.button_next_value_quality).setEnabled(true);
			findViewById(R.id.radio_quality_type_cbr).setSelected(false);
			findViewById(R.id.button_prev_value_bps).setEnabled(false);
			findViewById(R.id.text_bps).setEnabled(false);
			findViewById(R.id.button_next_value_bps).setEnabled(false);
		} else {	// CBR
			findViewById(R.id.radio_quality_type_vbr).setSelected(false);
			findViewById(R.id.button_prev_value_quality).setEnabled(false);
			findViewById(R.id.text_quality).setEnabled(false);
			findViewById(R.id.button_next_value_quality).setEnabled(false);
			findViewById(R.id.radio_quality_type_cbr).setSelected(true);
			findViewById(R.id.button_prev_value_bps).setEnabled(true);
			findViewById(R.id.text_bps).setEnabled(true);
			findViewById(R.id.button_next_value_bps).setEnabled(true);
		}
	}

	/**
	 * Steps one option back with wrap-around, shows the new label in v and returns the new index;
	 * for a list of 5, index 0 becomes 4. The list must be non-empty, or index -1 is read.
	 */
	int prev_value(int cur_index, ArrayList<IPCamEncodingOption> list, EditText v) {
		cur_index--;
		if (cur_index < 0) cur_index = list.size() - 1;
		v.setText(list.get(cur_index).name);

		return cur_index;
	}

	/**
	 * Mirror of prev_value going forward; for a list of 5, index 4 wraps to 0.
	 */
	int next_value(int cur_index, ArrayList<IPCamEncodingOption> list, EditText v) {
		cur_index++;
		if (cur_index >= list.size()) cur_index = 0;
		v.setText(list.get(cur_index).name);

		return cur_index;
	}

	/**
	 * Distance between two ints, used to rank options by closeness.
	 */
	int abs(int value1, int value2) {
		return ((value1 > value2) ? value1 - value2 : value2 - value1);
	}

	/**
	 * Returns the first option whose value_1 equals value, otherwise the closest one; ties keep
	 * the earlier entry because only a strictly smaller distance replaces it. Example: values 10,
	 * 20, 30 with value 24 give distances 14, 4, 6, so index 1. Returns -1 only for an empty list.
	 */
	int getOptionIndex(int value, ArrayList<IPCamEncodingOption> list) {
		int i, near_index, near_value;

		near_index = -1;
		near_value = 0;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).value_1 == value) return i;
			if (near_index == -1 || abs(list.get(i).value_1, value) < abs(near_value, value)) {
				near_index = i;
				near_value = list.get(i).value_1;
			}
		}

		return near_index;
	}

	/**
	 * Matches both values and ranks near entries by the sum of both distances. Example: 1280x720
	 * against 640x480, 1280x960 and 1920x1080 gives 880, 240 and 1000, so index 1. Ties keep the
	 * earlier entry, and -1 comes back only for an empty list.
	 */
	int getOptionRangeIndex(int value_1, int value_2, ArrayList<IPCamEncodingOption> list) {
		int i, near_index, near_value_1, near_value_2;

		near_index = -1;
		near_value_1 = 0;
		near_value_2 = 0;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).value_1 == value_1 && list.get(i).value_2 == value_2) return i;
			if (near_index == -1) {
				near_index = i;
				near_value_1 = list.get(i).value_1;
				near_value_2 = list.get(i).value_2;
			}
			else if (abs(list.get(i).value_1, value_1) + abs(list.get(i).value_2, value_2) <
					abs(near_value_1, value_1) + abs(near_value_2, value_2)) {
				near_index = i;
				near_value_1 = list.get(i).value_1;
				near_value_2 = list.get(i).value_2;
			}
		}

		return near_index;
	}

	String getOptionDisplayName(int index, ArrayList<IPCamEncodingOption> list) {
		return list.get(index).name;
	}

	/**
	 * Redraws every field from the index fields and encoding; it runs after each change so the
	 * JPEG-dependent states follow the current encoding. All six lists must hold an entry at their
	 * current index.
	 */
	void set_content() {
		((EditText) findViewById(R.id.text_encoding)).setText(getOptionDisplayName(encoding_index, encoding_option_list));
		((EditText) findViewById(R.id.text_resolution)).setText(getOptionDisplayName(resolution_index, resolution_option_list));
		((EditText) findViewById(R.id.text_fps)).setText(getOptionDisplayName(fps_index, fps_option_list));
		// JPEG encoding has no GOP, so its field and buttons are disabled while the stored GOP
		// index is kept.
		if (encoding.encoding == IPCam.IPCAM_ENCODING_JPEG) {
			findViewById(R.id.text_gop).setEnabled(false);
			findViewById(R.id.button_prev_value_gop).setEnabled(false);
			findViewById(R.id.button_next_value_gop).setEnabled(false);
		} else {
			findViewById(R.id.text_gop).setEnabled(true);
			findViewById(R.id.button_prev_value_gop).setEnabled(true);
			findViewById(R.id.button_next_value_gop).setEnabled(true);
		}
		((EditText) findViewById(R.id.text_gop)).setText(getOptionDisplayName(gop_index, gop_option_list));
		// For JPEG only VBR is offered on screen; encoding.quality_type itself is left unchanged
		// here.
		if (encoding.encoding == IPCam.IPCAM_ENCODING_JPEG) {
			setQualityButtonState(IPCam.IPCAM_QUALITY_TYPE_VBR);
			findViewById(R.id.radio_quality_type_cbr).setEnabled(false);
		} else {
			// Radios are re-enabled first so that the VBR_2 branch of setQualityButtonState can
			// disable them again afterwards.
			findViewById(R.id.radio_quality_type_vbr).setEnabled(true);
			findViewById(R.id.radio_quality_type_cbr).setEnabled(true);
			setQualityButtonState(encoding.quality_type);
		}
		((EditText) findViewById(R.id.text_bps)).setText(getOptionDisplayName(bps_index, bps_option_list));
		((EditText) findViewById(R.id.text_quality)).setText(getOptionDisplayName(quality_index, quality_option_list));
		// The checkboxes use the selected state as their checked flag, which onClick toggles
		// through encoding.
		findViewById(R.id.check_enable_motion).setSelected(encoding.enable_motion);
		findViewById(R.id.check_use_audio).setSelected(encoding.enable_audio);
	}

	/**
	 * Copies every current selection into encoding before saving; it returns 0 in every case, so
	 * the save branch always proceeds.
	 */
	int check_input() {
		encoding.encoding = encoding_option_list.get(encoding_index).value_1;
		encoding.width = resolution_option_list.get(resolution_index).value_1;
		encoding.height = resolution_option_list.get(resolution_index).value_2;
		encoding.fps = fps_option_list.get(fps_index).value_1;
		encoding.gop = gop_option_list.get(gop_index).value_1;
		// The quality type is read from the radio's selected state, not from
		// encoding.quality_type. This way the VBR forced for encoding 1 is what gets saved. With
		// neither radio selected (type 2) the type stays as it is.
		if (findViewById(R.id.radio_quality_type_cbr).isSelected())
			encoding.quality_type = IPCam.IPCAM_QUALITY_TYPE_CBR;
		else if (findViewById(R.id.radio_quality_type_vbr).isSelected())
			encoding.quality_type = IPCam.IPCAM_QUALITY_TYPE_VBR;
		encoding.cbr_bps = bps_option_list.get(bps_index).value_1;
		encoding.vbr_quality = quality_option_list.get(quality_index).value_1;
		encoding.enable_audio = findViewById(R.id.check_use_audio).isSelected();
		encoding.enable_motion = findViewById(R.id.check_enable_motion).isSelected();

		return 0;
	}

	@Override
	public void onClick(View v) {
		// Each prev/next case moves its index, copies the chosen option into encoding and redraws,
		// so that dependent fields update.
		switch (v.getId()) {
		case R.id.button_close:
			setResult(DVRoidResult.RESULT_CANCEL);
			finish();
			break;
		case R.id.button_prev_value_encoding:
			encoding_index = prev_value(encoding_index, encoding_option_list, (EditText) findViewById(R.id.text_encoding));
			encoding.encoding = encoding_option_list.get(encoding_index).value_1;
			set_content();
			break;
		case R.id.button_next_value_encoding:
			encoding_index = next_value(encoding_index, encoding_option_list, (EditText) findViewById(R.id.text_encoding));
			encoding.encoding = encoding_option_list.get(encoding_index).value_1;
			set_content();
			break;
		case R.id.button_prev_value_resolution:
			resolution_index = prev_value(resolution_index, resolution_option_list, (EditText) findViewById(R.id.text_resolution));
			// Resolution options carry the width in value_1 and the height in value_2.
			encoding.width = resolution_option_list.get(resolution_index).value_1;
			encoding.height = resolution_option_list.get(resolution_index).value_2;
			set_content();
			break;
		case R.id.button_next_value_resolution:
			resolution_index = next_value(resolution_index, resolution_option_list, (EditText) findViewById(R.id.text_resolution));
			encoding.width = resolution_option_list.get(resolution_index).value_1;
			encoding.height = resolution_option_list.get(resolution_index).value_2;
			set_content();
			break;
		case R.id.button_prev_value_fps:
			fps_index = prev_value(fps_index, fps_option_list, (EditText) findViewById(R.id.text_fps));
			encoding.fps = fps_option_list.get(fps_index).value_1;
			set_content();
			break;
		case R.id.button_next_value_fps:
			fps_index = next_value(fps_index, fps_option_list, (EditText) findViewById(R.id.text_fps));
			encoding.fps = fps_option_list.get(fps_index).value_1;
			set_content();
			break;
		case R.id.button_prev_value_gop:
			gop_index = prev_value(gop_index, gop_option_list, (EditText) findViewById(R.id.text_gop));
			encoding.gop = gop_option_list.get(gop_index).value_1;
			set_content();
			break;
		case R.id.button_next_value_gop:
			gop_index = next_value(gop_index, gop_option_list, (EditText) findViewById(R.id.text_gop));
			encoding.gop = gop_option_list.get(gop_index).value_1;
			set_content();
			break;
		case R.id.button_save:
			if (check_input() < 0)
				break;
			showProgressbar(true);
			// The result arrives as PROCESS_DONE_SET_ENCODING_PARAM, and the activity stays open
			// until then.
			ipcam.setEncodingParam(cam_id, profile_token, encoding);
			break;
		case R.id.radio_quality_type_cbr:
			// A radio click only updates encoding; set_content then moves the radio selection to
			// match.
			encoding.quality_type = IPCam.IPCAM_QUALITY_TYPE_CBR;
			set_content();
			break;
		case R.id.radio_quality_type_vbr:
			encoding.quality_type = IPCam.IPCAM_QUALITY_TYPE_VBR;
			set_content();
			break;
		case R.id.button_prev_value_bps:
			bps_index = prev_value(bps_index, bps_option_list, (EditText) findViewById(R.id.text_bps));
			encoding.cbr_bps = bps_option_list.get(bps_index).value_1;
			set_content();
			break;
		case R.id.button_next_value_bps:
			bps_index = next_value(bps_index, bps_option_list, (EditText) findViewById(R.id.text_bps));
			encoding.cbr_bps = bps_option_list.get(bps_index).value_1;
			set_content();
			break;
		case R.id.button_prev_value_quality:
			quality_index = prev_value(quality_index, quality_option_list, (EditText) findViewById(R.id.text_quality));
			encoding.vbr_quality = quality_option_list.get(quality_index).value_1;
			set_content();
			break;
		case R.id.button_next_value_quality:
			quality_index = next_value(quality_index, quality_option_list, (EditText) findViewById(R.id.text_quality));
			encoding.vbr_quality = quality_option_list.get(quality_index).value_1;
			set_content();
			break;
		case R.id.check_use_audio:
			// The new state is the inverse of the view's current selected flag; set_content then
			// applies it to the view.
			encoding.enable_audio = !v.isSelected();
			set_content();
			break;
		case R.id.check_enable_motion:
			encoding.enable_motion = !v.isSelected();
			set_content();
			break;
		default: break;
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
	public void onProcessResponse(int event, int result) {
		// UI work here goes through runOnUiThread, while the option lists are filled directly on
		// the calling thread.
		switch (event) {
		// result names which option list is ready, and ipcam fills the matching list field.
		case PROCESS_DONE_GET_OPTION_COUNT:	// option list received
			switch(result) {
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_ENCODING:
				ipcam.getEncodingOptionList(encoding_option_list);
				break;
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_RESOLUTION:
				ipcam.getEncodingOptionList(resolution_option_list);
				break;
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_FPS:
				ipcam.getEncodingOptionList(fps_option_list);
				break;
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_GOP:
				ipcam.getEncodingOptionList(gop_option_list);
				break;
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_VBR_QUALITY:
				ipcam.getEncodingOptionList(quality_option_list);
				break;
			case IPCamEncodingParam.IPCAM_ENCODING_OPTION_CBR_BPS:
				ipcam.getEncodingOptionList(bps_option_list);
				break;
			default: break;
			}
			break;
		case PROCESS_DONE_GET_ENCODING_PARAM:
			// On failure the progress bar is hidden and an error is shown; the indices and the
			// screen are left as they were.
			if (result != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
						showError(getString(R.string.error_get_encoding_param));
					}
				});
				break;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressbar(false);

					// Each camera value maps to its exact or nearest option, so a value missing
					// from a list is shown, and later saved, as its closest option.
					encoding_index = getOptionIndex(encoding.encoding, encoding_option_list);
					resolution_index = getOptionRangeIndex(encoding.width, encoding.height, resolution_option_list);
					fps_index = getOptionIndex(encoding.fps, fps_option_list);
					gop_index = getOptionIndex(encoding.gop, gop_option_list);
					bps_index = getOptionIndex(encoding.cbr_bps, bps_option_list);
					quality_index = getOptionIndex(encoding.vbr_quality, quality_option_list);

					set_content();
				}
			});
			break;
		case PROCESS_DONE_SET_ENCODING_PARAM:
			if (result != 0) {
				// The numeric result is logged by name before the error is shown.
				Log.d("ProfileSettingView", "Error SET_ENCODING_PARAM, " + IPCam.getErrorName(result));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressbar(false);
						showError(getString(R.string.error_set_encoding_param));
					}
				});
				break;
			}

			// Success closes the activity with RESULT_OK; the progress bar is not reset, since the
			// activity finishes.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(DVRoidResult.RESULT_OK);
					finish();
				}
			});
			break;
		default: break;
		}
	}
}
