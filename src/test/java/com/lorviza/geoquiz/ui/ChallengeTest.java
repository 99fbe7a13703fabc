/*
 * Plays the challenge mode under Robolectric with a paused frame clock, so every wait advances
 * time exactly. It goes through the menu, the three game steps and their intros, then the final
 * summary. It also checks the back dialog, per-country statistics, achievements and the prompt
 * shown after a game. Most tests build a screen from the intent the previous one recorded, moving
 * the clock with idle before reading it. Step tests also read the step's logic and current
 * question directly to pick the right or wrong answer and check exact points.
 */
package com.lorviza.geoquiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.geoquiz.AppTestCase;
import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.LogicDataContainer;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.Achievement;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.view.TextAnswer;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The challenge as a player runs it. The app's ui classes are instrumented so that their
 * System.currentTimeMillis follows Robolectric's clock like the timers do, and frames are drawn
 * only as the clock moves, so answer times and animations are exact.
 */
@Config(instrumentedPackages = "com.lorviza.geoquiz.ui")
public class ChallengeTest extends AppTestCase {

	/**
	 * The ids of the four answer buttons on a game step. answer searches them in this order.
	 */
	private static final int[] ANSWERS = { R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3,
			R.id.text_answer_4 };

	@Before
	public void framesFollowTheClock() {
		// This runs before each test, so no frame is drawn until idle moves the clock.
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void playFromMenuThroughThreeStepsToSummary() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The menu's start animations must end before the click counts.
		idle(400);
		menu.findViewById(R.id.start_game).performClick();
		BeforeStepActivity intro = next(menu, BeforeStepActivity.class);
		assertEquals(menu.getString(R.string.step_1_content), text(intro, R.id.before_step_content));
		intro.findViewById(R.id.play_next).performClick();
		GameStep1Activity step1 = next(intro, GameStep1Activity.class);

		// 3-2-1, then the flag with four names, one of them right
		assertEquals(View.GONE, step1.findViewById(R.id.answers).getVisibility());
		// After 1.5 s the countdown shows 2. By 4 s the countdown is gone and the flag and answers
		// are shown.
		idle(1500);
		assertEquals("2", text(step1, R.id.start_timer));
		idle(2500);
		assertEquals(View.GONE, step1.findViewById(R.id.start_timer).getVisibility());
		assertEquals(View.VISIBLE, step1.findViewById(R.id.answers).getVisibility());
		assertTrue(((ImageView) step1.findViewById(R.id.image_question)).getDrawable() != null);

		// right after one second: 75 points times 2.25 for the speed
		idle(1000);
		answer(step1, true).performClick();
		// 75 × 2.25 = 168.75, shown as 168, so the fraction is dropped.
		assertEquals("168 p", text(step1, R.id.top_right));
		idle(1000);
		TextAnswer wrong = answer(step1, false);
		TextAnswer right = answer(step1, true);
		// A wrong click marks the chosen button red and the right one green, and leaves the score
		// as it was.
		wrong.performClick();
		assertEquals(R.drawable.button_red, shadowOf(wrong.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.button_green, shadowOf(right.getBackground()).getCreatedFromResId());
		assertEquals("168 p", text(step1, R.id.top_right));
		// This runs out the rest of the step's minute, so step 1 hands over to the next intro.
		idle(60000);

		intro = next(step1, BeforeStepActivity.class);
		assertEquals(menu.getString(R.string.step_2_content), text(intro, R.id.before_step_content));
		intro.findViewById(R.id.play_next).performClick();
		GameStep2Activity step2 = next(intro, GameStep2Activity.class);
		idle(4000);
		CountryToDraw country = step2.currentQuestion.getQuestion();
		assertEquals(country.countryName, text(step2, R.id.text_question));
		assertEquals(country.capital, answer(step2, true).getText().toString());
		answer(step2, true).performClick();
		String points = text(step2, R.id.top_right);
		// The step's total is kept so that step 3's own gain can be worked out from the difference
		// below.
		idle(61000);

		intro = next(step2, BeforeStepActivity.class);
		assertEquals(menu.getString(R.string.step_3_content), text(intro, R.id.before_step_content));
		intro.findViewById(R.id.play_next).performClick();
		GameStep3Activity step3 = next(intro, GameStep3Activity.class);
		idle(4000);
		assertEquals(step3.currentQuestion.getQuestion().countryName, answer(step3, true).getText().toString());
		answer(step3, true).performClick();
		int round3 = Integer.parseInt(text(step3, R.id.top_right).replace(" p", ""))
				- Integer.parseInt(points.replace(" p", ""));
		points = text(step3, R.id.top_right);
		idle(61000);
		// The toast expected as step 3 ends is titled Baby.
		assertEquals("Baby", toastText());

		FinalSummaryActivity summary = next(step3, FinalSummaryActivity.class);
		assertEquals(points, text(summary, R.id.points_in_game));
		assertEquals("168 p", text(summary, R.id.round_one));
		assertEquals(round3 + " p", text(summary, R.id.round_three));
		// 3 right and 1 wrong: 3 / 4 is 75.0%. Three minutes of play over 4 answers gives 45.0 s.
		assertEquals("3", text(summary, R.id.correct_answers));
		assertEquals("1", text(summary, R.id.wrong_answers));
		assertEquals("45.0 s", text(summary, R.id.time_for_question));
		assertEquals("75.0%", text(summary, R.id.effective_in_game));
		assertStars(summary, R.drawable.edge_star, R.drawable.edge_star, R.drawable.edge_star, R.drawable.edge_star,
				R.drawable.edge_star);
		// The final total is expected as the first entry of both unsent score lists.
		HighScoreHandler scores = HighScoreHandler.getInstance(summary);
		assertEquals(points, scores.getNotSentHighscores().get(0).points + " p");
		assertEquals(points, scores.getNotSentFbHighscores().get(0).points + " p");

		// Replay starts the intro again at step 1.
		summary.findViewById(R.id.button_replay).performClick();
		idle(400);
		Intent replay = shadowOf(summary).getNextStartedActivity();
		assertEquals(BeforeStepActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals(1, replay.getIntExtra("STEP", 0));
		// Without a user name, top ten opens the settings screen with action gotohighscores. Once
		// a name is set, the same button opens the high scores.
		summary.findViewById(R.id.button_top_ten).performClick();
		idle(400);
		Intent top = shadowOf(summary).getNextStartedActivity();
		assertEquals(HighscoreSettingsActivity.class.getName(), top.getComponent().getClassName());
		assertEquals("gotohighscores", top.getAction());
		Prefs.setUserName("Player");
		idle(400);
		summary.findViewById(R.id.button_top_ten).performClick();
		idle(400);
		assertEquals(HighScoresActivity.class.getName(),
				shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Back shows a confirmation that stops the clock. Its negative button resumes the game and its
	 * positive button ends the step.
	 */
	@Test
	public void backPausesTheStepNoResumesYesLeaves() {
		GameStep1Activity step = startStep(GameStep1Activity.class);
		idle(10000);
		// 4 s of countdown, then 6 s of play: 60 − 6 = 54 s left.
		assertEquals("54 s", text(step, R.id.timer));
		back(step);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(step.getString(R.string.confirm_end_of_game), shadowOf(dialog).getMessage());
		// While the dialog shows, the timer stays at 54 s.
		idle(5000);
		assertEquals("54 s", text(step, R.id.timer));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(5000);
		assertFalse(dialog.isShowing());
		// After resuming, 5 more seconds bring it to 49 s.
		assertEquals("49 s", text(step, R.id.timer));

		back(step);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
		assertTrue(step.isFinishing());

		// back in the half second between the countdown and the clock: the whole minute waits
		step = startStep(GameStep1Activity.class);
		// 4.2 s is past the countdown but before the timer starts.
		idle(4200);
		back(step);
		idle(5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(5000);
		// The minute only starts after the dialog closes: 60 − 5 = 55 s.
		assertEquals("55 s", text(step, R.id.timer));
	}

	/**
	 * Each step's answer is counted for the asked country, in that step's column of the details
	 * screen. Step 2 (i = 1) is answered wrong, so its correct count stays 0.
	 */
	@Test
	public void everyAnswerCountsForTheAskedCountryInItsDetails() {
		List<Class<? extends GameStepAbstractActivity>> steps = List.of(GameStep1Activity.class,
				GameStep2Activity.class, GameStep3Activity.class);
		int[] all = { R.id.all_1, R.id.all_2, R.id.all_3 };
		int[] correct = { R.id.correct_1, R.id.correct_2, R.id.correct_3 };
		for (int i = 0; i < 3; i++) {
			GameStepAbstractActivity step = startStep(steps.get(i));
			idle(4000);
			int id = step.currentQuestion.getQuestion().id;
			answer(step, i != 1).performClick();
			Intent intent = new Intent().putExtra(CountryDetailsActivity.KEY_COUNTRY_ID, id);
			Activity details = Robolectric.buildActivity(CountryDetailsActivity.class, intent).setup().get();
			assertEquals("1", text(details, all[i]));
			assertEquals(i != 1 ? "1" : "0", text(details, correct[i]));
		}
	}

	@Test
	public void achievementsEarnedInPlayShowTheirTitleAndAreListed() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		GameStep1Activity step = startStep(GameStep1Activity.class);
		idle(4000);
		// Seven right answers, 1 s apart. The fifth shows the streak toast and the total reaches
		// 2185, past the 2000 of the Rookie achievement.
		for (int i = 1; i <= 7; i++) {
			answer(step, true).performClick();
			if (i == 5) {
				assertEquals("Five in a row", toastText());
			}
			idle(1000);
		}
		assertEquals("2185 p", text(step, R.id.top_right));
		assertEquals("Rookie", toastText());

		idle(400);
		menu.findViewById(R.id.achievements).performClick();
		AchievementsActivity achievements = next(menu, AchievementsActivity.class);
		// Two of the 28 achievements are made by now.
		assertEquals("2/28", text(achievements, R.id.progress));
		ListView list = achievements.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(28, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			String code = ((Achievement) adapter.getItem(i)).code;
			View row = adapter.getView(i, null, list);
			if (code.equals("rookie")) {
				assertEquals("Rookie", text(row, R.id.title));
				assertEquals("Score 2000 points in a challenge.", text(row, R.id.description));
				assertTrue(text(row, R.id.create_date).startsWith("Made on 20"));
				((Achievement) adapter.getItem(i)).createDate = new GregorianCalendar(2026, 11, 17, 15, 10, 34).getTime();
				assertEquals("Made on 2026-12-17 15:10:34", text(adapter.getView(i, null, list), R.id.create_date));
				assertTrue(((CheckBox) row.findViewById(R.id.made)).isChecked());
			} else if (code.equals("baby")) {
				assertEquals("Not made yet", text(row, R.id.create_date));
				assertFalse(((CheckBox) row.findViewById(R.id.made)).isChecked());
			}
		}
	}

	/**
	 * Checks the prompt after a game. Neutral closes it, starts nothing and leaves the stored flag
	 * false. Positive opens the app's store page with ACTION_VIEW, sets the flag and grants
	 * Supporter. After that, twenty more summaries show no prompt.
	 */
	@Test
	public void reviewPromptOpensTheStoreMarksReviewedAndGrantsSupporter() {
		FinalSummaryActivity summary = summaryWithReviewPrompt();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(20);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(summary).getNextStartedActivity());
		assertFalse(Prefs.getReviewedApp());

		summary = summaryWithReviewPrompt();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
		Intent store = shadowOf(summary).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lorviza.geoquiz", store.getDataString());
		assertTrue(Prefs.getReviewedApp());
		assertEquals("Supporter", toastText());
		for (int i = 0; i < 20; i++) {
			ShadowAlertDialog.reset();
			summary();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void summaryEfficiencyTimePerQuestionAndStars() {
		LogicDataContainer data = new LogicDataContainer();
		data.allPosQuestionAmount = 45;
		data.allQuestionAmount = 50;
		FinalSummaryActivity summary = summary(data);
		// 45 of 50 right gives 90.0%. 180 s over 50 questions gives 3.6 s. 50 − 45 leaves 5 wrong.
		assertEquals("90.0%", text(summary, R.id.effective_in_game));
		assertEquals("3.6 s", text(summary, R.id.time_for_question));
		assertEquals("5", text(summary, R.id.wrong_answers));
		// 0.9 less 0.2 for 3.6 s a question: three and a half stars
		assertStars(summary, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.halfstar,
				R.drawable.edge_star);

		// An empty container gives 0.0% and 99.0 s per question.
		summary = summary(new LogicDataContainer());
		assertEquals("0.0%", text(summary, R.id.effective_in_game));
		assertEquals("99.0 s", text(summary, R.id.time_for_question));

		// a turned summary keeps the one score its game saved
		HighScoreHandler scores = HighScoreHandler.getInstance(summary);
		int saved = scores.getNotSentHighscores().size();
		Bundle state = new Bundle();
		// The first build saves a score. The one rebuilt from its saved state must not add
		// another, so the count grows by exactly 1.
		Robolectric.buildActivity(FinalSummaryActivity.class, summary.getIntent()).setup().saveInstanceState(state);
		Robolectric.buildActivity(FinalSummaryActivity.class, summary.getIntent()).setup(state);
		assertEquals(saved + 1, scores.getNotSentHighscores().size());
	}

	/**
	 * Feeds answer times straight to the step's logic and checks each gain. Faster answers earn
	 * more, with fractions dropped. The fifth in a row adds 500 and raises difficulty to 2, and
	 * the seventh adds three seconds.
	 */
	@Test
	public void speedTiersStreakBonusesAndRisingDifficulty() {
		GameStep1Activity step = startStep(GameStep1Activity.class);
		idle(5000);
		float[] seconds = { 0.5f, 1f, 1.15f, 1.5f, 1.7f, 1.9f, 2.5f };
		// the fifth in a row adds 500 and doubles the base to 150 from then on
		int[] gained = { 187, 168, 150, 131, 112 + 500, 187, 150 };
		for (int i = 0; i < seconds.length; i++) {
			int before = step.logic.getPoints();
			step.logic.correctAnswer(seconds[i]);
			assertEquals(gained[i], step.logic.getPoints() - before);
			if (i == 4) {
				assertEquals("5x  +500p", text(step, R.id.bottom_right));
				assertEquals(2, step.logic.getDifficulty());
			}
		}
		// the seventh in a row adds three seconds
		idle(20);
		assertEquals("+3s", text(step, R.id.bottom_right));
		assertEquals("62 s", text(step, R.id.timer));

		// a wrong answer keeps points and difficulty and restarts the streak
		int before = step.logic.getPoints();
		step.logic.wrongAnswer();
		assertEquals(before, step.logic.getPoints());
		// A 3 s answer earns the bare base of 150. The fifth of the new streak again adds 500, and
		// difficulty reaches 3 at the eighth and 4 at the twenty-third.
		for (int i = 1; i <= 33; i++) {
			before = step.logic.getPoints();
			step.logic.correctAnswer(3f);
			if (i == 5) {
				assertEquals(150 + 500, step.logic.getPoints() - before);
			} else if (i == 8 || i == 23) {
				assertEquals(i == 8 ? 3 : 4, step.logic.getDifficulty());
			}
		}
		assertEquals(4, step.logic.getDifficulty());

		// steps 2 and 3 time their first answer from the step's play time too: after 3 s, the base
		for (Class<? extends GameStepAbstractActivity> type : List.of(GameStep2Activity.class, GameStep3Activity.class)) {
			GameStepAbstractActivity later = startStep(type);
			// 4 s of countdown, then 3 s: the first answer earns just 75.
			idle(7000);
			answer(later, true).performClick();
			assertEquals(75, later.logic.getPoints());
		}
	}

	/**
	 * Up to 50 fresh summaries are built until one shows the prompt titled "Do you like GeoQuiz?".
	 * Dialogs are reset each time so that an earlier one is not found.
	 */
	private static FinalSummaryActivity summaryWithReviewPrompt() {
		for (int i = 0; i < 50; i++) {
			ShadowAlertDialog.reset();
			FinalSummaryActivity summary = summary();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				assertEquals("Do you like GeoQuiz?", shadowOf(dialog).getTitle().toString());
				return summary;
			}
		}
		fail("the review prompt never showed");
		return null;
	}

	private static FinalSummaryActivity summary() {
		return summary(new LogicDataContainer());
	}

	private static FinalSummaryActivity summary(LogicDataContainer data) {
		// The summary reads its game results from the DATA_CONTAINER extra.
		Intent intent = new Intent().putExtra("DATA_CONTAINER", data);
		return Robolectric.buildActivity(FinalSummaryActivity.class, intent).setup().get();
	}

	private static <T extends GameStepAbstractActivity> T startStep(Class<T> type) {
		// Game steps are started directly in challenge mode, without the intro.
		return Robolectric.buildActivity(type, new Intent(GameActivity.CHALLENGE_MODE)).setup().get();
	}

	/** Waits out the 350 ms transition and starts the screen that was asked for. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The transition must end before the started intent is recorded.
		idle(400);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		if (!(activity instanceof GameStepAbstractActivity)) {
			// start animations ignore clicks for 300 ms
			idle(400);
		}
		return activity;
	}

	/**
	 * Returns the first of the four buttons whose country matches (right) or differs from (wrong)
	 * the asked one. It throws if none fits.
	 */
	private static TextAnswer answer(GameStepAbstractActivity step, boolean right) {
		for (int id : ANSWERS) {
			TextAnswer answer = step.findViewById(id);
			if (answer.answer.countryName.equals(step.currentQuestion.getQuestion().countryName) == right) {
				return answer;
			}
		}
		throw new AssertionError("no such answer");
	}

	private static void assertStars(Activity summary, int... drawables) {
		int[] stars = { R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5 };
		for (int i = 0; i < stars.length; i++) {
			ImageView star = summary.findViewById(stars[i]);
			// The star ids and drawables are compared by position, so exactly five drawables are
			// expected.
			assertEquals(drawables[i], shadowOf(star.getDrawable()).getCreatedFromResId());
		}
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent, which the tests expect to open the back dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String toastText() {
		// The toast must use a custom view holding a text view with id text.
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}

	private static String text(Activity activity, int id) {
		// The lookup goes through the decor view, so any view in the window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Advances the clock in 20 ms frames, so animations end on time. */
	private static void idle(long millis) {
		// Pending work runs first. Then the clock moves in steps of 20 ms, with the last step
		// shorter: idle(50) moves 20, 20 and 10.
		ShadowLooper.idleMainLooper();
		for (long done = 0; done < millis; done += 20) {
			ShadowLooper.idleMainLooper(Math.min(20, millis - done), TimeUnit.MILLISECONDS);
		}
	}
}
