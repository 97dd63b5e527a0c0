/*
 * One test walks a whole session in order. Products are listed, the store is initialised and
 * idled, SKUs are queried and one is bought, and an interstitial and a rewarded video are shown
 * and closed; then come analytics, leaderboard, achievements and a toast. It asserts nothing: the
 * printed Unity messages and println lines are the output.
 */
package store.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The start: does Unity's part with the plug-in, and prints each Unity message (tag "Unity").
// Run it with: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		// Sends Robolectric's log, which holds the Unity messages, to standard output.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The Play Console's part: what is on sale
		BillingClient.addProduct("gems_100", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD");
		BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, "$4.99", 4990000, "USD");

		GooglePlayStore store = new GooglePlayStore();
		store.initialize(1);
		idle();
		System.out.println("channel info " + store.getChannelInfo() + ", store page " + store.getStoreUrl());
		store.querySkus("{\"gems_100\":0,\"vip_month\":2}");
		idle();
		// Paying is never turned on, so this purchase is answered as a failure.
		store.purchase("{\"storeID\":\"gems_100\",\"type\":0}", 2);
		idle();

		store.showInterstitialAd("{}", 3, 1);
		// Closing the interstitial answers id 3 with result 1.
		closeAd(activity);
		store.preloadAds("video");
		store.showRewardedVideoAd("{}", 4, 1);
		// Five seconds passes the reward delay, so id 4 is answered before the close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		closeAd(activity);

		HashMap<String, Object> params = new HashMap<>();
		params.put("level", 3);
		store.logEvent("level_up", params);
		store.showLeaderboard("weekly");
		// Prints whichever activity the leaderboard call started; that is sign-in when nobody is
		// signed in.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("started " + started.getAction());
		// A cancelled sign-in result is handed back, as the host activity would do.
		store.onActivityResult(GooglePlayStore.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
		store.requestPlugin("{\"action\":\"show\"}", 5);
		store.showMessage("Thanks for playing");
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The player taps the full-screen ad's close control
	private static void closeAd(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		FrameLayout ad = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		ad.getChildAt(1).performClick();
	}
}
