/*
 * Shows one camera's live stream full screen. onCreate reads the camera index, stream id and
 * encoding from the launching intent, builds a title and starts an IPCamStreamer with this
 * activity as its listener. Packets arrive in onStreamData: audio goes to DVRSpeaker, and video
 * becomes a Bitmap posted to the DVRImage on the UI thread. JPEG video is decoded directly, while
 * H.264 goes through the native Decoder once an I-frame has arrived. onConnectionEvent releases
 * the speaker and decoder and finishes the activity with a DVRoidResult code telling the caller
 * why. The close button starts a close backed by a five-second timer, and the volume keys adjust
 * the music stream.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garnotro.DVRoid.Beta.DVRImage;
import com.garnotro.DVRoid.datahandler.DVRControlListener;
import com.garnotro.DVRoid.datahandler.DVRSpeaker;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.Decoder;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamControl;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.datahandler.IPCamStreamer;
import com.garnotro.IPInstaller.basic.R;

public class CameraLiveMonitorView extends Activity implements	DVRControlListener, View.OnClickListener, View.OnTouchListener{

	public static final int MAX_VIEW = 16;
	public static final int DEFAULT_TEXT_SIZE = 18;

	public static final int SCREEN_MODE_MAX = 0;
	public static final int SCREEN_MODE_1X1 = 1;
	public static final int SCREEN_MODE_2X2 = 2;
	public static final int SCREEN_MODE_3X3 = 3;
	public static final int SCREEN_MODE_4X4 = 4;

	public static final int BUTTON_STATE_INVISIBLE = 0;
	public static final int BUTTON_STATE_DISABLED = 1;
	public static final int BUTTON_STATE_NORMAL = 2;
	public static final int BUTTON_STATE_SELECTED = 3;

	public static int touch_threshold = 10;

	private int screenMode;
	private int screenStartCH;
	private boolean ptzmode;
	private int streamID;
	private ProgressBar	progress;

	/**
	 * While true, H.264 packets that are not I-frames are dropped. Any of the three I-frame types
	 * clears it, and a decoder result of -5 sets it again.
	 */
	boolean wait_I_flag = true;
	boolean wait_I_info = true;
	/**
	 * Deadline in milliseconds for wait_I_info; a non-I packet arriving after it while wait_I_info
	 * is still set ends the activity with RESULT_ERROR.
	 */
	long    wait_I_info_timeout = 0;

	private int		displayWidth;
	private int		displayHeight;
	private int		viewWidth;
	private int		viewHeight;
	private float	mX;
	private float	mY;
	private double	curDistance;
	private long 	prev_down_time;
	private boolean double_clicked;
	private boolean touch_moved;
	private Bitmap	blankImage;
	private Bitmap 	decodedBitmap;
	private long	curTime = 0;
	/**
	 * Handle from Decoder.openDecoder, where negative means no decoder is open. It is opened
	 * lazily on the first decodable H.264 frame and closed on any connection event other than
	 * success.
	 */
	private long	decoderContext = -1;
	/**
	 * Last frame size pushed to theView; a new frame of a different size triggers setResolution
	 * and, for H.264, allocation of a new bitmap.
	 */
	private int		decoderWidth = 0;
	private int		decoderHeight = 0;
	private int[]	decoderBuffer;
	/**
	 * Byte size decoderBuffer was allocated for; it only grows, so a later smaller frame reuses
	 * the larger array.
	 */
	private int		decoderBufferSize = 0;
	private boolean fpson;
	private boolean fullScreenMode;
	long			fps_time;

	private DVRImage			theView;
	private IPCamStreamer		streamer;
	private DVRSpeaker			dvrSpeaker;
	/**
	 * Counts video packets; it is read only by the wait-I log line.
	 */
	int stream_cnt = 0;
	/**
	 * Ensures the speaker button is shown only once, on the first audio packet.
	 */
	boolean audio_arrived = false;

	String encoding;
	int		retry_cnt;
	private int camIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvrview);
		screenMode = -1;
		screenStartCH = 0;
		ptzmode = false;

		prev_down_time = 0;
		double_clicked = false;
		touch_moved = false;

		blankImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg_blank);
		progress 	= (ProgressBar)findViewById(R.id.dvrview_progress_bar);
		fpson = true;
		fullScreenMode = true;

		wait_I_flag = true;
		wait_I_info = true;
		// Gives wait_I_info a deadline even before the connect-success event restarts it.
		wait_I_info_timeout = System.currentTimeMillis() + 10;


		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();
		displayHeight = display.getHeight();
		displayWidth  = display.getWidth();
		Log.d("DVRView", "Display=("+displayWidth+","+displayHeight+")");

		findViewById(R.id.dvrview_btn_speaker).setOnClickListener(this);
		findViewById(R.id.dvrview_btn_close).setOnClickListener(this);

		setButtonState(R.id.dvrview_btn_speaker, BUTTON_STATE_INVISIBLE);
		setButtonState(R.id.dvrview_btn_close, BUTTON_STATE_NORMAL);

		theView	= (DVRImage)findViewById(R.id.dvrview_DVRImage);
		theView.setDvrName("");
		theView.setTextSize(DEFAULT_TEXT_SIZE);
		theView.setShowfps(fpson);
		if ( fullScreenMode ) {
			theView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			theView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		theView.setScaleType(ImageView.ScaleType.FIT_XY);

		Log.d("DVRVIEW_onCreate", "Screen initialized");

		dvrSpeaker	= new DVRSpeaker();
		Log.d("DVRView", "Speaker created !!=");

		Intent intent = getIntent();

		camIndex = intent.getIntExtra("cam_id", 0);
		streamID = intent.getIntExtra("stream_id", 0);
		encoding = intent.getStringExtra("encoding");
		retry_cnt   = intent.getIntExtra("retry_cnt", 0);


		String title; 
		// The title is the address plus the camera name, or the address plus the model name when
		// the camera name is empty.
		IPCam theIPCam = IPCamControl.getCameraInfo(camIndex, encoding);
		if ( theIPCam.camera_name.length() > 0 ) {
			title = String.format("%s-%s", theIPCam.address, theIPCam.camera_name);
		} else {
			title = String.format("%s-%s", theIPCam.address, theIPCam.model_name);
		}
		theView.setDvrName(title);

		Log.d("DVRVIEW", "Try to connect IPCAM["+camIndex+"-"+streamID);
		streamer = new IPCamStreamer();
		// Connection results and packets come back through this activity's DVRControlListener
		// methods onConnectionEvent and onStreamData.
		streamer.connect(camIndex, streamID, this);
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int actionMask = event.getAction();

		switch(actionMask) {
		case MotionEvent.ACTION_DOWN :
			break;
			
		case MotionEvent.ACTION_UP:
			break;
			
		default:
			break;
		}
		
		// Returning false leaves every touch event unconsumed, so other handlers still receive it.
		return false;
	}
	
	/**
	 * Entering PTZ mode hides the close button; leaving it restores the button to its normal
	 * state.
	 */
	public void showPtzButtons( boolean yesNo ) {
        if ( yesNo ) {
			ptzmode = true;
		    setButtonState(R.id.dvrview_btn_close, BUTTON_STATE_INVISIBLE );
        } else {
			ptzmode = false;
		    setButtonState(R.id.dvrview_btn_close, BUTTON_STATE_NORMAL );
		}
	}
	
	public void zoomin() {
	}
	
	public void zoomout() {
	}
	
	public void ptzzoom( double curDistance ) {
	}
	
	Handler closeTimer;
	Runnable closeTimeoutHandler;

	/**
	 * Shows the progress bar and asks the streamer to close. The activity normally finishes when
	 * onConnectionEvent receives DVR_EVENT_NORMAL_CLOSE, which also cancels the timer set here.
	 */
	void requestClose() {
	
		progress.setVisibility(View.VISIBLE);
		streamer.close();
		// Finish anyway if the stream does not report its closing in time
		closeTimeoutHandler	= new Runnable() {
			@Override
			public void run() {
				Log.d("LiveViewer", "Close timeout");
				setResult(DVRoidResult.RESULT_CLOSE);
				finish();
			}
		};
		closeTimer	= new Handler();
		closeTimer.postDelayed(closeTimeoutHandler, 5000);
	}

	@Override
	public void onClick(View view) {
		Log.d("onClick", "called ...");
		switch (view.getId()) {
			case R.id.dvrview_btn_speaker:
					Log.d("onClick", "dvrview_btn_speaker");

					ImageButton btn = (ImageButton)findViewById(R.id.dvrview_btn_speaker);
					// The button's selected state doubles as the speaker's on/off state, so each
					// tap flips both together.
					if ( btn.isSelected() ) {
						btn.setSelected(false);
						setSpeakerState(false);
						Log.d("onClick", "setSpeakerState(false)");
					}
					else {
						btn.setSelected(true);
						setSpeakerState(true);
						Log.d("onClick", "setSpeakerState(true)");
					}
				break ;
			case R.id.dvrview_btn_close:
					requestClose();
				break ;

			default: 
				Log.d("onClick", "unknown Button");
		}
	}

	/**
	 * Maps the BUTTON_STATE_ constants onto the visibility, enabled and selected flags, treating
	 * any unknown value as NORMAL. INVISIBLE changes only visibility, so enabled and selected keep
	 * their previous values.
	 */
	private void setButtonState(int id, int state) {
		ImageButton btn = (ImageButton)findViewById(id);
		switch (state) {
		case BUTTON_STATE_DISABLED :
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(false);
			break;
		case BUTTON_STATE_SELECTED :
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(true);
			btn.setSelected(true);
			break;
		case BUTTON_STATE_INVISIBLE :
			btn.setVisibility(View.INVISIBLE);
			break;
		default : // NORMAL
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(true);
			btn.setSelected(false);
			break;
		}
	}

	@Override
	public void onConnectionEvent(int eventCode ) {
		Log.d("DVRView", "onConnectionEvent, code="+IPCam.getEventName(eventCode));
		// Any other code comes after the stream's last data, so its decoders are released here.
		if ( eventCode != IPCam.DVR_EVENT_CONNECT_SUCCESS ) {
			dvrSpeaker.playStop();
			// Closing only for a non-negative handle and then resetting it to -1 keeps a second
			// non-success event from closing the same decoder twice.
			if ( decoderContext >= 0 ) {
				Decoder.closeDecoder(decoderContext);
				decoderContext = -1;
			}
		}
		if ( eventCode == IPCam.DVR_EVENT_CONNECT_SUCCESS ) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Swaps the spinner for the video view and restarts the wait_I_info deadline
					// from the moment of connection.
					progress.setVisibility(View.GONE);
					theView.setVisibility(View.VISIBLE);

					ptzmode = false;
					wait_I_info_timeout = System.currentTimeMillis() + 10;
				}
			});
		} else if ( eventCode == IPCam.DVR_EVENT_NORMAL_CLOSE ) {
			// Play is ended; the close timer is there only when the close button was pressed
			if ( closeTimer != null ) {
				closeTimer.removeCallbacks(closeTimeoutHandler);
			}
			// The result is set before finish is posted, so the caller receives RESULT_CLOSE.
			setResult(DVRoidResult.RESULT_CLOSE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					streamer.close();
					finish();
				}
			});
		} else if ( eventCode == IPCam.DVR_EVENT_DISCONNECTED ){
			
			// The stream was lost: exit
			setResult(DVRoidResult.RESULT_DISCONNECTED);
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					streamer.close();
					finish();
				}
			});
		} else if ( eventCode == IPCam.DVR_EVENT_AUTH_FAIL ) {
			
			
			// The launching intent is returned as result data carrying the camera, stream and
			// retry count, so the caller can retry with the same values.
			Intent intent = getIntent();
			intent.putExtra("cam_id", camIndex);
			intent.putExtra("stream_id", streamID);
			intent.putExtra("retry_cnt", retry_cnt);
			setResult(DVRoidResult.RESULT_AUTH_FAIL, intent);
			
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					streamer.close();
					finish();
				}
			});
		} else {
			// Any other event code ends the activity with RESULT_ERROR.
			setResult(DVRoidResult.RESULT_ERROR);
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					streamer.close();
					finish();
				}
			});
		}
	}

	@Override
	public void onProcessResponse(int eventCode, int errorCode) {

	}

	/**
	 * Starts or stops DVRSpeaker playback only; onStreamData keeps calling playWrite for every
	 * audio packet either way.
	 */
	private void setSpeakerState(boolean yesno) {
		if ( yesno ) {
			Log.d("setSpeakerState()", "dvrSpeaker.playStart();");
			dvrSpeaker.playStart();
		} else {
			Log.d("setSpeakerState()", "dvrSpeaker.playStop();");
			dvrSpeaker.playStop();
		}
	}



	/**
	 * Logs at most maxLen bytes as hex, sixteen per line. For example, dataLen 40 with maxLen 32
	 * prints two full lines of 16 bytes, and dataLen 20 with maxLen 64 prints one line of 16 and a
	 * remainder line of 4.
	 */
	void dumpHexa(String tag, byte[] data, int dataLen, int maxLen ) {
		Log.d(tag, "Length="+dataLen);
		StringBuilder sb = new StringBuilder(100);
		int len = (dataLen > maxLen ) ? maxLen : dataLen;
		for( int i = 0 ; i < len ; i++ ) {
			// Masking with 0xFF prints a negative byte such as -1 as ff rather than as a
			// sign-extended value.
			sb.append(String.format("%02x ", data[i] & 0xFF));
			if ( (i+1) % 16 == 0 ) {
				Log.d(tag, sb.toString());
				sb.delete(0, sb.length());
			} 
		}
		if ( sb.length() > 0 ) {
			Log.d(tag, sb.toString());
		}
	}

	@Override
	public void onResponseData(int pktId, byte[] buf, int dataLen ) {
	}
	@Override
	public void onStreamData(IPCamStreamInfo streamInfo, byte[] stream ) {
		// Audio (data_type 2) goes to the speaker; the first packet shows its button.
		if ( streamInfo.data_type == IPCam.IPCAM_DATA_TYPE_AUDIO ) {
			if ( !audio_arrived ) {
				audio_arrived = true;
				runOnUiThread(new ShowSpeakerIcon(true));
			}
			dvrSpeaker.playWrite(streamInfo, stream);
		}
		// Video is data_type 1; every other type is ignored.
		if ( streamInfo.data_type == IPCam.IPCAM_DATA_TYPE_VIDEO ) {

			stream_cnt++;
			if ( streamInfo.encoding == IPCam.IPCAM_ENCODING_JPEG ) {
				theView.setVideoEncoding("MJPEG");
				// Each JPEG packet yields a new bitmap; a packet that fails to decode is dropped
				// without updating the view or its info.
				decodedBitmap = BitmapFactory.decodeByteArray(stream, 0, streamInfo.stream_size);
				if ( decodedBitmap == null ) {
					return;
				}
				if ( decodedBitmap.getWidth() != decoderWidth
						|| decodedBitmap.getHeight() != decoderHeight ) {
					decoderWidth = decodedBitmap.getWidth();
					decoderHeight = decodedBitmap.getHeight();
					Log.d("onStreamData()", "new Width="+decoderWidth+", height="+decoderHeight);
					theView.setResolution(decoderWidth, decoderHeight);
				}
			} else {

				// H.264 Stream: skip frames until an I-frame arrives
				if ( wait_I_flag || wait_I_info ) {

					if ( streamInfo.picture_type == IPCam.PICTURE_TYPE_I_HEADER ||
							streamInfo.picture_type == IPCam.PICTURE_TYPE_I_WITHOUT_HEADER || 
							streamInfo.picture_type == IPCam.PICTURE_TYPE_I ) {

						Log.d("H264 Stream", "Wait-I : Got "+((streamInfo.picture_type==0)?"I":((streamInfo.picture_type==12)?"IH":
							((streamInfo.picture_type==11)?"IWH":"P"))));
						wait_I_flag = false;
						if ( wait_I_info && (streamInfo.picture_type == IPCam.PICTURE_TYPE_I ||
								streamInfo.picture_type == IPCam.PICTURE_TYPE_I_HEADER )) {
							Log.d("H264 Stream", "Got Wait-I-Info");
							wait_I_info = false;
						}
					} else {
						Log.d("H264 Stream", "Wait-I : ["+stream_cnt+"] size="+streamInfo.stream_size);
						if ( wait_I_info ) {
							// The deadline is checked only when a non-I packet arrives, so an idle
							// stream never triggers the timeout on its own.
							if ( System.currentTimeMillis() > wait_I_info_timeout ) {
								Log.d("H264 Stream", "Wait-I-Info timeout !!");
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setResult(DVRoidResult.RESULT_ERROR);
										streamer.close();
										finish();
									}
								});
								return;
							}
						}
						return;
					}
				}


				theView.setVideoEncoding("H264");
				int decodedSize = 0;
				// The decoder is opened on the first frame that passes the I-frame wait; if
				// opening fails, the packet is dropped and the next packet retries the open.
				if ( decoderContext < 0 ) {
					Log.d("DVRView.onStreamData", "OpenDecoder()");
					decoderContext = Decoder.openDecoder(Decoder.STREAM_ENCODING_H264);
					Log.d("DVRView.onStreamData", "OpenDecoder(), ret="+decoderContext);
					if ( decoderContext < 0 ) {
						Log.d("DVRView.onStreamData", "error during initializing the Vidoe decoder. code="+decoderContext);
						return;
					}
				}
				decodedSize = Decoder.decodeVideo(decoderContext, stream, streamInfo.stream_size);
				if ( decodedSize < 0 ) {
					Log.d("DVRView.onStreamData", "error during decoding : ID="+streamInfo.stream_id+", Type="+(streamInfo.picture_type==0?"I":"P")+", Size="+streamInfo.stream_size);
					// A result of -5 re-arms wait_I_flag, so packets are dropped again until the
					// next I-frame; other negative results drop only this packet.
					if ( decodedSize == -5 ) {
						wait_I_flag = true;
					}
					return;
				}
				// The int array holds decodedSize/4 entries, so a decodedSize of 8,294,400 gives
				// 2,073,600 ints. The byte size is what getDecodedVideoData receives as the buffer
				// length.
				if ( decoderBufferSize < decodedSize ) {
					decoderBufferSize = decodedSize;
					decoderBuffer = new int[decoderBufferSize/4];
					if ( decoderBuffer == null ) {
						Log.e("DVRView.onStreamData", "error allocate decoderBuffer, size="+decoderBufferSize);
						return;
					}
					Log.d("DVRView.onStreamData", "new decoderBuffer, size="+decoderBufferSize);
				}
				if ( Decoder.getDecodedVideoData(decoderContext, decoderBuffer, decoderBufferSize) < 0 ) {
					Log.d("DVRView.onStreamData", "error during get decoded Video : "+decodedSize);
					return;
				}
				// Only a size change allocates a new ARGB_8888 bitmap. Otherwise setPixels
				// overwrites the same bitmap for every frame, and that object is what
				// StreamHandler receives.
				if ( Decoder.getVideoWidth(decoderContext) != decoderWidth
						|| Decoder.getVideoHeight(decoderContext) != decoderHeight ) {
					decoderWidth = Decoder.getVideoWidth(decoderContext);
					decoderHeight = Decoder.getVideoHeight(decoderContext);
					Log.d("onStreamData()", "new Width="+decoderWidth+", height="+decoderHeight);
					decodedBitmap  = Bitmap.createBitmap(decoderWidth, decoderHeight, Bitmap.Config.ARGB_8888);
					if ( decodedBitmap == null )	 {
						Log.e("DVRView.onStreamData", "error allocate decodedBitmap");
						return;
					}
					Log.d("DVRView.onStreamData", "new decoderBuffer");
					// A decoded height of 1072 is reported to the view as 1080, while the bitmap
					// itself keeps 1072 rows.
					if ( decoderHeight == 1072 ) {
						theView.setResolution(decoderWidth, 1080);
					} else {
						theView.setResolution(decoderWidth, decoderHeight);
					}
				}
				// The stride equals decoderWidth, so decoderBuffer is read as tightly packed rows
				// of decoderWidth pixels starting at offset 0.
				decodedBitmap.setPixels(decoderBuffer, 0, decoderWidth, 0,0, decoderWidth, decoderHeight );
			}

			theView.updateInfo(streamInfo);

			// Bitmaps must be set on the UI thread, while this callback runs on the streamer's
			// thread. The task takes this frame's bitmap, not the field as a later frame leaves it.
			runOnUiThread(new StreamHandler(theView, decodedBitmap));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Asks IPCamAPI to close this camera's stream whenever the activity is destroyed,
		// whichever path finished it.
		IPCamAPI.streamClose(camIndex);
		super.onDestroy();		
	}

	/********************************************************************************
	 * Volume key handling
	 ********************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys step the music stream and show the system volume UI. Back is consumed here
		// and acted on in onKeyUp.
		boolean processed = false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
			  Log.d("onKeyDown", "KEYCODE_VOLUME_DOWN");
			  mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			  processed = true;
			break;
		  case KeyEvent.KEYCODE_VOLUME_UP:
			  Log.d("onKeyDown", "KEYCODE_VOLUME_UP");
			  mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			  processed = true;
			break;
		  case KeyEvent.KEYCODE_BACK : 
			  processed = true;
			break;
		}
		return processed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up on a volume key only shows the volume UI again, using ADJUST_SAME. Back finishes
		// directly, without going through requestClose or setting a result.
		boolean processed = false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
			  Log.d("onKeyUp", "KEYCODE_VOLUME_DOWN");
			  mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			  processed = true;
			break;
		  case KeyEvent.KEYCODE_VOLUME_UP:
			  Log.d("onKeyUp", "KEYCODE_VOLUME_UP");
			  mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			  processed = true;
			break;
		  case KeyEvent.KEYCODE_BACK :
			  finish();
			  processed = true;
			break;
		}
		return processed;
	}

	/**
	 * Posted from onStreamData on the first audio packet. It shows or hides the speaker button and
	 * forces playback off, so audio stays silent until the user taps the button.
	 */
	private class ShowSpeakerIcon implements Runnable {
		Boolean yesNo;
		public ShowSpeakerIcon(Boolean yesno) {
			yesNo = yesno;
		}
		@Override
		public void run() {
			if ( yesNo )
				setButtonState(R.id.dvrview_btn_speaker, BUTTON_STATE_NORMAL);
			else
				setButtonState(R.id.dvrview_btn_speaker, BUTTON_STATE_INVISIBLE);

			setSpeakerState(false);
		}
	}

	/**
	 * Holds the bitmap reference captured when the task was posted and sets it on the view once
	 * the UI thread runs the task.
	 */
	private class StreamHandler implements Runnable {

		private DVRImage	image;
		private Bitmap		bit;

		public StreamHandler( DVRImage image, Bitmap bit ) {
			this.image = image;
			this.bit   = bit;
		}
		@Override
		public void run() {
			image.setImageBitmap(bit);			
		}
	}
}
