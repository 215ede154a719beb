/*
 * Thread whose run() only sizes and creates an 8 kHz mono 16-bit AudioTrack on the voice-call
 * stream, with four times the minimum buffer. The thread then ends.
 */
package com.garnotro.DVRoid.datahandler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer extends Thread {

	private AudioTrack speaker;
	private int speakerMinBufSize = 0;
	private int speakerWrittenSize = 0;
	
	@Override
	public void run()
	{
		speakerMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		speaker = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, speakerMinBufSize*4, AudioTrack.MODE_STREAM);
	}
}
