/*
 * Forwards a click to openFaq on the panel's context, which is cast to Pano and so must be a Pano
 * activity.
 */
package com.mellatix.pano;

import android.view.View;

/**
 * Opens the FAQ.
 * 
 */
final class TopButtonClickListener implements View.OnClickListener {
	
	private PanoControlPanel panel;
	
	TopButtonClickListener(final PanoControlPanel controlPanel){
		
		panel = controlPanel;
	}

	@Override
	public final void onClick(final View v) {
		
		((Pano) panel.context).openFaq();
    }

	
}
