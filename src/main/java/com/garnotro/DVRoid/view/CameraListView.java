/*
 * Holds an IPCamList read from the database, shows it through CameraListAdapter, and starts other
 * screens for results, with a DVRoidResult mode as each request code. Scans run in IPCamScanner or
 * IPCamScannerTest and report through onProcessResponse from another thread. That callback moves
 * to the UI thread, merges scanned table entries with add_scanned as they arrive, and reloads from
 * the database when the scan is done. Screens identify a camera by IPCam.index, passed as the
 * cam_id extra and found again with find_camera, because list positions change with every sort. A
 * refused login opens AuthorizeDialog, and its answer reopens the refusing screen, remembered in
 * auth_mode, with the new login.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.AuthorizeDialog;
import com.garnotro.DVRoid.Beta.DialogIPInput;
import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.Beta.SortingPopup;
import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamDB;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.DVRoid.datahandler.IPCamScanner;
import com.garnotro.DVRoid.datahandler.IPCamScannerTest;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

/**
 * The camera list the app starts on: the stored cameras, the scans that find them, and the way to
 * every camera screen, batch setup, info and config.
 */
public class CameraListView extends Activity implements DVRControlListener, View.OnClickListener {
	/**
	 * Replaced by each load_list; the adapter reads this field on every call, so a replacement
	 * needs only notifyDataSetChanged.
	 */
	IPCamList camera_list;
	CameraListAdapter adapter;
	String encoding;
	/**
	 * Stream number handed to the live monitor when it is opened in MODE_CONNECT.
	 */
	int live_stream_id;
	/**
	 * Also picks the column order of each row in CameraListAdapter.getView.
	 */
	int sort_type = SortingPopup.SORT_BY_ADDRESS;

	/**
	 * Set when a scan of that kind starts and cleared when it reports PROCESS_DONE;
	 * onProcessResponse tests which one is set to tell the kinds apart.
	 */
	IPCamScanner scanner;
	IPCamScannerTest test_scanner;

	/**
	 * Request code of the screen that reported a refused login, opened again after the login dialog.
	 */
	int auth_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvrlist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before load_list, because IPCamList is built with the encoding.
		read_config();

		findViewById(R.id.dvrlist_bottom_button_scan).setOnClickListener(this);
		findViewById(R.id.dvrlist_bottom_button_exit).setOnClickListener(this);
		findViewById(R.id.dvrlist_bottom_button_sort).setOnClickListener(this);
		findViewById(R.id.dvrlist_bottom_button_set).setOnClickListener(this);
		findViewById(R.id.dvrlist_bottom_button_info).setOnClickListener(this);
		findViewById(R.id.dvrlist_button_scan_stop).setOnClickListener(this);

