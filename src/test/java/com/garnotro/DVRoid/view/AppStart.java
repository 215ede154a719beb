/*
 * Drives the launcher path end to end under Robolectric. It builds the intro activity and advances
 * the main looper so its handover can start the next activity. It then builds the camera list from
 * the intent that handover started. It prints the header, each row's five text fields and the
 * total, then draws the window's decor view into a bitmap and writes it out as a PNG. Native
 * graphics mode is what lets the draw produce real pixels.
 */
package com.garnotro.DVRoid.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotro.IPInstaller.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: what the phone's launcher does. Opens the splash, lets its handover run, shows the
 * camera list it opens, prints that screen and leaves a picture of it in target/camera_list.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(IntroView.class).setup().get();
		// Robolectric does not move the clock on its own, so three seconds of main-looper time are
		// advanced here; with too little, getNextStartedActivity below would have nothing to
		// return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// visible() attaches the window so the decor view is laid out and has the width and height
		// the bitmap below takes.
		Activity list = Robolectric.buildActivity(CameraListView.class, next).setup().visible().get();
		// Runs whatever the list posted during setup before any row or total is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(((TextView)list.findViewById(R.id.header_text)).getText());
		ListView rows = (ListView)list.findViewById(R.id.dvrlist);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh view of each position instead of reading ListView
			// children, so every row is printed whether or not it was laid out.
			View row = rows.getAdapter().getView(i, null, rows);
			System.out.println(((TextView)row.findViewById(R.id.dvrlist_index)).getText() + "  "
					+ ((TextView)row.findViewById(R.id.dvrlist_text_1)).getText() + "  "
					+ ((TextView)row.findViewById(R.id.dvrlist_text_2)).getText() + "  "
					+ ((TextView)row.findViewById(R.id.dvrlist_text_3)).getText() + "  "
					+ ((TextView)row.findViewById(R.id.dvrlist_text_4)).getText());
		}
		System.out.println(list.getString(R.string.general_total) + " " + ((TextView)list.findViewById(R.id.list_total_text)).getText());

		View root = list.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, so the picture covers the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/camera_list.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getPath());
	}
}
