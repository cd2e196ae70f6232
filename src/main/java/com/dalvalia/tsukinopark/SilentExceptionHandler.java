package com.dalvalia.tsukinopark;

/**
 * Installed in onCreate as the process default handler; it produces no output.
 */
class SilentExceptionHandler implements Thread.UncaughtExceptionHandler {
	final TsukinoParkActivity activity;
	SilentExceptionHandler(TsukinoParkActivity a) {
		activity = a;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
    }

}
