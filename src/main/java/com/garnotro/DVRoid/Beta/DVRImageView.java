/*
 * Shows one to four camera frames on a SurfaceView, in a layout of 1, 2, 3 or 4 tiles, and turns
 * touches into tap, double-tap and swipe callbacks. Callers push raw ARGB pixels with
 * drawImageAtIndex. Each CameraSurface keeps its own bitmap, and in multi-tile layouts the frame
 * is also composited into the shared ScreenContext bitmap at its tile rectangle. redrawCanvas then
 * scales that bitmap into an aspect-fit viewport and draws a grid over it. In layout 1, camera 0's
 * bitmap is drawn straight to the view instead. The screen size depends on both mLayout and
 * mOrientation, so setOrientation only takes effect at the next setLayout or surfaceChanged.
 */
package com.garnotro.DVRoid.Beta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;

public class DVRImageView extends SurfaceView implements SurfaceHolder.Callback
{	
    /**
     * Layout ids used by the switches in resizeScreen, drawGrid and surfaceRectAtIndex; any other
     * value matches no case there.
     */
    public static final int ScreenLayout_1 = 1, ScreenLayout_2 = 2, ScreenLayout_3 = 3, ScreenLayout_4 = 4;
    /**
     * Directions passed to TouchListener.onMonitorScreenViewSwipe by
     * SimpleGestureListener.onActionUp.
     */
    public static final int SwipeLeft = 0, SwipeRight = 1, SwipeUp = 2, SwipeDown = 3;

    private int mLayout;
    /**
     * Surface width from the last surfaceChanged; drawGrid uses it as the right edge of the
     * landscape side blackout.
     */
    private int mChangeWidth;
    private int mChangeHeight;

    private boolean mPtz;
    private SurfaceHolder mHolder;
    /**
     * One slot per camera index 0 to 3; drawImageAtIndex throws ArrayIndexOutOfBoundsException for
     * any other index.
     */
    private CameraSurface[] mSurfaceArray;
    /**
     * Composite bitmap for multi-tile layouts; its monitor also guards compositing in
     * drawImageAtIndex.
     */
    private ScreenContext mScreen;
    
    // 1 = portrait, 2 = landscape
    private int mOrientation;

    private ProgressBar[] mIndicators;
    private LinearLayout[] mIndicatorView;
    
    /**
     * Touch-down position saved by onActionDown and compared with the up position to detect a
     * swipe.
     */
    private float mTouchBeginX;
    private float mTouchBeginY;

    private SimpleGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    
    /**
     * onMonitorScreenViewDoubleClick receives the tile index from pointToIndex, and
     * onMonitorScreenViewSwipe receives one of the Swipe constants.
     */
    public interface TouchListener {
        void onMonitorScreenViewTapped(MotionEvent event);
        void onMonitorScreenViewDoubleClick(int nIndex);
        void onMonitorScreenViewSwipe(int direction);
    }

    private TouchListener mEventListener;

    /**
     * Holds the latest frame for one camera, at the frame's own pixel size.
     */
    protected class CameraSurface {
        public Bitmap mBitmap;
        public int mWidth;
        public int mHeight;
        public int mNumber;
        public boolean rotate;
        
        public CameraSurface(int number) {
            mNumber = number;
        }

        /**
         * The bitmap is reallocated only when none exists or the frame size changes, so frames of
         * a steady size reuse one buffer.
         */
        public void setSize(int width, int height) {
            if (mBitmap == null || mWidth != width || mHeight != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mWidth = width;
                mHeight = height;
            }
        }
        
        public void blitFrame(int[] pixbuf, int width, int height) {
        	// The stride is mWidth, which setSize has just made equal to width, so pixbuf must
        	// hold at least width*height ints in row order.
        	mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
        }

        public void clear() {
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawARGB(255, 0, 0, 0);
            }
        }
        
