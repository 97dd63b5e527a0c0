/*
 * Runnable that captures the arguments for showRewardedVideo when built and passes them unchanged
 * to the given store when run.
 */
package store.googleplay;

class RewardedTask implements Runnable {

	final BaseStore store;
	final String params;
	final int callbackId;
	final int succ;

	RewardedTask(BaseStore baseStore_, String params_, int callbackId_, int succ_) {
		store = baseStore_;
		params = params_;
		callbackId = callbackId_;
		succ = succ_;
	}

	@Override
	public void run() {
		store.showRewardedVideo(params, callbackId, succ);
	}
}
