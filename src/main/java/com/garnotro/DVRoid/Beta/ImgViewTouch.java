package com.garnotro.DVRoid.Beta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture view that DVRImage draws its stream and text on; touches go to the view's own handling.
 */
public class ImgViewTouch extends ImageView {

	public ImgViewTouch(Context context) {
		super(context);
	}

	public ImgViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns whether the view's own touch handling consumed the event.
	 */
	public boolean checkTouchEvent(MotionEvent event) {
		// Goes straight to ImageView's handling, so an onTouchEvent override in a subclass of this
		// view is passed over.
		return super.onTouchEvent(event);
	}
}
