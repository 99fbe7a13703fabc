// Stand-in for Google Analytics' tracker: each hit it is sent is written to the log (tag GAv4)
// instead of going to Google's servers.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	public static final String TAG = "GAv4";

	private final int configResId;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	/**
	 * Logs the hit with the tracker's fields, the hit's own fields winning.
	 */
	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(fields);
		all.putAll(hit);
		Log.i(TAG, "tracker " + configResId + " hit " + all);
	}
}
