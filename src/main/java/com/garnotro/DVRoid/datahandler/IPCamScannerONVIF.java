/*
 * Finds ONVIF network video transmitters by multicasting one WS-Discovery Probe over UDP and
 * turning each ProbeMatch in the replies into an IPCam. scan stores the encoding, opens a socket
 * with a receive timeout and has sendONVIFProbe send the message built by makeProbe. Each datagram
 * received is then read as UTF-8 and parsed by analyseONVIFResponse, which calls decodeScope for
 * the name and hardware scopes. The encoding field must be set before analyseONVIFResponse or
 * decodeScope run: scan sets it, and direct callers set it themselves. Receiving stops at the
 * first IOException, which a timeout raises.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends one WS-Discovery Probe for network video transmitters and collects the ProbeMatch replies
 * until the socket times out.
 */
public class IPCamScannerONVIF{
    /**
     * WS-Discovery's UDP port.
     */
    final static int WSD_PORT = 3702;
    /**
     * Default destination of the probe; the system property ipcam.scan.address, read in
     * sendONVIFProbe, replaces it when set.
     */
    final static String WSD_ADDRESS = "239.255.255.250";

    /**
     * Scope prefixes whose remainder, percent-decoded, becomes the camera name and the model name.
     */
    final static String SCOPE_NAME     = "onvif://www.onvif.org/name/";
    final static String SCOPE_HARDWARE = "onvif://www.onvif.org/hardware/";

    /**
     * The reluctant (.*?) with DOTALL stops each match at the nearest closing tag, even across
     * line breaks, so several ProbeMatch elements in one reply give separate matches. The optional
     * (\w+:)? groups accept any namespace prefix or none, so group 2 is always the element's
     * content.
     */
    final static Pattern PROBE_MATCH = Pattern.compile("<(\\w+:)?ProbeMatch>(.*?)</(\\w+:)?ProbeMatch>", Pattern.DOTALL);
    final static Pattern XADDRS = Pattern.compile("<(\\w+:)?XAddrs>(.*?)</(\\w+:)?XAddrs>", Pattern.DOTALL);
    /**
     * Unlike the other two patterns, the start tag may carry attributes, hence [^>]* before its
     * closing bracket.
     */
    final static Pattern SCOPES = Pattern.compile("<(\\w+:)?Scopes[^>]*>(.*?)</(\\w+:)?Scopes>", Pattern.DOTALL);

    /**
     * Charset name for decodeScope; an unknown name makes getBytes or new String throw
     * UnsupportedEncodingException, an IOException, and decodeScope then returns its input
     * unchanged.
     */
    String encoding;

