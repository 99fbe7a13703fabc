package com.lorviza.geoquiz.view;

import android.view.animation.TranslateAnimation;

/**
 * The animation of the slide up.
 */
public class SlideUpAnimation extends TranslateAnimation {

	/**
	 * @param fromYDelta The initial vertical offset of the animation in pixels
	 * @param toYDelta The distance to slide up from the initial offset in pixels
	 */
	public SlideUpAnimation(float fromYDelta, float toYDelta) {
		// toYDelta is subtracted because up is negative on screen; from 100 with toYDelta 50 ends
		// at 50.
		super(0, 0, fromYDelta, fromYDelta - toYDelta);
		init(true, 500);
	}

	/**
	 * Keeps the view at its final offset when fillAfter is true; the two-argument constructor uses
	 * 500 ms.
	 */
	private void init(boolean fillAfter, long duration) {
		setFillAfter(fillAfter);
		setDuration(duration);
	}

	/**
	 * @param fromYDelta The initial vertical offset of the animation in pixels
	 * @param toYDelta The distance to slide up from the initial offset in pixels
	 * @param fillAfter When set to true, the transformation of the animation is applied after the
	 *        animation is over
	 * @param durationMillis Length of the animation in milliseconds
	 */
	public SlideUpAnimation(float fromYDelta, float toYDelta, boolean fillAfter,
			long durationMillis) {
		super(0, 0, fromYDelta, fromYDelta - toYDelta);
		init(fillAfter, durationMillis);
	}
}
