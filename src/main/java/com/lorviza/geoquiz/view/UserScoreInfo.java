/*
 * Linear layout holding four score text views, which callers fill in through its public fields
 * after init resolves them.
 */
package com.lorviza.geoquiz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviza.geoquiz.R;

/**
 * Represent view group that will show user"s overall score.
 */
public class UserScoreInfo extends LinearLayout {
	public TextView topText, bottomLeftText, bottomCenterText, bottomRightText;

	public UserScoreInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserScoreInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserScoreInfo(Context context) {
		super(context);
	}

	/**
	 * Must be called after the children are inflated; each field is looked up by id and stays null
	 * until then, or if its id is absent from this layout.
	 */
	public void init(Context c) {
		topText = (TextView)findViewById(R.id.top_text);
		bottomLeftText = (TextView)findViewById(R.id.bottom_left_text);
		bottomCenterText = (TextView)findViewById(R.id.bottom_center_text);
		bottomRightText = (TextView)findViewById(R.id.bottom_right_text);
	}
}
