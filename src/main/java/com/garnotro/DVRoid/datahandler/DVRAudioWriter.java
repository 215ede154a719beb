/*
 * Despite its name, it saves incoming camera audio to test.pcm in a "test" folder on external
 * storage. playStart opens and truncates the file, playWrite decodes non-PCM frames through
 * Decoder and appends the bytes, and playStop closes the decoder and the file. playWrite and
 * playStop are synchronized, but playStart is not. The constructor also builds an 8 kHz AudioTrack
 * and two ByteBuffer slots. The thread is not started here; once started, run() writes the slot
 * indexed by playingQueue to the speaker whenever playingQueueWritten is positive.
 */
package com.garnotro.DVRoid.datahandler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class DVRAudioWriter extends Thread {

	private AudioTrack speaker;
	private int speakerMinBufSize;
	private int speakerWrittenSize;
	private boolean speakerStarted;
		
	/**
	 * Native decoder handle from Decoder.openDecoder: a positive value means a decoder is open,
	 * and -1 means none.
	 */
	private long audioDecoderContext = -1;
	private byte[] audioDecoderBuffer;
	private int audioDecoderBufferSize = 0;
	/**
	 * Encoding of the open decoder, or 0 when none is open. A mismatch with an incoming frame's
	 * encoding triggers a reopen.
	 */
	private int currentAudioEncoding = 0;
	
	public final static short SPEAKER_STATE_CLOSED = 0;
	public final static short SPEAKER_STATE_BUFFERING = 1;
	public final static short SPEAKER_STATE_PLAYING = 2;
	private int state = SPEAKER_STATE_CLOSED;
	
	private boolean runFlag = true;

	private FileOutputStream fos = null;
	private File file = null;
			
	private int MAX_SPEAKER_BUF_SIZE;
	/**
	 * Slot indices: playingQueue is -1 when no slot is waiting to be played; bufferingQueue and
	 * emptyQueue start at 0 and 1.
	 */
	private ByteBuffer[] queue;
	private int playingQueue;
	private int bufferingQueue;
	private int emptyQueue;
	private int bufferingQueueWritten;
	private int playingQueueWritten;
	
	public DVRAudioWriter()
	{
		Log.d("DVRAudioWriter", "init()");
		// 4096 bytes to start; playWrite replaces the buffer when a frame needs more.
		audioDecoderBufferSize = 1024*4;
		audioDecoderBuffer = new byte[audioDecoderBufferSize];
		currentAudioEncoding = 0;
		audioDecoderContext = -1;

		Log.d("DVRAudioWriter", "initialize Audio decoder");
		
		speakerMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		speakerMinBufSize = speakerMinBufSize * 4;
		speaker = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, speakerMinBufSize, AudioTrack.MODE_STREAM);

		MAX_SPEAKER_BUF_SIZE = speakerMinBufSize;
		queue = new ByteBuffer[2];
		queue[0] = ByteBuffer.allocate(MAX_SPEAKER_BUF_SIZE*4);
		queue[1] = ByteBuffer.allocate(MAX_SPEAKER_BUF_SIZE*4);
		playingQueue = -1;
		bufferingQueue = 0;
		emptyQueue = 1;
		bufferingQueueWritten = 0;
		playingQueueWritten = 0;

		Log.d("DVRAudioWriter", "initialize AudioTrack,minBufSize="+speakerMinBufSize+", QueueSize="+MAX_SPEAKER_BUF_SIZE);
	}
	
	public void playStart()
	{
		// Only acts from CLOSED, so repeated calls do not truncate the file again. If the file
		// cannot be created, state still becomes BUFFERING with fos null, and each later write
		// fails and is logged as a write error.
		if(state == SPEAKER_STATE_CLOSED) {
			state = SPEAKER_STATE_BUFFERING;
			try {
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File dir = new File(sdPath, "test");
				dir.mkdir();
				file = new File(dir, "test.pcm");

				Log.d("DVRAudioWriter", "sdPath=" + sdPath);

				// This truncates any earlier test.pcm.
				fos = new FileOutputStream(file);
				speakerWrittenSize = 0;
				Log.d("DVRAudioWriter", "Create /sdcard/test/test.pcm)");
			} catch (Exception e) {
				Log.d("DVRAudioWriter", "Error create file !!");
			}
			Log.d("DVRAudioWriter", "playStart()");
		}
	}
	
	public synchronized void playStop()
	{
		if(state != SPEAKER_STATE_CLOSED) {
			state = SPEAKER_STATE_CLOSED;
			// Closing the decoder and resetting currentAudioEncoding to 0 makes the next session
			// open a fresh decoder for whatever encoding arrives first.
			if (audioDecoderContext > 0) {
				Decoder.closeDecoder(audioDecoderContext);
				audioDecoderContext = -1;
			}
			currentAudioEncoding = 0;
			
			try {
				fos.close();
				Log.d("DVRAudioWriter", "Written size="+speakerWrittenSize);
			}
			catch(Exception e) {
				Log.d("DVRAudioWriter", "Error close file !!");
			}
			Log.d("DVRAudioWriter", "playStop()");
		}
	}
	
	public synchronized void playWrite(IPCamStreamInfo info, byte[] stream)
	{
		if(state != SPEAKER_STATE_CLOSED) {
			byte[] audioStream = null;
			int audioSize = 0;

			// encoding 32 is raw PCM and needs no decoding
			if (info.encoding == Decoder.STREAM_ENCODING_PCM) {
				audioStream = stream;
				audioSize = info.stream_size;
			} else {
				int sampleSize;

				// Example: frames of encoding A and then B. The first A frame opens decoder A, and
				// the first B frame closes A and opens B. If an open fails, currentAudioEncoding
				// stays 0, so every following non-PCM frame tries to open again.
				if (currentAudioEncoding != info.encoding) {
					if (audioDecoderContext > 0) {
						Decoder.closeDecoder(audioDecoderContext);
						audioDecoderContext = -1;
						Log.d("DVRAudioWriter", "playWrite(): Close old decoder");
					}
					audioDecoderContext = Decoder.openDecoder(info.encoding);
					if (audioDecoderContext > 0) {
						currentAudioEncoding = info.encoding;
						Log.d("DVRAudioWriter", "playWrite(): Create decoder SUCCESS");
					} else {
						currentAudioEncoding = 0;
						Log.d("DVRAudioWriter", "playWrite(): Create decoder FAILED !!");
					}
				}
				if (audioDecoderContext > 0)
				{
					// The buffer only grows. For example, if getAudioBufferSize reports 6000 for a
					// frame, the 4096-byte buffer is replaced by a 6000-byte one and kept for
					// later frames.
					sampleSize = Decoder.getAudioBufferSize( audioDecoderContext , info.stream_size );
					if ( audioDecoderBufferSize < sampleSize )
					{
						audioDecoderBuffer = new byte[sampleSize];
						audioDecoderBufferSize = sampleSize;
						Log.d("DVRAudioWriter", "playWrite(): Create Audio buffer=)"+audioDecoderBufferSize);
					}

					audioStream = audioDecoderBuffer;
					audioSize = Decoder.decodeAudio(audioDecoderContext, stream, info.stream_size, audioStream, audioDecoderBufferSize);
				}
			}
			// Frames that decode to no bytes, or arrive while no decoder could be opened, are
			// dropped without touching the file.
			if ( audioSize > 0 ) {
				try {
					fos.write(audioStream, 0, audioSize);
					speakerWrittenSize += audioSize;
				} catch (Exception e) {
					Log.d("DVRAudioWriter", "Error write file !!");
				}
			}
		}
	}
	
	@Override
	public void run()
	{
		Log.d("DVRAudioWriter", "thread strated !!");
		while(runFlag) {
			if(playingQueueWritten > 0) {
				// In MODE_STREAM this write blocks until the data is queued. The slot is then
				// cleared and becomes the empty slot, and playingQueue goes back to -1.
				speaker.write(queue[playingQueue].array(), 0, playingQueueWritten);
				queue[playingQueue].clear();
				playingQueueWritten = 0;
				emptyQueue = playingQueue;
				playingQueue = -1;
			}
			else {
				try
				{
					// Polls every 10 ms while there is nothing to play.
					sleep(10);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
