/*
 * Checks the splash screen's timed handover to the camera list, using Robolectric's main looper,
 * whose clock only moves when the test idles it. The first test idles 2.9 s and finds nothing
 * started, then 0.2 s more (3.1 s in all) and finds the list started and the splash finishing. The
 * second presses back first, then idles 5 s, and nothing is started.
 */
package com.garnotro.DVRoid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToTheCameraListAfterThreeSeconds() {
		ActivityController<IntroView> splash = Robolectric.buildActivity(IntroView.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(CameraListView.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		CameraListView list = Robolectric.buildActivity(CameraListView.class, next).setup().get();
		// The handed-over intent starts a list with no cameras stored yet.
		assertEquals(0, list.camera_list.getCount());
	}

	@Test
	public void backOnTheSplashCancelsTheHandover() {
		ActivityController<IntroView> splash = Robolectric.buildActivity(IntroView.class).setup();
		splash.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertFalse(splash.get().isChangingConfigurations());
	}
}
