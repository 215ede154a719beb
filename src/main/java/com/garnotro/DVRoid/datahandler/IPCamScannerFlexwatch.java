/*
 * Performs a one-shot UDP discovery for FlexWatch cameras and turns each reply into an IPCam.
 * scan() opens a broadcast socket on the client port and builds a list of known MACs from
 * cur_list. It sends one SCAN packet built by sendFlexwatchSCAN, then collects replies until the
 * socket times out and parses each with analyseFlexwatchResponse. Multi-byte fields travel
 * little-endian: swap_int and swap_short flip values before ByteBuffer's big-endian puts, and
 * get_int and get_short read the low byte first. scan() sets the encoding field that the parser
 * uses to decode names, so it must be set before parsing.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IPCamScannerFlexwatch{
    final static int UFMP_SERVER_PORT = 51000;
    final static int UFMP_CLIENT_PORT = 51001;

    /**
     * Size of the SCAN header; the known-MAC list, 8 bytes per camera, is appended after it.
     */
    final static int UFMP_HEADER_SIZE      = 28;
    final static int UFMP_INFO_SIZE        = 208;
    final static int UFMP_WLAN_SIZE        = 244;

    /**
     * Byte offsets of fields inside a reply, each paired with a SIZE_ constant or a fixed 4- or
     * 2-byte read in analyseFlexwatchResponse.
     */
    final static int POS_MAC_ADDRESS  = 30;
    final static int POS_MODEL_NAME   = 36;
    final static int POS_CAMERA_NAME  = 52;
    final static int POS_IP_ADDRESS   = 116;
    final static int POS_WEB_PORT     = 136;
    final static int POS_WIFI_EXISTS  = 244;


    final static int SIZE_MAC_ADDRESS = 6;
    final static int SIZE_MODEL_NAME  = 12;
    final static int SIZE_CAMERA_NAME = 64;

    String encoding;

    /**
     * Logs the length, then the bytes as hex in lines of 16; a line is written only once 16 bytes
     * have been collected.
     */
    void dump_hexa(String pref, byte[] buf){
        Log.d(pref, "Length=" + buf.length);

        StringBuilder sb = new StringBuilder(3*6);

        for(int i=0; i<buf.length; i++){
            sb.append(String.format("%02x ", buf[i]));
            if( (i+1) % 16 == 0) {
                Log.d(pref, sb.toString());
                sb.delete(0, sb.length());
            }
        }
    }
    /**
     * Reverses the four bytes, e.g. 0x0000001C becomes 0x1C000000, so a big-endian putInt writes
     * 1c 00 00 00.
     */
    int swap_int(int t){
        int r = 0;

        r |= ((t >>  0) & 0xFF) << 24;
        r |= ((t >>  8) & 0xFF) << 16;
        r |= ((t >> 16) & 0xFF) << 8;
        r |= ((t >> 24) & 0xFF) << 0;

        return r;
    }
    /**
     * Reverses the two bytes, e.g. 0x0100 becomes 0x0001; each compound |= narrows the int result
     * back to short.
     */
    short swap_short(short t){
        short r = 0;

        r |= ((t >> 0) & 0xFF) << 8;
        r |= ((t >> 8) & 0xFF) << 0;

        return r;
    }

    /**
     * Copies exactly size bytes and returns the index of the first zero byte, or size when none
     * occurs, so a name that fills the field decodes whole and one that starts with a zero as
     * empty.
     */
    int get_bytes(byte[] src, int start, int size, byte[] dst){
        int ret = size;

        for(int i=0; i<size; i++){
            if(src[start+i] == 0x00 && ret == size){
                ret = i;
            }
            dst[i] = src[start+i];
        }
        return ret;
    }

    /**
     * Reads four bytes low byte first, e.g. 10 00 00 00 gives 16; masking each byte with 0xFF
     * keeps sign bits out.
     */
    int get_int(byte[] src, int start)
    {
        int ret = 0;

        for(int i=0; i<4; i++){
            ret |= ((src[start+i] & 0xFF) << i*8);
        }
        return ret;
    }

    /**
     * Reads an unsigned 16-bit little-endian value, e.g. 50 00 gives 80 and ff ff gives 65535,
     * because the result is an int.
     */
    int get_short(byte[] src, int start)
    {
        int ret = 0;

        for(int i=0; i<2; i++){
            ret |= ((src[start+i] & 0xFF) << i*8);
        }
        return ret;
    }

    /**
     * Builds the 8-byte wire form of a colon-separated MAC: two zero bytes, then the six octets,
     * so "aa:bb:cc:dd:ee:ff" gives 00 00 aa bb cc dd ee ff. The string must hold six hexadecimal
     * parts, or parseInt or substring throws.
     */
    byte [] make_mac_byte(String mac_str)
    {
        byte[] mac = new byte[8];
        ByteBuffer buf = ByteBuffer.wrap(mac);

        for(int i=0; i<buf.capacity(); i++){
            buf.put(i, (byte)0x00);
        }
        String p;
        int start = 0;
        for(int i=0; i<6; i++){
            int end = mac_str.indexOf(':', start);
            if(end != -1){
                p = mac_str.substring(start, end);
                start = end + 1;
            }
            else{
                p = mac_str.substring(start);
            }
            int v = Integer.parseInt(p, 16);
            buf.put(i+2, (byte)v);
        }
        return mac;

    }

    /**
     * Counts cameras whose MAC is not all zeros, then packs each into consecutive 8-byte slots;
     * three cameras, one of them with a zero MAC, give 16 bytes. Returns null when no camera
     * qualifies, which sendFlexwatchSCAN treats as no list. Every cam.mac must be non-null.
     */
    byte[] make_current_MAC_list(ArrayList<IPCam> cur_list) {
        IPCam cam;

        Log.d("make_current_MAC_list", "list cnt=" + cur_list.size());

        int mac_cnt = 0;
        for(int i=0; i<cur_list.size(); i++){
            cam = cur_list.get(i);
            if(!cam.mac.equals("00:00:00:00:00:00")) {
                mac_cnt++;
            }
        }
        Log.d("make_current_MAC_list", "mac_cnt=" + mac_cnt);

        if(mac_cnt > 0) {
            byte[] mac_list = new byte[mac_cnt * 8];

            ByteBuffer buffer = ByteBuffer.wrap(mac_list);
            for (int i = 0; i < buffer.capacity(); i++) {
                buffer.put(i, (byte) 0x00);
            }
            mac_cnt = 0;
            for (int i = 0; i < cur_list.size(); i++) {
                cam = cur_list.get(i);
                if(!cam.mac.equals("00:00:00:00:00:00")) {
                    byte[] mac = make_mac_byte(cam.mac);
                    for (int j = 0; j < mac.length; j++) {
                        buffer.put(mac_cnt * 8 + j, mac[j]);
                    }
                    mac_cnt++;
                }
            }
            return mac_list;
        }
        return null;
    }

    int sendFlexwatchSCAN(DatagramSocket socket, byte[] mac_list)
    {
        int rc=0;
        // The packet length covers the header plus the MAC list and is stored at offset 4 in
        // little-endian form.
        int packet_size = UFMP_HEADER_SIZE;
        if(mac_list != null) packet_size += mac_list.length;

        byte[] sendData = new byte[packet_size];
        ByteBuffer buffer = ByteBuffer.wrap(sendData);
        for (int i = 0; i < buffer.capacity(); i++) {
            buffer.put(i, (byte) 0x00);
        }

        buffer.put( 0, (byte)0x53); // Magic Code
        buffer.put( 1, (byte)0x46); // Magic Code
        buffer.put( 2, (byte)0x4a); // Magic Code
        buffer.put( 3, (byte)0);    // Version;
        buffer.putInt(4, swap_int(packet_size));

        buffer.put(10, (byte)0x5a); // SCAN Code
        buffer.put(11, (byte)0x0c); // SCAN Code
        buffer.put(12, (byte)0x96); // SCAN Code
        buffer.put(13, (byte)0xf9); // SCAN Code
        buffer.put(14, (byte)0x6b); // SCAN Code
        buffer.put(15, (byte)0x2c); // SCAN Code

        // Fixed header values at offsets 16 to 27, each byte-swapped so they go out little-endian.
        buffer.putInt(16, swap_int(1));
        buffer.putShort(20, swap_short((short)0x100));
        buffer.putShort(22, swap_short((short)0x0001));
        buffer.putShort(24, swap_short((short)0x0000));
        buffer.putShort(26, swap_short((short)0xb0f2));

        if(mac_list != null){
            for(int i=0; i<mac_list.length; i++){
                buffer.put(i+UFMP_HEADER_SIZE, mac_list[i]);
            }
        }
        try {

            // The destination comes from the system property ipcam.scan.address, falling back to
            // the limited broadcast address, always on UFMP_SERVER_PORT. Any exception, including
            // one from a null socket, yields IPCAM_ERR_SOCKET instead of 0.
            DatagramPacket packet = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(System.getProperty("ipcam.scan.address", "255.255.255.255")), UFMP_SERVER_PORT);
            socket.send(packet);
        } catch (Exception e) {
            rc= IPCam.IPCAM_ERR_SOCKET;
            Log.e("sendFlexwatchSCAN", "Error send DatagramPacket", e);
        }
        return rc;
    }

    /**
     * Decodes a reply at fixed offsets into a new IPCam with protocol FLEXWATCH_ONVIF, or returns
     * null when the address bytes cannot be turned into an InetAddress. res must extend past
     * offset 247 for the Wi-Fi read.
     */
    IPCam analyseFlexwatchResponse(byte[] res){

        int len;
        IPCam ipcam = new IPCam();
        byte [] tmp = new byte[100];
        StringBuilder sb = new StringBuilder(3*6);

        len = get_bytes(res, POS_MAC_ADDRESS, SIZE_MAC_ADDRESS, tmp);
        boolean isFirst = true;
        // Formats the six MAC bytes as lowercase two-digit hex joined by colons, e.g.
        // 00:1a:2b:3c:4d:5e.
        for(int i=0; i<SIZE_MAC_ADDRESS; i++) {
            if(!isFirst) sb.append(":");
            else isFirst = false;
            sb.append(String.format("%02x", tmp[i]&0xFF));
        }
        ipcam.mac = sb.toString();

        len = get_bytes(res, POS_MODEL_NAME, SIZE_MODEL_NAME, tmp);
        // A default-charset decode of the whole scratch buffer is kept if decoding with encoding
        // throws; otherwise the name is cut at the first zero byte that get_bytes found.
        ipcam.model_name = new String(tmp);
        try {
            ipcam.model_name = new String(tmp, 0, len, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        len = get_bytes(res, POS_CAMERA_NAME, SIZE_CAMERA_NAME, tmp);
        ipcam.camera_name = new String(tmp);
        try {
            ipcam.camera_name = new String(tmp, 0, len, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int addr = get_int(res, POS_IP_ADDRESS);
        byte[] tmpAddr = new byte[4];
        for(int i=0; i<4; i++){
            tmpAddr[i] = (byte)((addr >> (i*8)) & 0xFF);
        }
        try {
            InetAddress tmpInet = InetAddress.getByAddress(tmpAddr);
            ipcam.address = tmpInet.getHostAddress();
        } catch (Exception e) {
            Log.d("analyseFlexwatchResponse", "Error parse HostAddress");
            return null;
        }
        ipcam.protocol = IPCam.IPCAM_PROTOCOL_FLEXWATCH_ONVIF;

        // Only the low four bits of the int at offset 244 are tested; a value of 1 means Wi-Fi is
        // present.
        int wifi_exist  = get_int(res, POS_WIFI_EXISTS) & 0xF;
        ipcam.wifi_exist = (wifi_exist==1);

        ipcam.control_port = get_short(res, POS_WEB_PORT);

        return ipcam;
    }

    /**
     * Returns the cameras that reply within timeout seconds, or null when the send fails. cur_list
     * supplies the known MACs and must be non-null. Each call binds the fixed client port; if
     * binding fails, socket stays null and the send reports an error.
     */
    public ArrayList<IPCam> scan(ArrayList<IPCam> cur_list, int timeout, String enc)
    {
        encoding = enc;
        DatagramSocket socket = null;
        ArrayList<IPCam> ipcam_list;

        Log.d("IPCamScannerFlexwatch", "Start SCAN ...");
        try {

            socket = new DatagramSocket(UFMP_CLIENT_PORT);
            socket.setBroadcast(true);
            // timeout is in seconds; receive() throws once no packet arrives within it, which ends
            // the collection loop.
            socket.setSoTimeout(timeout*1000);
            socket.setReuseAddress(true);

        } catch (IOException e) {
            Log.e("IPCamScannerFlexwatch", "Error create socket", e);
        }

        int rc;
        rc = sendFlexwatchSCAN(socket, make_current_MAC_list(cur_list));
        if( rc >= 0) {
            ipcam_list = new ArrayList<IPCam>();

            // Try to receive the broadcast reply
            byte[] rcvBuf = new byte[10*1024];
            IPCam ipcam;
            DatagramPacket receivePacket = new DatagramPacket(rcvBuf, rcvBuf.length);

            for (;;) {
                try {
                    // Any IOException, timeout or otherwise, ends collection; rcvBuf is reused for
                    // every packet and parsed in place.
                    socket.receive(receivePacket);
                }
                catch (IOException e) {
// Timeout
                    break;
                }
// Parsing
                if ((ipcam=analyseFlexwatchResponse(rcvBuf)) != null) {
                    ipcam_list.add(ipcam);
                }
            }

            socket.close();
            Log.d("IPCamScannerFlexwatch", "scanned=" + ipcam_list.size());
        } else{
            Log.d("IPCamScannerFlexwatch", "Error sendFlexwatchSCAN()");
            if (socket != null) socket.close();
            return null;
        }

        return ipcam_list;

    }
}
