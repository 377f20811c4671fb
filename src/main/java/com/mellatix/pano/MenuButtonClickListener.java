/*
 * Sends clicks either to the orientation toggle or to the options menu, depending on the panel's
 * step.
 */
package com.mellatix.pano;

import android.view.View;

/**
 * Toggles the orientation on the first step, otherwise opens the options
 * menu.
 * 
 */
final class MenuButtonClickListener implements View.OnClickListener {
	
	private PanoControlPanel panel;
	
	MenuButtonClickListener(final PanoControlPanel controlPanel){
		
		panel = controlPanel;
    }

	@Override
	public final void onClick(final View v) {
		
		// Clicks are ignored entirely while the shutter is busy.
		if (!panel.shutterBusy) {
			if (panel.stepIndex == 1) {
				// With landscape forced, a step-1 click does nothing; otherwise the orientation
				// toggles and then the tilt sensor stops.
				if (!Pano.forcedLandscape) {
					((Pano) panel.context).toggleOrientation();
					((Pano) panel.context).stopTiltSensor();
				}

			} else {
				((Pano) panel.context).openOptionsMenu();
			}
		}	
    }
	
}
