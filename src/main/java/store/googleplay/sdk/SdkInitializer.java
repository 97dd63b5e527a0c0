/*
 * Singleton that reports SDK start-up to one listener, whichever of init and setListener comes
 * first.
 */
package store.googleplay.sdk;

import android.app.Activity;
import android.os.Handler;

public class SdkInitializer {

	public interface InitListener {
		void onInitComplete();
	}

	private static final SdkInitializer instance = new SdkInitializer();
	private InitListener listener;
	private boolean initialized;

	public static SdkInitializer getInstance() {
		return instance;
	}

	// Completion is reported on the main thread, after the caller has had its turn to set the listener
	public void init(Activity activity) {
		new Handler(activity.getMainLooper()).post(() -> {
			// Set inside the posted task, so a setListener in the same main-thread turn as init
			// waits for this task instead of firing twice.
			initialized = true;
			if (listener != null) {
				listener.onInitComplete();
			}
		});
	}

	// A listener set after completion hears at once
	public void setListener(InitListener listener) {
		this.listener = listener;
		if (initialized) {
			listener.onInitComplete();
		}
	}
}
