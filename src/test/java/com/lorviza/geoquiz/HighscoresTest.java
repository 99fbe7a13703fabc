/*
 * Tests the highscore settings screen and the challenge and training tables against a score server
 * started for each test. Other installs' scores are put on that server by posting ADD_SCORES forms
 * through the app's HttpClient, with dates in seconds since the epoch. click waits out the start
 * animation, next waits for and builds the started screen, and rows waits for the loader to hide
 * and then renders every adapter row, medal included. The tables are reached by the tab bar (tab,
 * 0 to 2) and the training button. Connectivity is cut through the ConnectivityManager shadow to
 * test the failure paths.
 */
package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.network.HttpClient;
import com.lorviza.geoquiz.stubs.ScoreServer;
import com.lorviza.geoquiz.ui.HighScoresActivity;
import com.lorviza.geoquiz.ui.HighscoreSettingsActivity;
import com.lorviza.geoquiz.ui.MenuActivity;
import com.lorviza.geoquiz.utils.DeviceUuidGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (highscore settings) and 8 (highscore tables) against the score server stand-in. */
public class HighscoresTest extends AppTestCase {

	/**
	 * The length of a day in seconds, because now() works in seconds rather than milliseconds.
	 */
	private static final long DAY = 24 * 3600;

	private ScoreServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server. Its url goes into the geoquiz.scores.url system property,
		// which stopServer clears so no test reaches another's server.
		server = ScoreServer.start(0);
		System.setProperty("geoquiz.scores.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("geoquiz.scores.url");
	}

	@Test
	public void settingsSendNameAndCountryThenGoOnToHighscores() throws Exception {
		// The menu is built first, and the server entry is keyed by this install's generated
		// device id. AppTestCase clears that id after each test.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// this install's earlier score, under an old name
		addScores(DeviceUuidGenerator.generate(), "Old name", "US", "4200", now(0), "");

		// With no name saved yet, the score button leads to the settings screen, whose info text
		// is shown.
		HighscoreSettingsActivity settings = next(click(menu, R.id.score), HighscoreSettingsActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.info_textview).getVisibility());
		((EditText) settings.findViewById(R.id.username)).setText("Alice");
		Spinner country = settings.findViewById(R.id.country);
		// Selects the country by its shown label, checking every entry.
		for (int i = 0; i < country.getCount(); i++) {
			if (country.getItemAtPosition(i).toString().equals("Poland")) {
				country.setSelection(i);
			}
		}
		// Straight after the click the button is disabled and reads "Sending…" while the request
		// runs.
		Button update = click(settings, R.id.update).findViewById(R.id.update);
		assertFalse(update.isEnabled());
		assertEquals("Sending…", update.getText().toString());

