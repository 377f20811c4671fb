/*
 * Forwards a click to shareImage on the panel's context, which is cast to Pano and so must be a
 * Pano activity.
 */
package com.mellatix.pano;

import android.view.View;

/**
 *  Share button.
 * 
 */
final class BottomButtonClickListener implements View.OnClickListener {
	
	private PanoControlPanel panel;
	
	BottomButtonClickListener(final PanoControlPanel controlPanel){
	    panel = controlPanel;
	}

	@Override
	public final void onClick(final View v) {
	    ((Pano) panel.context).shareImage();
	}

}
