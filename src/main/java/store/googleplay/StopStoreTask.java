/*
 * Runnable that calls stop on the given store when run.
 */
package store.googleplay;

class StopStoreTask implements Runnable {

	final BaseStore store;

	StopStoreTask(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void run() {
		store.stop();
	}
}
