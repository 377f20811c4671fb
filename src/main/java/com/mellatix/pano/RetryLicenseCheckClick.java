/*
 * Retry button handler for the dialog LicenseCallback.d shows when the license server can't be
 * reached.
 */
package com.mellatix.pano;

import android.content.DialogInterface;

/**
 * When the license server cannot be reached, fires another license check.
 * 
 */
final class RetryLicenseCheckClick implements DialogInterface.OnClickListener {
	
	private LicenseCallback callback;

	RetryLicenseCheckClick(final LicenseCallback licenseCallback) {
		
		callback = licenseCallback;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		// The flag is cleared first so the callback can show a fresh dialog if this check fails
		// too.
		Pano.signatureDialogShown = false;
		Pano.licenseChecker.a(Pano.licenseCallback);

	}
}
