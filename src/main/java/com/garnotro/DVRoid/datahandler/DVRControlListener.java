/*
 * Callback contract between the camera control layer and the settings screens; IPCamSettingView
 * declares it and leaves the four methods to its subclasses. The constants are codes for progress
 * stages and completed operations. Interface fields are implicitly public static final, so
 * implementers use them unqualified.
 */
package com.garnotro.DVRoid.datahandler;

public interface DVRControlListener {
	
	/**
	 * Stage codes from 0 to 2, separate from the completion codes below, which start at 10.
	 */
	static final int PROCESS_NEW_DATA = 2;
	static final int PROCESS_PROGRESS = 1;
	static final int PROCESS_DONE = 0;

	/**
	 * Per-operation completion codes from 10 to 39. No constant uses 22 or 29, so those values
	 * match nothing here.
	 */
	static final int PROCESS_DONE_GET_SYSTEM_INFO  = 10;
	static final int PROCESS_DONE_SET_SYSTEM_INFO  = 11;
	static final int PROCESS_DONE_GET_TIME_INFO    = 12;
	static final int PROCESS_DONE_SET_TIME_INFO    = 13;
	static final int PROCESS_DONE_GET_NETWORK_INFO = 14;
	static final int PROCESS_DONE_SET_NETWORK_INFO = 15;
	static final int PROCESS_DONE_GET_WIFI_INFO    = 16;
	static final int PROCESS_DONE_SET_WIFI_INFO    = 17;
	static final int PROCESS_DONE_GET_SSID_COUNT   = 18;
	static final int PROCESS_DONE_GET_SSID_LIST    = 19;
	
	static final int PROCESS_DONE_GET_PROFILE_COUNT = 20;
	static final int PROCESS_DONE_GET_PROFILE_LIST  = 21;
	static final int PROCESS_DONE_GET_OPTION_COUNT  = 23;
	static final int PROCESS_DONE_GET_OPTION_LIST   = 24;
	
	static final int PROCESS_DONE_GET_AUDIO   = 25;
	static final int PROCESS_DONE_SET_AUDIO   = 26;
	static final int PROCESS_DONE_GET_MOTION  = 27;
	static final int PROCESS_DONE_SET_MOTION  = 28;

	static final int PROCESS_DONE_GET_USER_COUNT  = 30;
	static final int PROCESS_DONE_GET_USER_LIST   = 31;
	static final int PROCESS_DONE_ADD_USER        = 32;
	static final int PROCESS_DONE_UPDATE_USER     = 33;
	static final int PROCESS_DONE_DELETE_USER     = 34;
	static final int PROCESS_DONE_GET_USER        = 35;
	
	static final int PROCESS_DONE_GET_CAPABILITY = 36;
	static final int PROCESS_DONE_GET_ENCODING_PARAM = 37;
	static final int PROCESS_DONE_SET_ENCODING_PARAM = 38;
	
	static final int PROCESS_DONE_SYSTEM_RESTART  = 39;
	
	public void onConnectionEvent(int event);
	public void onProcessResponse( int what , int ret );
	/**
	 * DVRAudioWriter.playWrite takes the same pair and treats info.stream_size as the count of
	 * valid bytes in stream.
	 */
	public void onStreamData( IPCamStreamInfo info , byte[] stream);
	public void onResponseData(int what, byte[] data, int size);
}
