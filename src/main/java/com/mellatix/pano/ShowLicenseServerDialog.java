/*
 * Runnable that shows whatever dialog is in panoView.alertDialog when it runs; LicenseCallback.d
 * stores the dialog there before posting this.
 */
package com.mellatix.pano;

/**
 * Shows a dialog with network error.
 * 
 */
final class ShowLicenseServerDialog implements Runnable {

    private LicenseCallback callback;

    ShowLicenseServerDialog(final LicenseCallback licenseCallback) {

	callback = licenseCallback;
    }

    @Override
    public final void run() {

	callback.pano.panoView.alertDialog.show();
    }

}
