// Stand-in for Firebase's instance id, whose service needs a Firebase project: the id is a random
// UUID made on first use and kept in the app's preferences, so it lasts as long as the install.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public synchronized String getId() {
		SharedPreferences prefs = ActivityThread.currentApplication()
				.getSharedPreferences("firebase_instance_id", 0);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}
}
