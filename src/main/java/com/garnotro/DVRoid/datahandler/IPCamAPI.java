/*
 * JNI bindings to the ipcam_api native library, covering camera discovery, batch configuration,
 * live streams and reading or changing camera settings. A scan runs with scanCameras;
 * scanGetNumCameraInfo then gives the count, and scanGetCameraInfo fills a caller-supplied IPCam
 * by index. Lists are read with an open call, repeated getNext calls and the matching close call.
 * Since getNext and close take no handle, the current position of each list kind is kept on the
 * native side. The get, set and stream calls take an int handle and read or fill a caller-supplied
 * info object.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamAPI {
	static {
		// Loads the same library as Decoder; loading an already-loaded library again does nothing,
		// so either class may be used first.
		System.loadLibrary("ipcam_api");
	}

	public static native int scanCameras(int timeout);
	public static native int scanCancel();
	public static native int scanGetNumCameraInfo();
	public static native int scanGetCameraInfo(int index, IPCam camera);

	public static native int batchProcessGetDefaultData(IPCamBatchProcessData batchProcessData);
	public static native int batchProcessSetDefaultData(IPCamBatchProcessData batchProcessData);
	public static native String batchProcessGetReferenceAddress();
	public static native String batchProcessGetReferenceName();
	public static native int batchProcessGetLastStage();
	public static native int batchProcessGetResult();
	
	/**
	 * The camera's new name is passed as bytes with an explicit length instead of as a String.
	 */
	public static native int batchProcessExecute(int index, String new_address, byte new_name[], int name_size);
	
	/**
	 * Camera list entries are addressed by index, and names go in and out as byte arrays with an
	 * explicit size rather than as Strings.
	 */
	public static native int CameraInfoAdd(IPCam camera);
	public static native int CameraInfoUpdate(int index, IPCam camera);
	public static native int CameraInfoClear();
	public static native int CameraInfoSetName(int index, byte name[], int size);
	public static native int CameraInfoGetName(int index, byte name[], int size);
	
	public static native int setCameraName(int index, byte name[], int size);
	public static native String scanMakeUUID();
	
	public static native int restart(int handle, int mode);
	
	//Stream APIs
	public static native int streamGetNext(int handle, IPCamStreamInfo info, byte data[], int data_size);
	public static native boolean streamIsConnected(int handle);
	public static native void streamClose(int handle);
	/**
	 * Takes a camera index and a channel instead of a handle.
	 */
	public static native int streamStart(int index, int channel);

	//Get/Set Informations
	public static native int getTimeInfo(int handle, IPCamTimeInfo timeInfo);
	public static native int getMotion(int handle, String profile_token, IPCamMotionInfo motion);
	public static native int getAudio(int handle, String profile_token, IPCamAudioInfo audio);
	public static native int getUserInfo(int handle, String login_id, IPCamUserInfo userInfo);
	public static native int getWifiInfo(int handle, IPCamWifiInfo info);
	public static native int getNetworkInfo(int handle, IPCamNetworkInfo info);
	public static native int getSystemInfo(int handle, IPCamSystemInfo info);

	//Set Informations
	public static native int setWifiInfo(int handle, IPCamWifiInfo wifiInfo);
	public static native int setNetworkInfo(int handle, IPCamNetworkInfo info);
	public static native int setMotion(int handle, String profile_token, IPCamMotionInfo motionInfo);
	public static native int setTimeInfo(int handle, IPCamTimeInfo timeInfo);
	public static native int setAudio(int handle, String profile_token, IPCamAudioInfo audioInfo);
	public static native int updateUser(int handle, IPCamUserInfo userInfo);
	public static native int addUser(int handle, IPCamUserInfo userInfo);
	public static native int deleteUser(int handle, String login_id);
	
	//Open/Close Objects
	public static native int openProfileList(int handle);
	public static native int openWifiSSIDList(int handle);
	/**
	 * Encoding options are listed for one profile token and one encoding at a time.
	 */
	public static native int openEncodingOptionList(int handle, String profile_token, int encoding);
	public static native int openUserList(int handle);
	public static native void closeUserList();
	public static native void closeEncodingOptionList();
	public static native void closeProfileList();
	public static native void closeWifiSSIDList();
	
	//Get Next objects
	public static native int getNextUser(IPCamUserInfo userInfo);
	public static native int getNextProfile(IPCamProfile profile);
	public static native int getNextEncodingOption(IPCamEncodingOption encodingOption);
	public static native int getNextWifiSSID(IPCamSSIDInfo SSIDInfo);

	//Encoding parameter functions
	public static native int getEncodingParam(int handle, String profile_token, IPCamEncodingParam encodingParam);
	public static native int setEncodingParam(int handle, String profile_token, IPCamEncodingParam encodingParam);
}
