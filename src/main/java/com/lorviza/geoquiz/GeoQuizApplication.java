/*
 * Application entry point that sets up the app-wide singletons once per process and lazily
 * supplies the analytics tracker and the logged-in Facebook user id. onCreate must finish before
 * any of those singletons is read.
 */
package com.lorviza.geoquiz;

import android.app.Application;

import com.facebook.Profile;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorviza.geoquiz.data.TrainingProgress;

public class GeoQuizApplication extends Application {

	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private String facebookUserId;

	@Override
	public void onCreate() {
		super.onCreate();
		
		analytics = GoogleAnalytics.getInstance(this);
		
		// Preferences are set up first, ahead of the data singletons that follow.
		Prefs.initPreferences(this);
		I18NCountries.init(this);
		QuestionsGenerator.initialize(this);
		TrainingProgress.init(this);
	}

	/**
	 * Caches the id from the current Facebook profile on first call, so a profile must already
	 * exist then.
	 */
	public String getFacebookUserId() {
		if (this.facebookUserId == null) {
			this.facebookUserId = Profile.getCurrentProfile().getId();
		}
		return this.facebookUserId;
	}

	/**
	 * Synchronized so concurrent first calls build only one tracker from the XML configuration.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (tracker == null) {
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
}
