/*
 * Plays the training mode through real screens under Robolectric. It goes from the menu's training
 * button to the difficulty tabs, then the step intro, the game step and the step summary, and
 * back. The tests also check the TrainingProgress singleton directly: its steps, points, reset and
 * granted achievements. Each screen is started from the intent its predecessor recorded, and the
 * looper is idled until the awaited state shows. While a step is played, play records each
 * question's header text into headers, which the tests then compare.
 */
package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.db.Achievement;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.ui.BeforeStepActivity;
import com.lorviza.geoquiz.ui.CountryDetailsActivity;
import com.lorviza.geoquiz.ui.GameStep1Activity;
import com.lorviza.geoquiz.ui.GameStep3Activity;
import com.lorviza.geoquiz.ui.MenuActivity;
import com.lorviza.geoquiz.ui.TrainingMainActivity;
import com.lorviza.geoquiz.ui.TrainingSummaryActivity;
import com.lorviza.geoquiz.view.TextAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class TrainingTest extends AppTestCase {

	/**
	 * The ids of the four answer buttons on a game step, searched in this order.
	 */
	private static final int[] ANSWERS = {R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4};
	/**
	 * One entry per question that followed an answer, holding the timer and score text. It is
	 * filled by play and read by the tests.
	 */
	private final List<String> headers = new ArrayList<>();

	@Test
	public void trainsAStepFromTheMenuToItsSummary() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.training).performClick();
		ShadowLooper.idleMainLooper();
		Button training = menu.findViewById(R.id.training_button);
		assertEquals(R.drawable.training_start, shadowOf(training.getBackground()).getCreatedFromResId());
		training.performClick();

		// This only starts once the menu has recorded the intent for TrainingMainActivity, and its
		// class is checked on the way.
		ActivityController<TrainingMainActivity> main = next(menu, TrainingMainActivity.class);
		View tab = main.get().findViewById(R.id.tab_easy);
		assertTabs(main.get(), 0);
		assertContinents(tab, 0);
		Button step = tab.findViewById(R.id.north_america_step);
		assertEquals("Step 1", step.getText().toString());
		step.performClick();

		BeforeStepActivity before = next(main.get(), BeforeStepActivity.class).get();
		// The main screen is paused and stopped as if covered, so that restart and resume later
		// make it show the new progress.
		main.pause().stop();
		assertEquals("Name the country of each flag. You have 6 seconds per question and need 1 right answers of 2.",
				text(before, R.id.before_step_content));
		// United States is answered, Mexico's six seconds run out.
		TrainingSummaryActivity summary = play(before, GameStep1Activity.class, "United States", null);
		// Two questions give a single header. The header is noted when the second question shows,
		// and the end of the step adds none.
		assertEquals(Arrays.asList("6 s 1/2 (1)"), headers);
		assertEquals("1 / 2 (1)", text(summary, R.id.result));
		assertEquals("Step 2", text(summary, R.id.button2));
		ListView list = summary.findViewById(R.id.summary_list);
		assertEquals(2, list.getCount());
		// Row 1 is the second question. Mexico was not answered, so it shows the decline mark.
		View mexico = list.getChildAt(1);
		assertEquals("Mexico", ((TextView) mexico.findViewById(R.id.country)).getText().toString());
		assertEquals(R.drawable.decline_small, shadowOf(((ImageView) mexico.findViewById(R.id.correct)).getDrawable()).getCreatedFromResId());
		list.performItemClick(mexico, 1, 1);
		Intent details = nextIntent(summary, CountryDetailsActivity.class);
		assertEquals("Mexico", details.getStringExtra(CountryDetailsActivity.KEY_COUNTRY_NAME));
		// The country id is passed along with the name. It defaults to 0 here if missing, so 0
		// would fail the check.
		assertEquals(2, details.getIntExtra(CountryDetailsActivity.KEY_COUNTRY_ID, 0));

		summary.findViewById(R.id.button1).performClick();
		// Leaving the summary waits 400 ms before it is finishing.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(summary.isFinishing());
		// After resuming, the same step button is expected to advance to Step 2 and stay visible.
		main.restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Step 2", step.getText().toString());
		assertEquals(View.VISIBLE, step.getVisibility());

		// turned, the tab comes back with its own difficulty's buttons
		main.recreate();
		ShadowLooper.idleMainLooper();
		assertContinents(main.get().findViewById(R.id.tab_easy), 0);
	}

	/**
	 * The menu names the step and the continent, a failed round repeats the step, and passing the
	 * last step of africa moves to the next difficulty. An earlier tab visited before keeps its own
	 * buttons, so the current tab still shows its step.
	 */
	@Test
	public void africaPassedMovesOnToTheNextDifficulty() {
		// The progress is the shared singleton that the screens read, so state set here is what
		// the menu shows.
		TrainingProgress progress = TrainingProgress.getInstance();
		// Finishing easy on the way grants easy_training before any screen listens.
		AchievementHandler.getInstance(RuntimeEnvironment.getApplication()).setAchievementsListener(code -> { });
		progress.startTraining();
		// After 35 steps, the menu text and background are expected to report medium difficulty,
		// the outlines level and africa.
		for (int i = 0; i < 35; i++) {
			progress.nextStep();
		}
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Button training = menu.findViewById(R.id.training_button);
		assertEquals("Difficulty: \nmedium\n\nLevel: \nOutlines", training.getText().toString());
		assertEquals(R.drawable.continue_africa, shadowOf(training.getBackground()).getCreatedFromResId());
		training.performClick();

		ActivityController<TrainingMainActivity> main = next(menu, TrainingMainActivity.class);
		TabHost tabs = main.get().findViewById(android.R.id.tabhost);
		assertTabs(main.get(), 1);
		// Visiting the easy tab and coming back checks that each tab keeps its own buttons. The
		// medium tab must still show africa, index 5.
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		ShadowLooper.idleMainLooper();
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ShadowLooper.idleMainLooper();
		View tab = main.get().findViewById(R.id.tab_medium);
		assertContinents(tab, 5);
		// The continent row is expected to scroll sideways so that africa is reachable.
		assertTrue(tab.findViewById(R.id.scrollview).getScrollX() > 0);
		tab.findViewById(R.id.africa_step).performClick();
		BeforeStepActivity before = next(main.get(), BeforeStepActivity.class).get();
		main.pause().stop();
		assertEquals("Name the country of each outline. You have 3 seconds per question and need 1 right answers of 2.",
				text(before, R.id.before_step_content));

		// Both questions time out, so 0 of 2 fails the step. The button offers to play again and
		// the question type stays 3.
		TrainingSummaryActivity summary = play(before, GameStep3Activity.class, null, null);
		assertEquals(Arrays.asList("3 s 0/2 (1)"), headers);
		assertEquals("0 / 2 (1)", text(summary, R.id.result));
		assertEquals("Play again", text(summary, R.id.button2));
		assertEquals(3, progress.getQuestionType());
		summary.findViewById(R.id.button2).performClick();
		before = next(summary, BeforeStepActivity.class).get();
		// Two right answers pass africa. Progress then moves to north america at difficulty 3 with
		// 4 points, and both training achievements are made.
		summary = play(before, GameStep3Activity.class, "Egypt", "South Africa");
		assertEquals(View.GONE, summary.findViewById(R.id.button2).getVisibility());
		assertEquals("north_america 1 3", progress.getContinent() + " " + progress.getQuestionType() + " "
				+ progress.getQuestionDifficulty());
		assertEquals(4, progress.getPoints());
		assertEquals("[easy_training,medium_training]", made(summary));

		summary.findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		main.restart().resume();
		ShadowLooper.idleMainLooper();
		// The hard tab, index 2, is now current, with all three tabs enabled.
		assertTabs(main.get(), 2);
		tab = main.get().findViewById(R.id.tab_hard);
		assertContinents(tab, 0);
		assertTrue(tab.findViewById(R.id.north_america_step).isShown());
	}

	/**
	 * Checks the confirmation dialog. The neutral button keeps the training. The negative button,
	 * labelled Reset, clears the training and finishes the screen within 400 ms.
	 */
	@Test
	public void resetAsksAndThenClearsTheTraining() {
		TrainingProgress.getInstance().startTraining();
		TrainingMainActivity main = Robolectric.buildActivity(TrainingMainActivity.class).setup().get();
		main.findViewById(R.id.reset).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(TrainingProgress.getInstance().isTrainingInProgress());
		assertFalse(main.isFinishing());

		main.findViewById(R.id.reset).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Reset", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertFalse(TrainingProgress.getInstance().isTrainingInProgress());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bestPointsAreKeptAndWeightedByDifficulty() {
		TrainingProgress progress = TrainingProgress.getInstance();
		AchievementHandler.getInstance(RuntimeEnvironment.getApplication()).setAchievementsListener(code -> { });
		progress.startTraining();
		// Only the best result is kept: 2 then 1 leaves 2 points.
		progress.updatePoints(2);
		progress.updatePoints(1);
		assertEquals(2, progress.getPoints());
		// After 36 steps a result of 2 adds 2 × 3, so the total is 2 + 6 = 8.
		for (int i = 0; i < 36; i++) {
			progress.nextStep();
		}
		progress.updatePoints(2);
		assertEquals(2 + 2 * 3, progress.getPoints());
		// Starting the training again clears the points to 0.
		progress.startTraining();
		assertEquals(0, progress.getPoints());
		assertEquals(18, Logic.getAmountOfCorrectQuestions(20));
	}

	/**
	 * Plays a step: each name is the answer clicked, null lets the question's time run out. The
	 * header's timer and score are noted when each following question shows.
	 */
	private TrainingSummaryActivity play(BeforeStepActivity before, Class<? extends Activity> type, String... names) {
		// Each name is matched against the four shown answers. A null name clicks nothing and
		// waits for the question's time to run out.
		before.findViewById(R.id.play_next).performClick();
		Activity step = next(before, type).get();
		TextAnswer first = step.findViewById(R.id.text_answer_1);
		// The game is ready once the first answer button holds a country.
		idleUntil(() -> first.answer != null);
		for (String name : names) {
			// The current answer object is kept so that a new question can be recognised by
			// identity.
			Object shown = first.answer;
			if (name != null) {
				for (int id : ANSWERS) {
					TextAnswer answer = step.findViewById(id);
					if (answer.answer.countryName.equals(name)) {
						answer.performClick();
					}
				}
			}
			// The wait ends on a new question or when the step has started its next screen, which
			// means it is over.
			idleUntil(() -> first.answer != shown || shadowOf(step).peekNextStartedActivity() != null);
			if (first.answer != shown) {
				// The header is only noted for a question that followed, so the last answer adds
				// no entry.
				headers.add(text(step, R.id.timer) + " " + text(step, R.id.top_right));
			}
		}
		// The last answer must lead to the training summary.
		return next(step, TrainingSummaryActivity.class).get();
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// The new screen is built from the recorded intent and the looper is drained, so its
		// start-up work has run.
		ActivityController<T> controller = Robolectric.buildActivity(type, nextIntent(from, type)).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static Intent nextIntent(Activity from, Class<?> type) {
		// This waits for the started intent and fails if none shows.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails unless the recorded intent targets the expected class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void idleUntil(BooleanSupplier condition) {
		// This gives up after 200 steps of 100 ms, 20 seconds of clock, and then fails the
		// assertion if the condition still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void assertTabs(TrainingMainActivity main, int current) {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(current, tabs.getCurrentTab());
		// Tabs up to the current index are enabled and later ones disabled. For current 1: true,
		// true, false.
		for (int i = 0; i < 3; i++) {
			assertEquals(i <= current, tabs.getTabWidget().getChildTabViewAt(i).isEnabled());
		}
	}

	/** Continents up to the current one are enabled, and the current one's step button is shown. */
	private static void assertContinents(View tab, int current) {
		// The continents in the order the training visits them. The index passed in is a position
		// in this array.
		int[] continents = {R.id.north_america, R.id.australia, R.id.europe, R.id.south_america, R.id.asia, R.id.africa};
		for (int i = 0; i < continents.length; i++) {
			assertEquals(i <= current, tab.findViewById(continents[i]).isEnabled());
		}
		View button = tab.findViewById(continents[current]);
		// The step button is the second child of the layout holding the continent's button.
		View step = ((ViewGroup) button.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, step.getVisibility());
	}

	private static String made(Activity activity) {
		StringBuilder codes = new StringBuilder();
		for (Achievement achievement : AchievementHandler.getInstance(activity).getAchievments()) {
			if (achievement.made) {
				// A comma goes before every code except the first. No made achievement gives "[]".
				codes.append(codes.length() == 0 ? "" : ",").append(achievement.code);
			}
		}
		return "[" + codes + "]";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
