/*
 * Turns any click on its view into stepForward on the panel passed at construction; the panel
 * decides what follows.
 */
package com.mellatix.pano;

import android.view.View;

/**
 * Advances the control panel to its next step.
 * 
 */
final class ControlClickListener implements View.OnClickListener {
    
    private PanoControlPanel panel;

    ControlClickListener(final PanoControlPanel parent) {
	
	panel = parent;
    }

    @Override
    public final void onClick(final View view) {
        
	panel.stepForward();
    }
}
