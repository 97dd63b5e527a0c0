/*
 * Connects a Unity game to Google Play services. It reads per-build analytics event keys and
 * leaderboard IDs from manifest meta-data, runs ads through AdManager, sells in-app products and
 * subscriptions through the Play Billing client, and opens or submits to Play Games leaderboards.
 * initialize must run first, because it builds the billing client and starts its connection.
 * querySkus, purchase, restorePurchases and checkSubscriptionAvailable all depend on billingReady,
 * which the connection callback sets, and a SKU can only be bought once its details have arrived
 * in skuDetailsList. Only one purchase is tracked at a time, through shared fields that
 * BillingCallbacks reads when Play reports back.
 */
package store.googleplay;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import store.googleplay.ads.AdManager;
import store.googleplay.analytics.AnalyticsTracker;
import store.googleplay.games.GamesPluginHub;
import store.googleplay.sdk.SdkInitializer;

/**
 * Every method reads UnityPlayer.currentActivity, so a running Unity activity is assumed. Results
 * go back to the game through the inherited sendCallback.
 */
public class GooglePlayStore extends BaseStore {

    //////////////////////////////////////////// REGION/////////////////////////////////////////
    protected static final String TYPE_NAME = "googleplay";
    /**
     * Maps the game's leaderboard keys to Play Games leaderboard IDs, parsed from the
     * google.play.leaderboards meta-data. It is null when that entry is missing or is not valid
     * JSON, and then showLeaderboard falls back to the list of all leaderboards and submitScore2
     * does nothing.
     */
    private JSONObject leaderboardIds;

