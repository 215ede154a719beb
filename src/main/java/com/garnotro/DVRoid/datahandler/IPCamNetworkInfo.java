/*
 * Holds a camera's network settings, with type marked by the constants as DHCP (0) or static (1).
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamNetworkInfo
{
	public static final int NETWORK_TYPE_DHCP = 0;
	public static final int NETWORK_TYPE_STATIC = 1;
	public String token;
	public String ip;
	public String netmask;
	public String dns;
	public String gateway;
	public int    http_port;
	public int    type;
}
