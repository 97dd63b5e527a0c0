/*
 * Singleton that carries Play Games achievement requests from Unity. init stores the activity,
 * request acts on the last signed-in account, and onActivityResult finishes the one request that
 * waits on another screen. An unlock is answered at once. A show is answered only when the
 * achievements screen returns, so the host activity has to forward its results here.
 */
package store.googleplay.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import org.json.JSONException;
import org.json.JSONObject;

import store.googleplay.PluginRequestCallback;

// Play Games requests from Unity: {"action":"unlock","id":...} or {"action":"show"}
public class GamesPluginHub {

	/**
	 * Request code for the achievements screen; onActivityResult ignores every other code.
	 */
	static final int RC_SHOW_ACHIEVEMENTS = 9005;
	private static final GamesPluginHub instance = new GamesPluginHub();
	private Activity activity;
	/**
	 * Callback of a show waiting for its screen to close.
	 */
	private PluginRequestCallback pendingShow;

	public static GamesPluginHub getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	// Answers the request itself on success, null when nobody is signed in or the request is not understood
	public void request(String params, final PluginRequestCallback callback) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		try {
			JSONObject json = new JSONObject(params);
			// A missing action, like params that are not JSON, throws JSONException and ends in
			// the null answer.
			String action = json.getString("action");
			if (account != null && action.equals("unlock")) {
				Games.getAchievementsClient(activity, account).unlock(json.getString("id"));
				// Unlock answers with the request itself, so Unity gets back the id it sent.
				callback.onResult(json);
				return;
			}
			if (account != null && action.equals("show")) {
				// Stored before the intent is requested, so the result can find it however soon it
				// comes.
				pendingShow = callback;
				Games.getAchievementsClient(activity, account).getAchievementsIntent()
						.addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_SHOW_ACHIEVEMENTS));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onResult(null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SHOW_ACHIEVEMENTS && pendingShow != null) {
			try {
				// A screen closed normally is answered {"action":"show","resultCode":-1}, since
				// RESULT_OK is -1.
				pendingShow.onResult(new JSONObject().put("action", "show").put("resultCode", resultCode));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared so that a later result with the same code answers nothing.
			pendingShow = null;
		}
	}
}
