/*
 * Plays camera audio on an 8 kHz mono 16-bit streaming AudioTrack. playWrite takes one packet and
 * handles it by encoding. PCM goes through unchanged, and any other encoding goes through a native
 * Decoder that is reopened whenever the packet encoding changes. The resulting samples are written
 * straight to the track. playStart and playStop switch between the closed and buffering states,
 * and playStop also frees the decoder and clears runFlag. As a Thread, run copies any filled
 * buffer of the two-entry queue into the track and otherwise polls every 10 ms.
 */
package com.garnotro.DVRoid.datahandler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

public class DVRSpeaker extends Thread{
	public static final short SPEAKER_STATE_CLOSED = 0;
	public static final short SPEAKER_STATE_BUFFERING = 1;
	public static final short SPEAKER_STATE_PLAYING = 2;
	
	public static final int MAX_SPEAKER_BUF_SIZE = 16000;
	
	/**
	 * A handle of -1 means no decoder is open; every check uses > 0, so a zero or negative result
	 * from openDecoder also counts as none.
	 */
	private long audioDecoderContext = -1;
	/**
	 * Scratch output for decodeAudio; it starts at 4096 bytes and only ever grows, to whatever
	 * getAudioBufferSize asks for.
	 */
	private byte audioDecoderBuffer[];
	private int audioDecoderBufferSize = 0;
	private int currentAudioEncoding = 0;
	/**
	 * Running total of bytes playWrite has given to the track, compared with speakerMinBufSize to
	 * decide when to call play.
	 */
	private int speakerWrittenSize;
	private int speakerMinBufSize;
	private AudioTrack speaker;
	private boolean speakerStarted;
	private int state = DVRSpeaker.SPEAKER_STATE_CLOSED;
	private boolean runFlag = true;
	
	private ByteBuffer queue[];
	private int playingQueue;
	private int bufferingQueue;
	private int emptyQueue;
	private int bufferingQueueWritten;
	private int playingQueueWritten;
	
