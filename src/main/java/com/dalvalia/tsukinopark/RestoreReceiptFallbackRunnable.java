/*
 * Reports a failed receipt restore to native code when billing is not connected or has no helper.
 */
package com.dalvalia.tsukinopark;

class RestoreReceiptFallbackRunnable implements Runnable {

	final TsukinoParkActivity activity;
	RestoreReceiptFallbackRunnable( TsukinoParkActivity a ) {
		activity = a;
	}
	@Override
	public void run() {
		activity.OnReceiveRestoreReceiptListResult(false);
	}
}
