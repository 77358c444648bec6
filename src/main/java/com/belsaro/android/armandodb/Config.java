package com.belsaro.android.armandodb;

/**
 * Holds the four database options chosen at open time. They are set only by the package-private
 * constructor and exposed read-only, and ArmandoDatabase passes the same instance to every table
 * it creates.
 */
class Config {


	private boolean autoClose;
	private boolean compress;
	private boolean threadSafe;
	private boolean gcOnClose;


	Config (boolean autoclose, boolean compress, boolean threadSafe, boolean gcOnClose) {
		
		this.autoClose = autoclose;
		this.compress = compress;
		this.threadSafe = threadSafe;
		this.gcOnClose = gcOnClose;
	}

	
	public boolean isAutoClose() {
		return autoClose;
	}

	public boolean isCompress() {
		return compress;
	}

	public boolean isThreadSafe() {
		return threadSafe;
	}

	public boolean isGcOnClose() {
		return gcOnClose;
	}
}
