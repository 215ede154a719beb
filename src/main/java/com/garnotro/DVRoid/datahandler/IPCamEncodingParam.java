/*
 * Holds a camera stream's encoding settings: RTSP URL, encoder and profile tokens, quality or bit
 * rate, GOP, fps, frame size, encoding code, and motion and audio flags. The IPCAM_ENCODING_OPTION
 * constants number the settings from 0 for none to 6.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamEncodingParam
{
	public String rtsp_url;
	public String encoder_token;
	public String profile_token;
	public int vbr_quality, cbr_bps;
	public int quality_type;
	public int gop, fps;
	public int height, width;
	public int encoding;
	public boolean enable_motion;
	public boolean enable_audio;

	public static final int IPCAM_ENCODING_OPTION_NONE = 0;
	public static final int IPCAM_ENCODING_OPTION_ENCODING  = 1;
	public static final int IPCAM_ENCODING_OPTION_RESOLUTION  = 2;
	public static final int IPCAM_ENCODING_OPTION_FPS   = 3;
	public static final int IPCAM_ENCODING_OPTION_GOP   = 4;
	public static final int IPCAM_ENCODING_OPTION_VBR_QUALITY   = 5;
	public static final int IPCAM_ENCODING_OPTION_CBR_BPS   = 6;

	/**
	 * Zeroes every number, turns motion and audio off, and sets the three strings to empty rather
	 * than null.
	 */
	public IPCamEncodingParam() {
		this.vbr_quality = this.cbr_bps = 0;
		this.quality_type = 0;
		this.encoding = 0;
		this.gop = this.fps = 0;
		this.width = this.height = 0;

		enable_motion = false;
		enable_audio  = false;
		rtsp_url      = "";
		encoder_token = "";
		profile_token = "";
	}
}
