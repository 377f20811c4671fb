/*
 * Retry button handler for the dialog LicenseCallback.b shows after an unexpected server response.
 */
package com.mellatix.pano;

import android.content.DialogInterface;

/**
 * In the event of an unacceptable response from Market, fires another
 * license check.
 * 
 */
final class RetryLicenseClick implements DialogInterface.OnClickListener {

    private LicenseCallback callback;

    RetryLicenseClick(final LicenseCallback callbackInstance) {

	callback = callbackInstance;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

	// The flag is cleared first so the callback can show a fresh dialog if this check fails as
	// well.
	Pano.signatureDialogShown = false;
	Pano.licenseChecker.a(Pano.licenseCallback);
    }
}