		ListView list_view = (ListView)findViewById(R.id.dvrlist);
		// Created before load_list, whose update_list notifies it; its getCount tolerates the
		// still-null camera_list.
		adapter = new CameraListAdapter(this);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes camera_list directly, since the adapter shows the list in its
				// own order.
				open_camera(CameraSummaryView.class, DVRoidResult.MODE_EDIT, camera_list.getItem(position), 0);
			}
		});
		registerForContextMenu(list_view);

		// Starts with the progress bar and stop button hidden and the scan button enabled.
		show_scan(false);
		load_list();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Config may have changed the settings while this screen was away.
		read_config();
	}

	void read_config() {
		SharedPreferences preference = getSharedPreferences(AppConfigView.PREFERENCE_NAME, 0);
		// Both values are read again on every resume and used by the next load_list, scan or
		// open_camera.
		encoding = AppConfigView.getStringEncoding(preference, getResources());
		live_stream_id = AppConfigView.getLiveStreamID(preference, getResources());
	}

	/**
	 * Reads the stored cameras again, which also registers each with the native table, and sorts
	 * them.
	 */
	void load_list() {
		camera_list = new IPCamList(this, encoding);
		camera_list.loadFromDB();
		// Every reload is sorted by the current sort_type, so positions change after each add,
		// delete or scan.
		camera_list.sort(sort_type);
		update_list();
	}

	void update_list() {
		adapter.notifyDataSetChanged();
		((TextView)findViewById(R.id.list_total_text)).setText(String.format("%d", camera_list.getCount()));
	}

	/**
	 * Linear search by IPCam.index, not by position; returns null when no listed camera has that
	 * index.
	 */
	IPCam find_camera(int index) {
		for (int i = 0; i < camera_list.getCount(); i++) {
			if (camera_list.getItem(i).index == index) {
				return camera_list.getItem(i);
			}
		}
		return null;
	}

	/**
	 * mode is also the request code, so onActivityResult routes the answer back by it. The live
	 * monitor gets the configured stream id, while the other screens get the camera's protocol
	 * instead.
	 */
	void open_camera(Class<?> screen, int mode, IPCam cam, int retry_cnt) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("cam_id", cam.index);
		intent.putExtra("encoding", encoding);
		intent.putExtra("retry_cnt", retry_cnt);
		if (mode == DVRoidResult.MODE_CONNECT) {
			intent.putExtra("stream_id", live_stream_id);
		} else {
			intent.putExtra("protocol", cam.protocol);
		}
		startActivityForResult(intent, mode);
	}

	void showError(String msg) {
		Intent intent = new Intent(this, MyAlertDialog.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	/**
	 * Also hides the stop_wait indicator that the stop button shows, and resets the progress to 0.
	 */
	void show_scan(boolean on) {
		findViewById(R.id.dvrlist_scan_progress).setVisibility(on ? View.VISIBLE : View.GONE);
		findViewById(R.id.dvrlist_button_scan_stop).setVisibility(on ? View.VISIBLE : View.GONE);
		findViewById(R.id.dvrlist_bottom_button_scan).setEnabled(!on);
		findViewById(R.id.stop_wait).setVisibility(View.GONE);
		((ProgressBar)findViewById(R.id.dvrlist_scan_progress)).setProgress(0);
	}

	void start_scan() {
		// The scan clears the native table first, so the old indexes die with it.
		camera_list.clear();
		update_list();
		show_scan(true);
		scanner = new IPCamScanner(encoding);
		scanner.scan(this);
	}

	/**
	 * Unlike start_scan, leaves the current list in place until keep_test_scanned replaces it when
	 * the scan is done.
	 */
	void start_test_scan() {
		show_scan(true);
		test_scanner = new IPCamScannerTest(encoding);
		test_scanner.scan(this);
	}

	/**
	 * Keeps every table entry the scan found that is not listed yet.
	 */
	void add_scanned() {
		// find_camera(i) compares table position i with the listed cameras' index values, so
		// entries already added by an earlier PROCESS_NEW_DATA are skipped. An entry is added only
		// when getCameraInfo returns 0.
		for (int i = 0; i < scanner.getNumCameraInfo(); i++) {
			if (find_camera(i) != null) {
				continue;
			}
			IPCam cam = new IPCam();
			if (scanner.getCameraInfo(i, cam) == 0) {
				camera_list.add(cam);
			}
		}
		update_list();
	}

	/**
	 * The test scan's cameras replace the list; reloading registers them with the native table.
	 */
	void keep_test_scanned() {
		camera_list.clear();
		for (int i = 0; i < test_scanner.getNumCameraInfo(); i++) {
			IPCam cam = test_scanner.getCameraInfo(i);
			// Indexes are renumbered from 0 in scan order before the reload.
			cam.index = i;
			camera_list.add(cam);
		}
		load_list();
	}

	/**
	 * One pass both rejects an address already listed and computes the next index as one more than
	 * the largest in use: indexes 0, 3 and 1 give 4, and an empty list gives 0.
	 */
	void add_camera(String address) {
		int index = 0;
		for (int i = 0; i < camera_list.getCount(); i++) {
			if (camera_list.getItem(i).address.equals(address)) {
				showError(getString(R.string.general_exists));
				return;
			}
			index = Math.max(index, camera_list.getItem(i).index + 1);
		}
		IPCam cam = new IPCam();
		cam.address = address;
		cam.protocol = IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL;
		cam.index = index;
		camera_list.add(cam);
		// Reloading registers the new camera with the native table, as every stored one.
		load_list();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dvrlist_bottom_button_scan:
			start_scan();
			break;
		case R.id.dvrlist_button_scan_stop:
			// The wait indicator stays until PROCESS_DONE arrives, when show_scan hides it again.
			findViewById(R.id.stop_wait).setVisibility(View.VISIBLE);
			// Whichever scan is running is stopped; a null field means none of that kind is
			// running.
			if (scanner != null) scanner.stop();
			if (test_scanner != null) test_scanner.stop();
			break;
		case R.id.dvrlist_bottom_button_exit:
			finish();
			break;
		case R.id.dvrlist_bottom_button_sort: {
			Intent intent = new Intent(this, SortingPopup.class);
			intent.putExtra("sort_type", sort_type);
			intent.putExtra("sort_title", getString(R.string.sort_popup_title));
			intent.putExtra("sort_type_name_1", getString(R.string.sort_type_model));
			intent.putExtra("sort_type_name_2", getString(R.string.sort_type_address));
			intent.putExtra("sort_type_name_3", getString(R.string.sort_type_name));
			// SortingPopup answers with the chosen sort type as its result code.
			startActivityForResult(intent, DVRoidResult.MODE_SORTING);
			}
			break;
		case R.id.dvrlist_bottom_button_set: {
			Intent intent = new Intent(this, BatchProcessingListView.class);
			intent.putExtra("encoding", encoding);
			intent.putExtra("sort_type", sort_type);
			startActivity(intent);
			}
			break;
		case R.id.dvrlist_bottom_button_info:
			startActivity(new Intent(this, AppInfoView.class));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dvrlistmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_add: {
			Intent intent = new Intent(this, DialogIPInput.class);
			intent.putExtra("title", getString(R.string.dialog_title_ip_input));
			// Starts the dialog with an empty address; an OK answer reaches add_camera.
			intent.putExtra("address", "");
			startActivityForResult(intent, DVRoidResult.MODE_DATA_INPUT);
			}
			return true;
		case R.id.item_about:
			startActivity(new Intent(this, AppInfoView.class));
			return true;
		case R.id.item_config:
			startActivity(new Intent(this, AppConfigView.class));
			return true;
		case R.id.item_test:
			start_test_scan();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.dvrlistcontextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row's position, which matches camera_list because the
		// adapter shows it in order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		IPCam cam = camera_list.getItem(info.position);
		switch (item.getItemId()) {
		case R.id.dvrlist_context_item_edit:
			open_camera(CameraSummaryView.class, DVRoidResult.MODE_EDIT, cam, 0);
			return true;
		case R.id.dvrlist_context_item_connect:
			open_camera(CameraLiveMonitorView.class, DVRoidResult.MODE_CONNECT, cam, 0);
			return true;
		case R.id.dvrlist_context_item_delete:
			// Deletes by the database key db_index, not by index; the reload then drops the camera
			// from the list.
			new IPCamDB(this).delete(cam.db_index);
			load_list();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CameraListView", "onActivityResult: "+DVRoidResult.getModeName(requestCode)+", "+DVRoidResult.getResultName(resultCode));
		switch (requestCode) {
		case DVRoidResult.MODE_SORTING:
			// The result code itself is the new sort type, and rows are redrawn in its column
			// order.
			sort_type = resultCode;
			camera_list.sort(sort_type);
			update_list();
			break;
		case DVRoidResult.MODE_DATA_INPUT:
			if (resultCode == DVRoidResult.RESULT_OK) {
				add_camera(data.getStringExtra("address"));
			}
			break;
		case DVRoidResult.MODE_AUTHORIZE:
			if (resultCode == DVRoidResult.RESULT_OK) {
				// The dialog echoes cam_id back; a camera that is no longer listed is ignored.
				IPCam cam = find_camera(data.getIntExtra("cam_id", 0));
				if (cam != null) {
					cam.loginId = data.getStringExtra("id");
					cam.loginPasswd = data.getStringExtra("password");
					// The new login is stored on the listed camera before the screen reopens with
					// it.
					camera_list.update(cam.index, cam);
					// auth_mode picks the screen that refused the login, and the retry count
					// carried through the dialog is passed on.
					open_camera(auth_mode == DVRoidResult.MODE_CONNECT ? CameraLiveMonitorView.class : CameraSummaryView.class,
							auth_mode, cam, data.getIntExtra("retry_cnt", 0));
				}
			}
			break;
		case DVRoidResult.MODE_EDIT:
		case DVRoidResult.MODE_CONNECT:
			on_camera_result(requestCode, resultCode, data);
			break;
		}
	}

	void on_camera_result(int mode, int resultCode, Intent data) {
		switch (resultCode) {
		case DVRoidResult.RESULT_AUTH_FAIL: {
			IPCam cam = find_camera(data.getIntExtra("cam_id", 0));
			if (cam == null) break;
			// Remembered here because the dialog's answer arrives as MODE_AUTHORIZE and no longer
			// says which screen refused.
			auth_mode = mode;
			Intent intent = new Intent(this, AuthorizeDialog.class);
			intent.putExtra("cam_id", cam.index);
			// The count goes to the dialog and comes back to open_camera, one higher for each
			// refusal.
			intent.putExtra("retry_cnt", data.getIntExtra("retry_cnt", 0) + 1);
			intent.putExtra("target", cam.address);
			startActivityForResult(intent, DVRoidResult.MODE_AUTHORIZE);
			}
			break;
		case DVRoidResult.RESULT_ONVIF_NOT_SUPPORT:
			showError(getString(R.string.error_onvif_not_support));
			break;
		case DVRoidResult.RESULT_ERROR:
			// The same error result gets a different message for the summary screen than for the
			// live monitor.
			showError(getString(mode == DVRoidResult.MODE_EDIT ? R.string.error_get_capability : R.string.error_connect));
			break;
		case DVRoidResult.RESULT_DISCONNECTED:
			showError(getString(R.string.error_disconnected));
			break;
		case DVRoidResult.RESULT_OK:
			// The list is refreshed only when the screen reports data_changed. The camera is read
			// again through IPCamControl.getCameraInfo, and the listed db_index is copied onto the
			// fresh copy before update.
			if (data != null && data.getBooleanExtra("data_changed", false)) {
				int cam_id = data.getIntExtra("cam_id", 0);
				IPCam listed = find_camera(cam_id);
				if (listed != null) {
					IPCam cam = IPCamControl.getCameraInfo(cam_id, encoding);
					cam.db_index = listed.db_index;
					camera_list.update(cam_id, cam);
					update_list();
				}
			}
			break;
		}
	}

	@Override
	public void onProcessResponse(final int what, final int ret) {
		// Scanners call from their own thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// For PROCESS_PROGRESS and PROCESS_NEW_DATA, ret is the progress value.
				if (what == PROCESS_PROGRESS || what == PROCESS_NEW_DATA) {
					((ProgressBar)findViewById(R.id.dvrlist_scan_progress)).setProgress(ret);
				}
				// Only the normal scan adds entries as they arrive; the test scan's cameras are
				// taken all at once at PROCESS_DONE.
				if (scanner != null && (what == PROCESS_NEW_DATA || what == PROCESS_DONE)) {
					add_scanned();
				}
				if (what == PROCESS_DONE) {
					if (test_scanner != null) {
						keep_test_scanned();
					} else if (scanner != null) {
						// The scan has ended: reading the list again brings it back sorted.
						load_list();
					}
					// Both are cleared so the stop button and the next callbacks see no running
					// scan.
					scanner = null;
					test_scanner = null;
					show_scan(false);
				}
			}
		});
	}

	/**
	 * Only scan progress matters to this screen; the other listener callbacks do nothing.
	 */
	@Override
	public void onConnectionEvent(int event) {
	}

	@Override
	public void onStreamData(IPCamStreamInfo info, byte[] stream) {
	}

	@Override
	public void onResponseData(int what, byte[] data, int size) {
	}

	/**
	 * Rows of the camera list; the columns follow the sort type as in the batch rows.
	 */
	class CameraListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public CameraListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Guards the time before the first load_list, when camera_list is still null.
			return camera_list == null ? 0 : camera_list.getCount();
		}

		@Override
		public IPCam getItem(int position) {
			return camera_list.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every text and the button's listener are set again for
			// the new position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dvrlist_item, null);
			}
			IPCam camera = camera_list.getItem(position);
			String[] labels;
			// SORT_BY_ADDRESS and any other type fall to the default, which puts the address
			// first.
			switch (sort_type) {
			case SortingPopup.SORT_BY_MODEL :
				labels = new String[] { camera.model_name, camera.camera_name, camera.address, camera.mac };
				break;
			case SortingPopup.SORT_BY_NAME :
				labels = new String[] { camera.camera_name, camera.model_name, camera.address, camera.mac };
				break;
			default :
				labels = new String[] { camera.address, camera.mac, camera.model_name, camera.camera_name };
				break;
			}
			((TextView)convertView.findViewById(R.id.dvrlist_index)).setText(String.format("%d", position + 1));
			((TextView)convertView.findViewById(R.id.dvrlist_text_1)).setText(labels[0]);
			((TextView)convertView.findViewById(R.id.dvrlist_text_2)).setText(labels[1]);
			((TextView)convertView.findViewById(R.id.dvrlist_text_3)).setText(labels[2]);
			((TextView)convertView.findViewById(R.id.dvrlist_text_4)).setText(labels[3]);
			// The listener is replaced on each reuse, and the final position it captures opens the
			// live monitor for this row's camera.
			convertView.findViewById(R.id.dvrlist_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					open_camera(CameraLiveMonitorView.class, DVRoidResult.MODE_CONNECT, camera_list.getItem(position), 0);
				}
			});
			return convertView;
		}
	}
}
