/*
 * Runs the live monitor screen against the simulated cameras of the shadowed native API and
 * decoder, checking pictures, closing, refused logins and the speaker. Each test logs in through
 * TestCameras, and live() then starts the screen with an intent that names the camera index and
 * stream. field() reads private state by reflection, and waitFor polls until background streaming
 * has produced a picture or reached a state. A clean close is checked through the activity's
 * result code and through the decoder handle being set back to -1.
 */
package com.garnotro.DVRoid.view;

import static com.garnotro.DVRoid.TestCameras.click;
import static com.garnotro.DVRoid.TestCameras.login;
import static com.garnotro.DVRoid.TestCameras.store;
import static com.garnotro.DVRoid.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.garnotro.DVRoid.Beta.DVRImage;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamList;
import com.garnotro.IPInstaller.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	IPCamList list;

	@Before
	public void cameras() {
		// Stored again before each test, so every test starts from the same camera list.
		list = store(RuntimeEnvironment.getApplication());
	}

	CameraLiveMonitorView live(IPCam cam, int stream_id) {
		// These are the extras the screen reads: the camera's index in the native table, the
		// stream id, the string encoding and the retry count.
		Intent intent = new Intent().putExtra("cam_id", cam.index).putExtra("stream_id", stream_id)
				.putExtra("encoding", "utf-8").putExtra("retry_cnt", 0);
		return Robolectric.buildActivity(CameraLiveMonitorView.class, intent).setup().get();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException here.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The bytes a speaker has written to its track so far. */
	static int written(Object speaker) {
		try {
			// Turns reflection failures into an AssertionError, so the helper needs no throws
			// clause and can sit inside the waitFor lambdas.
			return (Integer)field(speaker, "speakerWrittenSize");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Bitmap picture(DVRImage view) {
		// Stays null until the view holds a BitmapDrawable, so waiting for non-null means waiting
		// for the first shown frame.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)view.getDrawable()).getBitmap() : null;
	}

	void showsChangingFrames(IPCam cam, int stream_id, String encoding, int width, int height) throws Exception {
		CameraLiveMonitorView screen = live(cam, stream_id);
		DVRImage view = (DVRImage)screen.findViewById(R.id.dvrview_DVRImage);
		waitFor(() -> picture(view) != null);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The name joins the camera's address and its camera name with a dash.
		assertEquals("127.0.1.11-Lobby", field(view, "dvrName"));
		assertEquals(encoding, field(view, "videoEncoding"));
		assertEquals(width, field(view, "videoWidth"));
		assertEquals(height, field(view, "videoHeight"));
		Bitmap first = picture(view);
		assertEquals(width, first.getWidth());
		// The centre pixel is sampled because the simulated frames change colour from one frame to
		// the next.
		int pixel = first.getPixel(width / 2, height / 2);
		// Either a new Bitmap object or a changed centre pixel counts as a new frame, so this
		// passes whether the view swaps bitmaps or draws into the same one.
		waitFor(() -> picture(view) != first || picture(view).getPixel(width / 2, height / 2) != pixel);

		click(screen, R.id.dvrview_btn_close);
		waitFor(screen::isFinishing);
		assertEquals(DVRoidResult.RESULT_CLOSE, shadowOf(screen).getResultCode());
		// -1 shows that closing the screen also released its video decoder.
		assertEquals(-1L, field(screen, "decoderContext"));
	}

	@Test
	public void showsTheH264MainStreamAndTheMjpegSecondStream() throws Exception {
		IPCam lobby = login(list, "127.0.1.11", "root", "root");
		// Streams 0 and 1 of the same camera are its two profiles, with the encodings and sizes
		// the test cameras give them.
		showsChangingFrames(lobby, 0, "H264", 1920, 1080);
		showsChangingFrames(lobby, 1, "MJPEG", 640, 480);
	}

	@Test
	public void theStreamsOwnEndClosesTheView() {
		IPCam lobby = login(list, "127.0.1.11", "root", "root");
		CameraLiveMonitorView screen = live(lobby, 1);
		// The first picture is awaited first, so the event arrives while the stream is running.
		waitFor(() -> picture((DVRImage)screen.findViewById(R.id.dvrview_DVRImage)) != null);
		screen.onConnectionEvent(16);
		waitFor(screen::isFinishing);
		assertEquals(DVRoidResult.RESULT_CLOSE, shadowOf(screen).getResultCode());
	}

	@Test
	public void aRefusedLoginClosesWithItsResult() {
		// The wrong password makes every native call for this camera fail as unauthorized.
		IPCam front = login(list, "127.0.1.21", "admin", "nope");
		CameraLiveMonitorView screen = live(front, 0);
		waitFor(screen::isFinishing);
		assertEquals(DVRoidResult.RESULT_AUTH_FAIL, shadowOf(screen).getResultCode());
		// The result names the camera that failed; the default -1 would show that the extra was
		// missing.
		assertEquals(front.index, shadowOf(screen).getResultIntent().getIntExtra("cam_id", -1));
	}

	@Test
	public void theSpeakerButtonShowsOnceAudioArrivesAndTogglesPlayback() throws Exception {
		IPCam lobby = login(list, "127.0.1.11", "root", "root");
		// The second stream has its audio off: frames come, the speaker stays hidden.
		CameraLiveMonitorView silent = live(lobby, 1);
		DVRImage view = (DVRImage)silent.findViewById(R.id.dvrview_DVRImage);
		waitFor(() -> picture(view) != null);
		// INVISIBLE, not GONE, is what the screen uses while no audio has arrived.
		assertEquals(View.INVISIBLE, silent.findViewById(R.id.dvrview_btn_speaker).getVisibility());
		click(silent, R.id.dvrview_btn_close);
		waitFor(silent::isFinishing);

		CameraLiveMonitorView screen = live(lobby, 0);
		View speaker = screen.findViewById(R.id.dvrview_btn_speaker);
		// The button only appears after an audio packet arrives, which the simulated stream sends
		// after each video frame when the profile's audio is on.
		waitFor(() -> speaker.getVisibility() == View.VISIBLE);
		Object dvrSpeaker = field(screen, "dvrSpeaker");

		click(screen, R.id.dvrview_btn_speaker);
		assertTrue(speaker.isSelected());
		// Bytes written to the track show that audio is being decoded and played, not just that
		// the button changed state.
		waitFor(() -> written(dvrSpeaker) > 0);
		click(screen, R.id.dvrview_btn_speaker);
		assertFalse(speaker.isSelected());
		assertEquals(0, field(dvrSpeaker, "state"));
		int before = written(dvrSpeaker);
		// Turning playback off keeps the byte count, so the next wait can compare against it.
		assertNotEquals(0, before);
		// -1 shows that turning the speaker off also released its audio decoder.
		assertEquals(-1L, field(dvrSpeaker, "audioDecoderContext"));

		// On again, the audio is decoded again.
		click(screen, R.id.dvrview_btn_speaker);
		// A count above the earlier one needs a new audio decoder, because the old one was
		// released.
		waitFor(() -> written(dvrSpeaker) > before);
	}
}
