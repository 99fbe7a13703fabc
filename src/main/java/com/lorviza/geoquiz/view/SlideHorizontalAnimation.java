package com.lorviza.geoquiz.view;

import android.view.animation.TranslateAnimation;

/**
 * The animation of the horizontal slide.
 */
public class SlideHorizontalAnimation extends TranslateAnimation {

	/**
	 * @param fromXDelta The initial horizontal offset of the animation in pixels
	 * @param toXDelta The distance to slide horizontally from the initial offset in pixels
	 */
	public SlideHorizontalAnimation(float fromXDelta, float toXDelta) {
		// toXDelta is a distance, so the end offset is start plus distance; from 20 with toXDelta
		// 30 ends at 50. A negative distance slides left.
		super(fromXDelta, toXDelta + fromXDelta, 0, 0);
		init(true, 500);
	}

	/**
	 * @param fromXDelta The initial horizontal offset of the animation in pixels
	 * @param toXDelta The distance to slide horizontally from the initial offset in pixels
	 * @param fillAfter When set to true, the transformation of the animation is applied after the
	 *        animation is over
	 * @param duration Length of the animation in milliseconds
	 */
	public SlideHorizontalAnimation(float fromXDelta, float toXDelta, boolean fillAfter,
			long duration) {
		super(fromXDelta, toXDelta + fromXDelta, 0, 0);
		init(fillAfter, duration);
	}

	/**
	 * Keeps the view at its final offset when fillAfter is true; the two-argument constructor uses
	 * 500 ms.
	 */
	private void init(boolean fillAfter, long duration) {
		setFillAfter(fillAfter);
		setDuration(duration);
	}
}
