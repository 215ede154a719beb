/*
 * Exercises batch processing across the batch list, item setting and Wi-Fi screens. Robolectric
 * does not launch started activities itself, so each result is handed back by hand with
 * receiveResult. The first test stores logins for three of the four cameras and picks all four. It
 * supplies a wrong login for the fourth and chooses name, clock and Wi-Fi changes. It then reads
 * each simulated camera back and filters the list down to the failures. The second test starts the
 * processor directly with nothing picked and checks its first report.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.find;
import static com.garnotro.DVRoid.TestCameras.login;
import static com.garnotro.DVRoid.TestCameras.pickSsid;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.text;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garnotro.DVRoid.Beta.AuthorizeDialog;
import com.garnotro.DVRoid.Beta.SortingPopup;
import com.garnotro.DVRoid.TestCameras.Responses;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamBatchProcessor;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.DVRoid.datahandler.IPCamSystemInfo;
import com.garnotro.DVRoid.datahandler.IPCamWifiInfo;
import com.garnotro.IPInstaller.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BatchTest {
	@Test
	public void batchRunsTheChangesOnEachPickedCameraAndShowsWhereItStopped() {
		IPCamList list = store(RuntimeEnvironment.getApplication());
		// Three cameras get a stored login here; the one that sorts second by address gets none,
		// which is why Next asks for one further down.
		login(list, "127.0.1.11", "root", "root");
		login(list, "127.0.1.21", "admin", "admin");
		login(list, "127.0.1.22", "admin", "admin");
		Intent start = new Intent().putExtra("encoding", "utf-8").putExtra("sort_type", SortingPopup.SORT_BY_ADDRESS);
		BatchProcessingListView batch = Robolectric.buildActivity(BatchProcessingListView.class, start).setup().get();
		ListView rows = (ListView)batch.findViewById(android.R.id.list);
		// All four stored cameras are counted before any is picked.
		assertEquals("4", text(batch, R.id.list_total_text));

		// Pick every camera; the one without a login gets its own.
		click(batch, R.id.button_check_all);
		// A picked camera still has no login, so Next hides itself until one is given.
		click(batch, R.id.button_next);
		assertEquals(View.INVISIBLE, batch.findViewById(R.id.button_next).getVisibility());
		// Position 1 in address order is the camera without a login, as the dialog's target extra
		// confirms.
		View key = rows.getAdapter().getView(1, null, rows).findViewById(R.id.batch_item_password);
		key.performClick();
		ShadowActivity.IntentForResult auth = shadowOf(batch).getNextStartedActivityForResult();
		assertEquals(AuthorizeDialog.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals("127.0.1.12", auth.intent.getStringExtra("target"));
		// Result code 0 with a wrong password; the batch accepts it, and this camera is the one
		// later listed as unauthorized at the name stage.
		shadowOf(batch).receiveResult(auth.intent, 0, new Intent(auth.intent).putExtra("id", "admin").putExtra("password", "wrong"));
		// Every picked camera now has a login, so Next shows again.
		assertEquals(View.VISIBLE, batch.findViewById(R.id.button_next).getVisibility());

		// The changes: name, Wi-Fi and clock.
		click(batch, R.id.button_next);
		ShadowActivity.IntentForResult data = shadowOf(batch).getNextStartedActivityForResult();
		// The item screen is built from the intent the batch screen started, so it sees the same
		// extras the batch passed.
		BatchItemSettingView items = Robolectric.buildActivity(BatchItemSettingView.class, data.intent).setup().get();
		click(items, R.id.check_camera_name);
		click(items, R.id.check_time);
		click(items, R.id.button_wifi);
		ShadowActivity.IntentForResult wifi = shadowOf(items).getNextStartedActivityForResult();
		WifiSettingView wifi_screen = Robolectric.buildActivity(WifiSettingView.class, wifi.intent).setup().get();
		// Picking an SSID before the scan finishes would find no rows, so the test waits for the
		// progress bar to leave.
		waitFor(() -> wifi_screen.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		String ssid = pickSsid(wifi_screen, 0);
		// Three steps forward on the security type reach WPA2-PSK, the same three clicks the Wi-Fi
		// test in CameraScreensTest asserts.
		for (int i = 0; i < 3; i++) {
			click(wifi_screen, R.id.button_next_value_security_type);
		}
		click(wifi_screen, R.id.radio_encryption_aes);
		((EditText)wifi_screen.findViewById(R.id.edit_password)).setText("k3y");
		click(wifi_screen, R.id.button_save);
		assertEquals(0, shadowOf(wifi_screen).getResultCode());
		// Returns the Wi-Fi screen's own result intent to the item screen, as the framework would
		// on return.
		shadowOf(items).receiveResult(wifi.intent, 0, shadowOf(wifi_screen).getResultIntent());
		((EditText)items.findViewById(R.id.edit_camera_name)).setText("Site");
		click(items, R.id.button_ok);
		assertEquals(0, shadowOf(items).getResultCode());
		// Result code 0 with no intent starts the run, which goes on in the background.
		shadowOf(batch).receiveResult(data.intent, 0, null);

		// The sort button shows again once the run has ended, so its visibility marks the end of
		// the batch.
		waitFor(() -> batch.findViewById(R.id.button_sort).getVisibility() == View.VISIBLE);
		IPCam lobby = find(list, "127.0.1.11"), parking = find(list, "127.0.1.12"), front = find(list, "127.0.1.21"), store = find(list, "127.0.1.22");
		IPCamSystemInfo info = new IPCamSystemInfo();
		IPCamAPI.getSystemInfo(lobby.index, info);
		// Each name is the typed base, a dash and the camera's number in address order: the first
		// camera becomes Site-1 and the third Site-3, while the second failed at this stage.
		assertEquals("Site-1", info.camera_name);
		IPCamWifiInfo wifi_info = new IPCamWifiInfo();
		// The fourth camera took both the picked SSID and the typed key.
		IPCamAPI.getWifiInfo(store.index, wifi_info);
		assertEquals(ssid, wifi_info.ssid);
		assertEquals("k3y", wifi_info.password);
		// The camera without Wi-Fi took its name, then stopped at the Wi-Fi stage.
		login(list, "127.0.1.21", "admin", "admin");
		// A fresh read of the third camera, after its login is stored again.
		IPCamAPI.getSystemInfo(front.index, info);
		assertEquals("Site-3", info.camera_name);

		// Only the failures, then the reason of each.
		click(batch, R.id.button_sort);
		ShadowActivity.IntentForResult filter = shadowOf(batch).getNextStartedActivityForResult();
		// The filter screen's choice comes back as the result code; with this code two rows
		// remain, the two failed cameras.
		shadowOf(batch).receiveResult(filter.intent, BatchProcessingListView.BATCH_RESULT_ERROR_UNAUTHORIZED, null);
		assertEquals("2", text(batch, R.id.list_total_text));
		// A failed row opens a message holding the stage that stopped on one line and the reason
		// on the next.
		shadowOf(rows).performItemClick(0);
		assertEquals(batch.getString(R.string.batch_process_name_change) + "\n" + batch.getString(R.string.batch_result_unauthorized),
				shadowOf(batch).getNextStartedActivity().getStringExtra("msg"));
		shadowOf(rows).performItemClick(1);
		assertEquals(batch.getString(R.string.batch_process_wifi_change) + "\n" + batch.getString(R.string.batch_result_connect_error),
				shadowOf(batch).getNextStartedActivity().getStringExtra("msg"));
		// Filtering keeps address order, so the camera that failed at the name stage stays first.
		assertEquals(parking.address, ((IPCam)rows.getAdapter().getItem(0)).address);
	}

	@Test
	public void aBatchWithNoCameraPickedEndsAtOnce() {
		Responses events = new Responses();
		// No camera is logged in or picked before the processor starts.
		new IPCamBatchProcessor().start(store(RuntimeEnvironment.getApplication()), events, "utf-8");
		waitFor(() -> events.got.size() > 0);
		// The first report the listener gets is the pair 0, 0.
		assertArrayEquals(new int[] { 0, 0 }, events.got.get(0));
	}
}