		// Once the request succeeds, settings saves the name and the country code, starts the
		// tables and finishes itself.
		HighScoresActivity scores = next(settings, HighScoresActivity.class);
		assertTrue(settings.isFinishing());
		assertEquals("Alice", Prefs.getUserName());
		assertEquals("PL", Prefs.getCountry());
		// The install's earlier 4200 now shows under the new name, so the update renamed the
		// existing server entry rather than adding one.
		assertEquals(Arrays.asList("1 Alice 4200 medal_gold_2"), rows(scores));
		// Tab 2 ranks countries.
		tab(scores, 2);
		assertEquals(Arrays.asList("1 Poland 4200 medal_gold_2"), rows(scores));
	}

	@Test
	public void highscoresSendUnsentScoresThenShowChallengeAndTrainingTables() throws Exception {
		// Several scores go in one field separated by semicolons, each with a matching date: Bob
		// has 500 from half a day ago and 450 from now, plus 30 training points.
		addScores("bob", "Bob", "PL", "500;450", now(-DAY / 2) + ";" + now(0), "30");
		// Carl's only score is two days old.
		addScores("carl", "Carl", "US", "900", now(-2 * DAY), "");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Prefs.setUserName("Alice");
		// A local challenge score that has not been sent yet.
		HighScoreHandler.getInstance(menu).addHighScore_new(300, 0.5f);
		// Training points that also wait to be sent.
		TrainingProgress.getInstance().startTraining();
		TrainingProgress.getInstance().updatePoints(9);

		HighScoresActivity scores = next(click(menu, R.id.score), HighScoresActivity.class);
		// Worked case: Bob's 500 and 450 give a single row of 500, Carl's two-day-old 900 is left
		// out of this first tab, and Alice's 300 follows in second place.
		assertEquals(Arrays.asList("1 Bob 500 medal_gold_2", "2 Alice 300 medal_silver_2"), rows(scores));
		assertEquals("2 Alice 300", userScore(scores));
		// Opening the tables has sent the unsent challenge score and cleared the training update
		// flag.
		assertEquals(0, HighScoreHandler.getInstance(menu).getNotSentHighscores().size());
		assertFalse(TrainingProgress.getInstance().isNeedUpdateHighscore());

		click(scores, R.id.tab_training);
		// Carl sent no training points, so he has no row in the training table.
		assertEquals(Arrays.asList("1 Bob 30 medal_gold_2", "2 Alice 9 medal_silver_2"), rows(scores));
		assertEquals("2 Alice 9", userScore(scores));
	}

	@Test
	public void challengeTabsRankAllTimeAndCountriesAndTrainingCountries() throws Exception {
		addScores("bob", "Bob", "PL", "500", now(0), "30");
		addScores("carl", "Carl", "US", "900", now(-2 * DAY), "12");
		// The country code is lowercase, yet it still shows as Germany.
		addScores("dora", "Dora", "de", "100", now(0), "");
		addScores("emil", "Emil", "PL", "50", now(0), "");
		Prefs.setUserName("Alice");
		Prefs.setCountry("PL");
		HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
		// Alice has no score, so the rank box is hidden.
		assertEquals(Arrays.asList("1 Bob 500 medal_gold_2", "2 Dora 100 medal_silver_2", "3 Emil 50 medal_bronze_2"),
				rows(scores));
		assertNull(userScore(scores));

		tab(scores, 1);
		// The all-time tab includes Carl's two-day-old 900. Emil in fourth place shows "-", as
		// only the first three rows get medals.
		assertEquals("1 Carl 900 medal_gold_2", rows(scores).get(0));
		assertEquals("4 Emil 50 -", rows(scores).get(3));

		tab(scores, 2);
		// Country points are sums: Poland is Bob's 500 plus Emil's 50, which gives 550.
		assertEquals(Arrays.asList("1 United States 900 medal_gold_2", "2 Poland 550 medal_silver_2",
				"3 Germany 100 medal_bronze_2"), rows(scores));
		assertEquals("My country's record", text(scores, R.id.top_text));
		// The rank box follows the user's saved country PL, even though the user has no score.
		assertEquals("2 Poland 550", userScore(scores));

		click(scores, R.id.tab_training);
		tab(scores, 1);
		// Only Bob and Carl sent training points, so Germany is missing from the training country
		// table.
		assertEquals(Arrays.asList("1 Poland 30 medal_gold_2", "2 United States 12 medal_silver_2"), rows(scores));
	}

	@Test
	public void aRecreatedTableKeepsItsTabSelected() throws Exception {
		// Bob's score is two days old, so it shows only in the all-time tab.
		addScores("bob", "Bob", "PL", "500", now(-2 * DAY), "");
		Prefs.setUserName("Alice");
		ActivityController<HighScoresActivity> controller = Robolectric.buildActivity(HighScoresActivity.class).setup();
		tab(controller.get(), 1);
		// The recreated screen comes back on tab 1 with the same rows.
		HighScoresActivity scores = controller.recreate().get();
		assertEquals(Arrays.asList("1 Bob 500 medal_gold_2"), rows(scores));
		assertEquals(1, ((TabHost) scores.findViewById(android.R.id.tabhost)).getCurrentTab());

		tab(scores, 0);
		// The first tab leaves out the two-day-old score, so it is empty.
		assertEquals(0, rows(scores).size());
	}

	@Test
	public void pagesMoveNextPreviousAndTop() throws Exception {
		// Twelve players with 1200 down to 100 points. Pages hold 10 rows, so the second page has
		// ranks 11 and 12.
		for (int i = 1; i <= 12; i++) {
			addScores("p" + i, String.format("Player %02d", i), "US", String.valueOf(1300 - 100 * i), now(0), "");
		}
		Prefs.setUserName("Alice");
		HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
		assertEquals(10, rows(scores).size());
		// Visibility of the previous and next arrows, in that order.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), arrows(scores));

		click(scores, R.id.paginator_right);
		assertEquals(Arrays.asList("11 Player 11 200 -", "12 Player 12 100 -"), rows(scores));
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), arrows(scores));

		click(scores, R.id.paginator_left);
		assertEquals("1 Player 01 1200 medal_gold_2", rows(scores).get(0));
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), arrows(scores));

		click(scores, R.id.paginator_right);
		assertEquals(2, rows(scores).size());
		// Top goes back to the first page from any page.
		click(scores, R.id.paginator_top);
		assertEquals(10, rows(scores).size());
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE), arrows(scores));
	}

	@Test
	public void noConnectionOrNoServerShowsNothingAndKeepsUnsentScores() throws Exception {
		for (int i = 1; i <= 12; i++) {
			addScores("p" + i, "Player " + i, "US", String.valueOf(1300 - 100 * i), now(0), "");
		}
		Prefs.setUserName("Alice");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the mobile connection can be restored later.
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With neither mobile nor wifi info, the app sees no connection.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, scores.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, scores.findViewById(R.id.loader).getVisibility());

		// page 2 of all time stays with its arrows when Previous fails, for want of a connection or of the server
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		tab(scores, 1);
		assertEquals(10, rows(scores).size());
		click(scores, R.id.paginator_right);
		assertEquals(2, rows(scores).size());
		// An unsent local score, checked at the end to confirm the failed loads kept it.
		HighScoreHandler.getInstance(scores).addHighScore_new(300, 0.5f);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowToast.reset();
		// With no connection the page stays where it was: a toast is shown, and the previous arrow
		// stays visible while next stays hidden.
		click(scores, R.id.paginator_left);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), arrows(scores));

		ShadowToast.reset();
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With a connection but no server, going back fails quietly, as the null latest toast
		// below confirms.
		server.stop();
		click(scores, R.id.paginator_left);
		assertEquals(Arrays.asList("11 Player 11 200 -", "12 Player 12 100 -"), rows(scores));
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), arrows(scores));
		tab(scores, 2);
		assertEquals(0, rows(scores).size());
		// The countries tab loads nothing and shows the empty view.
		assertEquals(View.VISIBLE, scores.findViewById(R.id.empty).getVisibility());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, HighScoreHandler.getInstance(scores).getNotSentHighscores().size());
	}

	@Test
	public void settingsCheckTheNameLengthAndReturnToTheCaller() throws Exception {
		Prefs.setCountry("PL");
		HighscoreSettingsActivity settings = Robolectric.buildActivity(HighscoreSettingsActivity.class).setup().get();
		EditText name = settings.findViewById(R.id.username);
		Button update = settings.findViewById(R.id.update);
		// Names must have from 3 to 30 characters inclusive: 2 and 31 are refused, and 30 is
		// accepted.
		name.setText("Al");
		click(settings, R.id.update);
		assertEquals("The name must have at least 3 characters", name.getError().toString());
		name.setText("A name of thirty-one characters");
		click(settings, R.id.update);
		assertEquals("The name must have at most 30 characters", name.getError().toString());
		// A refused name keeps the button usable and saves nothing.
		assertTrue(update.isEnabled());
		assertEquals("", Prefs.getUserName());

		name.setText("A name of thirty characters...");
		click(settings, R.id.update);
		// The send runs in the background, so the test waits for the screen to finish before
		// checking its RESULT_OK result.
		await(settings::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("A name of thirty characters...", Prefs.getUserName());
		assertEquals("PL", Prefs.getCountry());
	}

	@Test
	public void settingsWithTheServerDownShowTheErrorAndFreeTheForm() throws Exception {
		// The server is stopped before the screen opens, so the send fails.
		server.stop();
		Prefs.setCountry("PL");
		HighscoreSettingsActivity settings = Robolectric.buildActivity(HighscoreSettingsActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.username)).setText("Alice");
		Button update = click(settings, R.id.update).findViewById(R.id.update);
		// The button is enabled again only after the failed request has returned.
		await(update::isEnabled);
		assertEquals("Connection error, please try again", ShadowToast.getTextOfLatestToast());
		assertEquals("Update", update.getText().toString());
		assertTrue(settings.findViewById(R.id.username).isEnabled());
		assertEquals("", Prefs.getUserName());
		assertFalse(settings.isFinishing());
	}

	/** Clicks a view once the screen's start animation has let go of the buttons. */
	private static <T extends Activity> T click(T activity, int id) {
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		activity.findViewById(id).performClick();
		// Runs the work that the click posted to the main looper. The activity is returned so
		// calls can be chained.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Clicks the tab at the given index of the shown table's tab bar. */
	private static void tab(Activity activity, int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		// Lets the tab change and any load it posts start on the looper.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity that the given one started. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// The next screen may be started only after a background request, so the test polls for up
		// to 10 s. The peek leaves the intent in place, and the get then takes it so a later call
		// sees the following start.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The rows of the loaded table page as "position name points medal". */
	private static List<String> rows(Activity activity) throws Exception {
		// Fails after 10 s if the table never finishes loading.
		await(() -> activity.findViewById(R.id.loader).getVisibility() == View.GONE);
		ListView list = activity.findViewById(android.R.id.list);
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is rendered through the adapter, so every row is read whether or not the
			// ListView has laid it out.
			View row = adapter.getView(i, null, list);
			View medal = row.findViewById(R.id.row_image);
			// A visible medal is named by the resource its background drawable was created from,
			// and a hidden one is written as "-".
			rows.add(text(row, R.id.row_position) + " " + text(row, R.id.row_name) + " " + text(row, R.id.row_points) + " "
					+ (medal.getVisibility() == View.VISIBLE ? activity.getResources()
							.getResourceEntryName(shadowOf(medal.getBackground()).getCreatedFromResId()) : "-"));
		}
		return rows;
	}

	/** The user's rank box as "position name points", or null while it is hidden. */
	private static String userScore(Activity activity) {
		if (activity.findViewById(R.id.user_score_info).getVisibility() != View.VISIBLE) {
			return null;
		}
		return text(activity, R.id.bottom_left_text) + " " + text(activity, R.id.bottom_center_text) + " "
				+ text(activity, R.id.bottom_right_text);
	}

	private static List<Integer> arrows(Activity activity) {
		return Arrays.asList(activity.findViewById(R.id.paginator_left).getVisibility(),
				activity.findViewById(R.id.paginator_right).getVisibility());
	}

	private static String text(Object parent, int id) {
		// Looks the id up in either an activity or a view.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static String now(long offset) {
		// For example, now(-DAY / 2) is the current time in seconds minus 43200.
		return String.valueOf(System.currentTimeMillis() / 1000 + offset);
	}

	/** Another install's scores, posted through the app's HttpClient as HighscoreAsyncTask posts them. */
	private static void addScores(String key, String name, String country, String points, String dates, String training)
			throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// Alternating form keys and values, so the array's length must be even.
		String[] fields = {"requestType", "ADD_SCORES", "player_key", key, "player_name", name, "player_country", country,
				"points", points, "create_date", dates, "training_points", training};
		for (int i = 0; i < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		// The server's reply must carry RESULT "OK", or the test fails before its screens open.
		assertEquals("OK", HttpClient.SendHttpPost(form).getString("RESULT"));
	}
}
