/*
 * Runnable that shows whatever dialog is in panoView.alertDialog when it runs; LicenseCallback.b
 * stores it before posting.
 */
package com.mellatix.pano;

/**
 * Shows network error dialog.
 *
 */
final class ShowNetworkErrorDialog implements Runnable {
	
	private LicenseCallback callback;
	
	ShowNetworkErrorDialog(final LicenseCallback callbackInstance) {
		
		callback = callbackInstance;
	}

	@Override
	public final void run() {
		callback.pano.panoView.alertDialog.show();
	}
	
	

}
