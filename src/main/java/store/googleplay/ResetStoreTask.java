/*
 * Runnable that calls reset on the given store when run.
 */
package store.googleplay;

class ResetStoreTask implements Runnable {

	final BaseStore store;

	ResetStoreTask(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void run() {
		store.reset();
	}
}
