package com.torrorio.rmtj.activity.pselect.preview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torrorio.rmtj.view.TouchImageView;

/**
 * 可缩放的预览图；单击时通知 OnIsSingleListener
 */
public class ZoomImageView extends TouchImageView {

	public interface OnIsSingleListener {
		void onSingleClick();
	}

	private OnIsSingleListener singleListener;
	private final GestureDetector tapDetector;

	public ZoomImageView(Context context) {
		super(context);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleListener != null) {
					singleListener.onSingleClick();
				}
				return true;
			}
		});
	}

	public void setOnIsSingleListener(OnIsSingleListener listener) {
		this.singleListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
