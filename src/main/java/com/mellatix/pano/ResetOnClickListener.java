/*
 * Dialog button handler that clears Pano.signatureDialogShown, passes Pano.licenseCallback to
 * Pano.licenseChecker.a, and then sets Pano.licenseBypassed.
 */
package com.mellatix.pano;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
	private ShowUnlicensedDialogTask panel;
	ResetOnClickListener(final ShowUnlicensedDialogTask setPanel) {
		this.panel = setPanel;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		Pano.signatureDialogShown = false;
		Pano.licenseChecker.a(Pano.licenseCallback);
		Pano.licenseBypassed = true;
	}
}
