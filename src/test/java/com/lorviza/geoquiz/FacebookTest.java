/*
 * Drives Facebook sharing from the menu and the final summary, the friends leaderboard, inviting
 * and logging out, using the Facebook SDK classes the app calls. finishChallenge opens the summary
 * as the end of a challenge does. post temporarily swaps in a friend's token and profile to put a
 * score on the Graph scores edge, and openBoard opens the friends tab and waits for its loader.
 * rows and userScore turn the list and the rank box into strings. AppTestCase clears the token and
 * profile after each test, so every test starts logged out.
 */
package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.lorviza.geoquiz.db.Achievement;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.ui.FinalSummaryActivity;
import com.lorviza.geoquiz.ui.HighScoresActivity;
import com.lorviza.geoquiz.ui.MenuActivity;
import com.lorviza.geoquiz.view.UserScoreInfo;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (share on Facebook) and 10 (the friends leaderboard). */
public class FacebookTest extends AppTestCase {

	@Test
	public void shareFromMenuLogsInThenPosts() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

		menu.findViewById(R.id.share).performClick();

		// The test never logs in itself, so a current token right after the click shows that share
		// logged in before posting.
		assertNotNull(AccessToken.getCurrentAccessToken());
		assertTrue(ShadowToast.showedToast("Posted on Facebook"));
		// Sharing also earns the friends_quiz achievement.
		assertTrue(made("friends_quiz"));
	}

	@Test
	public void shareFromFinalSummaryLogsInThenPosts() {
		FinalSummaryActivity summary = finishChallenge(600);

		summary.findViewById(R.id.share).performClick();

		assertNotNull(AccessToken.getCurrentAccessToken());
		assertTrue(ShadowToast.showedToast("Posted on Facebook"));
		assertTrue(made("friends_quiz"));
	}

	@Test
	public void friendsBoardConnectsPostsTheScoreAndShowsTheRank() {
		// Anna's score is posted before the user connects, so it is already among the friends'
		// scores when the board first loads.
		post("200", "Anna", 900);
		finishChallenge(600);
		HighScoresActivity board = openBoard();
		// Before connecting, the connect prompt is shown and the invite button is hidden.
		assertEquals(View.VISIBLE, board.findViewById(R.id.connect_to_facebook).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.add_person).getVisibility());

		board.findViewById(R.id.connect_fb).performClick();
		// Connecting loads the scores in the background, so the test polls until the loader is
		// hidden.
		waitForLoad(board);

		assertEquals(View.GONE, board.findViewById(R.id.connect_to_facebook).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.connect_fb).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.logout_fb).getVisibility());
		// The list loaded while connecting holds only Anna. The rank box stays hidden because the
		// user has no row in that list.
		assertEquals("1 Anna 900;", rows(board));
		assertEquals(View.GONE, board.findViewById(R.id.user_score_info).getVisibility());

		// The score posted on connecting is among the friends' scores the next time.
		board = openBoard();
		assertEquals("1 Anna 900;2 Facebook User 600;", rows(board));
		// The rank box reads rank, name, points.
		assertEquals("2 Facebook User 600", userScore(board));
	}

	@Test
	public void onlyTheBestUnsentScoreAboveTheKeptOneIsPosted() {
		HighScoresActivity board = openBoard();
		board.findViewById(R.id.connect_fb).performClick();
		waitForLoad(board);
		// Posting under the logged-in user's own id puts 600 on the server as the user's kept
		// score.
		post(AccessToken.getCurrentAccessToken().getUserId(), "Facebook User", 600);
		post("200", "Anna", 300);
		// Two unsent challenge results, 700 and 400.
		finishChallenge(700);
		finishChallenge(400);

		board = openBoard();
		// Worked case: the kept score is 600 and the unsent scores are 700 and 400. Only 700, the
		// best and above 600, is posted, so the user ranks first ahead of Anna's 300.
		assertEquals("1 Facebook User 700;2 Anna 300;", rows(board));
		assertEquals("1 Facebook User 700", userScore(board));

		finishChallenge(500);
		// 500 is below the kept 700, so the board does not change.
		assertEquals("1 Facebook User 700;2 Anna 300;", rows(openBoard()));
	}

	@Test
	public void invitesFriendsAndLogsOut() {
		HighScoresActivity board = openBoard();
		board.findViewById(R.id.connect_fb).performClick();
		waitForLoad(board);
		// Connected with no friend scores, the empty view is shown.
		assertEquals(View.VISIBLE, board.findViewById(R.id.empty).getVisibility());

		board.findViewById(R.id.add_person).performClick();
		assertTrue(ShadowToast.showedToast("Invitation sent"));
		assertTrue(made("friends_quiz"));

		board.findViewById(R.id.logout_fb).performClick();
		// Here the dialog's negative button is the one that confirms logging out. Idling the
		// looper then runs the UI updates that follow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(View.VISIBLE, board.findViewById(R.id.connect_to_facebook).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.connect_fb).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.logout_fb).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.add_person).getVisibility());
		// The loader is hidden as well, so the logged-out board is not left waiting.
		assertEquals(View.GONE, board.findViewById(R.id.loader).getVisibility());
	}

	/** The challenge's last step starts the summary like this; it keeps the score for sending. */
	private static FinalSummaryActivity finishChallenge(int points) {
		LogicDataContainer data = new LogicDataContainer();
		data.mode = "CHALLENGE";
		data.points = points;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalSummaryActivity.class)
				.putExtra("DATA_CONTAINER", data).putExtra("STEP", 4);
		FinalSummaryActivity summary = Robolectric.buildActivity(FinalSummaryActivity.class, intent).setup().get();
		// A second of looper time lets the summary's posted and delayed work finish before the
		// caller uses it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return summary;
	}

	private static HighScoresActivity openBoard() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighScoresActivity.class)
				.putExtra(HighScoresActivity.KEY_TAB, HighScoresActivity.TAB_FRIENDS);
		HighScoresActivity board = Robolectric.buildActivity(HighScoresActivity.class, intent).setup().get();
		waitForLoad(board);
		return board;
	}

	private static void waitForLoad(HighScoresActivity board) {
		await(() -> board.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
	}

	/** A friend's score, as posted from the friend's own login. */
	private static void post(String userId, String name, int score) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		Profile profile = Profile.getCurrentProfile();
		// An expiry date of Long.MAX_VALUE keeps the friend's token from ever counting as expired.
		AccessToken.setCurrentAccessToken(new AccessToken("friend", userId, new Date(Long.MAX_VALUE)));
		// The profile carries the name that the leaderboard rows later show for this id.
		Profile.setCurrentProfile(new Profile(userId, name));
		Bundle params = new Bundle();
		params.putString("score", String.valueOf(score));
		new GraphRequest(AccessToken.getCurrentAccessToken(), userId + "/scores", params, HttpMethod.POST)
				.executeAndWait();
		// Restores the user's own session, which is null when the user is logged out.
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(profile);
	}

	private static String rows(HighScoresActivity board) {
		ListView list = board.findViewById(android.R.id.list);
		String rows = "";
		// Each adapter item is a HighScore whose id holds the rank, written as "rank name
		// points;". Every row ends with a semicolon, and an empty list gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HighScore row = (HighScore) list.getAdapter().getItem(i);
			rows += row.id + " " + row.name + " " + row.points + ";";
		}
		return rows;
	}

	private static String userScore(HighScoresActivity board) {
		UserScoreInfo info = board.findViewById(R.id.user_score_info);
		// Unlike the other tests' version, this fails outright when the rank box is hidden.
		assertEquals(View.VISIBLE, info.getVisibility());
		return info.bottomLeftText.getText() + " " + info.bottomCenterText.getText() + " "
				+ info.bottomRightText.getText();
	}

	private static boolean made(String code) {
		// Finds the achievement by its code. An unknown code counts as not made.
		for (Achievement achievement : AchievementHandler.getInstance(RuntimeEnvironment.getApplication()).getAchievments()) {
			if (achievement.code.equals(code)) {
				return achievement.made;
			}
		}
		return false;
	}
}
