/*
 * Robolectric tests, with native graphics, of DVRImageView's four-pane layout and of the audio
 * path from a simulated camera stream through DVRAudioWriter into a PCM file that DVRAudioPlayer
 * then plays. The audio test uses TestCameras to store the scanned cameras and log in to one, and
 * waitFor to run the main looper while worker threads answer.
 */
package com.garnotro.DVRoid;

import static com.garnotro.DVRoid.TestCameras.login;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.garnotro.DVRoid.Beta.DVRImageView;
import com.garnotro.DVRoid.datahandler.DVRAudioPlayer;
import com.garnotro.DVRoid.datahandler.DVRAudioWriter;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The parts that no screen starts yet, used as their own callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
	@Test
	public void fourPanesComeBackInTheCapture() {
		DVRImageView view = new DVRImageView(RuntimeEnvironment.getApplication(), null);
		view.setLayout(DVRImageView.ScreenLayout_4);
		// Each pane gets one solid opaque color, so sampling the middle of each quarter shows
		// where each frame landed: frame 0 top left, 1 top right, 2 bottom left and 3 bottom
		// right.
		int[] colors = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };
		for (int i = 0; i < 4; i++) {
			int[] frame = new int[16 * 12];
			Arrays.fill(frame, colors[i]);
			view.drawImageAtIndex(i, frame, 16, 12, false);
		}
		Bitmap capture = view.capture();
		int w = capture.getWidth(), h = capture.getHeight();
		// The point w / 4, h / 4 is the middle of the top-left quarter, away from the pane
		// borders.
		assertEquals(colors[0], capture.getPixel(w / 4, h / 4));
		assertEquals(colors[1], capture.getPixel(3 * w / 4, h / 4));
		assertEquals(colors[2], capture.getPixel(w / 4, 3 * h / 4));
		assertEquals(colors[3], capture.getPixel(3 * w / 4, 3 * h / 4));
	}

	@Test
	public void streamAudioIsRecordedToTestPcmAndPlayedBack() throws Exception {
		// With nothing recorded yet the player has nothing to play and waits for the next start.
		DVRAudioPlayer player = new DVRAudioPlayer();
		player.startPlay();
		waitFor(() -> !player.isStarted());
		assertTrue(player.isAlive());

		IPCam lobby = login(store(RuntimeEnvironment.getApplication()), "127.0.1.11", "root", "root");
		DVRAudioWriter writer = new DVRAudioWriter();
		writer.playStart();
		// A result of 0 means the stream opened.
		assertEquals(0, IPCamAPI.streamStart(lobby.index, 0));
		IPCamStreamInfo info = new IPCamStreamInfo();
		byte[] data = new byte[512 * 1024];
		int packets = 0;
		// Only audio packets count; the loop reads and drops every other packet of the same
		// stream.
		while (packets < 10) {
			IPCamAPI.streamGetNext(lobby.index, info, data, data.length);
			if (info.data_type == IPCam.IPCAM_DATA_TYPE_AUDIO) {
				writer.playWrite(info, data);
				packets++;
			}
		}
		IPCamAPI.streamClose(lobby.index);
		writer.playStop();
		// DVRAudioWriter writes to this file under external storage.
		File pcm = new File(Environment.getExternalStorageDirectory(), "test/test.pcm");
		// 160 mu-law bytes a packet become 320 bytes of 16-bit PCM.
		assertEquals(10 * 320, pcm.length());

		player.startPlay();
		// The player's private counter of bytes sent to the speaker is read by reflection.
		Field written = DVRAudioPlayer.class.getDeclaredField("speakerWrittenSize");
		written.setAccessible(true);
		// Playback is done once the player has written at least the whole file, 10 times 320
		// bytes, which is 3200.
		waitFor(() -> {
			try {
				return written.getInt(player) >= pcm.length();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		player.stopPlay();
	}
}
