// Stand-in for Google Analytics v3's Tracker: keeps the hits it is sent (hits, for the tests to
// read) and logs them; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void send(Map<String, String> params) {
		Log.i("Tracker", "hit " + params);
		hits.add(params);
	}
}
