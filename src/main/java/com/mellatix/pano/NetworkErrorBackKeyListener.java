/*
 * Dialog key listener that finishes the activity reached through the license callback when the
 * back key goes down.
 */
package com.mellatix.pano;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Exits the application if the back key is pressed.
 * 
 */
final class NetworkErrorBackKeyListener implements
	DialogInterface.OnKeyListener {

    private LicenseCallback callback;

    NetworkErrorBackKeyListener(final LicenseCallback callbackInstance) {

	callback = callbackInstance;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
	    final KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN) {

	    callback.pano.finish();
	}
	// Returning true consumes every key, so the dialog's own key handling, such as cancelling on
	// back, never runs.
	return true;
    }
}
