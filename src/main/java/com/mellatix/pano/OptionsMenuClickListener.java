/*
 * Opens the activity's options menu from a button.
 */
package com.mellatix.pano;

import android.view.View;

/**
 * Opens options menu.
 * 
 */
final class OptionsMenuClickListener implements View.OnClickListener {
    
    private PanoControlPanel panel;
    
    OptionsMenuClickListener(final PanoControlPanel controlPanel) {
        
	panel = controlPanel;
    }

    @Override
    public final void onClick(final View v) {
        
	// Acts only after step 2 and while the shutter is idle; Pano.menuReady is cleared before the
	// menu opens.
	if (panel.stepIndex > 2 && !panel.shutterBusy) {
	    Pano.menuReady = false;
	    ((Pano) panel.context).openOptionsMenu();
	}
    }

}
