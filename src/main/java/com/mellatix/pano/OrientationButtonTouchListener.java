/*
 * Gives one button two roles by step: on step 1 it is the orientation toggle, on any other step
 * the back button. Touches swap its background between pressed and normal drawables, and
 * panel.portrait picks the portrait or the _p set.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

/**
 * For press state on back button and orientation buttons, if necessary.
 * 
 */

final class OrientationButtonTouchListener implements View.OnTouchListener {

    private PanoControlPanel panel;

    private final Resources resources;

    OrientationButtonTouchListener(final PanoControlPanel controlPanel,
	    final Resources resourceSet) {

	panel = controlPanel;
	resources = resourceSet;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

	if (panel.stepIndex == 1) {
	    // With landscape forced there is no press feedback, matching the blank drawable
	    // StartCameraClickListener sets for this case.
	    if (!Pano.forcedLandscape) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    // For example, a press with portrait true shows changeorientation_d; with portrait
		    // false it shows changeorientation_d_p.
		    v.setBackgroundDrawable(panel.portrait ? resources
			    .getDrawable(R.drawable.changeorientation_d)
			    : resources
				    .getDrawable(R.drawable.changeorientation_d_p));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		    v.setBackgroundDrawable(panel.portrait ? resources
			    .getDrawable(R.drawable.changeorientation)
			    : resources
				    .getDrawable(R.drawable.changeorientation_p));
		}
	    }
	} else {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		v.setBackgroundDrawable(panel.portrait ? resources
			.getDrawable(R.drawable.back_d) : resources
			.getDrawable(R.drawable.back_d_p));
	    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		v.setBackgroundDrawable(panel.portrait ? resources
			.getDrawable(R.drawable.back) : resources
			.getDrawable(R.drawable.back_p));
	    }
	}
	// Returning false leaves the touch unconsumed so the click still reaches the view.
	return false;
    }

}
