/*
 * Restarts capture from the result screen. It resets the shared step and mode state, hides the
 * result buttons and views, resets the orientation button, and resumes the camera preview.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.view.View;

/**
 * Start camera callback for button.
 * 
 */
final class StartCameraClickListener implements View.OnClickListener {

    private PanoControlPanel panel;
    
    private final Resources resources;

    StartCameraClickListener(final PanoControlPanel parent, final Resources resourceSet) {

	panel = parent;
	resources = resourceSet;
    }

    @Override
    public final void onClick(final View v) {

	((Pano) panel.context).checkLicense();

	// Resets the shared capture state: step 1, run count 1, not merging and not in capture mode.
	panel.stepIndex = 1;
	Pano.runCount = 1;
	Pano.isMerging = false;
	PanoControlPanel.inCaptureMode = false;
	panel.anotherButton.setVisibility(View.INVISIBLE);
	panel.tipsButton.setVisibility(View.INVISIBLE);
	panel.shareButton.setVisibility(View.INVISIBLE);
	
	// With landscape forced the orientation button gets a blank drawable, and
	// OrientationButtonTouchListener then gives it no press state.
	if (Pano.forcedLandscape){
		panel.orientationButton.setBackgroundDrawable(resources.getDrawable(panel.portrait ? R.drawable.changeorientation_blank : R.drawable.changeorientation_blank_p));
	} else {
		panel.orientationButton.setBackgroundDrawable(resources.getDrawable(panel.portrait ? R.drawable.changeorientation : R.drawable.changeorientation_p));
	}

	// Takes the result-screen views off the panel so the camera preview shows again.
	panel.removeView(panel.thumbnailScroll);
	panel.removeView(panel.blackBackground);
	panel.removeView(panel.bottomFinalBar);
	panel.removeView(panel.topBarSnipped);
	panel.removeView(panel.topBarLeft);
	panel.removeView(panel.topBarRight);
	// With no camera open, the preview is not restarted.
	if (panel.preview.camera != null) {
		panel.preview.camera.startPreview();
	}
	
	// isTrial is cleared before the toggle, so only the first such click toggles orientation, and
	// never when landscape is forced.
	if (Pano.isTrial && !Pano.forcedLandscape) {
		Pano.isTrial = false;
		((Pano) panel.context).toggleOrientation();
	}
    }

}
