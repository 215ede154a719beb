/*
 * Plain holder for an IP camera's clock settings; fields start at zero, false, "Unknown" or an
 * empty server name.
 */
package com.garnotro.DVRoid.datahandler;

import java.util.TimeZone;

public class IPCamTimeInfo {
	public int sec=0;			// for displaying date & time
	public int min=0;
	public int hour=0;
	public int day=0;
	public int month=0;
	public int year=0;
	public String time_zone="Unknown";
	public boolean use_ntp_server=false;
	public boolean sync_with_phone=false;
	public boolean summer_time=false;
	public String ntp_server="";
	
	/**
	 * Lists every time zone ID known to the Java runtime.
	 */
	public String [] getTimezoneList()
	{
		return TimeZone.getAvailableIDs();
	}
}
