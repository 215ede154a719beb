/*
 * Tests each per-camera setting screen against the simulated cameras: summary, name, clock, users,
 * network, Wi-Fi and profiles. It also checks how the control layer reports a refused login.
 * Before each test the cameras are stored, and two get logins: lobby with root and front with
 * admin. Loading and saving finish after the click, so tests wait on the progress bar or on
 * isFinishing before reading fields. Saved values are read back through IPCamAPI to show they
 * reached the camera, and results go to parent screens by receiveResult.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.login;
import static com.garnotro.DVRoid.TestCameras.open;
import static com.garnotro.DVRoid.TestCameras.pickSsid;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.text;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.ShadowIPCamAPI.byAddress;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garnotro.DVRoid.Beta.DialogIPInput;
import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.Beta.MyConfirmDialog;
import com.garnotro.DVRoid.TestCameras.Responses;
import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamEncodingParam;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.DVRoid.datahandler.IPCamNetworkInfo;
import com.garnotro.DVRoid.datahandler.IPCamSystemInfo;
import com.garnotro.DVRoid.datahandler.IPCamTimeInfo;
import com.garnotro.DVRoid.datahandler.IPCamUserInfo;
import com.garnotro.DVRoid.datahandler.IPCamWifiInfo;
import com.garnotro.IPInstaller.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/** The per-camera setting screens, each on a simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
	/**
	 * Refilled before each test, together with the two logged-in cameras below.
	 */
	IPCamList list;
	IPCam lobby, front;

	@Before
	public void cameras() {
		list = store(RuntimeEnvironment.getApplication());
		lobby = login(list, "127.0.1.11", "root", "root");
		front = login(list, "127.0.1.21", "admin", "admin");
	}

	/**
	 * Waits until the screen's progress bar is hidden or the screen is closing; without the second
	 * condition, a screen that finishes with its bar still shown would keep the wait going.
	 */
	static void idle(Activity a, int progress_bar) {
		waitFor(() -> a.findViewById(progress_bar).getVisibility() != View.VISIBLE || a.isFinishing());
	}

	/**
	 * Takes the next started activity off the queue, checks it is the alert dialog and returns it
	 * so the caller can read its message.
	 */
	static Intent alert(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyAlertDialog.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void summaryShowsTheCapabilityAndRebootsAfterConfirmation() {
		CameraSummaryView summary = open(CameraSummaryView.class, lobby);
		idle(summary, R.id.progress_bar);
		assertEquals("Lobby", text(summary, R.id.label_camera_name_setting));
		assertEquals("FW-3470", text(summary, R.id.label_camera_model_setting));
		assertEquals("root guest ", text(summary, R.id.label_user_setting));
		assertEquals("00:1c:a8:00:00:11", text(summary, R.id.label_mac_setting));
		assertEquals("----", text(summary, R.id.label_wifi_setting));
		assertEquals("profile_1 profile_2 ", text(summary, R.id.label_profile_setting));
		// Only the year prefix is compared, against the phone's current year, so the check holds
		// whatever the time of day.
		assertTrue(text(summary, R.id.label_time_setting).startsWith(String.format("%04d/", Calendar.getInstance().get(Calendar.YEAR))));

		click(summary, R.id.button_reset);
		ShadowActivity.IntentForResult confirm = shadowOf(summary).getNextStartedActivityForResult();
		assertEquals(MyConfirmDialog.class.getName(), confirm.intent.getComponent().getClassName());
		assertEquals(summary.getString(R.string.reboot_confirm), confirm.intent.getStringExtra("msg"));
		// A for-result start is also queued as a plain start, so this drops the confirm;
		// peekNextStartedActivity below then sees only the alert.
		shadowOf(summary).getNextStartedActivity();
		// Result code 0 confirms the reboot.
		shadowOf(summary).receiveResult(confirm.intent, 0, confirm.intent);
		// The progress bar and the message come back in two posts from the worker.
		waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
		assertEquals(View.INVISIBLE, summary.findViewById(R.id.progress_bar).getVisibility());
		// The reboot is expected to end with the retry-later message while the bar is hidden.
		assertEquals(summary.getString(R.string.message_retry_later), alert(summary).getStringExtra("msg"));
	}

	@Test
	public void summaryWithARefusedLoginClosesAsking() {
		// Replaces front's stored login with a wrong password before the screen opens.
		front = login(list, "127.0.1.21", "admin", "wrong");
		CameraSummaryView summary = open(CameraSummaryView.class, front);
		waitFor(summary::isFinishing);
		// The summary closes with RESULT_AUTH_FAIL, the code the list answers with a login dialog.
		assertEquals(DVRoidResult.RESULT_AUTH_FAIL, shadowOf(summary).getResultCode());
	}

	@Test
	public void nameShowsTheSystemInfoAndSavesTheName() {
		NameSettingView name = open(NameSettingView.class, lobby);
		idle(name, R.id.progress_bar);
		assertEquals("Flexwatch", text(name, R.id.label_vendor_name));
		assertEquals("1.0.0", text(name, R.id.label_firmware_version));
		assertEquals("Lobby", text(name, R.id.edit_camera_name));
		((android.widget.EditText)name.findViewById(R.id.edit_camera_name)).setText("Lobby East");
		click(name, R.id.button_save);
		waitFor(name::isFinishing);
		assertEquals(0, shadowOf(name).getResultCode());
		// The new name also comes back as the name_str extra for the opening screen.
		assertEquals("Lobby East", shadowOf(name).getResultIntent().getStringExtra("name_str"));
		IPCamSystemInfo info = new IPCamSystemInfo();
		IPCamAPI.getSystemInfo(lobby.index, info);
		// Read back from the camera, so the save reached it and not just the screen.
		assertEquals("Lobby East", info.camera_name);

		// ONVIF cameras keep their name.
		NameSettingView onvif = open(NameSettingView.class, front);
		idle(onvif, R.id.progress_bar);
		// For front the save button stays disabled.
		assertFalse(onvif.findViewById(R.id.button_save).isEnabled());
	}

	@Test
	public void clockTakesAManualDateOrThePhoneTime() {
		TimeSettingView time = open(TimeSettingView.class, lobby);
		idle(time, R.id.progress_bar);
		// The lobby camera's clock opens in manual mode.
		assertTrue(time.findViewById(R.id.radio_manual_setting).isSelected());
		click(time, R.id.button_date);
		// The date button opens a DatePickerDialog, and this fetches the newest dialog shown.
		DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 1 is February, and the 29th is valid because 2020 is
		// a leap year; the button then reads 2020/02/29.
		picker.updateDate(2020, 1, 29);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("2020/02/29", text(time, R.id.button_date));
		click(time, R.id.button_save);
		waitFor(time::isFinishing);
		IPCamTimeInfo info = new IPCamTimeInfo();
		IPCamAPI.getTimeInfo(lobby.index, info);
		assertEquals(2020, info.year);
		assertEquals(29, info.day);

		time = open(TimeSettingView.class, lobby);
		idle(time, R.id.progress_bar);
		// With phone sync checked, the saved year is the phone's current year.
		click(time, R.id.check_sync_time);
		click(time, R.id.button_save);
		waitFor(time::isFinishing);
		IPCamAPI.getTimeInfo(lobby.index, info);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), info.year);

		time = open(TimeSettingView.class, lobby);
		idle(time, R.id.progress_bar);
		click(time, R.id.radio_ntp_server);
		((android.widget.EditText)time.findViewById(R.id.text_ntp_server)).setText("ntp.example.org");
		click(time, R.id.button_save);
		waitFor(time::isFinishing);
		IPCamAPI.getTimeInfo(lobby.index, info);
		assertTrue(info.use_ntp_server);
		// The NTP choice saves both the flag and the typed server.
		assertEquals("ntp.example.org", info.ntp_server);
	}

	/**
	 * Builds the user setting screen with the extras the user list would send; mode_add chooses
	 * between adding and editing, and the screen has loaded before it is returned.
	 */
	UserSettingView user(String name, boolean add) {
		Intent intent = new Intent().putExtra("cam_id", lobby.index).putExtra("protocol", lobby.protocol)
				.putExtra("encoding", "utf-8").putExtra("user_name", name).putExtra("mode_add", add);
		UserSettingView screen = Robolectric.buildActivity(UserSettingView.class, intent).setup().get();
		idle(screen, R.id.progress_bar);
		return screen;
	}

	static void type(Activity a, int id, String value) {
		((android.widget.EditText)a.findViewById(id)).setText(value);
	}

	@Test
	public void usersAreListedAddedChangedAndDeleted() {
		// The names are passed in as the summary would pass them, so the list shows two rows
		// without asking the camera.
		ArrayList<String> names = new ArrayList<String>();
		names.add("root");
		names.add("guest");
		Intent intent = new Intent().putExtra("cam_id", lobby.index).putExtra("protocol", lobby.protocol).putExtra("encoding", "utf-8")
				.putStringArrayListExtra("user_list", names);
		UserListView users = Robolectric.buildActivity(UserListView.class, intent).setup().get();
		assertEquals(2, ((ListView)users.findViewById(android.R.id.list)).getAdapter().getCount());

		click(users, R.id.button_add);
		ShadowActivity.IntentForResult adding = shadowOf(users).getNextStartedActivityForResult();
		UserSettingView add = Robolectric.buildActivity(UserSettingView.class, adding.intent).setup().get();
		type(add, R.id.edit_user_name, "night");
		type(add, R.id.edit_password, "owl");
		type(add, R.id.edit_confirm, "owl");
		click(add, R.id.button_save);
		waitFor(add::isFinishing);
		shadowOf(users).receiveResult(adding.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		IPCamUserInfo info = new IPCamUserInfo();
		// A return of 0 means the camera now has the new user.
		assertEquals(0, IPCamAPI.getUserInfo(lobby.index, "night", info));
		// A user opened and closed unchanged after it does not hide the change from the summary.
		ListView rows = (ListView)users.findViewById(android.R.id.list);
		// The added user makes three rows.
		assertEquals(3, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		ShadowActivity.IntentForResult opening = shadowOf(users).getNextStartedActivityForResult();
		UserSettingView unchanged = Robolectric.buildActivity(UserSettingView.class, opening.intent).setup().get();
		idle(unchanged, R.id.progress_bar);
		click(unchanged, R.id.button_close);
		shadowOf(users).receiveResult(opening.intent, shadowOf(unchanged).getResultCode(), shadowOf(unchanged).getResultIntent());
		click(users, R.id.button_close);
		assertTrue(shadowOf(users).getResultIntent().getBooleanExtra("user_changed", false));

		// An id the camera has already is refused.
		add = user("", true);
		type(add, R.id.edit_user_name, "guest");
		type(add, R.id.edit_password, "x");
		type(add, R.id.edit_confirm, "x");
		click(add, R.id.button_save);
		UserSettingView refused = add;
		// add is assigned again above, so the lambda needs this effectively final copy.
		waitFor(() -> refused.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		// The refusal comes as an alert, and the screen stays open.
		assertEquals(add.getString(R.string.error_set_user_info), alert(add).getStringExtra("msg"));

		// Another user's new password leaves the stored login as it is.
		UserSettingView other = user("guest", false);
		type(other, R.id.edit_password, "wren");
		type(other, R.id.edit_confirm, "wren");
		click(other, R.id.button_save);
		waitFor(other::isFinishing);
		// Changing guest's password leaves the stored login, root's, unchanged.
		assertEquals("root", IPCamControl.getCameraInfo(lobby.index, "utf-8").loginPasswd);

		// A new password for the login user becomes the stored login too.
		UserSettingView change = user("root", false);
		assertEquals("root", text(change, R.id.edit_user_name));
		type(change, R.id.edit_password, "lark");
		type(change, R.id.edit_confirm, "lark");
		// One step on the level selector; the camera then reports level 1.
		click(change, R.id.button_next_value_user_level);
		click(change, R.id.button_save);
		waitFor(change::isFinishing);
		assertEquals(0, IPCamAPI.getUserInfo(lobby.index, "root", info));
		assertEquals("lark", info.password);
		assertEquals(1, info.level);
		// The stored login follows the login user's new password.
		assertEquals("lark", IPCamControl.getCameraInfo(lobby.index, "utf-8").loginPasswd);

		UserSettingView delete = user("night", false);
		click(delete, R.id.button_delete);
		ShadowActivity.IntentForResult confirm = shadowOf(delete).getNextStartedActivityForResult();
		// The confirmation message is formatted with the user's name.
		assertEquals(delete.getString(R.string.DELETE_USER_CONFIRM_FORMAT, "night"), confirm.intent.getStringExtra("msg"));
		// Result code 0 confirms the delete.
		shadowOf(delete).receiveResult(confirm.intent, 0, confirm.intent);
		waitFor(delete::isFinishing);
		// After the delete the camera no longer finds the user.
		assertEquals(IPCam.IPCAM_ERR_NOT_FOUND, IPCamAPI.getUserInfo(lobby.index, "night", info));
	}

	@Test
	public void aRefusedUserOrProfileListIsReportedOnce() throws Exception {
		front = login(list, "127.0.1.21", "admin", "wrong");
		Responses users = new Responses(), profiles = new Responses();
		new IPCamControl(users, "utf-8").getUserCount(front.index);
		new IPCamControl(profiles, "utf-8").getProfileCount(front.index);
		waitFor(() -> users.got.size() > 0 && profiles.got.size() > 0);
		// The extra 300 ms after the first reports gives any second report time to arrive, so the
		// size checks of 1 would catch one.
		Thread.sleep(300);
		assertEquals(1, users.got.size());
		// Each report is an int pair: the event first, then the result code.
		assertEquals(DVRControlListener.PROCESS_DONE_GET_USER_COUNT, users.got.get(0)[0]);
		assertEquals(IPCam.IPCAM_ERR_UNATHORIZED, users.got.get(0)[1]);
		assertEquals(1, profiles.got.size());
		assertEquals(IPCam.IPCAM_ERR_UNATHORIZED, profiles.got.get(0)[1]);
	}

	@Test
	public void aStaticAddressMovesTheCameraUntilARescan() {
		// A blank address is refused, not taken as loopback.
		byAddress("127.0.1.21").net.dns = "";
		// The simulated camera's DNS was blanked above, before this screen reads it.
		NetworkSettingView net = open(NetworkSettingView.class, front);
		idle(net, R.id.progress_bar);
		click(net, R.id.button_save);
		// Saving with the blank DNS is refused with an alert before anything is sent.
		assertEquals(net.getString(R.string.error_invalid_dns), alert(net).getStringExtra("msg"));
		click(net, R.id.btn_dns);
		ShadowActivity.IntentForResult dns = shadowOf(net).getNextStartedActivityForResult();
		shadowOf(net).receiveResult(dns.intent, 0, new Intent(dns.intent).putExtra("address", "127.0.1.1"));
		// Choosing a DNS address leaves the camera's own address as it was.
		assertEquals("127.0.1.21", text(net, R.id.btn_network_address));
		assertTrue(net.findViewById(R.id.radio_network_static).isSelected());

		click(net, R.id.btn_network_address);
		ShadowActivity.IntentForResult input = shadowOf(net).getNextStartedActivityForResult();
		assertEquals(DialogIPInput.class.getName(), input.intent.getComponent().getClassName());
		// Hands back a new camera address, .99.
		shadowOf(net).receiveResult(input.intent, 0, new Intent(input.intent).putExtra("address", "127.0.1.99"));
		click(net, R.id.button_save);
		// Saving finishes after the click; the wait ends once the rescan confirmation has been
		// started.
		waitFor(() -> shadowOf(net).peekNextStartedActivityForResult().requestCode == DVRoidResult.MODE_CONFIRM_FINISH);
		ShadowActivity.IntentForResult rescan = shadowOf(net).getNextStartedActivityForResult();
		assertEquals(net.getString(R.string.message_rescan_request), rescan.intent.getStringExtra("msg"));
		shadowOf(net).receiveResult(rescan.intent, 0, null);
		// Confirming returns the new address as ip_address to the opening screen.
		assertEquals("127.0.1.99", shadowOf(net).getResultIntent().getStringExtra("ip_address"));

		// The stored record still points at the old address, which now gets no response.
		assertEquals(IPCam.IPCAM_ERR_NO_RESPONSE, IPCamAPI.getNetworkInfo(front.index, new IPCamNetworkInfo()));

		// A port outside 1..65535 is refused before anything is sent.
		front.address = "127.0.1.99";
		// Points the stored record at the new address so the next screen reaches the camera.
		list.update(front.index, front);
		NetworkSettingView again = open(NetworkSettingView.class, front);
		idle(again, R.id.progress_bar);
		// 70000 is above 65535.
		type(again, R.id.edit_http_port, "70000");
		click(again, R.id.button_save);
		assertEquals(again.getString(R.string.error_invalid_http_port), alert(again).getStringExtra("msg"));
	}

	@Test
	public void wifiTakesAnSsidTheCameraSeesAndAKey() {
		WifiSettingView wifi = open(WifiSettingView.class, lobby);
		idle(wifi, R.id.progress_bar);
		// Picks the second SSID the camera sees and returns its name.
		assertEquals("Warehouse-AP", pickSsid(wifi, 1));
		assertEquals("Warehouse-AP", text(wifi, R.id.button_ssid));
		// WEP needs a key, open system or not.
		click(wifi, R.id.radio_encryption_wep);
		// WEP with no key is refused.
		click(wifi, R.id.button_save);
		assertEquals(wifi.getString(R.string.error_wifi_password), alert(wifi).getStringExtra("msg"));

		// Three steps forward from the loaded type reach WPA2-PSK.
		click(wifi, R.id.button_next_value_security_type);
		click(wifi, R.id.button_next_value_security_type);
		click(wifi, R.id.button_next_value_security_type);
		assertEquals(wifi.getString(R.string.wifi_setting_security_type_WPA2PSK), text(wifi, R.id.text_security_type));
		click(wifi, R.id.radio_encryption_aes);
		click(wifi, R.id.button_save);
		// WPA2-PSK with AES and no key is refused too.
		assertEquals(wifi.getString(R.string.error_wifi_password), alert(wifi).getStringExtra("msg"));

		type(wifi, R.id.edit_password, "secret-key");
		// A redraw keeps the typed key.
		click(wifi, R.id.radio_encryption_aes);
		click(wifi, R.id.button_save);
		// The key's message is still listed (newest first), so wait for the rescan message itself.
		waitFor(() -> shadowOf(wifi).peekNextStartedActivityForResult().requestCode == DVRoidResult.MODE_CONFIRM_FINISH);
		ShadowActivity.IntentForResult rescan = shadowOf(wifi).getNextStartedActivityForResult();
		assertEquals(wifi.getString(R.string.message_rescan_request), rescan.intent.getStringExtra("msg"));
		shadowOf(wifi).receiveResult(rescan.intent, 0, null);
		// Confirming the rescan closes the Wi-Fi screen.
		assertTrue(wifi.isFinishing());
		IPCamWifiInfo info = new IPCamWifiInfo();
		IPCamAPI.getWifiInfo(lobby.index, info);
		assertEquals("Warehouse-AP", info.ssid);
		assertEquals("secret-key", info.password);
		assertEquals(3, info.security_type);
		assertEquals(3, info.encrypt_type);

		// Shared key without encryption needs no key.
		WifiSettingView shared = open(WifiSettingView.class, lobby);
		idle(shared, R.id.progress_bar);
		// Two steps back from the WPA2-PSK saved above; the camera then reports type 1, two below
		// the 3 saved before.
		for (int i = 0; i < 2; i++) {
			click(shared, R.id.button_prev_value_security_type);
		}
		click(shared, R.id.radio_encryption_none);
		// An empty key, which this combination accepts.
		type(shared, R.id.edit_password, "");
		click(shared, R.id.button_save);
		// No alert this time: the save reaches the rescan confirmation.
		waitFor(() -> shadowOf(shared).peekNextStartedActivityForResult().requestCode == DVRoidResult.MODE_CONFIRM_FINISH);
		IPCamAPI.getWifiInfo(lobby.index, info);
		assertEquals(1, info.security_type);
		assertEquals(0, info.encrypt_type);
	}

	@Test
	public void profilesAreListedAndTheirEncodingSaved() {
		// The tokens are passed in as the summary would pass them, so the list shows two rows.
		ArrayList<String> tokens = new ArrayList<String>();
		tokens.add("profile_1");
		tokens.add("profile_2");
		Intent intent = new Intent().putExtra("cam_id", lobby.index).putExtra("protocol", lobby.protocol)
				.putExtra("encoding", "utf-8").putStringArrayListExtra("profile_list", tokens);
		ProfileListView profiles = Robolectric.buildActivity(ProfileListView.class, intent).setup().get();
		ListView rows = (ListView)profiles.findViewById(android.R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		// Clicking a row starts the profile screen with that row's token.
		Intent next = shadowOf(profiles).getNextStartedActivity();
		assertEquals("profile_1", next.getStringExtra("profile_token"));

		ProfileSettingView profile = Robolectric.buildActivity(ProfileSettingView.class, next).setup().get();
		idle(profile, R.id.progress_bar);
		// The values profile_1 loads with on the lobby camera.
		assertEquals("H.264", text(profile, R.id.text_encoding));
		assertEquals("1920x1080", text(profile, R.id.text_resolution));
		assertEquals("30 fps", text(profile, R.id.text_fps));
		assertTrue(profile.findViewById(R.id.check_use_audio).isSelected());
		// CBR is off for M-JPEG and can be picked again back on H.264.
		click(profile, R.id.button_next_value_encoding);
		// One step forward from H.264 reaches M-JPEG, where CBR cannot be picked.
		assertFalse(profile.findViewById(R.id.radio_quality_type_cbr).isEnabled());
		click(profile, R.id.button_prev_value_encoding);
		assertTrue(profile.findViewById(R.id.radio_quality_type_cbr).isEnabled());
		click(profile, R.id.radio_quality_type_cbr);
		// CBR is picked again once H.264 is back.
		assertTrue(profile.findViewById(R.id.radio_quality_type_cbr).isSelected());
		click(profile, R.id.button_next_value_encoding);
		// Encoding moves to M-JPEG and resolution one step on from 1920x1080, and audio is turned
		// off.
		click(profile, R.id.button_next_value_resolution);
		click(profile, R.id.check_use_audio);
		click(profile, R.id.button_save);
		waitFor(profile::isFinishing);

		IPCamEncodingParam param = new IPCamEncodingParam();
		IPCamAPI.getEncodingParam(lobby.index, "profile_1", param);
		assertEquals(IPCam.IPCAM_ENCODING_JPEG, param.encoding);
		// One step on from 1920x1080 saved a width of 1280.
		assertEquals(1280, param.width);
		com.garnotro.DVRoid.datahandler.IPCamAudioInfo audio = new com.garnotro.DVRoid.datahandler.IPCamAudioInfo();
		IPCamAPI.getAudio(lobby.index, "profile_1", audio);
		// Audio is read back through its own call, and the checkbox's off state reached the
		// camera.
		assertFalse(audio.enabled);

		// A quality type that neither radio shows is saved as it was.
		byAddress("127.0.1.21").profiles[0].quality_type = IPCam.IPCAM_QUALITY_TYPE_VBR_2;
		// Reuses the profile intent with cam_id switched to front, whose first profile was given a
		// quality type neither radio covers.
		ProfileSettingView both = Robolectric.buildActivity(ProfileSettingView.class, new Intent(next).putExtra("cam_id", front.index)).setup().get();
		idle(both, R.id.progress_bar);
		click(both, R.id.button_save);
		waitFor(both::isFinishing);
		IPCamAPI.getEncodingParam(front.index, "profile_1", param);
		// Saving without touching the radios keeps that quality type.
		assertEquals(IPCam.IPCAM_QUALITY_TYPE_VBR_2, param.quality_type);
	}
}
