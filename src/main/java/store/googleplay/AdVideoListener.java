package store.googleplay;

public interface AdVideoListener {

	/**
	 * Video hooks: AdManager.preload signals readiness, and a rewarded video grants its reward.
	 */
	void onVideoReady();

	void onProvideReward();
}
