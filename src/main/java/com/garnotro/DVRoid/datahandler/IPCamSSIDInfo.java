/*
 * Pairs an SSID string with an integer signal level.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamSSIDInfo {

	public String ssid;
	public int signal_level;
}
