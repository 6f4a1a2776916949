// Stand-in for the Flurry analytics SDK, whose service no machine here reaches: it records and
// logs each event name in order.
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

	private static final List<String> s_events = new ArrayList<String>();

	public static void logEvent(String eventId) {
		s_events.add(eventId);
		Log.d("Flurry", eventId);
	}

	/** Every event logged in this run, oldest first. */
	public static List<String> getLoggedEvents() {
		return s_events;
	}
}
