/*
 * Declares an empty class in this package, with no fields or methods.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamScannerProto{
}
