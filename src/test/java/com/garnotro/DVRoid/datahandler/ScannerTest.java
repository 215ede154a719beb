/*
 * Tests of the scanners: the ONVIF reply parser fed a hand-written envelope, the
 * IPCamScannerFlexwatch scan skipping a camera already listed by MAC, and an ONVIF scan whose
 * probe cannot be sent.
 */
package com.garnotro.DVRoid.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	@Test
	public void onvifRepliesAreReadWithTheirEscapedNamesAndWithoutScopes() {
		IPCamScannerONVIF scanner = new IPCamScannerONVIF();
		// Set directly, because analyseONVIFResponse is called without going through scan.
		scanner.encoding = "utf-8";
		// Three matches: the first has scopes and two URLs, the second only an XAddrs, and the
		// third no XAddrs, so it yields no camera.
		ArrayList<IPCam> found = scanner.analyseONVIFResponse(
				"<s:Envelope><s:Body><d:ProbeMatches>"
				+ "<d:ProbeMatch><d:Scopes>onvif://www.onvif.org/name/Back%20Yard onvif://www.onvif.org/hardware/NV%2D9</d:Scopes>"
				+ "<d:XAddrs>http://10.1.2.3:8000/onvif/device_service http://[fe80::1]/onvif</d:XAddrs></d:ProbeMatch>"
				+ "<d:ProbeMatch><d:XAddrs>http://10.1.2.4/onvif/device_service</d:XAddrs></d:ProbeMatch>"
				+ "<d:ProbeMatch><d:Scopes>onvif://www.onvif.org/name/x</d:Scopes></d:ProbeMatch>"
				+ "</d:ProbeMatches></s:Body></s:Envelope>");
		assertEquals(2, found.size());
		IPCam first = found.get(0);
		assertEquals("10.1.2.3", first.address);
		// The port comes from the first URL; the second camera's URL names none and gets 80.
		assertEquals(8000, first.control_port);
		assertEquals("http://10.1.2.3:8000/onvif/device_service", first.onvif_url);
		assertEquals("Back Yard", first.camera_name);
		assertEquals("NV-9", first.model_name);
		assertEquals("00:00:00:00:00:00", first.mac);
		assertEquals(IPCam.IPCAM_PROTOCOL_ONVIF_RTSP, first.protocol);
		IPCam second = found.get(1);
		assertEquals(80, second.control_port);
		assertEquals("", second.camera_name);
		assertEquals("", second.model_name);
	}

	@Test
	public void knownFlexwatchCamerasDoNotAnswerAgain() {
		// Cleared so that camera entries left in the native table by earlier tests do not affect
		// this scan.
		IPCamAPI.CameraInfoClear();
		IPCam known = new IPCam();
		known.mac = "00:1c:a8:00:00:11";
		ArrayList<IPCam> current = new ArrayList<IPCam>();
		current.add(known);
		// The known camera's MAC is passed in the current list, so only the other simulated camera
		// is returned.
		ArrayList<IPCam> found = new IPCamScannerFlexwatch().scan(current, 1, "utf-8");
		assertEquals(1, found.size());
		IPCam cam = found.get(0);
		assertEquals("00:1c:a8:00:00:12", cam.mac);
		assertEquals("127.0.1.12", cam.address);
		assertEquals("FW-7707", cam.model_name);
		assertEquals("Parking Lot", cam.camera_name);
		assertEquals(80, cam.control_port);
		assertEquals(false, cam.wifi_exist);
	}

	@Test
	public void anOnvifProbeThatCannotBeSentGivesNull() {
		// An address with a part above 255 cannot be resolved, so sendONVIFProbe fails and scan
		// returns null.
		System.setProperty("ipcam.scan.address", "256.1.1.1");
		try {
			assertNull(new IPCamScannerONVIF().scan(new ArrayList<IPCam>(), 1, "utf-8"));
		} finally {
			// Set back to the local loopback address, which the other tests then probe.
			System.setProperty("ipcam.scan.address", "127.0.0.1");
		}
	}
}