	public DVRSpeaker() {
		Log.d("DVRSpeaker", "init()");
		audioDecoderBufferSize = 4096;
		audioDecoderBuffer = new byte[audioDecoderBufferSize];
		currentAudioEncoding = IPCam.IPCAM_ENCODING_UNKNOWN;
		audioDecoderContext = -1;
		Log.d("DVRSpeaker", "initialize Audio decoder");
		
		speakerMinBufSize = AudioTrack.getMinBufferSize(8000,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
		// Four times the platform minimum: if getMinBufferSize returned 1024, the track buffer is
		// 4096 bytes, which is 256 ms at 8000 samples/s and 2 bytes per sample.
		speakerMinBufSize *= 4;
		speaker = new AudioTrack(AudioManager.STREAM_MUSIC,
							     8000,
							     AudioFormat.CHANNEL_CONFIGURATION_MONO,
							     AudioFormat.ENCODING_PCM_16BIT,
							     speakerMinBufSize,
							     AudioTrack.MODE_STREAM);
		
			
		// Two 64000-byte buffers; playingQueue -1 marks that no buffer is ready to play, while
		// slots 0 and 1 start as the buffering and empty ones.
		queue = new ByteBuffer[2];
		queue[0] = ByteBuffer.allocate(MAX_SPEAKER_BUF_SIZE * 4);
		queue[1] = ByteBuffer.allocate(MAX_SPEAKER_BUF_SIZE * 4);
		playingQueue = -1;
		bufferingQueue = 0;
		emptyQueue = 1;
		
		bufferingQueueWritten = 0;
		playingQueueWritten = 0;

		
		Log.d("DVRSpeaker", "initialize AudioTrack," +
							"minBufSize=" + speakerMinBufSize +
							", QueueSize=" + MAX_SPEAKER_BUF_SIZE);
	}
	
	
	public void playStart() {
		// Acts only from the closed state, so repeated calls don't restart the track; runFlag is
		// set again so that a loop begun afterwards keeps running.
		if (state == SPEAKER_STATE_CLOSED) {
			speaker.play();
			state = SPEAKER_STATE_BUFFERING;
			speakerStarted = false;
			runFlag = true;
			Log.d("DVRSpeaker", "playStart()");
		}
	}
	
	/**
	 * Clearing runFlag ends the loop in run(), so a started thread exits after its current pass.
	 * The decoder is closed too; the next packet after playStart opens a new one.
	 */
	public synchronized void playStop() {
		if (state != SPEAKER_STATE_CLOSED) {
			state = SPEAKER_STATE_CLOSED;
			speaker.stop();
			speakerStarted = false;
			runFlag = false;
			if (audioDecoderContext > 0) {
				Decoder.closeDecoder(audioDecoderContext);
				audioDecoderContext = -1;
			}
			currentAudioEncoding = IPCam.IPCAM_ENCODING_UNKNOWN;
			Log.d("DVRSpeaker", "playStop()");
		}
	}

	public synchronized void playWrite(IPCamStreamInfo streamInfo, byte data[]) {
		// Packets arriving while closed are dropped, so playStart must come before any audio is
		// written.
		if (state == SPEAKER_STATE_CLOSED) {
			Log.d("DVRSpeaker", "playWrite(): state == SPEAKER_STATE_CLOSED ");
			return;
		}

		byte buffer[] = null;
		int buffer_size = 0;
		
		if (streamInfo.encoding == Decoder.STREAM_ENCODING_PCM) {
			//PCM data,just write
			buffer = data;
			buffer_size = streamInfo.stream_size;
		}
		else {
			// The decoder is reopened only when the encoding changes. On failure the encoding is
			// reset to unknown, so the next packet tries again and nothing is written in the
			// meantime.
			if (currentAudioEncoding != streamInfo.encoding) {
				if (audioDecoderContext > 0) {
					Decoder.closeDecoder(audioDecoderContext);
					audioDecoderContext = -1;
					Log.d("DVRSpeaker", "playWrite(): Close old decoder");
				}
				audioDecoderContext = Decoder.openDecoder(streamInfo.encoding);
				if (audioDecoderContext > 0) {
					currentAudioEncoding = streamInfo.encoding;
					Log.d("DVRSpeaker", "playWrite(): Create decoder SUCCESS");
				}
				else {
					currentAudioEncoding = IPCam.IPCAM_ENCODING_UNKNOWN;
					Log.d("DVRSpeaker", "playWrite(): Create decoder FAILED !!");
				}
			}
			
			if (audioDecoderContext > 0) {
				// Asks the decoder how many output bytes a packet of stream_size bytes can need;
				// the buffer is replaced only when that is larger than its current size.
				int size = Decoder.getAudioBufferSize(audioDecoderContext, streamInfo.stream_size);
				if (audioDecoderBufferSize < size) {
					audioDecoderBuffer = new byte[size];
					audioDecoderBufferSize = size;
					Log.d("DVRSpeaker", "playWrite(): Create Audio buffer=)" + audioDecoderBufferSize);
				}
				buffer = audioDecoderBuffer;
				buffer_size = Decoder.decodeAudio(audioDecoderContext,
													 data,
													 streamInfo.stream_size,
													 buffer,
													 audioDecoderBufferSize);
			}
		}
	
		// A zero or negative count skips the write; this covers an empty PCM packet, a failed
		// decode and having no open decoder.
		if (buffer_size > 0) {
			speaker.write(buffer, 0, buffer_size);
			speakerWrittenSize += buffer_size;
			
			if (!speakerStarted) {
				// With a 4096-byte threshold and 320-byte packets, the 13th packet brings the
				// total to 4160 and triggers play.
				if (speakerWrittenSize >= speakerMinBufSize) {
					speaker.play();
					speakerStarted = true;
					Log.d("onStreamData()", "speaker.play(), speakerMinBufSize=" + speakerMinBufSize);
				}
			}
		}
	}
	

	@Override
	public void run() {
		Log.d("DVRSpeaker", "thread strated !!");
		while (runFlag) {
			if (playingQueueWritten > 0) {
				// Once written, the buffer becomes the empty slot and playingQueue returns to -1
				// until another buffer is marked ready.
				speaker.write(queue[playingQueue].array(), 0, playingQueueWritten);
				queue[playingQueue].clear();
				playingQueueWritten = 0;
				emptyQueue = playingQueue;
				playingQueue = -1;
			}
			else {
				try {
					// With nothing ready the loop waits 10 ms instead of spinning; an interrupt is
					// only logged, and the loop carries on while runFlag holds.
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
