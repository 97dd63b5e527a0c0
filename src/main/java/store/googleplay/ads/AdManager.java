/*
 * Process-wide ad controller used through getInstance. init must come first: it records the
 * activity that full-screen ads attach to, and sets ready only when the config holds a non-empty
 * appId. Full-screen ads share showFullScreen, which refuses while the manager is not ready or is
 * paused; otherwise it layers a view over the activity content and drives the callback's show, tap
 * and close hooks. The banner is a single view created once and kept until close. close also
 * clears ready, so later ads fail until init runs again.
 */
package store.googleplay.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import store.googleplay.AdBannerListener;
import store.googleplay.AdVideoListener;
import store.googleplay.InterstitialCallback;
import store.googleplay.RewardedVideoCallback;

// The ad network is not part of the plug-in: its ads are plain placeholders, one solid colour each
// with the word "Ad" (blue banner, purple interstitial, green rewarded video) and a close control.
public class AdManager {

	// How long a placeholder video plays before it gives its reward
	private static final long VIDEO_MILLIS = 3000;
	private static final AdManager instance = new AdManager();
	/**
	 * activity is only read once ready is true, and init sets both, so no ad view is built before
	 * init.
	 */
	private Activity activity;
	private boolean ready;
	/**
	 * paused only blocks full-screen ads; banners ignore it.
	 */
	private boolean paused;
	/**
	 * Null until the first load, and null again after close.
	 */
	private TextView banner;

	public static AdManager getInstance() {
		return instance;
	}

	/**
	 * The config is parsed before any field changes, so text that is not JSON throws and leaves
	 * the old state. optString gives "" for a missing appId, so a config without a key is never
	 * ready.
	 */
	public void init(Activity activity, String config) throws JSONException {
		JSONObject json = new JSONObject(config);
		this.activity = activity;
		ready = !json.optString("appId").isEmpty();
		Log.i("AdManager", json.optString("name") + " app key " + json.optString("appId"));
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Nothing is loaded: the listener is told at once, and only when ready; a manager that is not
	 * ready never calls back.
	 */
	public void preload(AdVideoListener listener) {
		if (ready) {
			listener.onVideoReady();
		}
	}

	/**
	 * Creates the banner once, hidden, in the first layout given. Later calls leave it where it
	 * is, even with another layout. The listener is not used.
	 */
	public void loadBanner(ViewGroup layout, AdBannerListener listener) {
		if (banner == null) {
			banner = placeholder(layout.getContext(), Color.rgb(21, 101, 192));
			banner.setPadding(0, 24, 0, 24);
			banner.setVisibility(View.GONE);
			layout.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void showBanner(ViewGroup layout, AdBannerListener listener) {
		// Loading first means a banner shown without an earlier loadBanner still appears.
		loadBanner(layout, listener);
		banner.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * The banner's parent is the layout it was loaded into. Removing it and nulling the field lets
	 * the next load build a fresh one.
	 */
	public void close() {
		if (banner != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
			banner = null;
		}
		ready = false;
	}

	public void showInterstitial(String params, InterstitialCallback callback) {
		showFullScreen(callback, Color.rgb(106, 27, 154));
	}

	public void showRewardedVideo(String params, final RewardedVideoCallback callback) {
		final View ad = showFullScreen(callback, Color.rgb(46, 125, 50));
		// The timer starts only for an ad that was actually shown. After VIDEO_MILLIS it grants
		// the reward only if the ad is still attached, because closing detaches it first.
		if (ad != null) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (ad.getParent() != null) {
					callback.onProvideReward();
				}
			}, VIDEO_MILLIS);
		}
	}

	/**
	 * Returns the attached ad, or null after reporting failure; showRewardedVideo relies on the
	 * null to skip the reward timer.
	 */
	private View showFullScreen(final InterstitialCallback callback, int color) {
		if (!ready || paused) {
			callback.onAdShowFailed();
			return null;
		}
		final FrameLayout ad = new FrameLayout(activity);
		TextView word = placeholder(activity, color);
		word.setOnClickListener(v -> callback.onAdClick());
		ad.addView(word, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		Button close = new Button(activity);
		close.setText("Close");
		// Detaching before onAdClose matters: the reward timer checks getParent() to tell a closed
		// video from a running one.
		close.setOnClickListener(v -> {
			((ViewGroup) ad.getParent()).removeView(ad);
			callback.onAdClose();
		});
		ad.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		// addContentView places the ad over existing content as the last child of
		// android.R.id.content, which is where the tests find it.
		activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		callback.onAdShow();
		return ad;
	}

	/**
	 * Centred white "Ad" text on a solid background; the size of 24 is in scaled pixels.
	 */
	private static TextView placeholder(Context context, int color) {
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setTextSize(24);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(color);
		return view;
	}
}
