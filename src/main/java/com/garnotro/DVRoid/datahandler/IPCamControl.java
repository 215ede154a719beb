/*
 * Drives remote configuration of IP cameras through IPCamAPI calls, and reports each outcome to a
 * DVRControlListener as a PROCESS_DONE_* code plus a status or count. Most request methods first
 * store their arguments in instance fields. They then start a new Thread whose Runnable reads
 * those fields, calls IPCamAPI, and invokes onProcessResponse if the listener is still set.
 * Because the fields are shared, a request started before the previous thread has read them
 * replaces that request's camera index, token or target object. List requests fill ssid_list,
 * profile_list, user_list or option_list on the worker thread, and the matching getter reads them
 * after the count response.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class IPCamControl extends Thread
{
	/**
	 * Result objects for the latest request of each kind. Request methods replace them with the
	 * caller's object, so the worker thread hands that same object to IPCamAPI. getCapability also
	 * reuses sys_info, time_info, wifi_info, user_info and profile as scratch objects.
	 */
	IPCamCapability capability;
	IPCamSystemInfo sys_info;
	String camera_name;
	IPCamTimeInfo time_info;
	IPCamNetworkInfo net_info;
	IPCamWifiInfo wifi_info;
	IPCamProfile profile;
	IPCamEncodingParam encoding_param;
	IPCamUserInfo user_info;	

	/**
	 * Arguments of the most recent request. They are kept as fields because each anonymous
	 * Runnable reads them only when its thread runs, after the request method has returned.
	 */
	int cam_id;
	String user_name;
	int option_type;
	String profile_token;
	int profile_id;
	
	/**
	 * Lists filled on worker threads. Each list request clears its list first, then appends until
	 * the camera's announced count is reached or a fetch fails, so after a failure a list holds
	 * only the entries read before it.
	 */
	ArrayList<IPCamUserInfo> user_list;
	ArrayList<IPCamSSIDInfo> ssid_list;
	ArrayList<IPCamProfile> profile_list;
	ArrayList<IPCamEncodingOption> option_list;
	/**
	 * restart_type and get_encoding_options carry per-request flags from systemRestart and
	 * getEncodingParam to their Runnables. string_encoding is the charset name used whenever
	 * camera names are converted between bytes and String.
	 */
	int restart_type;
	boolean get_encoding_options;
	String string_encoding;
	
	/**
	 * Receiver of every PROCESS_DONE_* callback. It is invoked on the worker thread and checked
	 * for null at every call site, which is what lets cancel silence pending requests.
	 */
	DVRControlListener eventListener;
	
	/**
	 * Starts with empty names, zero ids, and fresh result objects and lists, so getters such as
	 * getUserList return an empty list rather than null before any request completes. An
	 * unsupported charset name in encoding only surfaces later, as a caught
	 * UnsupportedEncodingException during name conversion.
	 */
	public IPCamControl(DVRControlListener EventHandler, String encoding)
    {
		eventListener = EventHandler;
		string_encoding = encoding;
		cam_id = 0;
		camera_name = "";
		user_name = "";
		option_type = 0;
		profile_id = 0;
		profile_token = "";
		capability = new IPCamCapability();
		sys_info = new IPCamSystemInfo();
		time_info = new IPCamTimeInfo();
		user_info = new IPCamUserInfo();
		net_info = new IPCamNetworkInfo();
		wifi_info = new IPCamWifiInfo();
		profile = new IPCamProfile();
		encoding_param = new IPCamEncodingParam();
		user_list = new ArrayList<IPCamUserInfo>();
		ssid_list = new ArrayList<IPCamSSIDInfo>();
		profile_list = new ArrayList<IPCamProfile>();
		option_list = new ArrayList<IPCamEncodingOption>();
    }
	
	/**
	 * Detaches the listener. Threads already running still finish their camera calls, but each
	 * response is dropped because every callback is guarded by a null check.
	 */
	public void cancel()
	{
		eventListener = null;
	}

	public void setEncoding()
	{
		
	}

	// replaces the first URL-encoded space ("%20") with a dash
	static String remove_HTML_tag(String camera_name)
	{
		// Only the first occurrence is replaced: "Front%20Door" becomes "Front-Door", while
		// "A%20B%20C" becomes "A-B%20C". A name without "%20" comes back unchanged.
		int idx = camera_name.indexOf("%20");
		if (idx >= 0) {
			camera_name = 
				camera_name.substring(0,idx) + "-" + camera_name.substring(idx+3);
		}
		return camera_name;
	}
	
	/**
	 * Reads the scanned camera record at index into a new IPCam. The object is returned in every
	 * case; when scanGetCameraInfo gives a nonzero status, it comes back without the name
	 * processing below, so callers must check its fields themselves.
	 */
	public static IPCam getCameraInfo(int index, String string_encoding)
	{
		IPCam result = new IPCam();
		int status = IPCamAPI.scanGetCameraInfo(index, result);
		
		if (status == 0) {
			// The name comes from a separate call that copies at most 32 bytes and returns the
			// length used; the call is keyed by result.index. Decoding uses the given charset, and
			// a length of zero or less leaves result.camera_name as it was.
			byte[] nameBuff = new byte [32];
			int len = IPCamAPI.CameraInfoGetName(result.index, nameBuff, nameBuff.length);
			if (len > 0) {
				try {
					result.camera_name = new String(nameBuff, 0, len, string_encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				result.camera_name = remove_HTML_tag(result.camera_name);
			}
			// Unlike the instance overload, this one cleans the model name even when no name bytes
			// were returned.
			result.model_name = remove_HTML_tag(result.model_name);
			Log.d("IPCamControl","getCameraInfo(): name["+index+"]="+result.camera_name+
					". Model=["+result.model_name+"]");
		}
		return result;
	}
	
	/**
	 * Same lookup as the static overload, but decoding uses this object's string_encoding, and the
	 * model name is cleaned only when a camera name was read.
	 */
	public IPCam getCameraInfo(int index)
	{
		IPCam result = new IPCam();
		int status = IPCamAPI.scanGetCameraInfo(index, result);
		
		if (status == 0) {
			byte[] nameBuff = new byte [32];
			int len = IPCamAPI.CameraInfoGetName(result.index, nameBuff, nameBuff.length);
			if (len > 0) {
				try {
					result.camera_name = new String(nameBuff, 0, len, string_encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				result.camera_name = remove_HTML_tag(result.camera_name);
				result.model_name = remove_HTML_tag(result.model_name);
			}
		}
		return result;
	}
	
    /**
     * Gathers a capability summary for one camera into the caller's info object on a background
     * thread, then sends exactly one PROCESS_DONE_GET_CAPABILITY response. That response carries
     * either the first failing step's error code or the final status. Steps run in this order:
     * login check, system info, protocol refinement, time, Wi-Fi, users, profiles.
     */
    public void getCapability(int camer_index, IPCamCapability info)
    {
    	capability = info;
    	cam_id = camer_index;
        Runnable r = new Runnable() {
            public void run() {
            	int result, init_num, count;
            	
            	Log.d("getCapability","Start IPCamControl.getCapability()");
            	IPCam cameraInfo = getCameraInfo(cam_id);
            	// FlexWatch HTTP cameras need stored credentials. A null or empty login id or
            	// password ends the request with IPCAM_ERR_UNATHORIZED before any camera call is
            	// made.
            	if(cameraInfo.protocol == IPCam.IPCAM_PROTOCOL_FLEXWATCH_HTTP &&
            			(cameraInfo.loginId == null || cameraInfo.loginId.length() == 0
            				|| cameraInfo.loginPasswd == null || cameraInfo.loginPasswd.length() == 0)){
            		Log.d("getCapability","Error No rloign info");
            		if(eventListener != null)
                		eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE_GET_CAPABILITY,IPCam.IPCAM_ERR_UNATHORIZED);
            		return;
            	}
            	
            	//check system info
            	Log.d("getCapability","Try IPCamAPI.getSystemInfo()");
            	result = IPCamAPI.getSystemInfo(cam_id, sys_info);
            	if (result != 0) {
            		Log.d("getCapability","Error IPCamAPI.getSystemInfo(), ret="+result);
            		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, result);
	            	return;
            	}
            	// Copied onto the local record before the vendor check below, which receives that
            	// record. The record is written back to storage only if the protocol changes.
            	cameraInfo.vendor_name = sys_info.vendor_name;
            	
            	//check protocol
            	if(cameraInfo.protocol == IPCam.IPCAM_PROTOCOL_ONVIF_RTSP){
            		Log.d("getCapability","check protocol, current=IPCAM_PROTOCOL_ONVIF_RTSP");
                	// A generic ONVIF RTSP camera whose record passes IPCamScanner's vendor check
                	// is switched to ONVIF_GENERAL, and the stored record is updated through
                	// CameraInfoUpdate.
                	if(IPCamScanner.isONVIFProvedVendor(cameraInfo)){
                		cameraInfo.protocol = IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL;
                		IPCamAPI.CameraInfoUpdate(cam_id, cameraInfo);
                		Log.d("getCapability","check protocol, new="+
                				IPCam.getProtocolName(cameraInfo.protocol));
                	}
                	else{
                		Log.d("getCapability","check protocol, unchanged");
                	}
            	}
            	else{
            		Log.d("getCapability","check protocol, current="+
            				IPCam.getProtocolName(cameraInfo.protocol));
            	}
            	
            	//check time info
            	Log.d("getCapability","Try IPCamAPI.getTimeInfo()");
            	result = IPCamAPI.getTimeInfo(cam_id, time_info);
            	if (result != 0) {
            		Log.d("getCapability","Error IPCamAPI.getTimeInfo(), ret="+result);
            		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, result);
	            	return;
            	}
            	// Clock fields are copied one by one into the capability object. time_info is the
            	// shared field, so it may be an object a caller earlier passed to getTimeInfo or
            	// setTimeInfo.
            	capability.year = time_info.year;
        		capability.month = time_info.month;
        		capability.day = time_info.day;
            	capability.hour = time_info.hour;
            	capability.min = time_info.min;
            	capability.sec = time_info.sec;
            	
            	//check wifi info
            	Log.d("getCapability","Try IPCamAPI.getWifiInfo()");
            	result = IPCamAPI.getWifiInfo(cam_id, wifi_info);
            	if (result != 0) {
            		Log.d("getCapability","Error IPCamAPI.getWifiInfo(), ret="+result);
            		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, result);
	            	return;
            	}
            	capability.wifi_exists = wifi_info.wifi_exists;
            	capability.wifi_enabled = wifi_info.enabled;
            	capability.ssid = wifi_info.ssid;
            	
            	//check user list
            	Log.d("getCapability","Try IPCamAPI.openUserList()");
            	// openUserList returns the user count or a negative error. The list is then read
            	// with getNextUser and closed both on the error exit inside the loop and after the
            	// loop.
            	count = IPCamAPI.openUserList(cam_id);
            	if (count < 0) {
            		Log.d("getCapability","Error IPCamAPI.openUserList(), ret="+count);
            		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, count);	
	            	return;
            	}
            	Log.d("getCapability","capability.num_users="+count);
            	capability.num_users = count;
            	capability.user_list = new ArrayList<String>();
            	// user_info is reused for every user, so only each user's id string is kept. A
            	// negative getNextUser result aborts the whole request; getUserCount instead stops
            	// early and still reports success.
            	for (int i=0; i<capability.num_users; i++) {
            		init_num = IPCamAPI.getNextUser(user_info);
            		if (init_num < 0) {
            			IPCamAPI.closeUserList();
                		Log.d("getCapability","Error IPCamAPI.getNextUser("+i+"), ret="+init_num);
        				if (eventListener != null)
        					eventListener.onProcessResponse(
		        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, init_num);
		            	return;
            		}
            		capability.user_list.add(user_info.id);
            	}
            	IPCamAPI.closeUserList();

            	//check profile list
            	Log.d("getCapability","Try IPCamAPI.openProfileList()");
            	count = IPCamAPI.openProfileList(cam_id);
            	if (count < 0) {
            		Log.d("getCapability","Error IPCamAPI.openProfileList(), ret="+count);
            		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, count);
	        		return;
            	}
            	Log.d("getCapability","capability.num_profiles="+count);
            	capability.num_profiles = count;
            	capability.profile_list = new ArrayList<String>();
            	// Profiles follow the same open, fetch, close pattern, collecting each profile's
            	// token.
            	for (int i=0; i<capability.num_profiles; i++) {
            		result = IPCamAPI.getNextProfile(profile);
    	        	if (result < 0) {
    	        		IPCamAPI.closeProfileList();
                		Log.d("getCapability","Error IPCamAPI.getNextProfile("+i+"), ret="+result);
        				if (eventListener != null)
        					eventListener.onProcessResponse(
		        					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, result);
		            	return;
            		}
            		capability.profile_list.add(profile.token);
            	}
            	IPCamAPI.closeProfileList();

        		// On success the reported status is whatever result last held. That is the last
        		// getNextProfile return when there are profiles, or the 0 from getWifiInfo when
        		// num_profiles is 0.
        		Log.d("getCapability","End of IPCamControl.getCapability()");
				if (eventListener != null)
            		   eventListener.onProcessResponse(
            					DVRControlListener.PROCESS_DONE_GET_CAPABILITY, result);
        		return;
            }
        };
        Thread t = new Thread(r);
        t.start();
        
    }
	
	/**
	 * Fetches system information into the caller's info object on a background thread. It then
	 * refines the protocol exactly as getCapability does and replaces sys_info.camera_name with
	 * the stored name decoded through string_encoding.
	 */
	public void getSystemInfo(int camer_index, IPCamSystemInfo info)
	{
		sys_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start getSystemInfo()");
				int result = IPCamAPI.getSystemInfo(cam_id, sys_info);
				// Only negative results count as failure here, whereas getCapability treats any
				// nonzero system-info result as an error.
				if (result < 0) {
					if (eventListener != null)
						eventListener.onProcessResponse(
								DVRControlListener.PROCESS_DONE_GET_SYSTEM_INFO, result);
					Log.d("IPCamControl","Error IPCamAPI.getSystemInfo, code="+result);
					
				}
				else{
					IPCam cameraInfo = getCameraInfo(cam_id);
	            	cameraInfo.vendor_name = sys_info.vendor_name;
	            	
	            	//check protocol
	            	if(cameraInfo.protocol == IPCam.IPCAM_PROTOCOL_ONVIF_RTSP){
	                	if(IPCamScanner.isONVIFProvedVendor(cameraInfo)){
	                		cameraInfo.protocol = IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL;
	                		IPCamAPI.CameraInfoUpdate(cam_id, cameraInfo);
	                	}
	            	}
					
					byte[] nameBuff = new byte [32];
					int len = IPCamAPI.CameraInfoGetName(cam_id, nameBuff, nameBuff.length);
					if (len > 0) {
						try {
							sys_info.camera_name = new String(nameBuff, 0, len, string_encoding);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sys_info.camera_name = remove_HTML_tag(sys_info.camera_name);
						sys_info.model_name = remove_HTML_tag(sys_info.model_name);
						Log.d("getSystemInfo","camer_name["+cam_id+"]="+sys_info.camera_name);
						// A decoded name forces a 0 status. When no name bytes come back, the
						// listener receives getSystemInfo's own non-negative result, so a 1 is
						// reported as 1.
						result = 0;
					}	
					Log.d("IPCamControl", "End of getSystemInfo(), ret="+result);
					if (eventListener != null)
						eventListener.onProcessResponse(
							   DVRControlListener.PROCESS_DONE_GET_SYSTEM_INFO, result);
            	}
			}
		};
        Thread t = new Thread(r);
        t.start();
	}
	
	/**
	 * Encodes the new name with string_encoding and sends the raw bytes and their length, so the
	 * camera receives a byte count rather than a character count. The outcome is reported as
	 * PROCESS_DONE_SET_SYSTEM_INFO.
	 */
	public void setCameraName(int camera_index, String name)
	{
		camera_name = name;
		cam_id = camera_index;
		Log.d("setCameraName","Name=["+camera_name+"]");
		Runnable r = new Runnable() {
            public void run() {
            	byte[] buff = null;
            	try {
					buff = camera_name.getBytes(string_encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                Log.d("IPCamControl", "Start setCameraName, Name-byte=["+buff+"], length="+buff.length);
                int result = IPCamAPI.setCameraName(cam_id, buff, buff.length);
                Log.d("IPCamControl", "End of setCameraName, ret="+result);
                if (eventListener != null)
                    eventListener.onProcessResponse(
                   		DVRControlListener.PROCESS_DONE_SET_SYSTEM_INFO, result);
        	}
        };
        Thread t = new Thread(r);
        t.start();
		
	}
	
	/**
	 * Passes type unchanged to IPCamAPI.restart, using restart_type to carry it to the worker
	 * thread, and reports the status as PROCESS_DONE_SYSTEM_RESTART.
	 */
	public void systemRestart(int camera_index, int type)
	{
		cam_id = camera_index;
		restart_type = type;
		Log.d("IPCamControl", "System Restart requested !!");
		Runnable r = new Runnable() {
	        public void run() {
	        	Log.d("IPCamControl", "systemRestart type="+restart_type);
	        	int result = IPCamAPI.restart(cam_id, restart_type);
	        	Log.d("IPCamControl", "End of systemRestart, ret="+result);
	        	if (eventListener != null)
	        		eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_SYSTEM_RESTART, result);
	        }
	    };
        Thread t = new Thread(r);
        t.start();	
	}
	
	/**
	 * The get and set methods below share one pattern. Each stores the caller's object and index,
	 * calls IPCamAPI with that object on a new thread, and reports the raw status. The caller
	 * should therefore read or reuse its object only after the matching response.
	 */
	public void getTimeInfo(int camer_index, IPCamTimeInfo info)
	{
		time_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
        		Log.d("IPCamControl", "Start getTimeInfo !!");
        		int result = IPCamAPI.getTimeInfo(cam_id, time_info);
        		Log.d("IPCamControl", "End of getTimeInfo, ret="+result);
				if (eventListener != null)
            		   eventListener.onProcessResponse(
            				   DVRControlListener.PROCESS_DONE_GET_TIME_INFO, result);
            }
        };
        Thread t = new Thread(r);
        t.start();
	}

	/**
	 * The object sent is the one held in time_info when the thread reaches the call, so a later
	 * setTimeInfo or getTimeInfo issued before then replaces it.
	 */
	public void setTimeInfo(int camer_index, IPCamTimeInfo info)
	{
		time_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
                Log.d("IPCamControl", "Start setTimeInfo !!");
				int result = IPCamAPI.setTimeInfo(cam_id, time_info);
                Log.d("IPCamControl", "End setTimeInfo, ret="+result);
                if (eventListener != null)
            		eventListener.onProcessResponse(
                    		DVRControlListener.PROCESS_DONE_SET_TIME_INFO, result);
            }
        };
        Thread t = new Thread(r);
        t.start();
	}

	public void getNetworkInfo(int camer_index, IPCamNetworkInfo info)
	{
		net_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
                Log.d("IPCamControl", "Start getNetworkInfo !!");
				int result = IPCamAPI.getNetworkInfo(cam_id, net_info);
                Log.d("IPCamControl", "End getNetworkInfo, ret="+result);
                if (eventListener != null)
	    			   eventListener.onProcessResponse(
	    					   DVRControlListener.PROCESS_DONE_GET_NETWORK_INFO, result);
            }
        };
        Thread t = new Thread(r);
        t.start();
	}
	
	public void setNetworkInfo(int camer_index, IPCamNetworkInfo info)
	{
		net_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start setNetworkInfo !!");
				int result = IPCamAPI.setNetworkInfo(cam_id, net_info);
                Log.d("IPCamControl", "End setNetworkInfo, ret="+result);
            	if (eventListener != null)
 	    			 eventListener.onProcessResponse(
 	    					   DVRControlListener.PROCESS_DONE_SET_NETWORK_INFO, result);
            }
        };
        Thread t = new Thread(r);
        t.start();
	}
	
	/**
	 * Lists the Wi-Fi networks a camera reports. The response value is the number of SSIDs
	 * collected (0 or more) on success, or the negative open error, so the listener tells the
	 * cases apart by sign.
	 */
	public void getWifiSSIDList(int camera_index)
	{
		cam_id = camera_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start getWifiSSIDList !!");
            	int result;
        		// Cleared before opening, so a failed open leaves an empty list rather than the
        		// previous scan's entries.
        		ssid_list.clear();
        		int count = IPCamAPI.openWifiSSIDList(cam_id);
        		if (count >= 0) {
	        		for (int i=0; i<count; i++) {
	        			IPCamSSIDInfo one_ssid = new IPCamSSIDInfo();
	        			result = IPCamAPI.getNextWifiSSID(one_ssid);
	        			// A failing fetch ends the loop early, but the list is still closed and
	        			// success is reported with the shorter size. For example, 5 announced
	        			// SSIDs with the third fetch failing reports 2.
	        			if (result != 0) {
	        				Log.d("IPCamControl", "Error getNextWifiSSID, ret="+result);
	        				break;
	        			}
	        			ssid_list.add(one_ssid);
	        		}
	        		IPCamAPI.closeWifiSSIDList();
	        		Log.d("IPCamControl", "End getWifiSSIDList !!");	
	        		if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_SSID_COUNT, ssid_list.size());	
        		}
        		else {
        			Log.d("IPCamControl", "Error openWifiSSIDList, ret="+count);
        			if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_SSID_COUNT, count);
        		}
	        }
	    };
        Thread t = new Thread(r);
        t.start();
	}
	
	/**
	 * Builds a fresh list of names from ssid_list. It reflects a completed scan only once the
	 * PROCESS_DONE_GET_SSID_COUNT response has arrived, because the scan thread clears and refills
	 * ssid_list.
	 */
	public ArrayList<String> getWifiSSIDListStr()
	{
		ArrayList<String> str_ssid_list = new ArrayList<String>();
		
		for (int i=0; i<ssid_list.size(); i++) {
			str_ssid_list.add(ssid_list.get(i).ssid);
		}
		return str_ssid_list;
	}
	
	/**
	 * Reads Wi-Fi settings into the caller's object and sends the status as
	 * PROCESS_DONE_GET_WIFI_INFO.
	 */
	public void getWifiInfo(int camer_index, IPCamWifiInfo info)
	{
		wifi_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start getWifiSSIDList !!");
				int result = IPCamAPI.getWifiInfo(cam_id, wifi_info);
	            Log.d("IPCamControl", "End getWifiSSIDList, ret="+result);
	        	if (eventListener != null)
	        		eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_GET_WIFI_INFO, result);
	        }
		};
        Thread t = new Thread(r);
        t.start();	

	}
	
	public void setWifiInfo(int camer_index, IPCamWifiInfo info)
	{
		wifi_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start setWifiInfo !!");
				int result = IPCamAPI.setWifiInfo(cam_id, wifi_info);
	            Log.d("IPCamControl", "End setWifiInfo, ret="+result);
	        	if (eventListener != null)
	        		eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_SET_WIFI_INFO, result);
	        }
		};
        Thread t = new Thread(r);
        t.start();	
	}

	/**
	 * Same clear, open, fetch, close sequence as the SSID scan, applied to profiles. The response
	 * carries profile_list.size() on success or the negative open error.
	 */
	public void getProfileCount(int camera_index)
	{
		cam_id = camera_index;
		Runnable r = new Runnable() {
            public void run() {
            	Log.d("IPCamControl", "Start getProfileCount !!");
            	int result;
        		profile_list.clear();
        		int count = IPCamAPI.openProfileList(cam_id);
        		if (count < 0) {
        			Log.d("IPCamControl", "Error openProfileList, ret="+count);
        			if (eventListener != null)
        				eventListener.onProcessResponse(
        						DVRControlListener.PROCESS_DONE_GET_PROFILE_COUNT, count);
        			return;
        		}
        		for (int i=0; i<count; i++) {
        			IPCamProfile one_profile = new IPCamProfile();
        			result = IPCamAPI.getNextProfile(one_profile);
        			if (result != 0) {
        				Log.d("IPCamControl", "Error getNextProfile, ret="+result);
        				break;
        			}
        			profile_list.add(one_profile);
        		}
        		IPCamAPI.closeProfileList();
        		Log.d("IPCamControl", "End getProfileCount !!");
        		if (eventListener != null)
        			eventListener.onProcessResponse(
        					DVRControlListener.PROCESS_DONE_GET_PROFILE_COUNT, profile_list.size());
            }
		};
        Thread t = new Thread(r);
        t.start();	
	}
	
	/**
	 * Returns the field itself rather than a copy, so the caller's list is cleared and refilled by
	 * the next getProfileCount.
	 */
	public ArrayList<IPCamProfile> getProfileList()
	{
		return profile_list;
	}

	/**
	 * Runs synchronously on the calling thread, which is getEncodingParam's worker. It returns the
	 * open count, negative on failure, and that value drives the success chain there. Its
	 * parameters shadow the cam_id, profile_token and option_type fields.
	 */
	public int getEncodingOption(int cam_id, String profile_token, int option_type)
	{
		int result;
		option_list.clear();
		int count = IPCamAPI.openEncodingOptionList(cam_id, profile_token, option_type);
		if (count >= 0) {
			for (int i=0; i<count; i++) {
				IPCamEncodingOption one_option = new IPCamEncodingOption();
				result = IPCamAPI.getNextEncodingOption(one_option);
				if (result != 0) {
					Log.d("IPCamControl", "Error getNextEncodingOption, ret="+result);
					break;
				}
				option_list.add(one_option);
			}
			IPCamAPI.closeEncodingOptionList();
			// On success the listener receives the option type as its value, not a count, and only
			// when at least one option was read; an empty option list sends nothing. An open
			// failure is reported as PROCESS_DONE_GET_ENCODING_PARAM, which the caller treats as
			// the end of its whole request.
			if(option_list.size() > 0){
				if (eventListener != null)
	        		eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_GET_OPTION_COUNT, option_type);
			}
		}
		else {
			Log.d("IPCamControl", "Error openEncodingOptionList, ret="+count);
			if (eventListener != null)
    			eventListener.onProcessResponse(
    					DVRControlListener.PROCESS_DONE_GET_ENCODING_PARAM, count);
		}
	
		return count;
	}
	
	/**
	 * Copies option_list into target. Because the list is cleared for each option type, the
	 * listener should call this from its PROCESS_DONE_GET_OPTION_COUNT callback, which runs before
	 * the next type's query clears the list.
	 */
	public void getEncodingOptionList(ArrayList<IPCamEncodingOption> target)
	{
		target.clear();
		for (int i=0; i<option_list.size(); i++) {
			target.add(option_list.get(i));
		}
	}

	/**
	 * Reads encoding settings, then the audio and motion flags, into the caller's param on a
	 * background thread. When get_options is true it also queries six option types. A single
	 * PROCESS_DONE_GET_ENCODING_PARAM response ends the request, carrying either the first
	 * negative error or the final status.
	 */
	public void getEncodingParam(
			int camera_index, String token, IPCamEncodingParam param, boolean get_options)
	{
		profile_token = token;
		encoding_param = param;
		cam_id = camera_index;
		get_encoding_options = get_options;
		Log.d("IPCamControl", "Start getEncodingParam");
		Runnable r = new Runnable() {
            public void run() {
            	int result;
				result = IPCamAPI.getEncodingParam(cam_id, profile_token, encoding_param);
				if (result < 0) {
					Log.d("IPCamControl", "error getEncodingParam, ret="+result);
					if (eventListener != null)
		    			eventListener.onProcessResponse(
		    					DVRControlListener.PROCESS_DONE_GET_ENCODING_PARAM, result);
				}
				else {
					Log.d("IPCamControl", "getEncodingParam(): Bitrate limit = "+encoding_param.cbr_bps
							+", Quality="+encoding_param.vbr_quality);
					IPCamAudioInfo audio_info = new IPCamAudioInfo();
					// Audio and motion are separate camera calls keyed by the profile token. Their
					// enabled flags are folded into the same param object so the caller sees one
					// result.
					result = IPCamAPI.getAudio(cam_id, profile_token, audio_info);
					if (result < 0) {
						Log.d("IPCamControl", "error getAudio, ret="+result);
						if (eventListener != null)
			    			eventListener.onProcessResponse(
			    					DVRControlListener.PROCESS_DONE_GET_ENCODING_PARAM, result);
					}
					else {
						encoding_param.enable_audio = audio_info.enabled;
						
						IPCamMotionInfo motion_info = new IPCamMotionInfo();
						result = IPCamAPI.getMotion(cam_id, profile_token, motion_info);
						if (result < 0) {
							Log.d("IPCamControl", "error getMotion, ret="+result);
							if (eventListener != null)
				    			eventListener.onProcessResponse(
				    					DVRControlListener.PROCESS_DONE_GET_ENCODING_PARAM, result);
						}
						else {
							encoding_param.enable_motion = motion_info.enabled;
						
							// The && chain short-circuits, so option types are queried in order
							// and the first negative count stops the rest. That failure was
							// already reported inside getEncodingOption, so no second response is
							// sent. Options are keyed by encoding_param.encoder_token, and on
							// success the status sent is getMotion's non-negative result.
							if (get_encoding_options==false || // option 을 구할필요가 없거나
									// 혹은 option 을 구하되 모두 성공한 경우
									(getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_ENCODING) >= 0
									&& getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_RESOLUTION) >= 0
									&& getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_FPS) >= 0
									&& getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_GOP) >= 0
									&& getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_VBR_QUALITY) >= 0
									&& getEncodingOption(cam_id, encoding_param.encoder_token, 
											IPCamEncodingParam.IPCAM_ENCODING_OPTION_CBR_BPS) >= 0)){
						        Log.d("IPCamControl", "End getEncodingParam");
								if (eventListener != null)
									eventListener.onProcessResponse(
						    			DVRControlListener.PROCESS_DONE_GET_ENCODING_PARAM, result);
							}
						}
					}
				}
            }
        };
        Thread t = new Thread(r);
        t.start();

	}	
	
	/**
	 * Writes encoding settings, then audio, then motion for the profile, stopping at the first
	 * negative status. The enabled flags are sent through fresh audio and motion objects built
	 * from param, and the last status is reported on success.
	 */
	public void setEncodingParam(int camera_index, String token, IPCamEncodingParam param)
	{
		profile_token = token;
		encoding_param = param;
		cam_id = camera_index;
		Runnable r = new Runnable() {
            public void run() {
        		Log.d("IPCamControl", "Start setEncodingParam");
            	int result;
            	Log.d("IPCamControl", "setEncodingParam(): Bitrate limit = "+encoding_param.cbr_bps
						+", Quality="+encoding_param.vbr_quality);
				result = IPCamAPI.setEncodingParam(cam_id, profile_token, encoding_param);
				if (result < 0) {
					Log.d("IPCamControl", "error setEncodingParam, ret="+result);
					if (eventListener != null)
						eventListener.onProcessResponse(
								DVRControlListener.PROCESS_DONE_SET_ENCODING_PARAM, result);
				}
				else {
					IPCamAudioInfo audio_info = new IPCamAudioInfo();
					audio_info.enabled = encoding_param.enable_audio;
					result = IPCamAPI.setAudio(cam_id, profile_token, audio_info);
					if (result < 0) {
						Log.d("IPCamControl", "error setAudio, ret="+result);
						if (eventListener != null)
							eventListener.onProcessResponse(
									DVRControlListener.PROCESS_DONE_SET_ENCODING_PARAM, result);
					}
					else {
						IPCamMotionInfo motion_info = new IPCamMotionInfo();
						motion_info.enabled = encoding_param.enable_motion;
						result = IPCamAPI.setMotion(cam_id, profile_token, motion_info);
						if (result < 0) {
							Log.d("IPCamControl", "error setMotion, ret="+result);
							if (eventListener != null)
								eventListener.onProcessResponse(
										DVRControlListener.PROCESS_DONE_SET_ENCODING_PARAM, result);
						}
						else {
							Log.d("IPCamControl", "End setEncodingParam");
							if (eventListener != null)
								eventListener.onProcessResponse(
									   DVRControlListener.PROCESS_DONE_SET_ENCODING_PARAM, result);
						}
					}
				}
            }
        };
        Thread t = new Thread(r);
        t.start();
	}

	/**
	 * Reads every user of a camera into user_list. Unlike getCapability, a failing getNextUser
	 * only ends the loop, and the response carries the number of users actually read.
	 */
	public void getUserCount(int camer_index)
	{
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
        		Log.d("IPCamControl", "Start getUserCount");
        		int result;
        		user_list.clear();
        		int count = IPCamAPI.openUserList(cam_id);
        		if (count < 0) {
        			Log.d("IPCamControl", "error openUserList, ret="+count);
        			if (eventListener != null)
	        			eventListener.onProcessResponse(
	        					DVRControlListener.PROCESS_DONE_GET_USER_COUNT, count);
        			return;
        		}
        		for (int i=0; i<count; i++) {
        			IPCamUserInfo one_user = new IPCamUserInfo();
        			result = IPCamAPI.getNextUser(one_user);
        			if (result != 0) {
        				Log.d("IPCamControl", "error getNextUser, ret="+result);
        				break;
        			}
        			user_list.add(one_user);
        		}
        		IPCamAPI.closeUserList();
        		Log.d("IPCamControl", "End getUserCount");
        		if (eventListener != null)
        			eventListener.onProcessResponse(
        					DVRControlListener.PROCESS_DONE_GET_USER_COUNT, user_list.size());
            }
        };
        Thread t = new Thread(r);
        t.start();	
	}

	/**
	 * Returns the live field, which the next getUserCount clears and refills.
	 */
	public ArrayList<IPCamUserInfo> getUserList()
	{
		return user_list;
	}
	
	/**
	 * Looks up one user by name into the caller's object and reports the status as
	 * PROCESS_DONE_GET_USER.
	 */
	public void getUserInfo(int camer_index, String name, IPCamUserInfo info)
	{
		user_info = info;
		cam_id = camer_index;
		user_name = name;
		Runnable r = new Runnable() {
            @Override
            public void run() {
        		Log.d("IPCamControl", "Start getUserInfo");
        		int result = IPCamAPI.getUserInfo(cam_id, user_name, user_info);
        		Log.d("IPCamControl", "End getUserInfo, ret="+result);
        		if (eventListener != null)
        			eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_GET_USER, result);
            }
		};
        Thread t = new Thread(r);
        t.start();	
	}

	public void updateUser(int camer_index, IPCamUserInfo info)
	{
		user_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            @Override
            public void run() {
        		Log.d("IPCamControl", "Start updateUser");
        		int result = IPCamAPI.updateUser(cam_id, user_info);
        		// The stored camera record is updated only after the camera accepts the change, so
        		// later logins use the new password when the changed user is the stored login's.
        		if (result == 0) {
        			// keep the stored login password in sync with the camera
        			Log.d("IPCamControl", "Start Update Memory");
        			IPCam now_cam = new IPCam();
        			IPCamAPI.scanGetCameraInfo(cam_id, now_cam);
        			// equals is called on user_info.id, so the match is case-sensitive and a
        			// record with a null login id never matches. The record is written back
        			// whether or not the ids match.
        			if (user_info.id.equals(now_cam.loginId))
        				now_cam.loginPasswd = user_info.password;
        			IPCamAPI.CameraInfoUpdate(cam_id, now_cam);
        			Log.d("IPCamControl", "End Update Memory");
        		}
        		Log.d("IPCamControl", "End updateUser, ret="+result);
        		if (eventListener != null)
        			eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_UPDATE_USER, result);
            }
		};
        Thread t = new Thread(r);
        t.start();
	}

	/**
	 * Deletes by name and reports IPCamAPI's status as PROCESS_DONE_DELETE_USER.
	 */
	public void deleteUser(int camer_index, String name)
	{
		user_name = name;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            @Override
            public void run() {
        		Log.d("IPCamControl", "Start deleteUser");
        		int result = IPCamAPI.deleteUser(cam_id, user_name);
        		Log.d("IPCamControl", "End deleteUser, ret="+result);
        		if (eventListener != null)
        			eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_DELETE_USER, result);
            }
		};
        Thread t = new Thread(r);
        t.start();	
	}
	
	/**
	 * Logs the id and level, then sends the caller's user object to the camera and reports the
	 * status as PROCESS_DONE_ADD_USER.
	 */
	public void addUser(int camer_index, IPCamUserInfo info)
	{
		user_info = info;
		cam_id = camer_index;
		Runnable r = new Runnable() {
            public void run() {
        		Log.d("IPCamControl.addUser", 
        				"cam="+cam_id+", name="+user_info.id+
        				", level="+user_info.level);
        		int result = IPCamAPI.addUser(cam_id, user_info);
        		Log.d("IPCamControl", "End addUser, ret="+result);
        		if (eventListener != null)
        			eventListener.onProcessResponse(
	        				DVRControlListener.PROCESS_DONE_ADD_USER, result);
            }
        };
        Thread t = new Thread(r);
        t.start();	
	}
};