    /**
     * Tells the game that this channel has no auto-login, is of type googleplay and supports
     * payment. The catch exists only because JSONException is checked.
     */
    @Override
    public JSONObject getChannelInfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CanAutoLogin", false);
            jsonObject.put("TypeName", TYPE_NAME);
            jsonObject.put("SupportPay", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getStoreUrl() {
        // Appends the running package name as the id parameter of the Play listing page.
        return "https://play.google.com/store/apps/details?id=" + UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches RC_SIGN_IN to
     * resume a leaderboard request after sign-in.
     */
    protected static final int RC_SIGN_IN = 9001;
    protected static final int RC_LEADERBOARD_UI = 9004;

    /**
     * The event keys and the leaderboard map are read before analytics and billing start, and
     * super.initialize runs last, after the billing connection has been requested.
     */
    @Override
    public void initialize(int callbackId) {
        // Records when initialization began, in milliseconds since the epoch.
        initTime = System.currentTimeMillis();
        SdkInitializer.getInstance().init(UnityPlayer.currentActivity);
        SdkInitializer.getInstance().setListener(new SdkInitCallback(this));
        try {
            PackageManager pmg = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo ai = pmg.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // isBeta decides which half of each pipe-separated meta-data value the blocks below
            // keep.
            boolean isBeta = HttpUtil.isBeta(UnityPlayer.currentActivity.getPackageName());
            {
                // Every block follows the same rule. A value "a|b" becomes "b" on beta builds and
                // "a" otherwise, and a value with no "|" is used as it is. With three parts,
                // "a|b|c", only index 0 or 1 is ever chosen.
                bannerShowKey = ai.metaData.getString("adjust.sdk.banner.show");
                String[] keyArray = bannerShowKey.split("\\|");
                if (keyArray.length > 1) {
                    bannerShowKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
            {
                bannerTapKey = ai.metaData.getString("adjust.sdk.banner.tap");
                String[] keyArray = bannerTapKey.split("\\|");
                if (keyArray.length > 1) {
                    bannerTapKey = isBeta ? keyArray[1] : keyArray[0];
                }

            }
            {
                interstitialShowKey = ai.metaData.getString("adjust.sdk.interstitial.show");
                String[] keyArray = interstitialShowKey.split("\\|");
                if (keyArray.length > 1) {
                    interstitialShowKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
            {
                interstitialTapKey = ai.metaData.getString("adjust.sdk.interstitial.tap");
                String[] keyArray = interstitialTapKey.split("\\|");
                if (keyArray.length > 1) {
                    interstitialTapKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
            {
                videoShowKey = ai.metaData.getString("adjust.sdk.video.show");
                String[] keyArray = videoShowKey.split("\\|");
                if (keyArray.length > 1) {
                    videoShowKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
            {
                videoTapKey = ai.metaData.getString("adjust.sdk.video.tap");
                String[] keyArray = videoTapKey.split("\\|");
                if (keyArray.length > 1) {
                    videoTapKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
            {
                // Names the analytics event that handlePurchaseResult logs after a purchase with
                // no server order.
                iapSuccessKey = ai.metaData.getString("adjust.sdk.iap.success");
                String[] keyArray = iapSuccessKey.split("\\|");
                if (keyArray.length > 1) {
                    iapSuccessKey = isBeta ? keyArray[1] : keyArray[0];
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the application info the event keys stay unset
        }
        AnalyticsTracker.getInstance().init(UnityPlayer.currentActivity, "GooglePlay");
        try {
            // Looks the meta-data up again; any failure, such as a missing entry or bad JSON, is
            // caught and leaves leaderboardIds null.
            leaderboardIds = new JSONObject(UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("google.play.leaderboards"));
        } catch (Exception e) {
            leaderboardIds = null;
        }
        GamesPluginHub.getInstance().init(UnityPlayer.currentActivity);
        // One BillingCallbacks instance is the purchase listener, the connection listener and the
        // listener for every later billing request.
        purchaseListener = new BillingCallbacks();
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).enablePendingPurchases().setListener(purchaseListener).build();
        // The connection is asynchronous, so billingReady stays false until onBillingSetupFinished
        // reports OK.
        billingClient.startConnection(purchaseListener);
        super.initialize(callbackId);
    }

    @Override
    public void silentSignIn2() {
        // Tries a silent sign-in with the games options only when an account was signed in before;
        // the completion listener ignores the result.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        if (account != null) {
            GoogleSignInClient client = GoogleSignIn.getClient(UnityPlayer.currentActivity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            client.silentSignIn().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                }
            });
        }
    }

    ///////////////////////////////////////////////////ADS/////////////////////////////////////////////////

    String bannerShowKey;
    String bannerTapKey;
    String interstitialShowKey;
    String interstitialTapKey;
    String videoShowKey;
    String videoTapKey;
    String iapSuccessKey;
    long initTime;

    /**
     * adType is ignored; AdManager's single readiness flag answers for every ad type.
     */
    @Override
    public boolean isSdkReady(String adType) {

        return AdManager.getInstance().isReady();

    }

    /**
     * Reads the ad network app key from meta-data and hands it to AdManager as a JSON string with
     * name and appId. If the package lookup fails, appId is sent empty.
     */
    @Override
    public void initAds() {
        String ironSourceKey;
        try {
            PackageManager pmg = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo ai = pmg.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            ironSourceKey = ai.metaData.getString("ironsource.app.key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ironSourceKey = "";
        }
        try {
            JSONObject initObj = new JSONObject();
            initObj.put("name", "IronSource");
            initObj.put("appId", ironSourceKey);
            AdManager.getInstance().init(UnityPlayer.currentActivity, initObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is ignored, and the listener's callbacks do nothing, so readiness has to be polled
     * through isSdkReady.
     */
    @Override
    public void preloadAds(String type) {
        AdManager.getInstance().preload(new AdVideoListener() {
            @Override
            public void onVideoReady() {
            }

            @Override
            public void onProvideReward() {

            }
        });
    }

    /**
     * The empty listener means banner events are not passed on to the game; loadBanner below does
     * the same.
     */
    @Override
    public void showBanner(String params, final ViewGroup layout) {
        AdManager.getInstance().showBanner(layout, new AdBannerListener() {
        });
    }


    @Override
    public void loadBanner(String params, final ViewGroup layout) {

        AdManager.getInstance().loadBanner(layout, new AdBannerListener() {
        });
    }

    @Override
    public void pauseAds() {

        AdManager.getInstance().pause();
    }

    @Override
    public void resumeAds() {
        AdManager.getInstance().resume();
    }

    @Override
    public void closeAds() {
        AdManager.getInstance().close();
    }

    @Override
    public void hideBanner() {
        AdManager.getInstance().hideBanner();
    }

    /**
     * callbackId and succ are carried into InterstitialCallback along with this store, so the ad
     * outcome can be tied to the game's callback; showRewardedVideo does the same.
     */
    @Override
    public void showInterstitial(String params, final int callbackId, int succ) {
        AdManager.getInstance().showInterstitial(params, new InterstitialCallback(this, callbackId, succ));
    }

    @Override
    public void showRewardedVideo(String params, final int callbackId, int succ) {
        AdManager.getInstance().showRewardedVideo(params, new RewardedVideoCallback(this, callbackId, succ));
    }

    //////////////////////////////////////////////// IAP region //////////////////////////////////////////////////

    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Subscription SKUs registered through checkSubscriptionAvailable. An entry is added on every
     * call, so duplicates can build up, which hasSubscription tolerates.
     */
    private List<SkuDetails> subsSkuList = new ArrayList<>();
    private BillingClient billingClient;
    private BillingCallbacks purchaseListener;
    /**
     * True only between an OK setup result and a disconnect; every billing entry point checks it
     * first.
     */
    private boolean billingReady;
    /**
     * The last SKU request from the game, kept so that onBillingSetupFinished can replay it when
     * querySkus ran before the connection was ready.
     */
    private String pendingSkus;
    /**
     * Set once the queries have been sent, so a later reconnect does not query again.
     */
    private boolean skusLoaded;
    /**
     * Guards checkSubscriptionAvailable; while it is true, further calls return without answering.
     */
    private boolean queryingSubs;

    /**
     * Reads and writes the outer store's fields, so it always acts on the purchase that was
     * started most recently.
     */
    private class BillingCallbacks implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener, ConsumeResponseListener, PurchaseHistoryResponseListener, AcknowledgePurchaseResponseListener {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Replays a SKU request that querySkus had to defer, but only for the first successful
            // setup.
            billingReady = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            if (billingReady && !skusLoaded && pendingSkus != null && !pendingSkus.isEmpty()) {
                querySkus(pendingSkus);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Only clears the flag; this method does not reconnect, so later billing calls answer
            // null until billingReady is set again.
            billingReady = false;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // Each querySkus call brings two batches, one INAPP and one SUBS. Each non-empty OK
            // batch is appended to skuDetailsList and sent as an IAP.Update event mapping SKU to
            // formatted price. Failed or empty batches send nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                try {
                    JSONObject updated = new JSONObject();
                    for (SkuDetails item : list) {
                        skuDetailsList.add(item);
                        updated.put(item.getSku(), item.getPrice());
                    }
                    sendEvent("IAP.Update", updated);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    // Skips pending and already-acknowledged purchases. Type 0 is consumed so that
                    // it can be bought again, and every other type is acknowledged. The game is
                    // answered at once, without waiting for the consume or acknowledge response.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        if (purchaseType == 0) {
                            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.consumeAsync(params, purchaseListener);
                        } else {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(params, purchaseListener);
                        }
                        handlePurchaseResult(purchase.getOriginalJson(), purchase.getSignature());
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (purchaseType == 2) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
                } else {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
                }
            }else {
                sendCallback(pendingCallbackId, null);
            }
        }

        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            // Only the SKU in currentSku is looked for. The first matching record is consumed or
            // acknowledged according to purchaseType and then reported, and the return stops the
            // null answer below. No match, or a failed query, answers null.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                for (PurchaseHistoryRecord purchase : list) {
                    if (purchase.getSku().equals(currentSku.getSku())) {
                        if (purchaseType == 0) {
                            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.consumeAsync(params, purchaseListener);
                        } else {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(params, purchaseListener);
                        }
                        handlePurchaseResult(purchase.getOriginalJson(), purchase.getSignature());
                        return;
                    }
                }
            }
            sendCallback(pendingCallbackId, null);
        }

        /**
         * Consume and acknowledge results are not checked; the game was already answered in
         * handlePurchaseResult.
         */
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {

        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    }

    /**
     * Product type from the last purchase call. 0 is consumed after buying, 2 selects subscription
     * history, and any other value is acknowledged.
     */
    private int purchaseType;
    /**
     * Server order id from the last purchase call. When it is null there is no server check, and
     * success is answered at once.
     */
    String orderId;
    private String notifyUrl;
    /**
     * The game callback waiting on the current purchase or restore; each new call overwrites it.
     */
    int pendingCallbackId;
    /**
     * Details of the SKU being bought, restored or checked. They are used for the history match
     * and for the price in the analytics event.
     */
    SkuDetails currentSku;

    /**
     * Linear search that returns the first match, so duplicates from repeated queries are
     * harmless. It returns null when querySkus has not yet delivered the SKU.
     */
    private SkuDetails findSkuDetails(String sku) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    private boolean hasSubscription(String sku) {
        for (SkuDetails subsSku : subsSkuList) {
            if (subsSku.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers whether any owned subscription is one that has been registered through this method.
     * The requested SKU must already be known from querySkus, and it is registered before the
     * check. For example, after a call for A and then a call for B, owning A answers IsAvailable
     * true on the B call.
     */
    @Override
    public void checkSubscriptionAvailable(String params, int callbackId) {
        if (!billingReady) {
            sendCallback(callbackId, null);
            return;
        }
        try {
            currentSku = findSkuDetails(new JSONObject(params).getString("storeID"));
            if (currentSku == null) {
                sendCallback(callbackId, null);
                return;
            }
            else {
                subsSkuList.add(currentSku);
            }
            // Returns without any callback while another check is running.
            if (queryingSubs) {
                return;
            }
            queryingSubs = true;
            // queryPurchases is synchronous here, so the answer is sent before this method
            // returns.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases = result.getPurchasesList();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", TYPE_NAME);
            if (purchases != null && purchases.size() > 0) {
                boolean isAvailable = false;
                for (Purchase purchase : purchases) {
                    // The non-short-circuit OR still checks every purchase, and one match is
                    // enough to make the result true.
                    isAvailable = isAvailable | hasSubscription(purchase.getSku());
                }
                jsonObject.put("IsAvailable", isAvailable);
            } else {
                jsonObject.put("IsAvailable", false);
            }
            queryingSubs = false;
            super.sendCallback(callbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallback(callbackId, null);
        }
    }

    /**
     * Input maps each SKU to its type; for example {"coins":0,"vip":2} sends vip in the
     * subscription query and coins in the in-app query. The request is saved before the readiness
     * check so that onBillingSetupFinished can replay it.
     */
    @Override
    public void querySkus(String data) {
        pendingSkus = data;
        if (!billingReady) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            List<String> skuList = new ArrayList<String>();
            List<String> skuSubsList = new ArrayList<String>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int type = jsonObject.getInt(key);
                if (type == 2) {
                    skuSubsList.add(key);
                } else {
                    skuList.add(key);
                }
            }
            SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
            // The builder is reused. The first params are built before setSkusList and setType
            // overwrite them, so two separate requests go out.
            skuParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(skuParamsBuilder.build(), purchaseListener);
            skuParamsBuilder.setSkusList(skuSubsList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuParamsBuilder.build(), purchaseListener);
            skusLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects type and storeID, plus an optional orderId with ext.notifyUrl for server
     * verification. The state is stored before the flow launches, because the outcome arrives
     * later in onPurchasesUpdated.
     */
    @Override
    public void purchase(String params, int callbackId) {
        if (!billingReady) {
            sendCallback(callbackId, null);
            return;
        }

        pendingCallbackId = callbackId;

        try {
            JSONObject json = new JSONObject(params);
            // Cleared on every call, so an order id left from an earlier purchase cannot send this
            // one to the server.
            orderId = null;
            if (json.has("orderId")) {
                orderId = json.getString("orderId");
                // An orderId without ext.notifyUrl throws JSONException, and the call answers
                // null.
                notifyUrl = json.getJSONObject("ext").getString("notifyUrl");
            }
            purchaseType = json.getInt("type");
            currentSku = findSkuDetails(json.getString("storeID"));
            if (currentSku == null) {
                sendCallback(callbackId, null);
                return;
            }
            BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(currentSku).build();
            // Only opens the Play purchase sheet; the result comes back through
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingParams);
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallback(callbackId, null);
        }
    }

    /**
     * Searches only in-app history, never subscriptions, for storeID, through
     * onPurchaseHistoryResponse. That handler consumes or acknowledges by the purchaseType left by
     * the last purchase call, because this method does not set it.
     */
    @Override
    public void restorePurchases(String params, int callbackId) {
        if (!billingReady) {
            sendCallback(callbackId, null);
            return;
        }
        pendingCallbackId = callbackId;

        try {
            JSONObject json = new JSONObject(params);
            currentSku = findSkuDetails(json.getString("storeID"));
            if (currentSku == null) {
                sendCallback(callbackId, null);
                return;
            }
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseListener::onPurchaseHistoryResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallback(callbackId, null);
        }
    }

    /**
     * Completes a purchase in one of two ways. Without orderId, the game is told of success at
     * once and an analytics event is logged. With orderId, the purchase JSON and signature are
     * posted to notifyUrl, and the game hears success only if the server replies with result 0.
     * Any other reply, a parse error or a failed post answers null.
     */
    private void handlePurchaseResult(String signedData, String signature) {
        if (signedData == null || signature == null) {
            sendCallback(pendingCallbackId, null);
            return;
        }

        if (orderId == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("payType", TYPE_NAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.sendCallback(pendingCallbackId, jsonObject);
            try {
                JSONObject purchaseObj = new JSONObject();
                // Converts micros to units: 1990000 micros gives 1.99.
                purchaseObj.put("amount", (float)currentSku.getPriceAmountMicros() / 1000000.f);
                purchaseObj.put("currency", currentSku.getPriceCurrencyCode());
                // No server order exists on this path, so the current time in milliseconds stands
                // in as the order id.
                purchaseObj.put("orderId", "" + System.currentTimeMillis());
                HashMap <String, Object> adParams = new HashMap<String, Object>();
                adParams.put("iap", purchaseObj.toString());
                AnalyticsTracker.getInstance().logEvent(iapSuccessKey, adParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("OrderID", orderId);
            sendData.put("Purchase", signedData);
            sendData.put("Sign", signature);
            // The reply is handled asynchronously and answers whatever pendingCallbackId holds
            // when it arrives.
            HttpUtil.post(notifyUrl, sendData, "UTF-8", new HttpUtil.ISimpleNetCallback() {

                @Override
                public void onSubmitFinish(String result) {
                    try {
                        JSONObject returnJson = new JSONObject(result);
                        if (returnJson.getInt("result") == 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("payType", TYPE_NAME);
                            sendCallback(pendingCallbackId, jsonObject);
                        } else {
                            sendCallback(pendingCallbackId, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendCallback(pendingCallbackId, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            super.sendCallback(pendingCallbackId, null);
        }
    }

    @Override
    public void logEvent(String eventName, HashMap<String, Object> params) {
        AnalyticsTracker.getInstance().logEvent(eventName, params);
    }


    ////////////////////////////////////// GameService region ///////////////////////////////////

    private String pendingLeaderboardId;

    @Override
    public void requestPlugin(String params, int callbackId) {
        // PluginRequestCallback carries callbackId so that the hub's reply can be matched to the
        // game's request.
        GamesPluginHub.getInstance().request(params, new PluginRequestCallback(this, callbackId));
    }

    /**
     * With no signed-in account, sid is remembered and the sign-in screen opens; onActivityResult
     * calls this method again after a successful sign-in. When signed in, a sid found in
     * leaderboardIds opens that leaderboard, and an unknown sid or a missing map opens the list of
     * all leaderboards.
     */
    @Override
    public void showLeaderboard(final String sid) {

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        pendingLeaderboardId = sid;
        if (signInAccount == null) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity,
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            Intent intent = signInClient.getSignInIntent();
            UnityPlayer.currentActivity.startActivityForResult(intent, RC_SIGN_IN);
        } else {
            if (leaderboardIds == null || !leaderboardIds.has(sid)) {
                Games.getLeaderboardsClient(UnityPlayer.currentActivity, signInAccount).getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        });
            } else {
                Games.getLeaderboardsClient(UnityPlayer.currentActivity, signInAccount).getLeaderboardIntent
                        (leaderboardIds.optString(sid)).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
            }
        }
    }

    /**
     * Must be forwarded from the activity. After RC_SIGN_IN it checks the last signed-in account
     * rather than the result intent, so a cancelled sign-in leaves it null and nothing is shown.
     * Every result is also passed on to GamesPluginHub.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
            if (signInAccount != null) {
                // Sign-in succeeded: show the leaderboard that was requested
                showLeaderboard(pendingLeaderboardId);
            }
        }

        GamesPluginHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submits only when signed in and when sid maps to a leaderboard; otherwise it does nothing.
     * score must parse as a long: "1500" gives 1500, and a non-numeric string throws
     * NumberFormatException.
     */
    @Override
    public void submitScore2(final String sid, final String score) {

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        if (signInAccount != null && leaderboardIds != null && leaderboardIds.has(sid)) {
            Games.getLeaderboardsClient(UnityPlayer.currentActivity, signInAccount).submitScore(leaderboardIds.optString(sid), Long.parseLong(score));
        }
    }
}
