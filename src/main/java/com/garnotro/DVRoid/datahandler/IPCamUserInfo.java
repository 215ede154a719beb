/*
 * Plain holder for one camera account: login id, password and an integer level.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamUserInfo {
	public String id;
	public String password;
	public int level;
}
