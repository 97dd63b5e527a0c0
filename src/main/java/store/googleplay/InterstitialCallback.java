/*
 * Per-show listener that AdManager calls for a full-screen ad. Show and tap are logged to
 * analytics under keys taken from the store. Close answers Unity with succ, and a failed show
 * answers with null data.
 */
package store.googleplay;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import store.googleplay.analytics.AnalyticsTracker;

public class InterstitialCallback {

	final BaseStore store;
	final int callbackId;
	final int succ;
	final String showKey;
	final String tapKey;

	/**
	 * Takes the interstitial keys from the store; RewardedVideoCallback uses the other constructor
	 * to pass the video keys instead.
	 */
	InterstitialCallback(GooglePlayStore store_, int callbackId_, int succ_) {
		this(store_, callbackId_, succ_, store_.interstitialShowKey, store_.interstitialTapKey);
	}

	InterstitialCallback(BaseStore store_, int callbackId_, int succ_, String showKey_, String tapKey_) {
		store = store_;
		callbackId = callbackId_;
		succ = succ_;
		showKey = showKey_;
		tapKey = tapKey_;
	}

	public void onAdShow() {
		AnalyticsTracker.getInstance().logEvent(showKey, new HashMap<String, Object>());
	}

	public void onAdClick() {
		AnalyticsTracker.getInstance().logEvent(tapKey, new HashMap<String, Object>());
	}

	public void onAdClose() {
		try {
			// Echoes succ exactly as Unity gave it: showInterstitialAd("{}", 5, 7) is answered
			// {"result":7} on close.
			store.sendCallback(callbackId, new JSONObject().put("result", succ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onAdShowFailed() {
		store.sendCallback(callbackId, null);
	}
}
