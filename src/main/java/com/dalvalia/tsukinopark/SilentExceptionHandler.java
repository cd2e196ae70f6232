package com.dalvalia.tsukinopark;

/**
 * Installed in onCreate as the process default handler; it hands each error on to the handler
 * that was the default before (Android's reports it and ends the process), or prints it when
 * there was none.
 */
class SilentExceptionHandler implements Thread.UncaughtExceptionHandler {
	final TsukinoParkActivity activity;
	final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	SilentExceptionHandler(TsukinoParkActivity a) {
		activity = a;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
    }

}
