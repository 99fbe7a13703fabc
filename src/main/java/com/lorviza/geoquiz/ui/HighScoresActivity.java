/*
 * Shows high-score lists in tabs, each tab a fragment put into one container and tagged with its
 * tab number. The challenge and training buttons switch tabs, the settings button opens a settings
 * screen for a result, and the starting tab comes from an intent extra. A Facebook game request
 * dialog is registered against a CallbackManager, which gets results through onActivityResult; a
 * sent request shows a toast and is recorded as an achievement. Start and end animations slide the
 * left panel and are also passed to the current fragment.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.utils.Log;
import com.lorviza.geoquiz.view.ResizeAnimationListener;

public class HighScoresActivity extends GameActivity implements OnClickListener {

	private ImageButton mSettings;
	private Button mTabChallengeButton;
	private Button mTabTrainingButton;

	/**
	 * Request code for the settings screen, checked in onActivityResult.
	 */
	final private int SETTINGS_ACTIVITY = 2;
	int mCurrentTab = TAB_CHALLENGE;

	// onActivityResult fb
	CallbackManager callbackManager;
	/**
	 * Opened by pickFacebookFriends; its result comes back through callbackManager.
	 */
	GameRequestDialog requestDialog;

	/**
	 * Intent extra that picks the opening tab; its values are the TAB_ constants.
	 */
	public static final String KEY_TAB = "key_tab"; //$NON-NLS-1$

	/**
	 * The tab numbers double as fragment tags, turned into strings with String.valueOf.
	 */
	public static final int TAB_CHALLENGE = 0;
	public static final int TAB_TRAINING = 1;
	public static final int TAB_FRIENDS = 2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			// onActivityResult fb
			callbackManager = CallbackManager.Factory.create();

			requestDialog = new GameRequestDialog(this);
			// The callback fires only because onActivityResult passes every result on to
			// callbackManager.
			requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onSuccess(final GameRequestDialog.Result result) {

					Log.i(Log.TAG_NETWORK, " " + result.getRequestId() + " " + result.getRequestRecipients()); //$NON-NLS-1$ //$NON-NLS-2$
					Toast.makeText(HighScoresActivity.this, R.string.fb_app_request_success, Toast.LENGTH_LONG).show();
					AchievementHandler.getInstance(HighScoresActivity.this).inviteSent();
				}

				@Override
				public void onError(final FacebookException error) {
					Toast.makeText(HighScoresActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}

				// A cancelled request is ignored without a message.
				@Override
				public void onCancel() {
				}
			});
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.main_highscores);
	}

	@Override
	protected void initializeControls() {
		mTabChallengeButton = (Button) findViewById(R.id.tab_challenge);
		mTabTrainingButton = (Button) findViewById(R.id.tab_training);
		mTabChallengeButton.setOnClickListener(this);
		mTabTrainingButton.setOnClickListener(this);

		mSettings = (ImageButton) findViewById(R.id.settings);
		mSettings.setOnTouchListener(new ResizeAnimationListener());
		mSettings.setOnClickListener(this);

		// Without the extra the challenge tab opens.
		mCurrentTab = getIntent().getIntExtra(KEY_TAB, TAB_CHALLENGE);

		setCurrentTab(mCurrentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/** Creates animation when leaving activity */
	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		// Slides the left panel 100 px to the left over 500 ms; fillAfter keeps it there.
		final TranslateAnimation ta = new TranslateAnimation(0, -100, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(500);
		findViewById(R.id.left_panel).startAnimation(ta);
		getCurrentFragment().makeEndAnimations();

	}

	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();

		final TranslateAnimation ta = new TranslateAnimation(-100, 0, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(500);
		findViewById(R.id.left_panel).startAnimation(ta);
		getCurrentFragment().makeStartAnimations();

	}

	private GameFragment getCurrentFragment() {
		return (GameFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_highscore);
	}

	private void setCurrentTab(final int tab) {
		mCurrentTab = tab;
		// UI
		if (tab == TAB_CHALLENGE) {
			mTabChallengeButton.setSelected(true);
			mTabTrainingButton.setSelected(false);
		} else if (tab == TAB_TRAINING) {
			mTabChallengeButton.setSelected(false);
			mTabTrainingButton.setSelected(true);
		} else if (tab == TAB_FRIENDS) {
			mTabChallengeButton.setSelected(false);
			mTabTrainingButton.setSelected(false);
		}

		// fragments magic
		updateTab(String.valueOf(mCurrentTab));
	}

	private void updateTab(final String tabTag) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// A tab whose fragment is already in place is not replaced, so tapping the current tab
		// does nothing; replace removes the previous fragment, so going back to a tab creates a
		// new one.
		if (fragmentManager.findFragmentByTag(tabTag) == null) {
			GameFragment currentFragment;
			if (tabTag.equals(String.valueOf(TAB_CHALLENGE))) {
				currentFragment = new HighscoreChallengeFragment();
				final FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.fragment_main_highscore, currentFragment, tabTag);
				ft.commit();
			} else if (tabTag.equals(String.valueOf(TAB_TRAINING))) {
				currentFragment = new HighscoreTrainingFragment();
				final FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.fragment_main_highscore, currentFragment, tabTag);
				ft.commit();
			} else if (tabTag.equals(String.valueOf(TAB_FRIENDS))) {
				currentFragment = new HighscoreFriendsFragment();
				final FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.fragment_main_highscore, currentFragment, tabTag);
				ft.commit();
			}
		}

	}

	@Override
	public void onClick(final View view) {
		// While GameActivity has buttons disabled, every click here is ignored.
		if (!disabledButtons) {
			if (view == mTabChallengeButton) {
				setCurrentTab(TAB_CHALLENGE);
			} else if (view == mTabTrainingButton) {
				setCurrentTab(TAB_TRAINING);
			} else if (view == mSettings) {
				startActivityForResultWithOutAnimations(new Intent(this, HighscoreSettingsActivity.class), SETTINGS_ACTIVITY);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		final GameFragment currentFragment = getCurrentFragment();
		// The container may be empty, so focus changes are passed on only to a fragment that
		// exists.
		if (currentFragment != null) {
			currentFragment.onWindowFocusChanged(hasFocus);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to Facebook's callback manager, which ignores request codes that are
		// not its own.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SETTINGS_ACTIVITY && resultCode == RESULT_OK) {
			final String newName = data.getStringExtra("USERNAME"); //$NON-NLS-1$
			final String country = data.getStringExtra("COUNTRY"); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the Facebook game request dialog with the invitation text; the outcome comes back
	 * through the callback registered in onCreate.
	 */
	public void pickFacebookFriends() {
		final GameRequestContent content = new GameRequestContent.Builder().setMessage(getString(R.string.fb_app_request)).build();
		requestDialog.show(content);
	}
}
