/*
 * Runs one timed quiz step as a state machine driven by changeState. A start countdown shows a
 * pulsing number and then switches to PLAYING, which reveals the answers, loads the first question
 * and starts the play timer. Subclasses give the step number and enable or disable the answer
 * buttons, while Logic supplies questions, points and play time and calls extraInfo back. Both
 * timers and pause/resume share milisToFinish, so RESUME can rebuild whichever timer was running
 * with the time it had left. When no question remains, or outside training mode the play time runs
 * out, STOP forwards the data container to the next screen and reports the round end.
 */
package com.lorviza.geoquiz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.lorviza.geoquiz.Logic;
import com.lorviza.geoquiz.LogicDataContainer;
import com.lorviza.geoquiz.LogicListener;
import com.lorviza.geoquiz.Question;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.State;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.utils.Log;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

public abstract class GameStepAbstractActivity extends GameActivity implements LogicListener {
	/**
	 * A short dim of the answers between questions, ending at 0.8 alpha; the end listener of
	 * fadeOut loads the next question and then runs fadeIn.
	 */
	AlphaAnimation fadeOut;
	AlphaAnimation fadeIn;

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	protected static final int DIALOG_CONFIRM = 1;
	protected static final int DIALOG_RESUMING = 2;
	protected static final String TAG = "GameStepAbstractActivity"; //$NON-NLS-1$
	/**
	 * Cached from getStepNumber in initializeControls; step 3 is treated as the last challenge
	 * step both in STOP and in the achievement report.
	 */
	private int stepNumber;

	// controls
	protected TextView tvStartTimer;

	protected View answers;
	protected TextView infoTimer;
	protected String mode;

	protected TextView tvAdditionalTextView;

	/**
	 * Fades the bonus text shown by extraInfo, and clears that text when it ends.
	 */
	Animation animation;
	// logic
	Logic logic;
	CountDownTimer startTimer;
	CountDownTimer playTimer;
	Question currentQuestion;
	/**
	 * mLastState keeps the state before the latest change; PAUSE reads it to decide which timer to
	 * cancel.
	 */
	protected State mState;
	protected State mLastState;

