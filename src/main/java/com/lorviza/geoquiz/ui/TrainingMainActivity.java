/*
 * Shows training progress in three difficulty tabs, each filled with a TrainingMainFragment that
 * is added into the tab's placeholder only when no fragment with that tab's tag exists. setUI
 * reads the difficulty from TrainingProgress, enables tabs up to that level, selects the matching
 * tab and drops the previously shown tab's fragment when the selection moves. initializeControls
 * builds the tabs and calls setUI; the isUISet flag makes the following onResume skip a second
 * setUI, while later resumes refresh. Start and end animations are forwarded to the current tab's
 * fragment, and the reset button clears TrainingProgress after confirmation and finishes the
 * screen.
 */
package com.lorviza.geoquiz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

public class TrainingMainActivity extends GameActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    public static final String TAB_EASY = "easy";
    public static final String TAB_MEDIUM = "medium";
    public static final String TAB_HARD = "hard";
    TabHost mTabHost;
    /**
     * Tab index 0, 1 or 2, matching the order in which setupTabs adds easy, medium and hard.
     */
    private int mCurrentTab = 0;
    private TextView mDifficulty;
    private View mTopHeader;
    private Button mResetButton;
    /**
     * Set once initializeControls has built the UI. The next onResume sees it, skips setUI and
     * clears it, so every later resume calls setUI.
     */
    private boolean isUISet;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_training);
    }

    @Override
    protected void initializeControls() {
        mResetButton = (Button) findViewById(R.id.reset);
        mResetButton.setOnClickListener(this);
        mTopHeader = findViewById(R.id.top_header);
        mDifficulty = (TextView) findViewById(R.id.difficulty);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        setupTabs();

        mTabHost.setOnTabChangedListener(this);
        setUI();
        isUISet = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isUISet) {
            setUI();
        }
        isUISet = false;
    }

    private void setUI() {
        int lastTab = mCurrentTab;
        // Difficulty 1 selects tab 0 and disables tabs 1 and 2; 2 selects tab 1, enables it and
        // disables tab 2; any other value selects tab 2 and enables it, leaving tab 1's enabled
        // state as it was.
        int questionDifficulty = TrainingProgress.getInstance().getQuestionDifficulty();
        if (questionDifficulty == 1) {
            mDifficulty.setText(R.string.Easy);
            mCurrentTab = 0;
            // The cast relies on the tab_training indicator having a LinearLayout root. Both the
            // tab view and its first child are switched so they show the same enabled state.
            LinearLayout tabView = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(1);
            tabView.setEnabled(false);
            tabView.getChildAt(0).setEnabled(false);
            tabView = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
            tabView.setEnabled(false);
            tabView.getChildAt(0).setEnabled(false);
        } else if (questionDifficulty == 2) {
            mDifficulty.setText(R.string.Medium);
            mCurrentTab = 1;
            LinearLayout tabView = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
            tabView.setEnabled(false);
            tabView.getChildAt(0).setEnabled(false);
            tabView = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(1);
            tabView.setEnabled(true);
            tabView.getChildAt(0).setEnabled(true);
        } else {
            mDifficulty.setText(R.string.Hard);
            mCurrentTab = 2;
            LinearLayout tabView = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
            tabView.setEnabled(true);
            tabView.getChildAt(0).setEnabled(true);
        }
        // Example: difficulty rose from 1 to 2 while the screen was away, so lastTab is 0 and
        // mCurrentTab is 1, and the easy tab's fragment is removed before switching.
        if (mCurrentTab != lastTab) {
            removeLastContent(lastTab);
        }
        // If the index differs from the tab shown, TabHost calls onTabChanged. That call sets the
        // difficulty label again from the lowercase-named strings and adds that tab's fragment.
        mTabHost.setCurrentTab(mCurrentTab);
        // updateTab adds a fragment only when its tag is absent, so repeating it after
        // onTabChanged adds no second fragment.
        if (mCurrentTab == 0) {
            updateTab(TAB_EASY, R.id.tab_easy);
        } else if (mCurrentTab == 1) {
            updateTab(TAB_MEDIUM, R.id.tab_medium);
        } else {
            updateTab(TAB_HARD, R.id.tab_hard);
        }

    }

    /**
     * Removes old content
     * 
     * @param oldTabId
     */
    private void removeLastContent(int oldTabId) {
        // The fragment is found by its placeholder container id. A tab index outside 0 to 2 yields
        // null, and then nothing is removed.
        GameFragment lastFragment = getCurrentFragment(oldTabId);

        if (lastFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(lastFragment).commit();
        }

    }

    protected void makeEndAnimations() {
        super.makeEndAnimations();
        mTopHeader.startAnimation(new SlideUpAnimation(0f, 100f));

        // The fragment is looked up in the current tab's placeholder each time, so the animation
        // follows whichever tab setUI or onTabChanged last selected.
        GameFragment fragment = getCurrentFragment(mCurrentTab);
        fragment.makeEndAnimations();
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        mTopHeader.startAnimation(new SlideDownAnimation(-100f, 100f));
        GameFragment fragment = getCurrentFragment(mCurrentTab);
        fragment.makeStartAnimations();
    }


    private GameFragment getCurrentFragment(int tabId) {
        FragmentManager manager = getSupportFragmentManager();
        GameFragment currentFragment = null;
        if (tabId == 0) {
            currentFragment = (GameFragment) manager.findFragmentById(R.id.tab_easy);
        } else if (tabId == 1) {
            currentFragment = (GameFragment) manager.findFragmentById(R.id.tab_medium);
        } else if (tabId == 2) {
            currentFragment = (GameFragment) manager.findFragmentById(R.id.tab_hard);
        }
        return currentFragment;
    }


    /**
     * Setup our tabs
     */
    private void setupTabs() {
        mTabHost.setup(); // you must call this before adding your tabs!
        mTabHost.addTab(newTab(TAB_EASY, R.string.easy, R.id.tab_easy));
        mTabHost.addTab(newTab(TAB_MEDIUM, R.string.medium, R.id.tab_medium));
        mTabHost.addTab(newTab(TAB_HARD, R.string.hard, R.id.tab_hard));
    }

    private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
        // The tabs widget is passed only to resolve layout parameters; addTab attaches the
        // indicator itself.
        View indicator = LayoutInflater.from(this).inflate(R.layout.tab_training,
                (ViewGroup) findViewById(android.R.id.tabs), false);
        ((TextView) indicator.findViewById(R.id.text)).setText(labelId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        // The view with this id inside the tab host becomes the tab's content and also serves as
        // the container that updateTab fills with a fragment.
        tabSpec.setContent(tabContentId);
        return tabSpec;
    }

    /**
     * Unknown tags are ignored. mCurrentTab is set after updateTab, so within updateTab it still
     * holds the previous tab.
     */
    public void onTabChanged(String tag) {
        if (TAB_EASY.equals(tag)) {
            mDifficulty.setText(R.string.easy);
            updateTab(tag, R.id.tab_easy);
            mCurrentTab = 0;
        } else if (TAB_MEDIUM.equals(tag)) {
            mDifficulty.setText(R.string.medium);
            updateTab(tag, R.id.tab_medium);
            mCurrentTab = 1;
        } else if (TAB_HARD.equals(tag)) {
            mDifficulty.setText(R.string.hard);
            updateTab(tag, R.id.tab_hard);
            mCurrentTab = 2;
        }
    }

    private void updateTab(String tabId, int placeHolder) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tabId) == null) {
            // The fragment is stored under the tab's own tag, which is what the check above looks
            // for on later calls.
            fm.beginTransaction().replace(placeHolder, new TrainingMainFragment(tabId), tabId).commit();
        }
    }

    public void onClick(View v) {
        if (v == mResetButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.title_reset_training);
            builder.setMessage(R.string.msg_reset_training);
            // The confirming action sits in the negative button slot. It resets the shared
            // progress and closes the screen, so TrainingFragment shows its start button again on
            // resume.
            builder.setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TrainingProgress.getInstance().reset();
                    finishWithAnimations();
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
