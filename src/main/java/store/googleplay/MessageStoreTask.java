/*
 * Runnable that hands its stored message to the given store's message method when run.
 */
package store.googleplay;

class MessageStoreTask implements Runnable {

	final BaseStore store;
	final String message;

	MessageStoreTask(BaseStore baseStore_, String message_) {
		store = baseStore_;
		message = message_;
	}

	@Override
	public void run() {
		store.message(message);
	}
}
