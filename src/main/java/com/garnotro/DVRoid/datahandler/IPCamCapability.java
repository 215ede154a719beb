/*
 * Plain holder for camera capabilities: profile and user name lists with their counts, Wi-Fi
 * presence, state and SSID, and a date and time split into fields.
 */
package com.garnotro.DVRoid.datahandler;

import java.util.ArrayList;

public class IPCamCapability {
	public ArrayList<String> profile_list;
	public ArrayList<String> user_list;

	public int num_profiles;
	public int num_users;

	public boolean wifi_exists;
	public boolean wifi_enabled;
	public String  ssid;

	public int year;
	public int month;
	public int day;
	public int hour;
	public int min;
	public int sec;
}
