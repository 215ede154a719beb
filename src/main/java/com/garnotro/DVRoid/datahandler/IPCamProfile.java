/*
 * Holds a single profile token string.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamProfile
{
	public String token;
}
