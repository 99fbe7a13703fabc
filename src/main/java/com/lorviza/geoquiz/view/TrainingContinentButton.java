/*
 * Button that advances an attached ViewAnimator to its next child on each click.
 */
package com.lorviza.geoquiz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ViewAnimator;

public class TrainingContinentButton extends Button {

	/**
	 * Optional; until setViewAnimator is called, clicks do nothing because of the null check in
	 * the click handler.
	 */
	private ViewAnimator animator;

	private String continentName;

	public TrainingContinentButton(Context context) {
		super(context);
		init();
	}

	public TrainingContinentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrainingContinentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, so the click handler is registered however the view is
	 * created.
	 */
	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animator != null) animator.showNext();
			}
		});
	}

	public void setViewAnimator(ViewAnimator animator) {
		this.animator = animator;
	}
}
