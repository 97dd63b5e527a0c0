/*
 * Runnable that calls initAds on the given store when run.
 */
package store.googleplay;

class InitStoreTask implements Runnable {

	final BaseStore store;

	InitStoreTask(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void run() {
		store.initAds();
	}
}
