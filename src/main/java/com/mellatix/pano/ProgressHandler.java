/*
 * Copies the shared Pano.progress value into the host's progress bar whenever any message arrives;
 * the message contents are ignored.
 */
package com.mellatix.pano;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	private PanoControlPanel host;
	ProgressHandler(final PanoControlPanel host) {
		this.host = host;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		this.host.progressBar.setProgress(Pano.progress);
	}
}
