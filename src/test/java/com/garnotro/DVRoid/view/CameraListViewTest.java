/*
 * Covers the main camera list: the stored cameras and their sort order, the login retry after a
 * refused summary, adding a camera by address, and deleting one. Each test starts from the same
 * four stored cameras and a freshly built list screen. Sub-screens are built from the intents the
 * list starts, and their results are fed back with receiveResult. Several checks reload a new
 * IPCamList from the database to show a change was stored as well as shown.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.text;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.AuthorizeDialog;
import com.garnotro.DVRoid.Beta.DialogIPInput;
import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.Beta.SortingPopup;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.IPInstaller.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraListViewTest {
	/**
	 * Rebuilt before each test, so no state carries over between tests.
	 */
	CameraListView screen;

	@Before
	public void start() {
		// Seeds the four cameras; the returned list is unused because the screen loads its own
		// copy.
		store(RuntimeEnvironment.getApplication());
		screen = Robolectric.buildActivity(CameraListView.class).setup().get();
	}

	/**
	 * Builds a fresh row view for the position from the adapter and returns one of its text
	 * fields, so any position can be read without layout.
	 */
	String row(int position, int id) {
		ListView list = (ListView)screen.findViewById(R.id.dvrlist);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	@Test
	public void storedCamerasShownInTheChosenSortOrder() {
		// The default order is by address, from the lowest camera to the highest.
		assertEquals("4", text(screen, R.id.list_total_text));
		assertEquals("127.0.1.11", row(0, R.id.dvrlist_text_1));
		assertEquals("127.0.1.22", row(3, R.id.dvrlist_text_1));

		click(screen, R.id.dvrlist_bottom_button_sort);
		ShadowActivity.IntentForResult sort = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SortingPopup.class.getName(), sort.intent.getComponent().getClassName());
		// The request code is how the list tells the sort popup's result apart from the others it
		// receives.
		assertEquals(DVRoidResult.MODE_SORTING, sort.requestCode);
		// The popup gets its option labels as extras; the third is the name sort.
		assertEquals(screen.getString(R.string.sort_type_name), sort.intent.getStringExtra("sort_type_name_3"));
		// The chosen sort travels back as the result code, not as an extra.
		shadowOf(screen).receiveResult(sort.intent, SortingPopup.SORT_BY_NAME, null);

		// Sorted by name, text_1 holds the camera name and text_2 its model.
		assertEquals("Front Door", row(0, R.id.dvrlist_text_1));
		assertEquals("NVT-200", row(0, R.id.dvrlist_text_2));
		// The index column counts rows from 1, not 0.
		assertEquals("1", row(0, R.id.dvrlist_index));
		assertEquals("Warehouse", row(3, R.id.dvrlist_text_1));

		// The list's own starting order, address, sorts too.
		IPCamList stored = new IPCamList(screen, "utf-8");
		stored.loadFromDB();
		// Freshly loaded, the store's first row is not the lowest address, so address order comes
		// from sorting, not from the store.
		assertEquals("127.0.1.21", stored.getItem(0).address);
		stored.sort(0);
		assertEquals("127.0.1.11", stored.getItem(0).address);
	}

	@Test
	public void refusedLoginAsksForOneThenStoresItAndReopensTheScreen() {
		ListView list = (ListView)screen.findViewById(R.id.dvrlist);
		// A null view is enough here because only the position decides which camera opens.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CameraSummaryView.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(DVRoidResult.MODE_EDIT, edit.requestCode);

		// The summary finds no login stored for the camera and closes with RESULT_AUTH_FAIL.
		CameraSummaryView summary = Robolectric.buildActivity(CameraSummaryView.class, edit.intent).setup().get();
		// The summary closes itself once its login check fails, so the test waits until it is
		// finishing.
		waitFor(summary::isFinishing);
		assertEquals(DVRoidResult.RESULT_AUTH_FAIL, shadowOf(summary).getResultCode());
		// Passes the summary's own code and intent back, which is what makes the list ask for a
		// login.
		shadowOf(screen).receiveResult(edit.intent, DVRoidResult.RESULT_AUTH_FAIL, shadowOf(summary).getResultIntent());

		ShadowActivity.IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AuthorizeDialog.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals("127.0.1.11", auth.intent.getStringExtra("target"));
		// The first retry carries a count of 1.
		assertEquals(1, auth.intent.getIntExtra("retry_cnt", 0));
		Intent answer = new Intent(auth.intent).putExtra("id", "root").putExtra("password", "root");
		// Result code 0 with an id and password answers the login dialog.
		shadowOf(screen).receiveResult(auth.intent, 0, answer);

		ShadowActivity.IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CameraSummaryView.class.getName(), again.intent.getComponent().getClassName());
		// The reopened summary keeps the same retry count.
		assertEquals(1, again.intent.getIntExtra("retry_cnt", 0));
		IPCam cam = IPCamControl.getCameraInfo(again.intent.getIntExtra("cam_id", -1), "utf-8");
		// The camera record already holds the new password before the summary reads it, so the
		// list stored it before reopening.
		assertEquals("root", cam.loginPasswd);
		IPCamList stored = new IPCamList(screen, "utf-8");
		stored.loadFromDB();
		// A fresh load shows the login reached the database, not just the screen's list.
		assertEquals("root", com.garnotro.DVRoid.TestCameras.find(stored, "127.0.1.11").loginId);

		summary = Robolectric.buildActivity(CameraSummaryView.class, again.intent).setup().get();
		// summary is assigned again above, so the lambda needs this effectively final copy.
		CameraSummaryView shown = summary;
		waitFor(() -> text(shown, R.id.label_user_setting).length() > 0);
		// The label lists each user name followed by a space.
		assertEquals("root guest ", text(summary, R.id.label_user_setting));

		// A rename on the summary's name screen reaches the list and the store when it closes.
		click(summary, R.id.button_name_setting);
		ShadowActivity.IntentForResult naming = shadowOf(summary).getNextStartedActivityForResult();
		NameSettingView name = Robolectric.buildActivity(NameSettingView.class, naming.intent).setup().get();
		waitFor(() -> text(name, R.id.edit_camera_name).length() > 0);
		((EditText)name.findViewById(R.id.edit_camera_name)).setText("Lobby East");
		click(name, R.id.button_save);
		waitFor(name::isFinishing);
		// The name screen's result intent carries the new name back to the summary.
		shadowOf(summary).receiveResult(naming.intent, 0, shadowOf(name).getResultIntent());
		click(summary, R.id.button_close);
		// The summary's code and intent return to the list, which updates the row and the store.
		shadowOf(screen).receiveResult(again.intent, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
		assertEquals("Lobby East", row(0, R.id.dvrlist_text_4));
		// Clears the loaded rows before reloading, so the lookup below sees only rows read after
		// the rename.
		stored.clearListOnly();
		stored.loadFromDB();
		assertEquals("Lobby East", com.garnotro.DVRoid.TestCameras.find(stored, "127.0.1.11").camera_name);
	}

	@Test
	public void addByAddressKeepsANewCameraAndRefusesOneAlreadyListed() {
		shadowOf(screen).clickMenuItem(R.id.item_add);
		ShadowActivity.IntentForResult input = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(DialogIPInput.class.getName(), input.intent.getComponent().getClassName());
		DialogIPInput dialog = Robolectric.buildActivity(DialogIPInput.class, input.intent).setup().get();
		// The fourth field is eleven digits long.
		String[] fields = { "127", "0", "1", "99999999999" };
		int[] ids = { R.id.text_address_1, R.id.text_address_2, R.id.text_address_3, R.id.text_address_4 };
		for (int i = 0; i < 4; i++) {
			((EditText)dialog.findViewById(ids[i])).setText(fields[i]);
		}
		// An over-long number is cut to three digits, which the range check refuses.
		click(dialog, R.id.button_ok);
		// A refused address leaves the dialog open.
		assertFalse(dialog.isFinishing());
		((EditText)dialog.findViewById(R.id.text_address_4)).setText("30");
		click(dialog, R.id.button_ok);
		assertTrue(dialog.isFinishing());
		shadowOf(screen).receiveResult(input.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Four cameras become five.
		assertEquals("5", text(screen, R.id.list_total_text));
		IPCam added = com.garnotro.DVRoid.TestCameras.find(screen.camera_list, "127.0.1.30");
		assertEquals(IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL, added.protocol);
		// The new camera gets index 4, and the control layer finds it under that index with the
		// typed address.
		assertEquals(4, added.index);
		assertEquals("127.0.1.30", IPCamControl.getCameraInfo(added.index, "utf-8").address);

		shadowOf(screen).clickMenuItem(R.id.item_add);
		input = shadowOf(screen).getNextStartedActivityForResult();
		// Skips the dialog and hands back an address that is already listed.
		shadowOf(screen).receiveResult(input.intent, 0, new Intent().putExtra("address", "127.0.1.11"));
		// The total stays at five, and an alert says the camera exists.
		assertEquals("5", text(screen, R.id.list_total_text));
		Intent alert = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyAlertDialog.class.getName(), alert.getComponent().getClassName());
		assertEquals(screen.getString(R.string.general_exists), alert.getStringExtra("msg"));
	}

	@Test
	public void deleteRemovesTheCameraFromTheStore() {
		// The second laid-out row, used as the target view of the menu info below.
		final View row = ((ListView)screen.findViewById(R.id.dvrlist)).getChildAt(1);
		// Calls the handler directly with an item whose menu info names position 1, since no
		// context menu is opened.
		screen.onContextItemSelected(new RoboMenuItem(R.id.dvrlist_context_item_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 1, 1);
			}
		});
		// Five is not involved here: four stored cameras less one gives 3.
		assertEquals("3", text(screen, R.id.list_total_text));
		IPCamList stored = new IPCamList(screen, "utf-8");
		stored.loadFromDB();
		assertEquals(3, stored.getCount());
		for (int i = 0; i < stored.getCount(); i++) {
			// Position 1 in address order is the camera at .12, so no row in the store may still
			// carry it.
			assertTrue(!stored.getItem(i).address.equals("127.0.1.12"));
		}
	}
}
