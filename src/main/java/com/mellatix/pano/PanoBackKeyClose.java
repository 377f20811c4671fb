/*
 * Dialog key listener that finishes the Pano activity held as the host's context on a Back
 * key-down. It returns true for every key, so the dialog never processes keys itself.
 */
package com.mellatix.pano;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PanoBackKeyClose implements DialogInterface.OnKeyListener {
	private PanoControlPanel host;
	PanoBackKeyClose(final PanoControlPanel host) {
		this.host = host;
	}
	
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			((Pano)this.host.context).finish();
		}
		return true;
	}
}
