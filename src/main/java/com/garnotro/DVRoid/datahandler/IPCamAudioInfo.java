package com.garnotro.DVRoid.datahandler;

/**
 * Audio settings read by getAudio and written by setAudio, defaulting to disabled, 8 kHz, 8-bit
 * G.711 u-law.
 */
public class IPCamAudioInfo {
	public boolean enabled = false;
	public boolean exists = false;
	public int encoding = IPCam.IPCAM_ENCODING_ULAW;
	public int freq = 8000;
	public int bits = 8;
}
