/*
 * Follows the learning path from the menu: Europe, the country list with accuracy percentages, a
 * country's details and the link to its Wikipedia article. A second test checks that answer
 * counters written to the copied database survive a simulated restart until a pending delete
 * brings back the asset copy. next runs the delayed screen start and builds the new screen, and
 * texts joins several text views with "|"; DailyInfoWidgetTest uses texts as well.
 */
package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.geoquiz.db.DatabaseAdapter;
import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.ui.CountriesActivity;
import com.lorviza.geoquiz.ui.CountryDetailsActivity;
import com.lorviza.geoquiz.ui.MenuActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LearningTest extends AppTestCase {

	/** Job 6: learning page, a continent, a country's row, its details and the wikipedia link. */
	@Test
	public void continentListOpensCountryDetailsAndWikipedia() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		DatabaseHandler db = DatabaseHandler.getInstance(menu);
		// Country id 10 is expected to be the second row of the Europe list and the country whose
		// details open.
		CountryToDraw poland = db.getCountry(10);
		// Worked case from the details check: in mode 1 two of three answers are right (2/3), and
		// in mode 2 the only answer is wrong (0/1).
		db.countryAnswer(true, 1, poland);
		db.countryAnswer(true, 1, poland);
		db.countryAnswer(false, 1, poland);
		db.countryAnswer(false, 2, poland);

		menu.findViewById(R.id.learning).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		menu.findViewById(R.id.europe).performClick();
		CountriesActivity countries = next(menu, CountriesActivity.class);
		assertEquals("Europe", texts(countries.getWindow().getDecorView(), R.id.continent));
		ListView list = countries.findViewById(R.id.list);
		// The Europe list is expected to lay out four rows.
		assertEquals(4, list.getChildCount());
		// France has no answers, so its accuracy is 0.0%.
		assertEquals("France|Paris|0.0%", texts(list.getChildAt(0), R.id.title, R.id.description, R.id.accuracy));
		// flags 2 of 3 (66.67) and capitals 0 of 1 average to 33.335, rounded half up; no outlines
		// answered, so that mode is left out of the average
		assertEquals("Poland|Warsaw|33.34%", texts(list.getChildAt(1), R.id.title, R.id.description, R.id.accuracy));
		assertEquals("Slovenia", texts(list.getChildAt(3), R.id.title));

		shadowOf(list).performItemClick(1);
		CountryDetailsActivity details = next(countries, CountryDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals("Poland|Poland|Europe|Warsaw", texts(screen, R.id.country, R.id.country_name, R.id.continent, R.id.capital));
		// The columns for modes 1 to 3 are correct, all and accuracy, with accuracy rounded to two
		// decimals and 0.0% for a mode with no answers.
		assertEquals("2|3|66.67%|0|1|0.0%|0|0|0.0%", texts(screen, R.id.correct_1, R.id.all_1, R.id.accuracy_1,
				R.id.correct_2, R.id.all_2, R.id.accuracy_2, R.id.correct_3, R.id.all_3, R.id.accuracy_3));
		assertEquals(R.drawable.flag_poland, shadowOf(screen.findViewById(R.id.flag).getBackground()).getCreatedFromResId());
		assertNotNull(((ImageView) screen.findViewById(R.id.shape)).getDrawable());

		// The link opens only after a delay, so the looper is idled before the started intent is
		// read.
		details.findViewById(R.id.more).performClick();
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://en.wikipedia.org/wiki/Poland", view.getDataString());
	}

	/** The copied database keeps its counters over a restart; a pending delete brings the asset back. */
	@Test
	public void countersSurviveRestartUntilDatabaseIsDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A mode 3 answer that is right raises country 1's shapeCorrect, which is read back after
		// the restart.
		DatabaseHandler.getInstance(app).countryAnswer(true, 3, DatabaseHandler.getInstance(app).getCountry(1));
		restart(app);
		assertEquals(1, DatabaseHandler.getInstance(app).getCountry(1).shapeCorrect);

		// With the delete flag set, the next open restores the asset database, so the shape
		// counter is back at 0 and the flag is cleared.
		Prefs.setNeedDeleteDatabase(true);
		restart(app);
		assertEquals(0, DatabaseHandler.getInstance(app).getCountry(1).shapeAll);
		assertFalse(Prefs.getNeedDeleteDatabase());
	}

	/** As a new process: the database closed and the static singletons gone. */
	private void restart(Context app) throws Exception {
		// The database is closed before the singletons are cleared, so the next getInstance opens
		// the file anew.
		DatabaseAdapter.getInstance(app, DatabaseHandler.DATABASE_NAME).close();
		clearSingletons();
	}

	/** Runs the delayed start of the next screen, then starts it and lets its start animations end. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The click starts the next screen after a delay, which 350 ms covers.
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	static String texts(View root, int... ids) {
		StringBuilder joined = new StringBuilder();
		for (int id : ids) {
			// The separator goes only between values, so a single id gives its text alone.
			joined.append(joined.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return joined.toString();
	}
}
