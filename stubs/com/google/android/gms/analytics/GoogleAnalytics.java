// Stand-in for Google Analytics (com.google.android.gms.analytics), whose library and servers
// can't be had here: it hands out trackers that log the hits they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The configuration resource is taken as the tracker's name in the log.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
