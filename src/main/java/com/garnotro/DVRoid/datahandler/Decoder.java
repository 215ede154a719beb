/*
 * Java face of the native decoder in the ipcam_api library, which is loaded once when the class is
 * first initialized. openDecoder returns a handle that every other call takes and that
 * closeDecoder frees. Audio goes through getAudioBufferSize and then decodeAudio into a caller
 * array. Video goes through decodeVideo and then getDecodedVideoData, plus the width and height
 * getters.
 */
package com.garnotro.DVRoid.datahandler;

public class Decoder {
	/**
	 * These codes are a separate set from the IPCAM_ENCODING values in IPCam; PCM, for example, is
	 * 32 here and 0x0100 there.
	 */
	public static final int STREAM_ENCODING_UNKNOWN     = 0;
	public static final int STREAM_ENCODING_H264 		= 16;
	public static final int STREAM_ENCODING_MPEG4      	= 17;
	public static final int STREAM_ENCODING_PCM        	= 32;
	public static final int STREAM_ENCODING_G711       	= 33;
	public static final int STREAM_ENCODING_G721      	= 34;
	public static final int STREAM_ENCODING_G723       	= 35;
	public static final int STREAM_ENCODING_G726_32    	= 48;
	public static final int STREAM_ENCODING_G726_16 	= 49;
	public static final int STREAM_ENCODING_G726_24 	= 50;
	public static final int STREAM_ENCODING_G726_40 	= 51;
	
	static {
		System.loadLibrary("ipcam_api");
	}
	
	/**
	 * Only forwards to openDecoder, so the same handle rules apply.
	 */
	public static long initDecoder(int encoding) {
		return openDecoder(encoding);
	}

	public static native void closeDecoder(long instance);
	
	public static native int getAudioBufferSize(long instance, int encoded_size);
	public static native int decodeAudio(long instance, byte encoded_data[], int encoded_size, byte decoded_data[], int decoded_size);
	
	public static native long openDecoder(int encoding);
	public static native int decodeVideo(long instance, byte encoded_data[], int encoded_size);
	public static native int getDecodedVideoData(long instance, int decoded_data[], int decoded_size);
	public static native int getVideoWidth(long instance);
	public static native int getVideoHeight(long instance);
}
