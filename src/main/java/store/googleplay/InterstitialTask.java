package store.googleplay;

class InterstitialTask implements Runnable {

	final BaseStore store;
	final String strParam;
	final int flag;
	final int resultCode;

	InterstitialTask(BaseStore baseStore_, String strParam_, int flag_, int resultCode_) {
		store = baseStore_;
		strParam = strParam_;
		flag = flag_;
		resultCode = resultCode_;
	}

	@Override
	public void run() {
		store.showInterstitial(strParam, flag, resultCode);
	}
}
