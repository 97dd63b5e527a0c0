/*
 * Reuses the interstitial show and tap logging under the store's video keys, and tracks in
 * rewarded whether the reward has already answered Unity.
 */
package store.googleplay;

public class RewardedVideoCallback extends InterstitialCallback implements AdVideoListener {

	boolean rewarded;

	RewardedVideoCallback(GooglePlayStore store_, int callbackId_, int succ_) {
		super(store_, callbackId_, succ_, store_.videoShowKey, store_.videoTapKey);
	}

	@Override
	public void onVideoReady() {
	}

	// The reward answers Unity; a video closed without it failed
	@Override
	public void onProvideReward() {
		rewarded = true;
		super.onAdClose();
	}

	@Override
	public void onAdClose() {
		// After a reward the answer has already been sent, so a close adds nothing.
		if (!rewarded) {
			onAdShowFailed();
		}
	}
}
