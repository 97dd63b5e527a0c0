/*
 * Singleton event sink whose init only stores the channel that prefixes each log line; before
 * init, that prefix prints as "null".
 */
package store.googleplay.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

// The tracking service is not part of the plug-in: each event is written to the log
public class AnalyticsTracker {

	private static final AnalyticsTracker instance = new AnalyticsTracker();
	private String channel;

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void init(Context context, String channel) {
		this.channel = channel;
	}

	public void logEvent(String name, HashMap<String, Object> params) {
		// With channel GooglePlay, name level_up and {level=3}, this logs "GooglePlay level_up
		// {level=3}".
		Log.i("AnalyticsTracker", channel + " " + name + " " + params);
	}
}
