package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;

import com.lorviza.geoquiz.db.AchievementHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AchievementRulesTest extends AppTestCase {

	@Test
	public void rulesAfterAnswersAndAtRoundAndChallengeEnd() {
		AchievementHandler handler = AchievementHandler.getInstance(RuntimeEnvironment.getApplication());
		List<String> made = new ArrayList<>();
		handler.setAchievementsListener(made::add);
		LogicDataContainer data = new LogicDataContainer();

		// training earns none of the challenge's
		data.mode = "TRAINING";
		data.inRow = 5;
		data.points = 60000;
		handler.afterAnswer(data, 1, true, data.mode);
		handler.challangeEnd(data);
		assertEquals(List.of(), made);

		// streaks count at their exact length, points from their threshold on, each only once
		data.mode = "CHALLENGE";
		data.inRow = 6;
		data.points = 1999;
		handler.afterAnswer(data, 1, true, data.mode);
		data.inRow = 5;
		data.points = 2000;
		handler.afterAnswer(data, 1, true, data.mode);
		handler.afterAnswer(data, 1, true, data.mode);
		data.inRow = 10;
		data.points = 5000;
		handler.afterAnswer(data, 1, true, data.mode);
		assertEquals(List.of("five_in_row", "rookie", "ten_in_row", "sunday_player"), made);

		// a round all right needs more than 10 answers; counts above 127 compare as numbers too
		made.clear();
		data.roundPosQuestionAmount.set(0, 10);
		data.roundAllQuestionAmount.set(0, 10);
		handler.roundEnd(data, 1);
		data.roundPosQuestionAmount.set(1, 128);
		data.roundAllQuestionAmount.set(1, 128);
		handler.roundEnd(data, 2);
		assertEquals(List.of("round_master"), made);

		// the first challenge, all of more than 30 right, and a score of 95% or more
		made.clear();
		data.allPosQuestionAmount = 128;
		data.allQuestionAmount = 128;
		handler.challangeEnd(data);
		assertEquals(List.of("baby", "game_master", "perfect_game"), made);

		// daily_player counts challenge days in a row, and a missed day starts the count again
		made.clear();
		LogicDataContainer game = new LogicDataContainer();
		game.mode = "CHALLENGE";
		Prefs.setDaysPlayedInRow(2);
		for (int daysAgo : new int[] { 3, 1, 1, 1 }) {
			assertEquals(List.of(), made);
			Calendar last = Calendar.getInstance();
			last.add(Calendar.DAY_OF_YEAR, -daysAgo);
			Prefs.setLastChallangePlayed(last.getTimeInMillis());
			handler.challangeEnd(game);
		}
		assertEquals(List.of("daily_player"), made);
	}
}
