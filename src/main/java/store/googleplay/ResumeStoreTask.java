/*
 * Runnable that calls resume on the given store when run.
 */
package store.googleplay;

class ResumeStoreTask implements Runnable {

	final BaseStore store;

	ResumeStoreTask(BaseStore baseStore_) {
		store = baseStore_;
	}

	@Override
	public void run() {
		store.resume();
	}
}
