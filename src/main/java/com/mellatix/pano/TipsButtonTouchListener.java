/*
 * Swaps the tips button's background between panotips_d while a finger is down and panotips once
 * it lifts.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

/**
 * Displays state (pressed or not) for the tips button.
 * 
 */
final class TipsButtonTouchListener implements View.OnTouchListener {
	
	private PanoControlPanel panel;
	
	private final Resources resources;
	
	TipsButtonTouchListener(final PanoControlPanel controlPanel, final Resources resourceSet) {
		
		panel = controlPanel;
		resources = resourceSet;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(resources.getDrawable(R.drawable.panotips_d));
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(resources.getDrawable(R.drawable.panotips));
		}
		// Returning false leaves the touch unconsumed so the click still fires.
		return false;
	}
}
