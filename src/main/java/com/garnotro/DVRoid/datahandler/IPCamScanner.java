/*
 * Drives camera discovery through IPCamAPI's scan store on a background thread and reads the
 * results back. scan() loops over retry rounds and protocols. After each protocol pass it rewrites
 * the stored entries' protocols and reports progress to a DVRControlListener. stop() only clears
 * run_flag, which the worker polls. getNumCameraInfo and getCameraInfo read the same store that
 * scan fills, and getCameraInfo also fixes up names using the encoding given to the constructor.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class IPCamScanner{
    private final static String LOGTAG = "Scanner";


    final static int UFMP_SERVER_PORT = 51000;
    final static int UFMP_CLIENT_PORT = 51001;
    int handle = -1;
    private Thread scan_thread = null;
    /**
     * Written by stop() on the caller's thread and read by the scan worker, so it is volatile;
     * scan() sets it true and the worker sets it false once all rounds finish.
     */
    volatile boolean run_flag;
    boolean run_ack;
    DVRControlListener eventListener = null;
    boolean runningUDP;
    String encoding;
    int n_rcvd;

    /**
     * Case-insensitive substring test: true when vendor appears anywhere in target_name, e.g. "ab"
     * in "XAB-12". A null or empty target_name gives false; vendor must be non-null because it is
     * upper-cased first.
     */
    public static boolean checkVendorName(String target_name, String vendor) {
        if (target_name == null || target_name.length() == 0) {
            return false;
        }

        vendor = vendor.toUpperCase();
        target_name = target_name.toUpperCase();

        if (target_name.contains(vendor)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true for every camera, so in scan() each entry found as IPCAM_PROTOCOL_ONVIF_RTSP is
     * promoted to IPCAM_PROTOCOL_ONVIF_GENERAL.
     */
    public static boolean isONVIFProvedVendor(IPCam cam)
    {
        return true;
    }

    public IPCamScanner(String encoding){
        this.encoding = encoding;

    }

    /**
     * Runs max_retry rounds over protocols 1 to 4 on a background thread, reporting progress
     * through l; stop() clears run_flag, which is checked before and after each protocol pass, and
     * either check reports the end (code 0).
     */
    public void scan(DVRControlListener l)
    {
        eventListener = l;

        run_flag = true;

        new Thread(new Runnable(){

            @Override
            public void run() {
                int max_retry = 5;
                int protocol;
                int NUM_PROTOCOL = 4;

                int i;

                // Clears the stored camera list once before all rounds, so results accumulate
                // across retries and protocols.
                IPCamAPI.CameraInfoClear();

                for (i = 0; i < max_retry; i++) {
                    for (protocol = IPCam.IPCAM_PROTOCOL_ONVIF_RTSP; protocol < IPCam.IPCAM_PROTOCOL_MAX ; protocol++) {

                        if(!run_flag) {
                            if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                            return;
                        }
                        Log.d("IpcamScanner", "[" + (i + 1) + "] Potocol=" + IPCam.getProtocolName(protocol) );
                        int n_new_ipcams = IPCamAPI.scanCameras(protocol);
                        Log.d("IpcamScanner", "n_new_ipcams=" + n_new_ipcams);

                    // update protocol for ONVIF
                        for(int j=0; j<IPCamAPI.scanGetNumCameraInfo(); j++) {
                            IPCam cam = new IPCam();
                            IPCamAPI.scanGetCameraInfo(j, cam);

                            if(cam.protocol == IPCam.IPCAM_PROTOCOL_ONVIF_RTSP && isONVIFProvedVendor(cam))
                            {
                                cam.protocol = IPCam.IPCAM_PROTOCOL_ONVIF_GENERAL;
                                IPCamAPI.CameraInfoUpdate(j, cam);
                            }
                            // A FlexWatch HTTP entry with a non-empty onvif_url is switched to the
                            // FlexWatch ONVIF protocol; onvif_url must be non-null here.
                            if(cam.protocol == IPCam.IPCAM_PROTOCOL_FLEXWATCH_HTTP && cam.onvif_url.length() > 0)
                            {
                                cam.protocol = IPCam.IPCAM_PROTOCOL_FLEXWATCH_ONVIF;
                                IPCamAPI.CameraInfoUpdate(j, cam);
                            }
                        }

                        // The percent value is i*20 + protocol*5, since NUM_PROTOCOL*5 is 20; for
                        // round i=1 and protocol 2 that is 20+10 = 30. NEW_DATA is sent when the
                        // pass added cameras, otherwise PROGRESS.
                        if (n_new_ipcams > 0) {
                            if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_NEW_DATA, i * (NUM_PROTOCOL*5) + protocol * 5);
                        } else {
                            if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_PROGRESS, i * (NUM_PROTOCOL*5) + protocol * 5);
                        }

                        if (!run_flag) {
                            if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                            return;
                        }

                        // Pauses 100 ms between protocol passes; an interrupt is only printed and
                        // the loop continues.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
                if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                run_flag = false;
            }
        }).start();
    }

    public void stop()
    {
        run_flag = false;
    }
    public int getNumCameraInfo(){
        return IPCamAPI.scanGetNumCameraInfo();
    }

    /**
     * Returns scanGetCameraInfo's code and touches the names only when that code is 0. The name is
     * fetched separately into a 32-byte buffer and decoded with the constructor's encoding; if
     * that encoding is unsupported, the name stays as scanGetCameraInfo set it.
     */
    public int getCameraInfo(int index, IPCam cam){
        int ret = IPCamAPI.scanGetCameraInfo(index, cam);
        if(ret == 0) {
            byte[] buf = new byte[32];

            int len = IPCamAPI.CameraInfoGetName(index, buf, buf.length);
            if(len > 0){
                try {
                    cam.camera_name = new String(buf, 0, len, encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Replaces only the first "%20" with a hyphen, so "Front%20Door%201" becomes
                // "Front-Door%201".
                int pos = cam.camera_name.indexOf("%20");
                if(pos >= 0){
                    String pre  = cam.camera_name.substring(0, pos);
                    String post = cam.camera_name.substring(pos+3);
                    cam.camera_name = pre + "-" + post;
                }


            }

            // The same single replacement is applied to model_name, even when no camera name was
            // read; model_name must be non-null.
            int pos = cam.model_name.indexOf("%20");
            if(pos >= 0){
                String pre  = cam.model_name.substring(0, pos);
                String post = cam.model_name.substring(pos+3);
                cam.model_name = pre + "-" + post;
            }

            Log.d("getCameraInfo", "camer_name["+index+"]=" + cam.camera_name + ", model=" + cam.model_name + ", Protocol=" + IPCam.getProtocolName(cam.protocol));
        }
        return ret;
    }
}
