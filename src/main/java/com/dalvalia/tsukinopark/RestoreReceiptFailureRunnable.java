/*
 * Reports a failed receipt restore to native code; it is started when the network is unreachable.
 */
package com.dalvalia.tsukinopark;

class RestoreReceiptFailureRunnable implements Runnable {

	final TsukinoParkActivity activity;
	RestoreReceiptFailureRunnable(TsukinoParkActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		activity.OnReceiveRestoreReceiptListResult(false);
	}
}
