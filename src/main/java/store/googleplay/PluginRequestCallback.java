/*
 * Keeps a Unity callback id with a plug-in request, so that its result, whenever it arrives, is
 * routed back through the store.
 */
package store.googleplay;

import org.json.JSONObject;

public class PluginRequestCallback {

	final BaseStore store;
	final int callbackId;

	PluginRequestCallback(BaseStore baseStore_, int callbackId_) {
		store = baseStore_;
		callbackId = callbackId_;
	}

	// null data answers that the request failed
	public void onResult(JSONObject data) {
		store.sendCallback(callbackId, data);
	}
}
