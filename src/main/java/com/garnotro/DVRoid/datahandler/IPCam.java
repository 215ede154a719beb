/*
 * Describes one camera and holds the constant sets used with the native camera API. These cover
 * error codes, protocols, stream data types, encodings, network and restart modes, DVR connection
 * events, PTZ commands and picture types. The static helpers turn error, protocol and event codes
 * into text, with a fallback label for codes they don't list. The instance fields start at fixed
 * defaults and are passed to native calls such as IPCamAPI.scanGetCameraInfo and CameraInfoAdd.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCam {

	/**
	 * Success is zero, and the errors are negative values running from -87 down to -100.
	 */
	public static final int IPCAM_ERR_NONE = 0;
	public static final int IPCAM_ERR_SOCKET = -87;
	public static final int IPCAM_ERR_NOT_FOUND = -88;
	public static final int IPCAM_ERR_UNSUPPORTED = -89;
	public static final int IPCAM_ERR_NOT_EXIST = -90;
	public static final int IPCAM_ERR_TOO_BIG = -91;
	public static final int IPCAM_ERR_BAD_RESPONSE = -92;
	public static final int IPCAM_ERR_CAMERA = -93;
	public static final int IPCAM_ERR_INVALID_PARAM = -94;
	public static final int IPCAM_ERR_NO_RESPONSE = -95;
	public static final int IPCAM_ERR_UNATHORIZED = -96;
	public static final int IPCAM_ERR_CONNECT_FAILED = -97;
	public static final int IPCAM_ERR_NOT_CONNECTED = -98;
	public static final int IPCAM_ERR_TIMEOUT = -99;
	public static final int IPCAM_ERR_SYSTEM = -100;
	
	/**
	 * IPCAM_PROTOCOL_MAX is one past the last protocol value, not a protocol of its own.
	 */
	public static final int IPCAM_PROTOCOL_UNKNOWN = 0;
	public static final int IPCAM_PROTOCOL_ONVIF_RTSP = 1;
	public static final int IPCAM_PROTOCOL_ONVIF_GENERAL = 2;
	public static final int IPCAM_PROTOCOL_FLEXWATCH_HTTP = 3;
	public static final int IPCAM_PROTOCOL_FLEXWATCH_ONVIF = 4;
	public static final int IPCAM_PROTOCOL_MAX = 5;
	
	public static final int IPCAM_DATA_TYPE_UNKNOWN = 0;
	public static final int IPCAM_DATA_TYPE_VIDEO = 1;
	public static final int IPCAM_DATA_TYPE_AUDIO = 2;
	public static final int IPCAM_DATA_TYPE_EVENT = 3;
	
	public static final int IPCAM_ENCODING_UNKNOWN = 0;
	/**
	 * Each encoding is a distinct single bit, so several of them can share one int as a mask.
	 */
	public static final int IPCAM_ENCODING_JPEG   = 0x0001;		//MJPEG, JPEG
	public static final int IPCAM_ENCODING_MPEG2  = 0x0002;		//MPEG2
	public static final int IPCAM_ENCODING_MPEG4  = 0x0004;		//MPEG4
	public static final int IPCAM_ENCODING_H264   = 0x0008;		//H264
	public static final int IPCAM_ENCODING_ULAW   = 0x0200;		//G711 u-law
	public static final int IPCAM_ENCODING_ALAW   = 0x0400;		//G711 a-law
	public static final int IPCAM_ENCODING_PCM    = 0x0100;		//PCM
	public static final int IPCAM_ENCODING_G726_32   = 0x1000;		//G726 32kbps
	public static final int IPCAM_ENCODING_G726_24   = 0x2000;		//G726 24kbps
	public static final int IPCAM_ENCODING_MP3    = 0x4000;		//MPEG Layer 3
	
	public static final int IPCAM_QUALITY_TYPE_VBR = 0;
	public static final int IPCAM_QUALITY_TYPE_CBR = 1;
	public static final int IPCAM_QUALITY_TYPE_VBR_2 = 2;
	
	public static final int NETWORK_TYPE_DHCP = 0;
	public static final int NETWORK_TYPE_STATIC = 1;
	
	public static final int RESTART_POWER = 0;
	public static final int RESTART_SOFT = 1;
	public static final int RESTART_CONFIG_RESET = 2;
	
	/**
	 * Event codes run consecutively from 0 to 16.
	 */
	public static final int DVR_EVENT_CONNECT_SUCCESS = 0;
	public static final int DVR_EVENT_ADMIN_ALREADY_CONNECTED = 1;
	public static final int DVR_EVENT_NO_MORE_SESSION = 2;
	public static final int DVR_EVENT_UNKNOWN_USER_ID = 3;
	public static final int DVR_EVENT_INVALID_PASSWORD = 4;
	public static final int DVR_EVENT_SYSTEM_ERROR = 5;
	public static final int DVR_EVENT_ACCESS_DENIED = 6;
	public static final int DVR_EVENT_AUTH_FAIL = 7;
	public static final int DVR_EVENT_NO_LOGON_RESPONSE = 8;
	public static final int DVR_EVENT_NO_CAPABILITY_RESPONSE = 9;
	public static final int DVR_EVENT_NO_CAMERA_NAME_RESPONSE = 10;
	public static final int DVR_EVENT_CONNECT_TIMEOUT = 11;
	public static final int DVR_EVENT_DISCONNECTED = 12;
	public static final int DVR_EVENT_INAVAILD_ADDRESS = 13;
	public static final int DVR_EVENT_INAVAILD_VERSION = 14;
	public static final int DVR_EVENT_SEARCH_CLOSE = 15;
	public static final int DVR_EVENT_NORMAL_CLOSE = 16;
	
	/**
	 * Pan and tilt moves use 0 to 4 and zoom commands use 5 to 7, with a separate stop code in
	 * each group.
	 */
	public final static int 


	PTZ_MOVE_STOP = 0,
	PTZ_MOVE_UP = 1,
	PTZ_MOVE_DOWN = 2,
	PTZ_MOVE_LEFT = 3,
	PTZ_MOVE_RIGHT = 4,
	
	PTZ_ZOOM_IN = 5,
	PTZ_ZOOM_OUT = 6,
	PTZ_ZOOM_STOP = 7;
	
	/**
	 * The values jump from 1 to 11, so these picture types are not a contiguous range.
	 */
	public final static int
	PICTURE_TYPE_I = 0,
	PICTURE_TYPE_P = 1,
	PICTURE_TYPE_I_WITHOUT_HEADER = 11,
	PICTURE_TYPE_I_HEADER = 12;
	
	public long db_index;
	public String vendor_name;
	/**
	 * index starts at -1, outside any valid array position.
	 */
	public int index = -1;
	public int protocol = IPCAM_PROTOCOL_UNKNOWN;
	public boolean selected = false;

	public String onvif_url = "";
	public String mac = "";
	public String address = "";
	public String display_name = "";
	public String camera_name = "";
	public String model_name = "";
	public String loginPasswd = "";
	public String loginId = "";
	public int batch_stage = 0;
	public int batch_result = 0;
	/**
	 * The defaults are the well-known HTTP port 80 for control and the RTSP port 554 for
	 * streaming.
	 */
	public int control_port = 80;
	public int stream_port = 554;
	public boolean wifi_exist = false;
	
	
	public static String getProtocolName(int protocol) {
		String name;

		// Protocol 0 and any out-of-range value, IPCAM_PROTOCOL_MAX included, map to "UNKNOWN".
		switch (protocol) {
		case IPCAM_PROTOCOL_ONVIF_GENERAL:
			name = "ONVIF_GENERAL";
			break;
		case IPCAM_PROTOCOL_ONVIF_RTSP:
			name = "ONVIF_RTSP";
			break;
		case IPCAM_PROTOCOL_FLEXWATCH_HTTP:
			name = "FLEXWATCH_HTTP";
			break;
		case IPCAM_PROTOCOL_FLEXWATCH_ONVIF:
			name = "FLEXWATCH_ONVIF";
			break;
		default:
			name = "UNKNOWN";
			break;
		}
		
		return name;
	}
	
	public static String getErrorName(int code) {
		String name;
		
		// Every error constant except IPCAM_ERR_SOCKET has a case, listed in a different order
		// from the declarations; -87 and any other value fall to "IPCAM_ERR_UNKNOWN".
		switch (code) {
		case IPCAM_ERR_NONE:
			name = "IPCAM_ERR_NONE";
			break;
		case IPCAM_ERR_NOT_FOUND:
			name = "IPCAM_ERR_NOT_FOUND";
			break;
		case IPCAM_ERR_TIMEOUT:
			name = "IPCAM_ERR_TIMEOUT";
			break;
		case IPCAM_ERR_SYSTEM:
			name = "IPCAM_ERR_SYSTEM";
			break;
		case IPCAM_ERR_NOT_CONNECTED:
			name = "IPCAM_ERR_NOT_CONNECTED";
			break;
		case IPCAM_ERR_CONNECT_FAILED:
			name = "IPCAM_ERR_CONNECT_FAILED";
			break;
		case IPCAM_ERR_NO_RESPONSE:
			name = "IPCAM_ERR_NO_RESPONSE";
			break;
		case IPCAM_ERR_INVALID_PARAM:
			name = "IPCAM_ERR_INVALID_PARAM";
			break;
		case IPCAM_ERR_UNATHORIZED:
			name = "IPCAM_ERR_UNATHORIZED";
			break;
		case IPCAM_ERR_CAMERA:
			name = "IPCAM_ERR_CAMERA";
			break;
		case IPCAM_ERR_BAD_RESPONSE:
			name = "IPCAM_ERR_BAD_RESPONSE";
			break;
		case IPCAM_ERR_NOT_EXIST:
			name = "IPCAM_ERR_NOT_EXIST";
			break;
		case IPCAM_ERR_UNSUPPORTED:
			name = "IPCAM_ERR_UNSUPPORTED";
			break;
		case IPCAM_ERR_TOO_BIG:
			name = "IPCAM_ERR_TOO_BIG";
			break;
		default:
			name = "IPCAM_ERR_UNKNOWN";
			break;
		}
		
		return name;
	}

	
	/** DVR Event Code name
	 *
	 * @param code event code
	 * @return Event Code name
	 */
	public static String getEventName(int code) {
		String name;
		// Codes 0 to 14 have labels. DVR_EVENT_SEARCH_CLOSE and DVR_EVENT_NORMAL_CLOSE fall to the
		// default and appear as "Unknown(15)" and "Unknown(16)". Code 14 is labelled with a
		// sentence rather than its constant name.
		switch (code) {
			case DVR_EVENT_CONNECT_SUCCESS:
				name = "CONNECT_SUCCESS";
				break;
			case DVR_EVENT_ADMIN_ALREADY_CONNECTED:
				name = "ADMIN_ALREADY_CONNECTED";
				break;
			case DVR_EVENT_NO_MORE_SESSION:
				name = "NO_MORE_SESSION";
				break;
			case DVR_EVENT_UNKNOWN_USER_ID:
				name = "UNKNOWN_USER";
				break;
			case DVR_EVENT_INVALID_PASSWORD:
				name = "INVALID_PASSWORD";
				break;
			case DVR_EVENT_SYSTEM_ERROR:
				name = "SYSTEM_ERROR";
				break;
			case DVR_EVENT_ACCESS_DENIED:
				name = "ACCESS_DENIED";
				break;
			case DVR_EVENT_AUTH_FAIL:
				name = "AUTH_FAIL";
				break;
			case DVR_EVENT_NO_LOGON_RESPONSE:
				name = "NO_LOGON_RESPONSE";
				break;
			case DVR_EVENT_NO_CAPABILITY_RESPONSE:
				name = "NO_CAPABILITY_RESPONSE";
				break;
			case DVR_EVENT_NO_CAMERA_NAME_RESPONSE:
				name = "NO_CAMERA_NAME_RESPONS";
				break;
			case DVR_EVENT_CONNECT_TIMEOUT:
				name = "TIMEOUT";
				break;
			case DVR_EVENT_DISCONNECTED:
				name = "DISCONNECTED";
				break;
			case DVR_EVENT_INAVAILD_ADDRESS:
				name = "INAVAILD_ADDRESS";
				break;
			case DVR_EVENT_INAVAILD_VERSION:
				name = "Remote Search not supported";
				break;
			default:
				name = "Unknown(" + code + ")";
				break;
		}

		return name;
	}
}
