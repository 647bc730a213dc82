// Stand-in for Google Analytics v3's EasyTracker: the app's one tracker; activityStart sends a
// screen view of the activity as a hit, activityStop ends the tracking of it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("&t", "appview");
		m.put("&cd", activity.getClass().getName());
		send(m);
	}

	public void activityStop(Activity activity) {
		Log.i("Tracker", "stop " + activity.getClass().getName());
	}
}
