/*
 * Builds and shows the unlicensed-copy dialog when LicenseCallback.c posts it.
 */
package com.mellatix.pano;

import android.app.AlertDialog;

/**
 * Shows the unlicensed dialog box after a failure.
 * 
 */
final class ShowUnlicensedDialogTask implements Runnable {

    final LicenseCallback callback;

    ShowUnlicensedDialogTask(final LicenseCallback licenseCallback) {

	callback = licenseCallback;

    }

    @Override
    public final void run() {
	// The dialog is stored in panoView.alertDialog so a later successful check can dismiss it; it
	// can't be cancelled, so only its key listener and Retry button act on it.
	callback.pano.panoView.alertDialog = new AlertDialog.Builder(
		callback.pano.panoView.context)
		.setOnKeyListener(new ActivityBackKeyFinisher(this))
		.setTitle("Unlicensed copy")
		.setCancelable(false)
		.setMessage(
			"This copy of Pano is not licensed for this device according to the Android Market license server.")
		.setPositiveButton("Retry", new ResetOnClickListener(this))

		.create();
	callback.pano.panoView.alertDialog.show();
    }

}
