/*
 * Drives the launcher menu under Robolectric and checks its three-page pager. The menu opens on
 * the middle page. Each page button moves the pager and changes the paginator's caption and
 * background. Building the activity writes one screen hit to the tracker log.
 */
package com.lorviza.geoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorviza.geoquiz.ui.MenuActivity;
import com.lorviza.geoquiz.ui.Paginator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MenuTest extends AppTestCase {

	@Test
	public void opensOnMenuPageAndMovesBetweenPages() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ViewPager pager = menu.findViewById(R.id.view_pager);
		Paginator paginator = menu.findViewById(R.id.paginator);
		TextView caption = menu.findViewById(R.id.paginatorText);

		// Index 1 is the middle page. The opening state also expects the paginator2 background and
		// US as the stored country.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Menu", caption.getText().toString());
		assertEquals(R.drawable.paginator2, shadowOf(paginator.getBackground()).getCreatedFromResId());
		assertEquals("US", Prefs.getCountry());

		menu.findViewById(R.id.learning).performClick();
		// The page change is only read back after the looper is drained.
		ShadowLooper.idleMainLooper();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Learning", caption.getText().toString());

		// Both clicks run before one drain, and the pager is expected to end on index 2.
		menu.findViewById(R.id.main2).performClick();
		menu.findViewById(R.id.training).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Training", caption.getText().toString());
		assertEquals(R.drawable.paginator3, shadowOf(paginator.getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachScreenReportsItsNameToTheTracker() {
		Robolectric.buildActivity(MenuActivity.class).setup();
		// Setup alone should write exactly one GAv4 entry. Its message carries the screen name in
		// the cd parameter.
		assertEquals(1, ShadowLog.getLogsForTag("GAv4").size());
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&cd=MenuActivity"));
	}
}
