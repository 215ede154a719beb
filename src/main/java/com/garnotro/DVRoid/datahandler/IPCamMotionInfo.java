/*
 * Holds a single enabled flag, which is false after construction.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamMotionInfo
{
	public boolean enabled;

	public IPCamMotionInfo() {
		enabled = false;
	}
}
