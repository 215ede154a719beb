/*
 * Plays test.pcm from a "test" folder on external storage as 8 kHz mono 16-bit PCM. It runs on its
 * own thread, which the constructor starts. startPlay and stopPlay only flip the volatile runFlag,
 * which the worker polls every 100 ms while idle and checks between reads while playing. Output
 * starts only after one full buffer has been queued to the AudioTrack.
 */
package com.garnotro.DVRoid.datahandler;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DVRAudioPlayer extends Thread {

	private AudioTrack speaker;
	private int speakerMinBufSize = 0;
	private int speakerWrittenSize = 0;
	private volatile boolean runFlag = false;
			
	public DVRAudioPlayer()
	{
		speakerMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The quadrupled size is the AudioTrack buffer, the read chunk and the threshold for
		// starting playback. For example, if getMinBufferSize returns 1024, each chunk is 4096
		// bytes: 2048 samples, about 256 ms at 8 kHz.
		speakerMinBufSize = speakerMinBufSize * 4;
		speaker = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, speakerMinBufSize, AudioTrack.MODE_STREAM);
		// Because the thread starts here, the object begins polling as soon as it is built; the
		// caller only needs startPlay.
		start();
	}
	
	public boolean isStarted()
	{
		return runFlag;
	}
	
	public void startPlay()
	{
		runFlag = true;
	}
	
	public void stopPlay()
	{
		runFlag = false;
	}
	
	@Override
	public void run()
	{
		// The outer loop has no exit, so the thread keeps running after stopPlay.
		while(true) {
			if(runFlag) {
				FileInputStream in = null;
				
				Log.d("DVRAudioPlayer", "init()");
				try {
					String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File dir = new File(sdPath, "test");
					dir.mkdir();
					File file = new File(dir, "test.pcm");

					Log.d("DVRAudioPlayer", "sdPath=" + sdPath);

					in = new FileInputStream(file);
					speakerWrittenSize = 0;
					Log.d("DVRAudioPlayer", "Open /sdcard/test/test.pcm)");
				} catch (Exception e) {
					Log.d("DVRAudioPlayer", "Error open file !!");
					// Nothing to play: back to idle until the next startPlay.
					runFlag = false;
				}

				// If the open failed, runFlag is now false and the read loop is skipped. in is
				// still null, so in.close() throws, and that is caught and logged as a close
				// error.
				byte buffer[] = new byte[speakerMinBufSize];
				int nBytesRead = 0;
				int written;
				boolean started = false;

				while (runFlag) {
					try {
						nBytesRead = in.read(buffer);
						if (nBytesRead <= 0)
							break;
					} catch (IOException e) {
						Log.d("DVRAudioPlayer",
								"IOException during audio playback");
						break;
					}

					written = speaker.write(buffer, 0, nBytesRead);
					speakerWrittenSize += written;

					// A file shorter than one buffer never reaches the threshold, so play() is
					// never called for it.
					if (started == false) {
						if (speakerWrittenSize >= speakerMinBufSize) {
							Log.d("DVRAudioPlayer", "playStart");
							speaker.play();
							started = true;
						}
					}
				}
				
				try {
					in.close();
					Log.d("DVRAudioPlayer", "Written size="+speakerWrittenSize);
				}
				catch(Exception e) {
					Log.d("DVRAudioPlayer", "Error close file !!");
				}
				// After end of file runFlag is still true, so the outer loop reopens test.pcm and
				// plays it again until stopPlay.
				speaker.stop();
				Log.d("DVRAudioPlayer", "playStop()");
			}
			else {
				try {
					sleep(100);
				}
				catch(Exception e) {
					Log.d("DVRAudioPlayer", "Error open file !!");
				}
			}
		}
	}
}