	// values
	protected float time;
	/**
	 * Stays -1 until the first question is loaded, which lets NEXT_QUESTION skip the fade for the
	 * first question.
	 */
	protected float startQuestionTime = -1;
	protected long nextQuestionMillis;
	/**
	 * Counts start-timer ticks so that only every second tick starts a pulse.
	 */
	int tickCount = 0;
	/**
	 * Remaining milliseconds of whichever timer ticks, refreshed on each tick; RESUME and addTime
	 * rebuild the timers from it.
	 */
	private long milisToFinish;
	/**
	 * Records whether the pause hit the play timer (true) or the start countdown (false), so
	 * RESUME restarts the right one.
	 */
	private boolean pausedWithPlayTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Fields are restored before anything else runs, so a recreated step keeps its state
			// and timing values.
			onRestoreOptions(savedInstanceState);
		}

		// fillAfter keeps the answers dimmed until fadeIn replaces this animation.
		fadeOut = new AlphaAnimation(1.0f, 0.8f);
		fadeOut.setDuration(80);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(final Animation animation) {
				// A step that stopped during the dip loads no further question.
				if (mState != State.STOP) {
					handleNextQuestion();
				}
				answers.startAnimation(fadeIn);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationStart(final Animation animation) {
			}
		});
		fadeIn = new AlphaAnimation(0.8f, 1f);
		fadeIn.setDuration(80);
		fadeIn.setFillAfter(true);
	}

	@Override
	protected void handleIntent(final Intent intent) {
		// The intent action carries the mode; a null or empty action means challenge mode.
		mode = intent.getAction();
		if (TextUtils.isEmpty(mode)) {
			mode = CHALLENGE_MODE;
		}
	}

	protected abstract int getStepNumber();

	protected abstract void disableButtons();

	protected abstract void enableButtons();

	@Override
	protected void initializeControls() {

		stepNumber = getStepNumber();

		initLogic();
		// Both timers are created before any state change, because PAUSE, STOP and the dialogs
		// cancel them; the play time comes in seconds and is turned into milliseconds.
		createPlayTimer(logic.getPlayTime(mode) * 1000L);
		// Ticks come every 500 ms, so a first tick near 4000 ms shows 3 by integer division, the
		// same value START sets.
		createStartTimer(4000);

		{
			animation = AnimationUtils.loadAnimation(this, R.anim.extra_info);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					tvAdditionalTextView.setText(""); //$NON-NLS-1$
				}
			});
		}
		infoTimer = headerTimer;
		// Needs mode and logic, so it runs only after initLogic.
		updateTopRight();
		tvStartTimer = (TextView) findViewById(R.id.start_timer);
		answers = findViewById(R.id.answers);
		tvAdditionalTextView = headerBottomRight;
	}

	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();
		// if animation requested
		if (answers.getVisibility() == View.VISIBLE) {
			answers.startAnimation(new SlideUpAnimation(500, 500));
		}
	}

	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		// if animation requested
		if (answers.getVisibility() == View.VISIBLE) {
			answers.startAnimation(new SlideDownAnimation(0, 500));
		}
	}

	protected void initLogic() {
		final Intent intent = getIntent();
		// The game data travels between screens as a serialized extra under DATA_CONTAINER;
		// prepareIntent passes it on under the same key.
		logic = new Logic(this, (LogicDataContainer) intent.getSerializableExtra("DATA_CONTAINER"), stepNumber, this, mode); //$NON-NLS-1$
	}

	/**
	 * Synchronized, and the nested calls below re-enter it on the same thread, so one change can
	 * run through several states.
	 */
	protected final synchronized void changeState(final State newState) {
		// Re-entering the current state does nothing. Once the state is STOP, every further change
		// is ignored, so late timer or dialog callbacks cannot restart a finished step.
		if (mState == newState || mState == State.STOP) {
			return;
		}
		mLastState = mState;
		mState = newState;
		if (newState.equals(State.PLAYING)) {
			tvStartTimer.setVisibility(View.GONE);
			answers.startAnimation(new SlideUpAnimation(500, 500));
			answers.setVisibility(View.VISIBLE);
			mState = newState;
			// The nested call records PLAYING as the last state and shows the first question
			// before the play timer begins.
			changeState(State.NEXT_QUESTION);
			// A pause before the play timer starts resumes with the whole play time.
			milisToFinish = logic.getPlayTime(mode) * 1000L;
			// The play timer starts 500 ms after the answers begin sliding in, unless the step
			// was paused meanwhile; RESUME then starts it.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mState != State.PAUSE) {
						playTimer.start();
					}
				}
			}, 500);

		} else if (newState.equals(State.START)) {
			tvStartTimer.setVisibility(View.VISIBLE);
			tvStartTimer.setText("3"); //$NON-NLS-1$
			answers.setVisibility(View.GONE);
			startTimer.start();
		} else if (newState.equals(State.PAUSE)) {
			// No remaining time is computed here, because milisToFinish already holds it from the
			// cancelled timer's last tick.
			if (mLastState == State.PLAYING || mLastState == State.NEXT_QUESTION) {
				pausedWithPlayTimer = true;
				playTimer.cancel();
			} else if (mLastState.equals(State.START)) {
				pausedWithPlayTimer = false;
				startTimer.cancel();
			}

		} else if (newState.equals(State.RESUME)) {
			// Example: paused with 12400 ms left on the play timer, the new play timer runs 12400
			// ms and a fresh question is loaded through NEXT_QUESTION.
			if (pausedWithPlayTimer) {
				createPlayTimer(milisToFinish);
				playTimer.start();
				changeState(State.NEXT_QUESTION);
			} else {
				createStartTimer(milisToFinish);
				startTimer.start();
				changeState(State.START);
			}

		} else if (newState.equals(State.STOP)) {
			// In challenge mode, step 3 leads to the final summary and earlier steps to
			// BeforeStepActivity; training always leads to its own summary. Example: stopping step
			// 2 opens BeforeStepActivity with STEP 3.
			disableButtons();
			playTimer.cancel();
			final Intent intent;
			if (mode.equals(CHALLENGE_MODE)) {
				if (stepNumber == 3) {
					intent = new Intent(this, FinalSummaryActivity.class);
				} else {
					intent = new Intent(this, BeforeStepActivity.class);
				}
			} else {
				intent = new Intent(this, TrainingSummaryActivity.class);
			}

			GameStepAbstractActivity.this.prepareIntent(intent);
			intent.putExtra("STEP", stepNumber + 1); //$NON-NLS-1$
			GameStepAbstractActivity.this.startActivityWithOutAnimations(intent, true);

		} else if (newState.equals(State.NEXT_QUESTION)) {
			// Once a question has been shown, the next one is loaded by the end listener of
			// fadeOut, not here.
			if (startQuestionTime != -1) {
				answers.startAnimation(fadeOut);
			} else {
				handleNextQuestion();
			}
		} else if (newState.equals(State.BEFORE_NEXT_QUESTION)) {
			// In training each question gets a fresh play timer of the full play time plus 300 ms,
			// started after 100 ms; in challenge one timer covers the whole step.
			if (mode.equals(TRAINING_MODE)) {

				final Runnable trainingRunnable = new Runnable() {

					@Override
					public void run() {
						if (mode.equals(TRAINING_MODE)) {
							playTimer.cancel();
							createPlayTimer(logic.getPlayTime(mode) * 1000L + 300L);
							playTimer.start();
							changeState(State.NEXT_QUESTION);
						}
					}
				};
				handler.postDelayed(trainingRunnable, 100);
			} else {
				changeState(State.NEXT_QUESTION);
			}

		}
	}

	protected void handleNextQuestion() {
		// Stores the wall-clock time and the play timer's seconds at the moment the question
		// appears.
		nextQuestionMillis = System.currentTimeMillis();
		startQuestionTime = time;
		currentQuestion = logic.getQuestion();
		// A null question means the step has run out of questions, so it ends.
		if (currentQuestion == null) {
			Log.i(TAG, "currentQuestion is null - stoping"); //$NON-NLS-1$
			changeState(State.STOP);
		} else {
			enableButtons();
		}
	}

	@Override
	public void extraInfo(final int multiplier, final int point, final int time) {
		String text = ""; //$NON-NLS-1$
		if (multiplier != -1) {
			text = multiplier + "x"; //$NON-NLS-1$
		}
		if (point != -1) {
			if (text.equals("")) { //$NON-NLS-1$
				text += "+" + point + "p"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				text += "  +" + point + "p"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (time != -1) {
			if (text.equals("")) { //$NON-NLS-1$
				text += "+" + time + "s"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				text += "  +" + time + "s"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			addTime(time);
		}
		tvAdditionalTextView.setText(text);
		tvAdditionalTextView.setTextColor(getResources().getColor(R.color.green));
		tvAdditionalTextView.clearAnimation();
		tvAdditionalTextView.startAnimation(animation);
	}

	/**
	 * Swaps the play timer for one longer by the given seconds. Example: 8300 ms left plus 5 gives
	 * a new 13300 ms timer.
	 */
	private void addTime(final int time) {
		playTimer.cancel();
		milisToFinish += time * 1000;
		createPlayTimer(milisToFinish);
		playTimer.start();

	}

	protected void updateTopRight() {
		// Challenge shows points such as "120 p"; training shows correct answers over the question
		// amount, with the correct-answer limit in brackets.
		if (mode.equals(CHALLENGE_MODE)) {
			headerTopRight.setText(String.valueOf(logic.getPoints()) + " p"); //$NON-NLS-1$
		} else if (mode.equals(TRAINING_MODE)) {
			headerTopRight.setText(logic.dataContainer.correctQuestions + "/" + logic.dataContainer.trainingQuestionAmount //$NON-NLS-1$
					+ " (" + logic.dataContainer.correctLimitQuestions + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		}

	}

	protected void prepareIntent(final Intent intent) {
		intent.putExtra("DATA_CONTAINER", logic.dataContainer); //$NON-NLS-1$
		intent.setAction(mode);
	}

	protected void createStartTimer(final long start) {
		// Each new start timer counts ticks from zero, so its first tick always starts a pulse.
		tickCount = 0;
		startTimer = new CountDownTimer(start, 500) {
			@Override
			public void onTick(final long millisUntilFinished) {
				final int seconds = (int) (millisUntilFinished / 1000);
				// The start countdown also updates milisToFinish, so a pause during START resumes
				// with what was left of it.
				milisToFinish = millisUntilFinished;
				tvStartTimer.setText(String.valueOf(seconds));
				// Ticks come every 500 ms, so the number pulses once per second on even ticks: it
				// grows fourfold as it fades. tickCount is reset for each new start timer.
				if (tickCount % 2 == 0) {
					final ScaleAnimation scaleAnim = new ScaleAnimation(0, 4, 0, 4, 0.5f, 0.5f);
					scaleAnim.setDuration(1000);
					final AlphaAnimation animAlpha = new AlphaAnimation(1f, 0);
					animAlpha.setDuration(1000);
					final AnimationSet pulse = new AnimationSet(true);
					pulse.addAnimation(scaleAnim);
					pulse.addAnimation(animAlpha);
					tvStartTimer.clearAnimation();
					tvStartTimer.startAnimation(pulse);
				}
				tickCount++;

			}

			@Override
			public void onFinish() {
				tvStartTimer.setText("0"); //$NON-NLS-1$
				changeState(State.PLAYING);
			}
		};
	}

	protected void createPlayTimer(final long start) {
		// Until the first tick, time holds the timer's whole seconds, as the ticks do.
		time = start / 1000;
		playTimer = new CountDownTimer(start, 500) {
			@Override
			public void onTick(final long millisUntilFinished) {

				time = millisUntilFinished / 1000;
				infoTimer.setText(String.valueOf((int) time) + " s"); //$NON-NLS-1$

				milisToFinish = millisUntilFinished;

			}

			@Override
			public void onFinish() {
				infoTimer.setText("0 s"); //$NON-NLS-1$
				// In training, running out of time counts as a wrong answer and moves to the next
				// question; in other modes it ends the step.
				if (mode.equals(TRAINING_MODE)) {
					logic.wrongAnswer();
					changeState(State.BEFORE_NEXT_QUESTION);
				} else {
					changeState(State.STOP);
				}

			}
		};
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Both dialogs cannot be cancelled, so the player must choose an action; every choice
		// except ending the game sends RESUME.
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {

		case DIALOG_RESUMING:

			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.game_paused).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setCancelable(false)
					.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							changeState(State.RESUME);
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_CONFIRM:

			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirm_end_of_game).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// Both timers are cancelled before finishing, so no tick or onFinish
							// reaches a closed screen.
							playTimer.cancel();
							startTimer.cancel();
							GameStepAbstractActivity.this.finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							changeState(State.RESUME);
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back pauses the step first, so the timers stop while the confirm dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			changeState(State.PAUSE);
			showDialog(DIALOG_CONFIRM);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// mState can be PAUSE here after onSaveInstanceState or a restore, and the step then waits
		// for the resume dialog.
		if (mState == State.PAUSE) {
			showDialog(DIALOG_RESUMING);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Pausing first makes the saved milisToFinish and pausedWithPlayTimer describe a stopped
		// timer; a step already in STOP stays in STOP.
		changeState(State.PAUSE);
		outState.putFloat("time", time); //$NON-NLS-1$
		outState.putFloat("startQuestionTime", startQuestionTime); //$NON-NLS-1$
		outState.putSerializable("mState", mState); //$NON-NLS-1$
		outState.putSerializable("mLastState", mLastState); //$NON-NLS-1$
		outState.putLong("milisToFinish", milisToFinish); //$NON-NLS-1$
		outState.putBoolean("pausedWithPlayTimer", pausedWithPlayTimer); //$NON-NLS-1$
		logic.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	private void onRestoreOptions(final Bundle options) {
		// Reads the keys written in onSaveInstanceState; the number and flag fields keep their
		// current values when a key is absent.
		time = options.getFloat("time", time); //$NON-NLS-1$
		startQuestionTime = options.getFloat("startQuestionTime", startQuestionTime); //$NON-NLS-1$
		mState = (State) options.getSerializable("mState"); //$NON-NLS-1$
		mLastState = (State) options.getSerializable("mLastState"); //$NON-NLS-1$
		milisToFinish = options.getLong("milisToFinish", milisToFinish); //$NON-NLS-1$
		pausedWithPlayTimer = options.getBoolean("pausedWithPlayTimer", pausedWithPlayTimer); //$NON-NLS-1$
		logic.onRestoreInstanceState(options);

	}

	/** Starts given activity without animations and reports the end of the round */
	@Override
	public void startActivityWithOutAnimations(final Intent intent, final boolean finish) {
		// Every call reports the round end for the current step, including the call made by STOP.
		super.startActivityWithOutAnimations(intent, finish);
		AchievementHandler.getInstance(this).roundEnd(logic.dataContainer, stepNumber);
		if (stepNumber == 3) { // last step ends the challenge
			AchievementHandler.getInstance(this).challangeEnd(logic.dataContainer);
		}
	}
}