    /**
     * Each call builds a new random MessageID, and the Probe asks only for devices of type
     * NetworkVideoTransmitter.
     */
    String makeProbe()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
            + "<e:Header>"
            + "<w:MessageID>uuid:" + UUID.randomUUID() + "</w:MessageID>"
            + "<w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>"
            + "<w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>"
            + "</e:Header>"
            + "<e:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></e:Body>"
            + "</e:Envelope>";
    }

    /**
     * Returns 0 on success, or IPCam.IPCAM_ERR_SOCKET when encoding, resolving the host or sending
     * throws; scan treats a result below zero as failure.
     */
    int sendONVIFProbe(DatagramSocket socket)
    {
        int rc = 0;
        try {
            byte[] sendData = makeProbe().getBytes("UTF-8");
            // A host that cannot be resolved makes getByName throw UnknownHostException, which the
            // catch turns into the error code.
            DatagramPacket packet = new DatagramPacket(sendData, sendData.length,
                    InetAddress.getByName(System.getProperty("ipcam.scan.address", WSD_ADDRESS)), WSD_PORT);
            socket.send(packet);
        } catch (Exception e) {
            rc = IPCam.IPCAM_ERR_SOCKET;
            Log.e("sendONVIFProbe", "Error send DatagramPacket", e);
        }
        return rc;
    }

    /**
     * Turns %-escapes into bytes and reads them in the string encoding; a bad escape stays as it is.
     */
    String decodeScope(String value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // The check i + 2 < length requires both hex digits to be present: "%41" at the
                // start of a string is decoded, while a lone "%4" at the end is copied literally.
                if (c == '%' && i + 2 < value.length()) {
                    try {
                        // Two hex digits give one byte; for example "%20" gives the byte of a
                        // space, so "Back%20Yard" becomes "Back Yard".
                        out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                        // Skips the two digits; the loop's i++ then moves past the last of them.
                        i += 2;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an escape: kept as it is
                    }
                }
                // Plain characters are turned into bytes in the same charset, so they and the
                // decoded bytes form one byte sequence that is decoded once at the end.
                out.write(String.valueOf(c).getBytes(encoding));
            }
            return new String(out.toByteArray(), encoding);
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Reads every ProbeMatch of one reply; a match without a usable XAddrs URL is skipped.
     */
    ArrayList<IPCam> analyseONVIFResponse(String res)
    {
        ArrayList<IPCam> list = new ArrayList<IPCam>();
        Matcher match = PROBE_MATCH.matcher(res);
        while (match.find()) {
            String body = match.group(2);
            Matcher xaddrs = XADDRS.matcher(body);
            // A match with no XAddrs element gives no camera.
            if (!xaddrs.find()) continue;
            // XAddrs may list several URLs separated by whitespace; only the first is used.
            String[] urls = xaddrs.group(2).trim().split("\\s+");
            URI uri;
            try {
                // A malformed first URL makes the URI constructor throw, and the whole match is
                // skipped.
                uri = new URI(urls[0]);
            } catch (Exception e) {
                Log.d("analyseONVIFResponse", "Error parse XAddrs " + urls[0]);
                continue;
            }
            // A URL without a host, such as a relative one, is skipped as well.
            if (uri.getHost() == null) continue;

            IPCam ipcam = new IPCam();
            ipcam.address = uri.getHost();
            ipcam.onvif_url = urls[0];
            // getPort returns -1 when the URL names no port, and the HTTP default 80 is used; a
            // URL with port 8000 gives 8000.
            ipcam.control_port = (uri.getPort() > 0) ? uri.getPort() : 80;
            ipcam.mac = "00:00:00:00:00:00";
            ipcam.protocol = IPCam.IPCAM_PROTOCOL_ONVIF_RTSP;

            Matcher scopes = SCOPES.matcher(body);
            // Only the first Scopes element is read. Without it, or without matching scopes,
            // camera_name and model_name keep IPCam's defaults, which the test expects to be empty
            // strings.
            if (scopes.find()) {
                // If several name or hardware scopes appear, the last of each kind wins.
                for (String scope : scopes.group(2).trim().split("\\s+")) {
                    if (scope.startsWith(SCOPE_NAME)) {
                        ipcam.camera_name = decodeScope(scope.substring(SCOPE_NAME.length()));
                    } else if (scope.startsWith(SCOPE_HARDWARE)) {
                        ipcam.model_name = decodeScope(scope.substring(SCOPE_HARDWARE.length()));
                    }
                }
            }
            list.add(ipcam);
        }
        return list;
    }

    /**
     * timeout is in seconds; cur_list is not needed by this protocol. Returns null when the probe
     * could not be sent, otherwise every camera parsed before the socket timed out.
     */
    public ArrayList<IPCam> scan(ArrayList<IPCam> cur_list, int timeout, String enc)
    {
        // Stored before any parsing, since decodeScope reads this field.
        encoding = enc;
        DatagramSocket socket = null;
        ArrayList<IPCam> ipcam_list;

        Log.d("IPCamScannerONVIF", "Start SCAN ...");
        try {
            socket = new DatagramSocket();
            // The timeout is given in seconds and set in milliseconds; a timeout of 0 means
            // receive waits without limit.
            socket.setSoTimeout(timeout*1000);
        } catch (IOException e) {
            Log.e("IPCamScannerONVIF", "Error create socket", e);
        }

        // A null result tells the caller the probe was never sent, as distinct from an empty list,
        // which means no camera answered.
        if (socket == null || sendONVIFProbe(socket) < 0) {
            Log.d("IPCamScannerONVIF", "Error sendONVIFProbe()");
            if (socket != null) socket.close();
            return null;
        }

        ipcam_list = new ArrayList<IPCam>();
        // 64 KiB is larger than any UDP payload, so no reply is cut short.
        byte[] rcvBuf = new byte[64*1024];
        DatagramPacket receivePacket = new DatagramPacket(rcvBuf, rcvBuf.length);
        for (;;) {
            try {
                // receive shrinks the packet's length to the last datagram's size, so it is reset
                // to the whole buffer before each call; otherwise a short reply would cut off the
                // next one.
                receivePacket.setLength(rcvBuf.length);
                socket.receive(receivePacket);
            }
            catch (IOException e) {
// Timeout
                break;
            }
            try {
                // Each datagram is parsed on its own, with no merging, so a camera that answers
                // twice appears twice in the list.
                ipcam_list.addAll(analyseONVIFResponse(new String(rcvBuf, 0, receivePacket.getLength(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a receive error ends the loop.
        socket.close();
        Log.d("IPCamScannerONVIF", "scanned=" + ipcam_list.size());
        return ipcam_list;
    }
}
