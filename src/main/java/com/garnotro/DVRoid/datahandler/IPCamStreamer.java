/*
 * Streams from one camera on its own thread and forwards frames and connection events to a
 * DVRControlListener. connect() stores the camera and stream ids, sets runFlag and starts the
 * thread. run() opens the stream, then pulls frames until close() clears runFlag or a read fails,
 * closing the stream on every exit path. As a Thread, an instance can be started only once, so
 * each connection needs a new IPCamStreamer.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

public class IPCamStreamer extends Thread {

    int camID;
    int stream_id;
    volatile boolean runFlag = false;

    DVRControlListener eventListener;

    /**
     * Closes the stream only while runFlag is still set, that is, before close() or a failed start
     * has cleared it.
     */
    void onDestroy()
    {
        Log.d("IPCamStreamer", "onDestory");
        if(runFlag) {
            Log.d("IPCamStreamer", "streamClose");
            IPCamAPI.streamClose(camID);
        }
    }
    /**
     * Always logs the first 128 bytes regardless of len, so buf must hold at least 128 bytes.
     */
    private void dump_hexa(String tag, byte[] buf, int len)
    {
        Log.d(tag, "Length="+len);

        StringBuilder sb = new StringBuilder(100);

        for(int i=0; i<128; i++){
            sb.append(String.format("%02x ", buf[i]&0xFF));
            if( (i+1) % 16 == 0) {
                Log.d(tag, sb.toString());
                sb.delete(0, sb.length());
            }
        }

    }

    @Override
    public void run() {
        int ret = 0;
        int i;

        Log.d("IPCamStreamer", "streamStart() called, CAM="+camID+", Stream_id="+stream_id);

        // Makes up to three start attempts, with a one-second pause after each one that fails,
        // including the third.
        for(i=0; i<3; i++){
            ret = IPCamAPI.streamStart(camID, stream_id);
            if(ret == 0 || ret == IPCam.IPCAM_ERR_UNATHORIZED) break; // stop retrying on success or -96

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(ret == 0) {
            if(eventListener != null) eventListener.onConnectionEvent(IPCam.DVR_EVENT_CONNECT_SUCCESS);

            IPCamStreamInfo si = new IPCamStreamInfo();
            int streamBufMaxSize = 512 * 1024;
            // One 512 KiB buffer is reused for every frame, so the data handed to onStreamData is
            // valid only until the next streamGetNext call.
            byte[] streamBuf = new byte[streamBufMaxSize];

            while (runFlag) {
                ret = IPCamAPI.streamGetNext(camID, si, streamBuf, streamBufMaxSize);
                // A negative code ends streaming with DISCONNECTED and leaves runFlag set.
                if (ret < 0) {
                    Log.d("IPCamStreamer", "streamGetNext() error, code=" + ret);
                    IPCamAPI.streamClose(camID);
                    if(eventListener != null) eventListener.onConnectionEvent(IPCam.DVR_EVENT_DISCONNECTED);
                    return;
                }

                if (eventListener != null) eventListener.onStreamData(si, streamBuf);

            }
            Log.d("IPCamStreamer", "runFlag = false, stop !!");
            IPCamAPI.streamClose(camID);
            if(eventListener != null) {
                Log.d("IPCamStreamer", "send DVR_EVENT_NORMAL_CLOSE ");
                eventListener.onConnectionEvent(IPCam.DVR_EVENT_NORMAL_CLOSE);
            }
        }
        else{
            Log.d("IPCamStreamer", "Error IPCamAPI.streamStart(), code="+ret);

            IPCamAPI.streamClose(camID);
            // Maps the start error to an event: timeout, authorization failure, or no logon
            // response for any other code.
            switch(ret){
                case IPCam.IPCAM_ERR_TIMEOUT:
                    if(eventListener != null) eventListener.onConnectionEvent(IPCam.DVR_EVENT_CONNECT_TIMEOUT);
                    break;
                case IPCam.IPCAM_ERR_UNATHORIZED:
                    if(eventListener != null) eventListener.onConnectionEvent(IPCam.DVR_EVENT_AUTH_FAIL);
                    break;
                default:
                    if(eventListener != null) eventListener.onConnectionEvent(IPCam.DVR_EVENT_NO_LOGON_RESPONSE);
                    break;
            }
            runFlag = false;
        }
    }

    /**
     * Always returns 1; success or failure arrives later through onConnectionEvent.
     */
    public int connect(int _cam, int _stream_id, DVRControlListener l) {
        eventListener = l;
        camID = _cam;
        stream_id = _stream_id;

        runFlag = true;

        start();
        return 1;
    }

    public void close()
    {
        runFlag = false;
    }

}
