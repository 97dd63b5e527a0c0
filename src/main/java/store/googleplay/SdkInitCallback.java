/*
 * Bridges SdkInitializer's completion to the store by running InitStoreTask for it on the UI
 * thread.
 */
package store.googleplay;

import com.unity3d.player.UnityPlayer;

import store.googleplay.sdk.SdkInitializer;

class SdkInitCallback implements SdkInitializer.InitListener {

	final BaseStore store;

	SdkInitCallback(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void onInitComplete() {
		UnityPlayer.currentActivity.runOnUiThread(new InitStoreTask(store));
	}
}
