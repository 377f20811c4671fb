/*
 * Dialog key listener that, on a Back key-down, finishes the activity reached through
 * panel.callback.pano. It returns true for every key, so the dialog never handles keys itself.
 */
package com.mellatix.pano;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ActivityBackKeyFinisher implements DialogInterface.OnKeyListener {
	private ShowUnlicensedDialogTask panel;
	ActivityBackKeyFinisher(final ShowUnlicensedDialogTask setPanel) {
		this.panel = setPanel;
	}
	
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			this.panel.callback.pano.finish();
		}
		return true;
	}
}
