/*
 * Drives the info and config screens under Robolectric and checks that the chosen live stream and
 * string encoding are saved and read back by the camera list. The first test goes from the info
 * screen's labels to the config button. The second stores the test cameras and picks the second
 * profile. It then picks the sixth name in the encoding picker and feeds the picker's result back
 * to the config screen. Finally it checks that a paused and resumed camera list, and then a new
 * one, see the new values.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garnotro.IPInstaller.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoConfigTest {
	@Test
	public void infoShowsTheNameAndVersionAndOpensTheConfig() {
		AppInfoView info = Robolectric.buildActivity(AppInfoView.class).setup().get();
		// The expected label has two spaces before "Version", so any change to how the name and
		// version are joined fails here.
		assertEquals("IP Installer  Version 1.0", text(info, R.id.info_text_ver));
		assertTrue(text(info, R.id.info_text_date).startsWith(info.getString(R.string.app_release)));
		click(info, R.id.button_config);
		// getNextStartedActivity only reports the intent the click sent; the config screen is not
		// actually launched.
		assertEquals(AppConfigView.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void configKeepsTheStreamAndEncodingAndTheCameraListReadsThemBack() {
		// Runs before the list is built so the list has stored cameras to load; the fresh list
		// later counts 4 of them.
		store(RuntimeEnvironment.getApplication());
		ActivityController<CameraListView> list = Robolectric.buildActivity(CameraListView.class).setup();
		// These are the values before any config is saved: utf-8 and stream 0.
		assertEquals("utf-8", list.get().encoding);
		assertEquals(0, list.get().live_stream_id);

		AppConfigView config = Robolectric.buildActivity(AppConfigView.class).setup().get();
		// The main profile starts selected, matching the stream id 0 asserted above.
		assertTrue(config.findViewById(R.id.radio_main_profile).isSelected());
		click(config, R.id.radio_second_profile);
		click(config, R.id.button_string_encoding);
		ShadowActivity.IntentForResult pick = shadowOf(config).getNextStartedActivityForResult();
		// The picker is built from the very intent the config screen sent, so whatever extras it
		// passed reach the picker.
		SelectStringEncodingView select = Robolectric.buildActivity(SelectStringEncodingView.class, pick.intent).setup().get();
		ListView names = (ListView)select.findViewById(android.R.id.list);
		assertEquals(7, names.getAdapter().getCount());
		// Position 5 is the sixth of the 7 names, the one whose result carries "Big5".
		shadowOf(names).performItemClick(5);
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals("Big5", chosen.getStringExtra("encoding"));
		shadowOf(config).receiveResult(pick.intent, 0, chosen);
		// The button shows the result's "country" extra, not the encoding name itself.
		assertEquals(chosen.getStringExtra("country"), text(config, R.id.button_string_encoding));
		click(config, R.id.button_ok);
		assertTrue(config.isFinishing());

		// The same list instance is only paused and resumed, so it must pick up the saved values
		// on its own, without being rebuilt.
		list.pause().resume();
		assertEquals("Big5", list.get().encoding);
		assertEquals(1, list.get().live_stream_id);
		click(list.get(), R.id.dvrlist_bottom_button_set);
		assertEquals("Big5", shadowOf(list.get()).getNextStartedActivity().getStringExtra("encoding"));

		// The camera list starts again with the chosen encoding, and the config shows it.
		CameraListView again = Robolectric.buildActivity(CameraListView.class).setup().get();
		assertEquals("4", text(again, R.id.list_total_text));
		assertEquals("Lobby", again.camera_list.getItem(0).camera_name);
		config = Robolectric.buildActivity(AppConfigView.class).setup().get();
		assertEquals(chosen.getStringExtra("country"), text(config, R.id.button_string_encoding));
	}
}
