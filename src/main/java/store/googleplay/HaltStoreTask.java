/*
 * Runnable that calls halt on the given store when run.
 */
package store.googleplay;

class HaltStoreTask implements Runnable {

	final BaseStore store;

	HaltStoreTask(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void run() {
		store.halt();
	}
}