        public void drawInRect(Canvas canvas, Rect rcFrame) {
        	if (mBitmap != null) {
        		canvas.save();
                // The two flips mirror y about the rectangle's vertical centre and x about its
                // horizontal centre, which is a 180-degree turn inside rcFrame. For a frame with
                // top 0 and height 240, y=0 maps to 240 and y=240 maps to 0.
                if (rotate) {
                	canvas.translate(0, rcFrame.top * 2 + rcFrame.height());
                	canvas.scale(1.0f, -1.0f);
                	
                	canvas.translate(rcFrame.left * 2 + rcFrame.width(), 0);
                	canvas.scale(-1.0f, 1.0f);
                }
        		// A null source rectangle scales the whole bitmap to rcFrame, so the frame
        		// resolution and the tile size need not match.
        		canvas.drawBitmap(mBitmap, null, rcFrame, null);
                canvas.restore();
        	}
        	else {
        		// With no frame yet, the whole canvas is filled with black, not just rcFrame.
        		canvas.drawARGB(255, 0, 0, 0);
        	}
        }
    }

    /**
     * The off-screen composite of all tiles. setSize and clear lock this object, the same monitor
     * drawImageAtIndex holds, so resizing or clearing cannot overlap compositing.
     */
    protected class ScreenContext {
        public Bitmap mBitmap;
        public Canvas mCanvas;
        public int mWidth;
        public int mHeight;

        /**
         * Only records a size; the bitmap and canvas are first created by setSize, which runs from
         * resizeScreen.
         */
        public ScreenContext(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public void setSize(int width, int height) {
            synchronized (this) {
                if (mBitmap == null || mWidth != width || mHeight != height) {
                    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                    mWidth = width;
                    mHeight = height;
                }
            }
        }

        public void clear() {
            synchronized (this) {
                if (mBitmap != null) {
                    mCanvas.drawARGB(255, 0, 0, 0);
                }
            }
        }
    }

    public DVRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Starts with a 320x240 screen, four empty camera slots, landscape orientation and the
        // single-tile layout.
        mScreen = new ScreenContext(320, 240);
        mSurfaceArray = new CameraSurface[4];
        for (int i = 0; i < 4; i++) {
            mSurfaceArray[i] = new CameraSurface(i);
        }
        
        mGestureListener = new SimpleGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        
        mOrientation = 2;
        mLayout = ScreenLayout_1;
    }
    
    public void setTextSize(int textSize) {
    }

    public void setDvrName(String dvrName) {
    }

    public void setVideoEncoding(String encoding) {
    }

    public void setResolution(int width, int height) {
    }

    public void setShowfps(boolean showfps) {
    }
    
    public void setOsdOn(boolean osdon) {
    }

    public void updateInfo(IPCamStreamInfo info) {
    }
    
    public void setListener(TouchListener listener) {
        mEventListener = listener;
    }
    
    public void setOrientation(int orientation) {
    	mOrientation = orientation;
    }

    public int currentLayout() {
        return mLayout;
    }
    
    /**
     * Resizing comes before clear so that the black fill and grid are drawn for the new layout's
     * proportions.
     */
    public void setLayout(int layout) {
        mLayout = layout;
        resizeScreen();
        clear();
    }

    /**
     * The rotate flag is set after the blit and applies from this frame's drawInRect onward.
     */
    public void drawImageAtIndex(int index, int[] pixbuf, int width, int height, boolean rotate) {
    	CameraSurface surface = mSurfaceArray[index];
        surface.setSize(width, height);
        surface.blitFrame(pixbuf, width, height);
        surface.rotate = rotate;
        synchronized (mScreen) {
            // In layout 1 the composite is skipped, because redrawCanvas draws camera 0's bitmap
            // directly.
            if (mLayout != ScreenLayout_1) {
                Rect rectDest = surfaceRectAtIndex(index, mScreen.mWidth, mScreen.mHeight);
                surface.drawInRect(mScreen.mCanvas, rectDest);
            }
        }
        redrawCanvas();
    }

    public void clear() {
        mScreen.clear();
        clearCanvas();
    }
    
    /**
     * In layout 1, camera 0 is drawn over the full composite first, since that bitmap is otherwise
     * not kept up to date. The returned bitmap is the screen's own buffer, so later frames keep
     * drawing into it.
     */
    public Bitmap capture() {
        if (mLayout == ScreenLayout_1) {
            CameraSurface surface = mSurfaceArray[0];
            Rect rcFrame = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
            surface.drawInRect(mScreen.mCanvas, rcFrame);
        }
        return mScreen.mBitmap;
    }

    /**
     * Composite sizes per layout. For example, layout 2 is 320x480 in portrait (two 320x240 tiles
     * stacked) and 480x180 in landscape (two 240x180 tiles side by side). setSize keeps the old
     * bitmap when the size is unchanged, but the composite is cleared to black either way.
     */
    private void resizeScreen() {
        switch (mLayout) {
        case ScreenLayout_1:
            mScreen.setSize(320, 240);
            break;
        case ScreenLayout_2:
        	if (mOrientation == 1)
        		mScreen.setSize(320, 480);
        	else
        		mScreen.setSize(480, 180);
            break;
        case ScreenLayout_3:
        	if (mOrientation == 1)
        		mScreen.setSize(320, 360);
        	else
        		mScreen.setSize(480, 240);
            break;
        case ScreenLayout_4:
            mScreen.setSize(320, 240);
            break;
        }
        mScreen.clear();
    }
    
     private void drawScreen(Canvas canvas, Rect rcViewport) {
        // The composite is scaled into the viewport, so its pixel size only fixes the aspect ratio
        // on screen.
        canvas.drawBitmap(mScreen.mBitmap, null, rcViewport, null);
    }

    private void drawGrid(Canvas canvas, Rect rcDest) {
        // The 0.6-pixel inset and 1.2 reduction keep the outer lines just inside the viewport
        // after truncation to int.
        double x = rcDest.left + 0.6;
        double y = rcDest.top + 0.6;
        double width = rcDest.width() - 1.2;
        double height = rcDest.height() - 1.2;
        Paint paint = new Paint();
        paint.setARGB(255, 64, 64, 64);

        switch (mLayout) {
        case ScreenLayout_1:
            for (int i = 0; i <= 1; i++) {
                canvas.drawLine((int)(x + width / 1.0 * i), (int)y, (int)(x + width / 1.0 * i), (int)(y + height), paint);
            }
            for (int i = 0; i <= 1; i++) {
                canvas.drawLine((int)x, (int)(y + height / 1.0 * i), (int)(x + width), (int)(y + height / 1.0 * i), paint);
            }
            break;
        case ScreenLayout_2:
        	if (mOrientation == 1)
        	{
        		for (int i = 0; i <= 1; i++) {
        			canvas.drawLine((int)(x + width / 1.0 * i), (int)y, (int)(x + width / 1.0 * i), (int)(y + height), paint);
        		}
        		for (int i = 0; i <= 2; i++) {
        			canvas.drawLine((int)x, (int)(y + height / 2.0 * i), (int)(x + width), (int)(y + height / 2.0 * i), paint);
        		}
        	}
        	else
        	{
        		for (int i = 0; i <= 2; i++) {
        			canvas.drawLine((int)(x + width / 2.0 * i), (int)y, (int)(x + width / 2.0 * i), (int)(y + height), paint);
        		}
        		for (int i = 0; i <= 1; i++) {
        			canvas.drawLine((int)x, (int)(y + height / 1.0 * i), (int)(x + width), (int)(y + height / 1.0 * i), paint);
        		}
        	}
            break;
        case ScreenLayout_3:
        	if (mOrientation == 1)
        	{
        		// Portrait layout 3 is one large tile over two thirds of the height, with two
        		// tiles below it. The middle vertical line therefore starts at two thirds of the
        		// height.
        		canvas.drawLine((int)(x + width / 2.0 * 0), (int)y, (int)(x + width / 2.0 * 0), (int)(y + height), paint);
        		canvas.drawLine((int)(x + width / 2.0 * 1), (int)(y + height / 3.0 * 2), (int)(x + width / 2.0 * 1), (int)(y + height), paint);
        		canvas.drawLine((int)(x + width / 2.0 * 2), (int)y, (int)(x + width / 2.0 * 2), (int)(y + height), paint);
        		canvas.drawLine((int)x, (int)(y + height / 3.0 * 0), (int)(x + width), (int)(y + height / 3.0 * 0), paint);
        		canvas.drawLine((int)x, (int)(y + height / 3.0 * 2), (int)(x + width), (int)(y + height / 3.0 * 2), paint);
        		canvas.drawLine((int)x, (int)(y + height / 3.0 * 3), (int)(x + width), (int)(y + height / 3.0 * 3), paint);
        	}
        	else
        	{
        		// Landscape layout 3 is one large tile over two thirds of the width, with two
        		// stacked tiles on the right. The horizontal middle line therefore starts at x +
        		// 2/3 of the width.
        		canvas.drawLine((int)(x + width / 3.0 * 0), (int)y, (int)(x + width / 3.0 * 0), (int)(y + height), paint);
        		canvas.drawLine((int)(x + width / 3.0 * 2), (int)y, (int)(x + width / 3.0 * 2), (int)(y + height), paint);
        		canvas.drawLine((int)(x + width / 3.0 * 3), (int)y, (int)(x + width / 3.0 * 3), (int)(y + height), paint);
        		canvas.drawLine((int)x, (int)(y + height / 2.0 * 0), (int)(x + width), (int)(y + height / 2.0 * 0), paint);
        		canvas.drawLine((int)(x + width / 3.0 * 2), (int)(y + height / 2.0 * 1), (int)(x + width), (int)(y + height / 2.0 * 1), paint);
        		canvas.drawLine((int)x, (int)(y + height / 2.0 * 2), (int)(x + width), (int)(y + height / 2.0 * 2), paint);
        	}
            break;
        case ScreenLayout_4:
            for (int i = 0; i <= 2; i++) {
                canvas.drawLine((int)(x + width / 2.0 * i), (int)y, (int)(x + width / 2.0 * i), (int)(y + height), paint);
            }
            for (int i = 0; i <= 2; i++) {
                canvas.drawLine((int)x, (int)(y + height / 2.0 * i), (int)(x + width), (int)(y + height / 2.0 * i), paint);
            }
            break;
        }
        
        // landscape orientation: black out the areas beside the frame
        if (mOrientation == 2)
        {
            paint = new Paint();
            paint.setARGB(255, 0, 0, 0);
        	canvas.drawRect(0, 0, (float)(x-1), (float)(y+height)+1, paint);
        	canvas.drawRect((float)(x+width)+1, (float)y, mChangeWidth, getWidth(), paint);
        }

        paint = new Paint();
        paint.setARGB(255, 0, 0, 0);
        // Blacks out the bands above and below the viewport, which aspect fitting can leave empty.
        canvas.drawRect(0, 0, rcDest.right, rcDest.top, paint);
        canvas.drawRect(0, rcDest.bottom, rcDest.right, getHeight(), paint);
    }

    private void drawDate(Rect rcDest, Canvas canvas) {
    }
    
    private void redrawCanvas() {
        Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());
        Rect rcViewport = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);
        // lockCanvas gives null while no surface exists, and then this frame is simply not shown.
        // The finally block posts the canvas even if drawing throws.
        Canvas canvas = mHolder.lockCanvas();

        if (canvas != null) {
            try {
                synchronized (mHolder) {
                    if (mLayout != ScreenLayout_1) {
                    	
                        drawScreen(canvas, rcViewport);
                        drawGrid(canvas, rcViewport);
                    } else {
                        CameraSurface surface = mSurfaceArray[0];
                        surface.drawInRect(canvas, rcViewport);
                    }
                }
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Clears canvas to black and draws the grid.
     */
    private void clearCanvas() {
        Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());
        Rect rcViewport = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);

        // Lock, draw and post run twice, so the black background and grid are drawn into two
        // successive canvases from the holder.
        for (int loop = 0; loop < 2; loop++) {
            Canvas canvas = mHolder.lockCanvas();
            if (canvas != null) {
                try {
                    synchronized (mHolder) {
                        canvas.drawARGB(255, 0, 0, 0);
                        drawGrid(canvas, rcViewport);
                    }
                } finally {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Returns a tile's rectangle within a screenWidth x screenHeight area. For example, layout 4
     * at 320x240 gives index 3 a size of 160x120 at x=160*(3%2)=160 and y=120*(3/2)=120. In
     * landscape layout 3 at 480x240, index 2 is 160x120 at x=320, y=120. Indexes with no tile in
     * the current layout return rectangles outside the area.
     */
    private Rect surfaceRectAtIndex(int index, int screenWidth, int screenHeight) {
        double x = 0, y = 0, width = 0, height = 0;
        switch (mLayout) {
        case ScreenLayout_1:
            width = screenWidth / 1.0;
            height = screenHeight / 1.0;
            x = 0;
            y = 0;
            break;
        case ScreenLayout_2:
        	if (mOrientation == 1)
        	{
	            width = screenWidth / 1.0;
	            height = screenHeight / 2.0;
	            x = 0;
	            y = height * index;
        	}
        	else
        	{
	            width = screenWidth / 2.0;
	            height = screenHeight / 1.0;
	            x = width * index;
	            y = 0;
        	}
            break;
        case ScreenLayout_3:
        	if (mOrientation == 1) {
	            if (index == 0) {
	                width = screenWidth / 1.0;
	                height = screenHeight / 3.0 * 2.0;
	                x = 0;
	                y = 0;
	            } else {
	                width = screenWidth / 2.0;
	                height = screenHeight / 3.0;
	                x = width * (index - 1);
	                y = height * 2.0;
	            }
	        } else {
	            if (index == 0) {
	                width = screenWidth / 3.0 * 2.0;
	                height = screenHeight / 1.0;
	                x = 0;
	                y = 0;
	            } else {
	                width = screenWidth / 3.0;
	                height = screenHeight / 2.0;
	                x = width * 2.0;
	                y = height * (index - 1);
	            }
	        }
            break;
        case ScreenLayout_4:
            width = screenWidth / 2.0;
            height = screenHeight / 2.0;
            x = width * ((index % 4) % 2);
            y = height * ((index % 4) / 2);
            break;
        }
        // Coordinates are truncated, so neighbouring tiles can differ by one pixel when the area
        // does not divide evenly.
        Rect rcSurface = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
        return rcSurface;
    }

    /**
     * Fits width:height inside rcTarget and centres it on the view. For a 1000x600 view and a
     * 320x240 source, it fits the height first (800 wide), which does not exceed 1000, so the
     * result is 800x600 at x=100.
     */
    private Rect boundsAspectFit(Rect rcTarget, int width, int height) {
        double aspectRatio = (double) width / height;
        double viewHeight = rcTarget.height();
        double viewWidth = viewHeight * aspectRatio;
        if (viewWidth > rcTarget.width()) {
            viewWidth = rcTarget.width();
            viewHeight = viewWidth / aspectRatio;
        }

        // Centring uses the view's own size instead of rcTarget's origin; every caller passes a
        // rectangle at 0,0 with the view's size.
        double x = (getWidth() - viewWidth) / 2.0;
        double y = (getHeight() - viewHeight) / 2.0;
        Rect rcViewport = new Rect((int) x, (int) y, (int) (x + viewWidth), (int) (y + viewHeight));
        return rcViewport;
    }
    
    /**
     * Maps a view coordinate to a tile index by testing each tile rectangle, scaled to the
     * viewport, in index order. It returns -1 outside every tile. Indexes whose rectangles fall
     * outside the viewport never match, and in layout 1 every index covers the whole viewport, so
     * the result there is 0.
     */
    private int pointToIndex(int x, int y) {
        Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());
        Rect rcViewport = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);

        int result = -1;
        for (int i = 0; i < 4; i++) {
            Rect rcThumb = surfaceRectAtIndex(i, rcViewport.width(), rcViewport.height());
            if (rcThumb.contains(x - rcViewport.left, y - rcViewport.top)) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up reach the swipe tracking only when the GestureDetector does not report the
        // event as handled.
        if(!mGestureDetector.onTouchEvent(event))
        {
          if(event.getAction() == MotionEvent.ACTION_DOWN)
          {
              mGestureListener.onActionDown(event);
          }
          else if(event.getAction() == MotionEvent.ACTION_UP)
          {
              mGestureListener.onActionUp(event);
          }
      }
      
      // Returning true claims every event so the view keeps receiving the rest of the gesture.
      return true;
  }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        clearCanvas();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// The surface size is stored before resizeScreen and clear redraw the grid, because
    	// drawGrid reads mChangeWidth.
    	mChangeWidth = width;
    	mChangeHeight = height;
    	
        resizeScreen();
        clear();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    	
    	public boolean onActionDown(MotionEvent e) {
            mTouchBeginX = e.getX();
            mTouchBeginY = e.getY();
            return true;
        }

        public void onActionUp(MotionEvent e)
        {
               // The horizontal test runs first, so a diagonal move of more than 100 px in both
               // axes is reported as horizontal. For example, down at (100,100) and up at
               // (250,300) gives dx=150, and since x grew it reports SwipeLeft.
               if(Math.abs(e.getX() - mTouchBeginX) > 100)
                {
                    int side = (e.getX() > mTouchBeginX)? SwipeLeft : SwipeRight;

                    if (mEventListener != null) {
                        mEventListener.onMonitorScreenViewSwipe(side);
                    }
                }
                else if(Math.abs(e.getY() - mTouchBeginY) > 100)
                {
                    // When y grew (the finger moved down the screen), SwipeUp is reported;
                    // otherwise SwipeDown.
                    int side = (e.getY() > mTouchBeginY)? SwipeUp : SwipeDown;

                    if (mEventListener != null) {
                        mEventListener.onMonitorScreenViewSwipe(side);
                    }
                }
        }
    	
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mEventListener != null) {
                mEventListener.onMonitorScreenViewTapped(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps outside every tile give -1 and no callback.
            int index = pointToIndex((int) e.getX(), (int) e.getY());
            if(index >= 0)
            {
                if (mEventListener != null) {
                    mEventListener.onMonitorScreenViewDoubleClick(index);
                }
            }
            return true;
        }
    }
}
