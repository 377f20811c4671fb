/*
 * Dialog key listener that finishes the Pano activity given at construction when the back key goes
 * down.
 */
package com.mellatix.pano;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Finishes the Pano activity if the back key is pressed.
 * 
 */
final class PanoBackKeyListener implements DialogInterface.OnKeyListener {

    private Pano pano;

    PanoBackKeyListener(final Pano panoActivity) {

	pano = panoActivity;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
	    final KeyEvent event) {

	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN) {
	    pano.finish();
	}
	// Returning true consumes every key, so the dialog can't be cancelled with back or handle
	// other keys itself.
	return true;
    }
}
