/*
 * Lets the user pinch to zoom an image. Every touch goes to a ScaleGestureDetector, and its scale
 * callback multiplies the kept matrix by that step's factor around the pinch focus, so successive
 * steps accumulate, and then applies the result.
 */
package com.torrorio.rmtj.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The MATRIX scale type is what makes setImageMatrix take effect; before any pinch
				// the view keeps its declared scale type.
				setScaleType(ScaleType.MATRIX);
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming. ImageView's own onTouchEvent is
		// never called, so touches do not produce clicks.
		return true;
	}
}
