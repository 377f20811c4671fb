/*
 * Gives the make-pano button its pressed and normal backgrounds, choosing the portrait or the _p
 * drawable set from panel.portrait.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

/**
 * For press state on make pano button.
 * 
 */
final class MakePanoButtonTouchListener implements View.OnTouchListener {
	
	private PanoControlPanel panel;
	
	private final Resources resources;
	
	MakePanoButtonTouchListener(final PanoControlPanel controlPanel, final Resources resourceSet) {
		
		panel = controlPanel;
		resources = resourceSet;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		
		// Press feedback applies only once stepIndex is above 2; on earlier steps the background
		// is left as it is.
		if (panel.stepIndex > 2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(panel.portrait ? resources.getDrawable(R.drawable.makepano_down) : resources.getDrawable(R.drawable.makepano_down_p));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(panel.portrait ? resources.getDrawable(R.drawable.makepano) : resources.getDrawable(R.drawable.makepano_p));
			}
		}
		// Returning false leaves the touch unconsumed so the click still fires.
		return false;
	}
}
