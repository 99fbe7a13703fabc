/*
 * Main screen: a three-page ViewPager holding the learning, main menu and training fragments,
 * which opens on the middle page. A Paginator shows the current page as a 1-based number. Start
 * and end animations go to the fragment at the pager's current index. When the stored country is
 * empty, it is filled from Tools.getCountryCode.
 */
package com.lorviza.geoquiz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.utils.Tools;

public class MenuActivity extends GameActivity implements ViewPager.OnPageChangeListener {

	ViewPager mPager;
	PageAdapter mPageAdapter;
	Paginator paginator;

	@Override
	protected void setContentView() {
		setContentView(R.layout.main);

		// Set country if empty
		if (Prefs.getCountry().equals("")) {
			setUserCountry();
		}
	}

	@Override
	protected void initializeControls() {
		// Configure viewPager
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPageAdapter = new PageAdapter();
		mPager.setAdapter(mPageAdapter);
		// Index 1 is the MenuFragment in PageAdapter's order.
		mPager.setCurrentItem(1); // Set main menu in current item
		mPager.setOnPageChangeListener(this);

		paginator = (Paginator) findViewById(R.id.paginator);
		paginator.appendTextView((TextView) findViewById(R.id.paginatorText));
		// The paginator counts from 1, so page 2 matches pager item 1; onPageSelected keeps this
		// +1 offset.
		paginator.setPage(2);
	}

	@Override
	protected void makeStartAnimations() {
		((GameFragment) mPageAdapter.getItem(mPager.getCurrentItem()))
				.makeStartAnimations();

	}

	@Override
	protected void makeEndAnimations() {
		((GameFragment) mPageAdapter.getItem(mPager.getCurrentItem()))
				.makeEndAnimations();

	}

	/**
	 * Adapter for set fragments in viewpager
	 * 
	 */
	private class PageAdapter extends FragmentPagerAdapter {

		/**
		 * Fixed order: 0 learning, 1 menu, 2 training; goFragmentLeft and goFragmentRight rely on
		 * 0 and 2 as the bounds.
		 */
		private Fragment[] mFragments;

		public PageAdapter() {
			super(getSupportFragmentManager());
			mFragments = new Fragment[3];
			mFragments[0] = new LearningFragment();
			mFragments[1] = new MenuFragment();
			mFragments[2] = new TrainingFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}
	}

	/**
	 * Set user country
	 */
	private void setUserCountry() {
		Prefs.setCountry(Tools.getCountryCode(this));
	}

	// Method that make the swipe to left
	public void goFragmentLeft() {
		int index = mPager.getCurrentItem();
		// Index 0 is the first page, so there is nothing further left.
		if (index == 0) {
			// Do nothing
		} else {
			index--;
			mPager.setCurrentItem(index, true);
		}
	}

	// Method that will make the swipe to right
	public void goFragmentRight() {
		int index = mPager.getCurrentItem();
		// Index 2 is the last of the three pages; for example, from page 1 this moves to 2, and at
		// 2 nothing happens.
		if (index == 2) {
			// Do nothing

		} else {
			index++;
			mPager.setCurrentItem(index, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Not implemented
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Not implemented
	}

	@Override
	public void onPageSelected(int position) {
		// Converts the 0-based pager position to the paginator's 1-based page, for example
		// position 0 shows page 1.
		paginator.setPage(position + 1);

	}

}
