/*
 * Checks the daily-info home screen widget. Robolectric's AppWidgetManager shadow creates three
 * widgets of the provider's layout, and each one's country name is looked up in the app database
 * so that its capital, flag and outline can be compared. The test then taps the widget and builds
 * the details screen from the started intent to confirm it shows the same country.
 */
package com.lorviza.geoquiz;

import static com.lorviza.geoquiz.LearningTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.providers.DailyInfoWidgetProvider;
import com.lorviza.geoquiz.ui.CountryDetailsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class DailyInfoWidgetTest extends AppTestCase {

	/** Job 12: each widget shows a random country, and its tap opens that country's details. */
	@Test
	public void eachWidgetShowsACountryAndOpensItsDetails() {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		for (int id : widgets.createWidgets(DailyInfoWidgetProvider.class, R.layout.appwidget_daily_info, 3)) {
			View widget = widgets.getViewFor(id);
			String name = texts(widget, R.id.country);
			// The database id is the name's index in the country_names array plus one, so the
			// array order must match ids counted from 1: the first name maps to id 1. A name not
			// in the array gives index -1 and so id 0.
			int countryId = Arrays.asList(res.getStringArray(R.array.country_names)).indexOf(name) + 1;
			CountryToDraw country = DatabaseHandler.getInstance(app).getCountry(countryId);
			assertEquals(country.capital, texts(widget, R.id.capital));
			// Images are compared by resource entry name. The ImageView drawable's shadow gives
			// the resource id it was created from, and that id is turned back into the name that
			// the country's draw or shape field holds.
			assertEquals(country.draw, res.getResourceEntryName(
					shadowOf(((ImageView) widget.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId()));
			assertEquals(country.shape, res.getResourceEntryName(
					shadowOf(((ImageView) widget.findViewById(R.id.shape)).getDrawable()).getCreatedFromResId()));

			// The click must start an activity, which the application shadow records. That intent
			// is used unchanged to build the details screen, so whatever it carries decides which
			// country is shown.
			widget.findViewById(R.id.widget_content).performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			CountryDetailsActivity details = Robolectric.buildActivity(CountryDetailsActivity.class, intent).setup().get();
			// The country's name is expected in both the country and country_name views, followed
			// by its capital.
			assertEquals(name + "|" + name + "|" + country.capital,
					texts(details.getWindow().getDecorView(), R.id.country, R.id.country_name, R.id.capital));
		}
	}
}
