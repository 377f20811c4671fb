/*
 * Swaps the background of the view it is attached to between a pressed and a normal drawable as
 * the finger goes down and up, so the button shows its press state.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

/**
 * For press state on another button.
 * 
 */
final class AnotherButtonTouchListener implements View.OnTouchListener {
	
	private PanoControlPanel panel;
	
	private final Resources resources;
	
	AnotherButtonTouchListener(final PanoControlPanel controlPanel, final Resources resourceSet) {
		
		panel = controlPanel;
		resources = resourceSet;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(resources.getDrawable(R.drawable.d_another));
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(resources.getDrawable(R.drawable.n_another));
		}
		// Returning false leaves the touch unconsumed, so the view still gets its click.
		return false;
	}
}
