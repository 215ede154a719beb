/*
 * Image view that draws stream status text on top of the picture it inherits from ImgViewTouch. A
 * caller passes each received frame's stream info to updateInfo. updateInfo keeps per-second byte
 * and frame totals in a ring of MAX_FPS_COUNT slots and refreshes FPS and BPS once a new
 * wall-clock second begins. onDraw reads those figures together with the name, encoding and
 * resolution set through the setters. setDvrName also restarts the rate measurement, so calling it
 * when the view switches to another source starts the averages from zero.
 */
package com.garnotro.DVRoid.Beta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;

public class DVRImage extends ImgViewTouch {
    private boolean osdOn;

    String videoEncoding = null;
    int videoWidth;
    int videoHeight;

    int streamID;
    String streamType;
    int streamSize;
    private long dvrTime;
    private int FPS;
    private int BPS;
    private String dvrName;

    /**
     * Ring of per-second totals: fpsPos is the slot being filled, fpsCount is how many slots (1 to
     * MAX_FPS_COUNT) count toward the average, and fpsTime is the epoch second of the current
     * slot, with 0 meaning no frame seen yet.
     */
    private int fpsBytes[];
    private int fpsFrames[];
    private int fpsCount;
    private int fpsPos;
    private long fpsTime;

    private boolean showfps;

    private int textsize = 12;
    
    public static final int MAX_FPS_COUNT = 5;

    public DVRImage(Context context) {
        super(context);
        init_variables();
    }

    public DVRImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_variables();
    }

    public DVRImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_variables();
    }

    /**
     * x and y are in the parent's coordinates; points exactly on an edge count as outside.
     */
    public boolean isClicked(float x, float y) {
        return x > getLeft() && x < getLeft() + getWidth() && y > getTop() && y < getTop() + getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Text scales with the view width, e.g. an 800-pixel-wide layout gives 20-pixel text; each
        // layout pass replaces any size given earlier through setTextSize.
        textsize = (right - left) / 40;
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setTextSize(int size) {
        this.textsize = size;
    }

    public void setDvrName(String dvrName) {
        this.dvrName = dvrName;

        // Setting fpsTime to 0 makes the next frame start a fresh clock; slots other than 0 may
        // keep old values, but each is cleared when fpsPos reaches it and before it is counted.
        BPS = 0;
        FPS = 0;
        dvrTime = 0;

        fpsCount = 1;
        fpsPos = 0;
        fpsTime = 0;
        fpsBytes[fpsPos] = 0;
        fpsFrames[fpsPos] = 0;
    }

    public void setVideoEncoding(String videoEncoding) {
        this.videoEncoding = videoEncoding;
    }

    public void setResolution(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setShowfps(boolean showfps) {
        this.showfps = showfps;
    }

    public void setOsdOn(boolean osdOn) {
        this.osdOn = osdOn;
    }

    public int getFPS() {
        return FPS;
    }

    public int getBPS() {
        return BPS;
    }

    void init_variables() {
        FPS = 0;
        BPS = 0;

        fpsBytes = new int[MAX_FPS_COUNT];
        fpsFrames = new int[MAX_FPS_COUNT];
        fpsCount = 1;
        fpsPos = 0;
        fpsTime = 0;

        showfps = false;
        osdOn = true;
        dvrName = "";

        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public boolean checkTouchEvent(MotionEvent event) {
        return super.checkTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each text is drawn twice at the same spot: first a black stroke a quarter of the text
        // size wide (5 px for size 20), then white fill, giving outlined text that reads on light
        // or dark pictures.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setARGB(255, 0, 0, 0);
        p.setTextSize(textsize);
        p.setTypeface(Typeface.DEFAULT);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(textsize / 4);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setARGB(255, 255, 255, 255);
        p2.setTextSize(textsize);
        p2.setTypeface(Typeface.DEFAULT);

        // draw camera name
        if (dvrName != null) {
            p.setTextAlign(Paint.Align.LEFT);
            p2.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(dvrName, 0, textsize, p);
            canvas.drawText(dvrName, 0, textsize, p2);
        }

        if (osdOn) {
            // draw video encoding
            if (videoEncoding != null && videoWidth > 0 && videoHeight > 0) {
                p.setTextAlign(Paint.Align.CENTER);
                p2.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(
                        videoEncoding + "(" + videoWidth + "x" + videoHeight + ")",
                        canvas.getWidth() / 2, textsize, p);
                canvas.drawText(
                        videoEncoding + "(" + videoWidth + "x" + videoHeight + ")",
                        canvas.getWidth() / 2, textsize, p2);
            }

            // draw fps
            if (showfps) {
                p.setTextAlign(Paint.Align.RIGHT);
                p2.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(FPS + "(FPS)" + "/" + BPS + "(KBPS)" + "   ",
                        canvas.getWidth(), textsize, p);
                canvas.drawText(FPS + "(FPS)" + "/" + BPS + "(KBPS)" + "   ",
                        canvas.getWidth(), textsize, p2);
            }
        }
    }

    public void updateInfo(IPCamStreamInfo stinfo) {
        streamID = stinfo.stream_id;
        streamType = stinfo.picture_type == IPCam.PICTURE_TYPE_I ? "I" : "P";
        streamSize = stinfo.stream_size;
        // The frame is added to the current slot before the second check, so a frame that arrives
        // just after a second boundary counts toward the second that is ending.
        fpsBytes[fpsPos] += stinfo.stream_size;
        fpsFrames[fpsPos]++;

        // The first frame starts the clock, so slot 0 covers a whole second, not one frame.
        if (fpsTime == 0) {
            fpsTime = System.currentTimeMillis() / 1000;
        }
        // once per second, average the per-second slots and start a new slot
        if (fpsTime != System.currentTimeMillis() / 1000) {
            // Averages cover every slot in use, including the one just finished; e.g. after two
            // seconds with 30 and 20 frames and 153600 and 51200 bytes, FPS is 50/2 = 25 and BPS
            // is 204800/2/1024 = 100 KB per second.
            long totalBytes = 0;
            long totalFrames = 0;
            for (int i = 0; i < fpsCount; ++i) {
                totalBytes += fpsBytes[i % fpsBytes.length];
                totalFrames += fpsFrames[i % fpsFrames.length];
            }
            FPS = (int)(totalFrames / fpsCount);
            BPS = (int)(totalBytes / fpsCount / 1024);

            // Once fpsCount reaches MAX_FPS_COUNT the window stays five seconds wide, and
            // advancing fpsPos overwrites the oldest slot.
            ++fpsCount;
            if (fpsCount > MAX_FPS_COUNT) {
                fpsCount = MAX_FPS_COUNT;
            }
            fpsPos = (fpsPos + 1) % MAX_FPS_COUNT;
            fpsBytes[fpsPos] = 0;
            fpsFrames[fpsPos] = 0;
            fpsTime = System.currentTimeMillis() / 1000;
        }
        dvrTime = stinfo.sec;
    }
}
