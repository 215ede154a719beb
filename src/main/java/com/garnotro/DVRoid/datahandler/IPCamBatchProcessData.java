/*
 * Batch-configuration values exchanged with IPCamAPI.batchProcessGetDefaultData and
 * batchProcessSetDefaultData. They cover the camera name, admin account, network, Wi-Fi and two
 * stream profiles, each group beside its own boolean change flag. Fields start at fixed defaults,
 * for example profile 1 as H.264 at 1920x1080 and 30 fps, and profile 2 as JPEG at 360x240.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamBatchProcessData {

	/**
	 * result and stage have no initializer, so they start at 0.
	 */
	public int result;
	public int stage;

	public boolean name_change = false;
	public String name = "Camera";
	public boolean admin_change = false;
	public String admin_id = "root";
	public String admin_password = "root";

	public boolean network_change = false;
	public int network_type = IPCam.NETWORK_TYPE_DHCP;
	public String ip_address = "192.168.0.100";
	public boolean sync_time = false;

	public boolean wifi_change = false;
	public String encrypt_password = "";
	public String ssid = "";
	public int security_type;
	public int encrypt_type;
	public int wep_key_id;
	public int wep_enc_bits;
	public int wep_key_type;

	public boolean change_profile1 = false;
	public int profile1_encoding = IPCam.IPCAM_ENCODING_H264;
	public int profile1_width = 1920;
	public int profile1_height = 1080;
	public int profile1_fps = 30;
	public int profile1_gop = 30;
	
	public boolean change_profile2 = false;
	public int profile2_encoding = IPCam.IPCAM_ENCODING_JPEG;
	public int profile2_width = 360;
	public int profile2_height = 240;
	public int profile2_fps = 30;
	public int profile2_gop = 30;	

}
