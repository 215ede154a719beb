/*
 * Checks the camera list's scanning, started from the list's scan button and from the test menu
 * item, against simulated cameras. The cameras answer through the shadowed native API and the UDP
 * discovery responders. Each test starts a scan, watches the progress bar and stop controls
 * through shown(), and waits on the background work with waitFor. The results are then read from
 * the screen's list and from a fresh IPCamList loaded from the database. They are also read from
 * the native camera table through IPCamControl, which looks cameras up by their index.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.find;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.IPInstaller.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	static boolean shown(CameraListView screen, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE are both hidden here.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void scanShowsProgressAndKeepsWhatItFinds() {
		CameraListView screen = Robolectric.buildActivity(CameraListView.class).setup().get();
		click(screen, R.id.dvrlist_bottom_button_scan);
		assertTrue(shown(screen, R.id.dvrlist_scan_progress));
		assertTrue(shown(screen, R.id.dvrlist_button_scan_stop));
		// Waiting for some progress before waiting for the bar to hide makes sure the scan
		// reported progress and did not merely end.
		waitFor(() -> ((ProgressBar)screen.findViewById(R.id.dvrlist_scan_progress)).getProgress() > 0);
		waitFor(() -> !shown(screen, R.id.dvrlist_scan_progress));

		assertEquals(4, screen.camera_list.getCount());
		// In the list's sort order (by address), not the scan's.
		assertEquals("127.0.1.11", screen.camera_list.getItem(0).address);
		// Index 3 is the last of the four cameras, so these two asserts check both ends of the
		// address order.
		assertEquals("127.0.1.22", screen.camera_list.getItem(3).address);
		// A new list over the same database shows that the found cameras were saved, not only held
		// on screen.
		IPCamList stored = new IPCamList(screen, "utf-8");
		stored.loadFromDB();
		assertEquals(4, stored.getCount());
		// ONVIF finds are promoted, and so is a Flexwatch camera that speaks ONVIF.
		assertEquals(IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL, find(stored, "127.0.1.21").protocol);
		assertEquals(IPCam.IPCAM_PROTOCOL_FLEXWATCH_ONVIF, find(stored, "127.0.1.12").protocol);
		IPCam lobby = find(stored, "127.0.1.11");
		// The camera's index from the database reaches the same camera in the native table.
		assertEquals("Lobby", IPCamControl.getCameraInfo(lobby.index, "utf-8").camera_name);
	}

	@Test
	public void stopEndsTheScan() {
		CameraListView screen = Robolectric.buildActivity(CameraListView.class).setup().get();
		click(screen, R.id.dvrlist_bottom_button_scan);
		// Waiting for a first camera makes the stop land while the scan is running.
		waitFor(() -> screen.camera_list.getCount() > 0);
		click(screen, R.id.dvrlist_button_scan_stop);
		assertTrue(shown(screen, R.id.stop_wait));
		waitFor(() -> !shown(screen, R.id.stop_wait));
		assertTrue(!shown(screen, R.id.dvrlist_button_scan_stop));
		// After the stop wait ends, the stop button is hidden and scanning can be started again.
		assertTrue(screen.findViewById(R.id.dvrlist_bottom_button_scan).isEnabled());
	}

	@Test
	public void testScanReplacesTheListWithWhatBothProtocolsFind() {
		CameraListView screen = Robolectric.buildActivity(CameraListView.class).setup().get();
		// The test scan is only reachable from the options menu, so the shadow clicks the menu
		// item directly.
		shadowOf(screen).clickMenuItem(R.id.item_test);
		assertTrue(shown(screen, R.id.dvrlist_scan_progress));
		// Three rounds of both protocols, each waiting out its 5 s reply time.
		waitFor(() -> !shown(screen, R.id.dvrlist_scan_progress), 60);

		assertEquals(4, screen.camera_list.getCount());
		// The camera answering both protocols is kept once, as its Flexwatch entry with the ONVIF url.
		IPCam both = find(screen.camera_list, "127.0.1.12");
		assertEquals(IPCam.IPCAM_PROTOCOL_FLEXWATCH_ONVIF, both.protocol);
		// The MAC is what the Flexwatch side reports, while the url below comes from the ONVIF
		// side, so the one kept entry merges both answers.
		assertEquals("00:1c:a8:00:00:12", both.mac);
		assertEquals("http://127.0.1.12/onvif/device_service", both.onvif_url);
		IPCam onvif = find(screen.camera_list, "127.0.1.21");
		assertEquals(IPCam.IPCAM_PROTOCOL_ONVIF_RTSP, onvif.protocol);
		assertEquals(8080, onvif.control_port);
		// Reloaded from the database, so every camera screen reaches them through the native table.
		assertEquals("127.0.1.21", IPCamControl.getCameraInfo(onvif.index, "utf-8").address);
		assertEquals("Front Door", IPCamControl.getCameraInfo(onvif.index, "utf-8").camera_name);
	}
}
