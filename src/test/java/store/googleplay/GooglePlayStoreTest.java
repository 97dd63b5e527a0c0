/*
 * Each test starts with a fresh activity wired in as UnityPlayer.currentActivity, nobody signed
 * in, billing set to cancel, and a store whose initialize(1) has been idled through. Store work
 * lands on the paused main looper, so tests call idle() after anything that posts. Ad and message
 * calls go through runOnUiThread from the test's own main thread and take effect at once. answer()
 * keeps only the last message per callback id.
 */
package store.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Drives GooglePlayStore as Unity does and reads what Unity is sent from the log
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest {

	private Activity activity;
	private GooglePlayStore store;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Every test starts signed out; the plug-in and leaderboard tests sign in themselves.
		GoogleSignIn.signIn(null);
		// Purchases cancel until a test calls setPaying(true).
		BillingClient.setPaying(false);
		store = new GooglePlayStore();
		store.initialize(1);
		// Runs what initialize and the billing and SDK stubs posted, so each test starts with ads
		// ready.
		idle();
	}

	private static void idle() {
		// Runs every main-looper task that is due, without advancing the clock, so delayed tasks
		// such as the reward timer wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Unity's last answer to a callback id: null when none came, else its data (JSONObject.NULL for failure)
	private static Object answer(int callbackId) throws Exception {
		Object data = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Every Unity log line, OnEvent included, must parse as JSON after its first space.
			// For example, "GameStore.OnCallback {"callbackId":4,"data":{"result":1}}" gives
			// {"result":1} for id 4.
			JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
			// The loop keeps overwriting data, so the last message for the id wins.
			if (item.msg.startsWith("GameStore.OnCallback ") && message.getInt("callbackId") == callbackId) {
				data = message.get("data");
			}
		}
		return data;
	}

	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Joining with newlines lets one contains() check that two entries were logged one
			// after the other.
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	private void buy(String sku, int type, int callbackId) {
		// Queries before buying, as Unity does. The tests use type 0 for an in-app item that gets
		// consumed, 1 for one that is kept, and 2 for a subscription.
		store.querySkus("{\"" + sku + "\":" + type + "}");
		idle();
		store.purchase("{\"storeID\":\"" + sku + "\",\"type\":" + type + "}", callbackId);
		idle();
	}

	// Taps the full-screen ad: child 0 is the ad, 1 its close control
	private void tapAd(int child) {
		// The newest ad is the content frame's last child.
		ViewGroup content = activity.findViewById(android.R.id.content);
		((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(child).performClick();
	}

	@Test
	public void initializeAnswersChannelInfoWithReleaseKeysAndStartsAds() throws Exception {
		// stopStore leaves ads not ready, so the later isSdkReady check shows that initialize
		// started them again.
		store.stopStore();
		store.initialize(2);
		idle();
		// Compared as text, because JSONObject has no value equality.
		assertEquals(store.getChannelInfo().toString(), answer(2).toString());
		assertEquals("ishow1", store.interstitialShowKey);
		assertEquals("iap1", store.iapSuccessKey);
		assertTrue(store.isSdkReady("video"));
		assertTrue(logs("AdManager").contains("IronSource app key sample-app-key"));
	}

	@Test
	public void storeUrlNamesThePackage() {
		assertEquals("https://play.google.com/store/apps/details?id=store.googleplay", store.getStoreUrl());
	}

	@Test
	public void silentSignInRunsWithAndWithoutAnAccount() {
		// Passes as long as neither call throws; nothing is answered to Unity.
		store.silentSignIn2();
		GoogleSignIn.signIn(new GoogleSignInAccount());
		store.silentSignIn2();
	}

	@Test
	public void bannerAndLifecycleTasksReachTheAds() throws Exception {
		FrameLayout layout = new FrameLayout(activity);
		store.preloadAds("video");
		store.loadBanner("{}", layout);
		// loadBanner adds the banner hidden, as the layout's first child.
		View banner = layout.getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());
		store.showBanner("{}", layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		store.resetStore();
		assertEquals(View.GONE, banner.getVisibility());

		// Halted ads refuse the interstitial at once, answering null with no view added.
		store.haltStore();
		store.showInterstitialAd("{}", 3, 1);
		assertEquals(JSONObject.NULL, answer(3));
		store.resumeStore();
		store.showInterstitialAd("{}", 4, 1);
		// Tapping close answers with succ, which is 1 here.
		tapAd(1);
		assertEquals(1, ((JSONObject) answer(4)).getInt("result"));

		store.stopStore();
		// stopStore takes the banner out of the layout and leaves ads not ready.
		assertEquals(0, layout.getChildCount());
		assertFalse(store.isSdkReady("video"));
	}

	@Test
	public void interstitialLogsShowAndTapThenAnswersOnClose() throws Exception {
		store.showInterstitialAd("{}", 5, 7);
		// A tap on the ad itself is only logged; Unity gets no answer until close.
		tapAd(0);
		assertNull(answer(5));
		tapAd(1);
		// 7 is the succ passed in, echoed back on close.
		assertEquals(7, ((JSONObject) answer(5)).getInt("result"));
		// Show is logged before tap, and the empty map prints as {}.
		assertTrue(logs("AnalyticsTracker").contains("GooglePlay ishow1 {}\nGooglePlay itap1 {}"));
	}

	@Test
	public void rewardedVideoAnswersOnItsRewardAndFailsWhenClosedBefore() throws Exception {
		store.showRewardedVideoAd("{}", 6, 1);
		// Closing before the reward timer answers failure.
		tapAd(1);
		assertEquals(JSONObject.NULL, answer(6));
		store.showRewardedVideoAd("{}", 7, 1);
		// Five seconds covers the 3000 ms reward delay, so the reward answers while the ad is
		// still up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ((JSONObject) answer(7)).getInt("result"));
		// Closing after the reward sends nothing new, so the last answer for id 7 is still the
		// success.
		tapAd(1);
		assertEquals(1, ((JSONObject) answer(7)).getInt("result"));
		assertTrue(logs("AnalyticsTracker").contains("GooglePlay vshow1 {}"));
	}

	@Test
	public void skusQueriedBeforeBillingConnectsAreSentWithTheirPrices() {
		BillingClient.addProduct("gems", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD");
		BillingClient.addProduct("vip_week", BillingClient.SkuType.SUBS, "$1.99", 1990000, "USD");
		store = new GooglePlayStore();
		// There is no idle between initialize and querySkus, so the query is made before billing's
		// connection callback has run.
		store.initialize(2);
		store.querySkus("{\"gems\":0,\"vip_week\":2}");
		idle();
		String events = logs("Unity");
		// Each SKU arrives in its own IAP.Update event carrying its price string.
		assertTrue(events.contains("GameStore.OnEvent {\"name\":\"IAP.Update\",\"data\":{\"gems\":\"$0.99\"}}"));
		assertTrue(events.contains("GameStore.OnEvent {\"name\":\"IAP.Update\",\"data\":{\"vip_week\":\"$1.99\"}}"));
	}

	@Test
	public void purchaseConsumesOrAcknowledgesAndAnswersPaidOnly() throws Exception {
		BillingClient.addProduct("coins", BillingClient.SkuType.INAPP, "€2.50", 2500000, "EUR");
		BillingClient.addProduct("no_ads", BillingClient.SkuType.INAPP, "$2.99", 2990000, "EUR");
		buy("coins", 0, 8);
		// Unpaid billing cancels, which Unity gets as a null answer.
		assertEquals(JSONObject.NULL, answer(8));
		BillingClient.setPaying(true);
		buy("coins", 0, 9);
		assertEquals("googleplay", ((JSONObject) answer(9)).getString("payType"));
		// amount is priceAmountMicros divided by 1,000,000, so 2500000 becomes 2.5.
		assertTrue(logs("AnalyticsTracker").contains("GooglePlay iap1 {iap={\"amount\":2.5,\"currency\":\"EUR\""));
		// coins can be bought again because, as type 0, it was consumed, so billing no longer
		// counts it as owned.
		buy("coins", 0, 10);
		buy("no_ads", 1, 11);
		assertEquals("googleplay", ((JSONObject) answer(10)).getString("payType"));
		assertEquals("googleplay", ((JSONObject) answer(11)).getString("payType"));
		// After the buys, no owned in-app item is the consumed coins, and every item left is
		// acknowledged.
		for (Purchase owned : BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
			assertNotEquals("coins", owned.getSku());
			assertTrue(owned.isAcknowledged());
		}
		store.purchase("{\"storeID\":\"unknown\",\"type\":0}", 12);
		// An unknown SKU is answered null at once, with no idle.
		assertEquals(JSONObject.NULL, answer(12));
	}

	private static Object awaitAnswer(int callbackId) throws Exception {
		// Polls for up to 100 × 50 ms = 5 s. The notify POST runs on its own thread, and its reply
		// only reaches the store once the main looper runs the posted callback.
		for (int i = 0; i < 100 && answer(callbackId) == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return answer(callbackId);
	}

	@Test
	public void orderIsVerifiedByPostingToTheNotifyUrl() throws Exception {
		// Port 0 picks a free port. reply[0] is what the server answers, and reply[1] records the
		// body it was posted.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] reply = {"{\"result\":0}", ""};
		server.createContext("/notify", exchange -> {
			reply[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// length() equals the byte count here because the reply is ASCII.
			exchange.sendResponseHeaders(200, reply[0].length());
			exchange.getResponseBody().write(reply[0].getBytes());
			exchange.close();
		});
		server.start();
		BillingClient.addProduct("order_gems", BillingClient.SkuType.INAPP, "$1", 1000000, "USD");
		BillingClient.setPaying(true);
		// A plain paid buy comes first; as type 0 the item is consumed, so it can be bought again
		// below.
		buy("order_gems", 0, 20);
		// orderId and ext.notifyUrl make the store confirm the purchase by posting to the local
		// server.
		String params = "{\"storeID\":\"order_gems\",\"type\":0,\"orderId\":\"o-1\",\"ext\":{\"notifyUrl\":\"http://127.0.0.1:"
				+ server.getAddress().getPort() + "/notify\"}}";
		store.purchase(params, 21);
		idle();
		assertEquals("googleplay", ((JSONObject) awaitAnswer(21)).getString("payType"));
		JSONObject posted = new JSONObject(reply[1]);
		// The posted body names the order, carries the purchase data and holds a non-empty
		// signature.
		assertEquals("o-1", posted.getString("OrderID"));
		assertTrue(posted.getString("Purchase").contains("\"productId\":\"order_gems\""));
		assertFalse(posted.getString("Sign").isEmpty());
		// With result 1 the store answers failure.
		reply[0] = "{\"result\":1}";
		store.purchase(params, 22);
		idle();
		assertEquals(JSONObject.NULL, awaitAnswer(22));
		// With the server gone the POST fails, HttpUtil hands back null, and the answer is a
		// failure.
		server.stop(0);
		store.purchase(params, 23);
		idle();
		assertEquals(JSONObject.NULL, awaitAnswer(23));
		// Without a notifyUrl the purchase pays as before.
		buy("order_gems", 0, 24);
		assertEquals("googleplay", ((JSONObject) answer(24)).getString("payType"));
	}

	@Test
	public void buyingAnOwnedSkuAgainIsAnsweredFromTheHistory() throws Exception {
		BillingClient.addProduct("castle", BillingClient.SkuType.INAPP, "$3", 3000000, "USD");
		BillingClient.setPaying(true);
		// castle is bought as type 1, so it is kept rather than consumed.
		buy("castle", 1, 30);
		BillingClient.setPaying(false);
		// Billing now reports the item as already owned, yet the store still answers paid.
		buy("castle", 1, 31);
		assertEquals("googleplay", ((JSONObject) answer(31)).getString("payType"));
	}

	@Test
	public void restoreAnswersABoughtSkuOnly() throws Exception {
		BillingClient.addProduct("crown", BillingClient.SkuType.INAPP, "$3", 3000000, "USD");
		BillingClient.addProduct("ring", BillingClient.SkuType.INAPP, "$3", 3000000, "USD");
		// ring is queried but never bought, so restoring it fails.
		store.querySkus("{\"ring\":1}");
		BillingClient.setPaying(true);
		buy("crown", 1, 40);
		// Restoring the bought crown answers paid.
		store.restorePurchases("{\"storeID\":\"crown\"}", 41);
		idle();
		assertEquals("googleplay", ((JSONObject) answer(41)).getString("payType"));
		store.restorePurchases("{\"storeID\":\"ring\"}", 42);
		idle();
		assertEquals(JSONObject.NULL, answer(42));
	}

	@Test
	public void subscriptionIsAvailableOnceBought() throws Exception {
		BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "$5", 5000000, "USD");
		store.querySkus("{\"vip\":2}");
		idle();
		store.checkSubscriptionAvailable("{\"storeID\":\"vip\"}", 50);
		// Answered without idling; before any purchase, IsAvailable is false.
		assertFalse(((JSONObject) answer(50)).getBoolean("IsAvailable"));
		BillingClient.setPaying(true);
		buy("vip", 2, 51);
		store.checkSubscriptionAvailable("{\"storeID\":\"vip\"}", 52);
		assertTrue(((JSONObject) answer(52)).getBoolean("IsAvailable"));
	}

	@Test
	public void logEventReachesTheTracker() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("level", 3);
		store.logEvent("level_up", params);
		// The map prints as {level=3} after the channel and the event name.
		assertTrue(logs("AnalyticsTracker").contains("GooglePlay level_up {level=3}"));
	}

	@Test
	public void pluginRequestsNeedASignedInPlayerAndKnownAction() throws Exception {
		store.requestPlugin("{\"action\":\"unlock\",\"id\":\"first_win\"}", 60);
		// While signed out, even a well-formed unlock is answered null.
		assertEquals(JSONObject.NULL, answer(60));
		GoogleSignIn.signIn(new GoogleSignInAccount());
		store.requestPlugin("{\"action\":\"unlock\",\"id\":\"first_win\"}", 61);
		// The answer is the request itself, so it still holds the id.
		assertEquals("first_win", ((JSONObject) answer(61)).getString("id"));
		assertTrue(Games.unlocked.contains("first_win"));
		store.requestPlugin("{\"action\":\"show\"}", 62);
		// show waits for the achievements screen, so there is no answer yet.
		assertNull(answer(62));
		// Forwards the screen's result with the request code it was started with.
		store.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
		assertEquals("show", ((JSONObject) answer(62)).getString("action"));
		store.requestPlugin("{\"action\":\"hide\"}", 63);
		// An action other than unlock or show is answered null.
		assertEquals(JSONObject.NULL, answer(63));
	}

	@Test
	public void leaderboardSignsInFirstThenOpensTheMappedBoard() {
		store.showLeaderboard("weekly");
		// While signed out, the leaderboard call first starts sign-in.
		assertEquals(GooglePlayStore.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GoogleSignIn.signIn(new GoogleSignInAccount());
		store.onActivityResult(GooglePlayStore.RC_SIGN_IN, Activity.RESULT_OK, null);
		// Once sign-in returns, the board mapped for weekly opens, passed as the leaderboardId
		// extra.
		assertEquals("CgkI_weekly", shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboardId"));
		store.showLeaderboard("unknown");
		// A name with no mapping opens the general leaderboard list.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
		store.submitScore2("weekly", "42");
		// The score string is stored as the number 42 under the mapped id.
		assertEquals(42L, (long) Games.scores.get("CgkI_weekly"));
	}

	@Test
	public void messageShowsAToast() {
		store.showMessage("Saved");
		// showMessage runs at once on this main thread, so the toast is there without idling.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
