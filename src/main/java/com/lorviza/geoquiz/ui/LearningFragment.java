/*
 * Learning menu page: six continent buttons each open CountriesActivity with their own continent
 * string, and the main button asks the MenuActivity pager to move one page right. Each button gets
 * a ResizeAnimationListener for touch feedback. Any click is ignored while the host activity's
 * disabledButtons flag is set. The start and end animations move only the main button.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.view.ResizeAnimationListener;
import com.lorviza.geoquiz.view.SlideHorizontalAnimation;

public class LearningFragment extends GameFragment {

	Button mEurope;
	Button mAsia;
	Button mAustralia;
	Button mAfrica;
	Button mNorthAmerica;
	Button mSouthAmerica;

	ImageButton mMain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with no parent, and attachToRoot is false, so the fragment manager adds the
		// view.
		return inflater.inflate(R.layout.fragment_learning, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the host activity rather than the fragment's own view.
		mMain = (ImageButton) activity.findViewById(R.id.main2);
		mMain.setOnTouchListener(new ResizeAnimationListener());
		mMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the host is a MenuActivity; any other host would throw
				// ClassCastException here.
				if (!activity.disabledButtons) {
					((MenuActivity) activity).goFragmentRight();
				}
			}
		});
		mEurope = (Button) activity.findViewById(R.id.europe);
		mEurope.setOnTouchListener(new ResizeAnimationListener());
		mEurope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					// The continent listeners differ only in the string passed to
					// getLearningIntent.
					activity.startActivityWithOutAnimations(getLearningIntent("europe"));
				}
			}
		});
		mAsia = (Button) activity.findViewById(R.id.asia);
		mAsia.setOnTouchListener(new ResizeAnimationListener());
		mAsia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					activity.startActivityWithOutAnimations(getLearningIntent("asia"));
				}
			}
		});
		mAustralia = (Button) activity.findViewById(R.id.australia);
		mAustralia.setOnTouchListener(new ResizeAnimationListener());
		mAustralia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					activity.startActivityWithOutAnimations(getLearningIntent("australia"));
				}
			}
		});
		mAfrica = (Button) activity.findViewById(R.id.africa);
		mAfrica.setOnTouchListener(new ResizeAnimationListener());
		mAfrica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					activity.startActivityWithOutAnimations(getLearningIntent("africa"));
				}
			}
		});
		mNorthAmerica = (Button) activity.findViewById(R.id.north_america);
		mNorthAmerica.setOnTouchListener(new ResizeAnimationListener());
		mNorthAmerica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					activity.startActivityWithOutAnimations(getLearningIntent("north_america"));
				}
			}
		});
		mSouthAmerica = (Button) activity.findViewById(R.id.south_america);
		mSouthAmerica.setOnTouchListener(new ResizeAnimationListener());
		mSouthAmerica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.disabledButtons) {
					activity.startActivityWithOutAnimations(getLearningIntent("south_america"));
				}
			}
		});
	}

	/**
	 * Get learning intent for manage countries and learn about them
	 */
	private Intent getLearningIntent(String param) {
		Intent i = new Intent(activity, CountriesActivity.class);
		// The KEY_CONTINENT extra and the continent strings used above form the contract with
		// CountriesActivity.
		i.putExtra(CountriesActivity.KEY_CONTINENT, param);
		return i;
	}

	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		// mMain stays null until onActivityCreated runs, and the animations can be requested
		// before then.
		if (mMain != null) {
			mMain.startAnimation(new SlideHorizontalAnimation(0, 100));
		}
	}

	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();
		if (mMain != null) {
			mMain.startAnimation(new SlideHorizontalAnimation(100, -100));
		}
	}
}
