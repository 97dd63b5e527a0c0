/*
 * Base for a store plug-in that Unity drives: subclasses supply channel info, ads, billing,
 * analytics and Play Games calls, while this class owns the way back to Unity. Every answer goes
 * through sendCallback, tagged with the id Unity passed in, and every unrequested notice goes
 * through sendEvent; both become one JSON string sent to the GameStore object. Calls that touch
 * views are wrapped in task objects and posted to the activity's UI thread. The package-private
 * hooks halt, resume, stop and reset map those lifecycle requests onto the abstract ad methods.
 */
package store.googleplay;

import android.view.ViewGroup;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStore {

	// The Unity game object that receives the store's callbacks and events
	private static final String UNITY_OBJECT = "GameStore";

	public abstract JSONObject getChannelInfo();

	public abstract String getStoreUrl();

	/**
	 * Answers the given id straight away with getChannelInfo(); no SDK or ad state is consulted
	 * here.
	 */
	public void initialize(int callbackId) {
		sendCallback(callbackId, getChannelInfo());
	}

	public abstract void silentSignIn2();

	public abstract boolean isSdkReady(String adType);

	public abstract void initAds();

	public abstract void preloadAds(String type);

	public abstract void showBanner(String params, ViewGroup layout);

	public abstract void loadBanner(String params, ViewGroup layout);

	public abstract void pauseAds();

	public abstract void resumeAds();

	public abstract void closeAds();

	public abstract void hideBanner();

	public abstract void showInterstitial(String params, int callbackId, int succ);

	public abstract void showRewardedVideo(String params, int callbackId, int succ);

	public abstract void checkSubscriptionAvailable(String params, int callbackId);

	public abstract void querySkus(String data);

	public abstract void purchase(String params, int callbackId);

	public abstract void restorePurchases(String params, int callbackId);

	public abstract void logEvent(String eventName, HashMap<String, Object> params);

	public abstract void requestPlugin(String params, int callbackId);

	public abstract void showLeaderboard(String sid);

	public abstract void submitScore2(String sid, String score);

	// null data tells Unity that the call failed
	protected void sendCallback(int callbackId, JSONObject data) {
		send("OnCallback", "callbackId", callbackId, data);
	}

	protected void sendEvent(String name, JSONObject data) {
		send("OnEvent", "name", name, data);
	}

	/**
	 * Builds {key: value, "data": data} and sends it as text. For example, sendCallback(4,
	 * {"result":1}) sends OnCallback with {"callbackId":4,"data":{"result":1}}. A JSONException is
	 * only printed, so Unity then gets nothing for that id.
	 */
	private void send(String method, String key, Object value, JSONObject data) {
		try {
			JSONObject message = new JSONObject();
			message.put(key, value);
			// JSONObject.put drops a key whose value is null, so JSONObject.NULL is what keeps
			// "data":null in the message for Unity to read as failure.
			message.put("data", data == null ? JSONObject.NULL : data);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each hook forwards to one abstract ad method; reset only hides the banner.
	 */
	void halt() {
		pauseAds();
	}

	void resume() {
		resumeAds();
	}

	void stop() {
		closeAds();
	}

	void reset() {
		hideBanner();
	}

	void message(String text) {
		// Toast needs a looper thread, which is why showMessage posts this to the UI thread rather
		// than calling it from Unity's thread.
		Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
	}

	////////////////////////////// Unity calls these from its own thread //////////////////////////////

	public void showInterstitialAd(String params, int callbackId, int succ) {
		// Unity's thread must not touch views, so each call is wrapped in a task holding this
		// store and the arguments. runOnUiThread runs the task at once when the caller is already
		// on the UI thread, and queues it otherwise.
		UnityPlayer.currentActivity.runOnUiThread(new InterstitialTask(this, params, callbackId, succ));
	}

	public void showRewardedVideoAd(String params, int callbackId, int succ) {
		UnityPlayer.currentActivity.runOnUiThread(new RewardedTask(this, params, callbackId, succ));
	}

	public void showMessage(String text) {
		UnityPlayer.currentActivity.runOnUiThread(new MessageStoreTask(this, text));
	}

	public void haltStore() {
		UnityPlayer.currentActivity.runOnUiThread(new HaltStoreTask(this));
	}

	public void resumeStore() {
		UnityPlayer.currentActivity.runOnUiThread(new ResumeStoreTask(this));
	}

	public void stopStore() {
		UnityPlayer.currentActivity.runOnUiThread(new StopStoreTask(this));
	}

	public void resetStore() {
		UnityPlayer.currentActivity.runOnUiThread(new ResetStoreTask(this));
	}
}
