package com.garnotro.DVRoid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.DVRoid.datahandler.IPCamScanner;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.view.WifiSSIDSelectView;
import com.garnotro.IPInstaller.basic.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the simulated cameras kept as a finished scan keeps them, and waiting for
 * the app's worker threads.
 */
public class TestCameras {
	/** Runs the native scan's passes, then keeps every camera as the camera list does. */
	public static IPCamList store(Context context) {
		// Clearing first leaves only this run's cameras in the native table.
		IPCamAPI.CameraInfoClear();
		// Every protocol number from 1 to 4 is scanned into the same table.
		for (int protocol = 1; protocol <= 4; protocol++) {
			IPCamAPI.scanCameras(protocol);
		}
		IPCamScanner scanner = new IPCamScanner("utf-8");
		IPCamList list = new IPCamList(context, "utf-8");
		for (int i = 0; i < scanner.getNumCameraInfo(); i++) {
			IPCam cam = new IPCam();
			// The read's return is ignored, where add_scanned keeps only reads that return 0.
			scanner.getCameraInfo(i, cam);
			list.add(cam);
		}
		return list;
	}

	/** Stores the camera's login, in the database and the native table, as the login dialog's answer does. */
	public static IPCam login(IPCamList list, String address, String id, String password) {
		IPCam cam = find(list, address);
		cam.loginId = id;
		cam.loginPasswd = password;
		// update goes by index, the id camera screens are opened with.
		list.update(cam.index, cam);
		return cam;
	}

	/** Keeps each (code, result) pair that onProcessResponse gets, from whatever thread. */
	public static class Responses implements DVRControlListener {
		/**
		 * A synchronized list, since callbacks come from worker threads; each entry is {what,
		 * ret}.
		 */
		public final List<int[]> got = Collections.synchronizedList(new ArrayList<int[]>());

		public void onProcessResponse(int what, int ret) {
			got.add(new int[] { what, ret });
		}

		public void onConnectionEvent(int event) {
		}

		public void onStreamData(IPCamStreamInfo info, byte[] stream) {
		}

		public void onResponseData(int what, byte[] data, int size) {
		}
	}

	public static IPCam find(IPCamList list, String address) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i).address.equals(address)) return list.getItem(i);
		}
		// The test fails here rather than getting null back.
		throw new AssertionError("no camera at " + address);
	}

	/** Runs the main looper until the condition holds; the camera calls answer from worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 20);
	}

	public static void waitFor(BooleanSupplier condition, int seconds) {
		// 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Idling runs what was posted to the main thread, such as runOnUiThread bodies, which
			// would not run in the test otherwise.
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so results the workers posted are seen.
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// After 20 seconds with the one-argument form.
		fail("timed out");
	}

	/** Starts a camera screen with the extras the camera list and the summary hand it. */
	public static <T extends Activity> T open(Class<T> screen, IPCam cam) {
		Intent intent = new Intent();
		intent.putExtra("cam_id", cam.index);
		intent.putExtra("protocol", cam.protocol);
		intent.putExtra("encoding", "utf-8");
		// setup() runs create, start and resume, so the screen's onCreate work has begun on
		// return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Picks the SSID at position in the Wi-Fi screen's SSID list, as a tap there does; returns it. */
	public static String pickSsid(Activity wifi, int position) {
		wifi.findViewById(R.id.button_ssid).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(wifi).getNextStartedActivityForResult();
		WifiSSIDSelectView select = Robolectric.buildActivity(WifiSSIDSelectView.class, pick.intent).setup().get();
		ListView ssids = (ListView)select.findViewById(android.R.id.list);
		// The list fills from a worker thread; the simulated scan offers three SSIDs.
		waitFor(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 3);
		shadowOf(ssids).performItemClick(position);
		// The picker's result goes back to the Wi-Fi screen with result code 0, as when the picker
		// closes.
		shadowOf(wifi).receiveResult(pick.intent, 0, shadowOf(select).getResultIntent());
		return shadowOf(select).getResultIntent().getStringExtra("ssid");
	}

	public static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
