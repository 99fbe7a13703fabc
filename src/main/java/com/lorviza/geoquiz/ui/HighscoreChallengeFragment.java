/*
 * Hosts three challenge leaderboard tabs and puts a HighscoreFragment into the
 * R.id.fragment_highscore container for the selected tab. onActivityCreated builds the tabs and
 * registers this class as the change listener. It then picks the starting tab from saved state or,
 * on first creation, from the launching intent's KEY_TAB extra, with TAB_DAY as the default. Tab
 * tags are the decimal strings of the TAB_ constants, so mCurrentTab, the TabHost tags and the
 * fragment tags all use one value. Window focus changes are passed on to whichever fragment sits
 * in the container.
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

public class HighscoreChallengeFragment extends GameFragment implements TabHost.OnTabChangeListener{

    /**
     * Each constant becomes a tag through String.valueOf, so TAB_DAY is the tab tag "10" and also
     * the fragment tag used by updateTab.
     */
    public static final int TAB_DAY = 10;
    public static final int TAB_ALL_TIME = 11;
    public static final int TAB_COUNTRIES = 12;
    /**
     * The intent extra must hold one of the TAB_ constants, or no tab and no fragment will match
     * it.
     */
    public static final String KEY_TAB = "key_tab";

    TabHost mTabHost;

    /**
     * Once onActivityCreated has run, this holds a TAB_ constant; the initial 0 matches no tag, so
     * updateTab would add nothing.
     */
    int mCurrentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_highscore_challenge, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);

        setupTabs();

        // The listener is registered only after the tabs exist, so the first tab selected during
        // addTab does not reach onTabChanged; the direct updateTab call below covers that start.
        mTabHost.setOnTabChangedListener(this);

        if(savedInstanceState == null){
            mCurrentTab = activity.getIntent().getIntExtra(KEY_TAB, TAB_DAY);
        }else{
            // This key must match the one written in onSaveInstanceState, so a recreated fragment
            // returns to the same tab.
            mCurrentTab = savedInstanceState.getInt("current_tab");
        }
        mTabHost.setCurrentTabByTag(String.valueOf(mCurrentTab));
        // Selecting the tab that is already current (TAB_DAY, the first one added) fires no change
        // event, so the fragment is loaded here explicitly.
        updateTab();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("current_tab", mCurrentTab);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();

        // Slides parent_view 600 pixels to the right over 500 ms; fillAfter keeps the view at the
        // end position instead of snapping back.
        TranslateAnimation animation = new TranslateAnimation(0, 600, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(500L);

        activity.findViewById(R.id.parent_view).startAnimation(animation);
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();

        // The mirror of makeEndAnimations: starts 600 pixels right and slides back to 0.
        TranslateAnimation animation = new TranslateAnimation(600, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(500L);

        activity.findViewById(R.id.parent_view).startAnimation(animation);
    }

    private GameFragment getCurrentFragment(){
        // Returns null when no fragment has been placed in the container yet; callers must check.
        return (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_highscore);
    }

    private void setupTabs(){

        // setup() must run before any addTab when the TabHost is not inside a TabActivity.
        mTabHost.setup();

        mTabHost.addTab(newTab(String.valueOf(TAB_DAY), R.string.day));
        mTabHost.addTab(newTab(String.valueOf(TAB_ALL_TIME), R.string.all_time));
        mTabHost.addTab(newTab(String.valueOf(TAB_COUNTRIES), R.string.country_score));

    }

    private TabHost.TabSpec newTab(String tag, int labelId) {

        View tabIndicator = LayoutInflater.from(activity).inflate(R.layout.tab_board, (ViewGroup) activity.findViewById(android.R.id.tabs), false);
        ((TextView) tabIndicator.findViewById(R.id.text)).setText(labelId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(tabIndicator);
        // All tabs share one content view; the visible content is the fragment that updateTab
        // swaps into the container.
        tabSpec.setContent(android.R.id.tabcontent);
        return tabSpec;
    }

    @Override
    public void onTabChanged(String tab) {

        // Tags not matching a TAB_ constant are ignored, and mCurrentTab keeps its old value.
        if(tab.equals(String.valueOf(TAB_DAY))){
            mCurrentTab = TAB_DAY;
            updateTab();
        }else if(tab.equals(String.valueOf(TAB_ALL_TIME))){
            mCurrentTab = TAB_ALL_TIME;
            updateTab();
        }else if(tab.equals(String.valueOf(TAB_COUNTRIES))){
            mCurrentTab = TAB_COUNTRIES;
            updateTab();
        }
    }

    public void updateTab(){
        String tabID = String.valueOf(mCurrentTab);


        FragmentManager fm = activity.getSupportFragmentManager();
        // Example: switching to all time looks up tag "11"; if it is absent, a CHALLENGE/ALL_TIME
        // fragment replaces the container content under that tag. Because replace removes the
        // previous tab's fragment and nothing is added to the back stack, returning to a tab later
        // builds a new fragment.
        Fragment currentFragment = fm.findFragmentByTag(tabID);

        if(currentFragment == null){
            HighscoreFragment fragment = new HighscoreFragment();

            if(tabID.equals(String.valueOf(TAB_DAY))){
                fragment.configureArguments(HighscoreFragment.TYPE_CHALLENGE, HighscoreFragment.SUBTYPE_DAY);
                fm.beginTransaction().replace(R.id.fragment_highscore, fragment, tabID).commit();

            }else if(tabID.equals(String.valueOf(TAB_ALL_TIME))){
                fragment.configureArguments(HighscoreFragment.TYPE_CHALLENGE, HighscoreFragment.SUBTYPE_ALL_TIME);
                fm.beginTransaction().replace(R.id.fragment_highscore, fragment, tabID).commit();

            }else if(tabID.equals(String.valueOf(TAB_COUNTRIES))){
                fragment.configureArguments(HighscoreFragment.TYPE_CHALLENGE, HighscoreFragment.SUBTYPE_COUNTRIES);
                fm.beginTransaction().replace(R.id.fragment_highscore, fragment, tabID).commit();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Forwarding lets the child restart its loader animation when focus returns.
        GameFragment currentFragment = getCurrentFragment();
        if(currentFragment != null){
            currentFragment.onWindowFocusChanged(hasFocus);
        }
    }
}
