/*
 * Dialog key listener that consumes every key, Back included, by always returning true, so keys
 * never dismiss or reach the dialog.
 */
package com.mellatix.pano;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeBackKeyListener implements DialogInterface.OnKeyListener {
	private PanoControlPanel host;
	ConsumeBackKeyListener(final PanoControlPanel host) {
		this.host = host;
	}
	
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return true;
	}
}
