/*
 * Plain holder for one frame's metadata, filled in by IPCamAPI.streamGetNext in IPCamStreamer's
 * loop.
 */
package com.garnotro.DVRoid.datahandler;

public class IPCamStreamInfo {
    public int stream_id;
    public int data_type;
    public int stream_size;
    public long sec, u_sec;
    public int picture_type;
    public int video_width, video_height;
    public int event_type;
    public int event_status;

    public int encoding;
}
