package com.lorviza.geoquiz.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks a pressed view a little and brings it back to its size on release or cancel. It never
 * consumes the touch, so the view's click still fires.
 */
public class ResizeAnimationListener implements View.OnTouchListener {

	private static final float PRESSED_SCALE = 0.9f;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setScaleX(PRESSED_SCALE);
				v.setScaleY(PRESSED_SCALE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setScaleX(1f);
				v.setScaleY(1f);
				break;
		}
		return false;
	}
}
