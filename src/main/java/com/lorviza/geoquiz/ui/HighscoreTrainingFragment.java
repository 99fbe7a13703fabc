/*
 * Hosts a two-tab highscore view for training mode, with one tab for players and one for
 * countries. Each tab's tag is its TAB_ constant as a string. A tab change records the tab and
 * swaps a HighscoreFragment, configured with TYPE_TRAINING and the matching subtype, into
 * R.id.fragment_highscore. The starting tab comes from saved state, or else from the KEY_TAB
 * intent extra, and window focus changes are passed on to the inner fragment.
 */
package com.lorviza.geoquiz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorviza.geoquiz.R;

/**
 * Highscores where you can see the players or the countries table
 * 
 */

public class HighscoreTrainingFragment extends GameFragment implements
		TabHost.OnTabChangeListener {

	/**
	 * Intent extra that chooses the starting tab when there is no saved state.
	 */
	public static final String KEY_TAB = "key_tab";

	/**
	 * These values double as tab tags through String.valueOf, for example "15" for players.
	 */
	public static final int TAB_PLAYERS = 15;
	public static final int TAB_COUNTRIES = 16;

	TabHost mTabHost;
	/**
	 * Holds TAB_PLAYERS or TAB_COUNTRIES once onActivityCreated has run.
	 */
	int mCurrentTab = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_highscore_challenge,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set up Tabs
		mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The tabs are added before the listener is set and before a tab is selected.
		setupTabs();
		mTabHost.setOnTabChangedListener(this);

		// Get current tab
		if (savedInstanceState == null) {
			// Falls back to TAB_PLAYERS when the intent has no KEY_TAB extra.
			mCurrentTab = activity.getIntent().getIntExtra(KEY_TAB,
					TAB_PLAYERS);
		} else {
			mCurrentTab = savedInstanceState.getInt("current_tab");
		}
		// The first tab added is already current, so selecting players fires no change event;
		// updateTab is therefore also called directly.
		mTabHost.setCurrentTabByTag(String.valueOf(mCurrentTab));
		updateTab();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// save current tab
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saved under "current_tab", which onActivityCreated reads back.
		outState.putInt("current_tab", mCurrentTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		// Moves parent_view 600 pixels to the right over 500 ms, and setFillAfter keeps it at the
		// end position.
		TranslateAnimation anim = new TranslateAnimation(0, 600, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(500);
		activity.findViewById(R.id.parent_view).startAnimation(anim);
	}

	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();
		// The reverse move, sliding parent_view in from 600 pixels to the right.
		TranslateAnimation anim = new TranslateAnimation(600, 0, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(500);
		activity.findViewById(R.id.parent_view).startAnimation(anim);
	}

	private GameFragment getCurrentFragment() {
		// Returns whichever fragment now fills the tab container, or null if none is there.
		return (GameFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_highscore);
	}

	/**
	 * Setup all 2 tabs
	 */
	private void setupTabs() {
		// TabHost.setup must run before addTab when the host is not a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(newTab(String.valueOf(TAB_PLAYERS), R.string.players));
		mTabHost.addTab(newTab(String.valueOf(TAB_COUNTRIES),
				R.string.country_score));
	}

	/**
	 * Create new tab
	 * 
	 * @param tag
	 * @param title
	 * @return
	 */
	private TabHost.TabSpec newTab(String tag, int title) {

		// The tabs widget is passed only for layout parameters; with attach set to false, TabHost
		// adds the view itself.
		final View tabIndicator = LayoutInflater.from(activity).inflate(
				R.layout.tab_board,
				(ViewGroup) activity.findViewById(android.R.id.tabs), false);
		TextView titleTextView = (TextView) tabIndicator.findViewById(R.id.text);
		titleTextView.setText(title);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabIndicator);
		// Both tabs share the same content view; the visible table is the fragment placed in
		// fragment_highscore.
		tabSpec.setContent(android.R.id.tabcontent);

		return tabSpec;
	}

	/**
	 * Change the view when you select a new tab
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Tags other than the two known ones are ignored.
		if (tabId.equals(String.valueOf(TAB_PLAYERS))) {
			mCurrentTab = TAB_PLAYERS;
			updateTab();
		} else if (tabId.equals(String.valueOf(TAB_COUNTRIES))) {
			mCurrentTab = TAB_COUNTRIES;
			updateTab();
		} 
	}


	/**
	 * Update the current tab
	 */
	public void updateTab() {
		String tag = String.valueOf(mCurrentTab);
		FragmentManager fm = activity.getSupportFragmentManager();
		// replace removes the previous tab's fragment, so after going from players to countries
		// and back, tag "15" is no longer found and a new fragment is built.
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {

			HighscoreFragment highscoreFragment = new HighscoreFragment();

			if (tag.equals(String.valueOf(TAB_PLAYERS))) {
				highscoreFragment.configureArguments(HighscoreFragment.TYPE_TRAINING, HighscoreFragment.SUBTYPE_PLAYERS);
				fm.beginTransaction()
				.replace(R.id.fragment_highscore, highscoreFragment, tag).commit();
			} else if (tag.equals(String.valueOf(TAB_COUNTRIES))) {
				
				highscoreFragment.configureArguments(HighscoreFragment.TYPE_TRAINING, HighscoreFragment.SUBTYPE_COUNTRIES);
				fm.beginTransaction()
				.replace(R.id.fragment_highscore, highscoreFragment, tag).commit();
			} 
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This apply to the current fragment inside this fragment (the tab)
		GameFragment fragment = getCurrentFragment();
		if (fragment != null) {
			// The inner fragment gets focus changes only through this call.
			fragment.onWindowFocusChanged(hasFocus);
		}
	}

}
