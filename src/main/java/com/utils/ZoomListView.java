/*
 * Lets the user pinch-zoom a list. Each touch goes to a ScaleGestureDetector before the list's own
 * handling, which keeps a scale clamped to 1x–3x and the last pinch centre. dispatchDraw then
 * scales the drawn rows by them.
 */
package com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * A ListView the user can pinch-zoom, from 1x to 3x, around the pinch's centre.
 */
public class ZoomListView extends ListView {

	private static final float MAX_SCALE = 3f;
	private float scale = 1f, focusX = 0f, focusY = 0f;
	private final ScaleGestureDetector scaleDetector;

	public ZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pinch multiplies the current scale, then the result is clamped: 2.5 × 1.5 =
				// 3.75 becomes 3, and 0.9 × 0.8 = 0.72 becomes 1.
				scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				focusX = detector.getFocusX();
				focusY = detector.getFocusY();
				invalidate();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only watches the event, so the list still scrolls and clicks as usual.
		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore keep the scaling to this draw pass.
		canvas.save();
		canvas.scale(scale, scale, focusX, focusY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
