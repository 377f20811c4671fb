/*
 * Receives the outcome of a license check and turns it into the static Pano flags licenseBypassed,
 * allowRotation and isDemo, plus a blocking dialog where needed. Pano.signatureDialogShown is
 * shared state that keeps at most one license dialog pending; it is cleared when a later result
 * dismisses the dialog or when a Retry button starts a new check. Dialogs are stored in
 * panoView.alertDialog and shown through panoView.post, so showing runs on the view's thread after
 * this callback returns.
 */
package com.mellatix.pano;

import helpers.FileDates;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Date;

/**
 * Callback class for the Android Market licensing engine. Also handles
 * network errors reported by the license check.
 */
final class LicenseCallback implements com.android.vending.licensing.j {

    final Pano pano;

    LicenseCallback(final Pano pano) {

	this.pano = pano;
    }

    @Override
    public final void a() {

	if (Pano.signatureDialogShown) {
	    // The dialog may never have been built, so any failure to dismiss it is swallowed; the
	    // flag is reset either way so a later failure can show a new dialog.
	    try {
		pano.panoView.alertDialog.dismiss();
	    } catch (Exception e) {
		// No alert dialog
	    }
	    Pano.signatureDialogShown = false;
	}
	pano.storeDeviceId();
	Pano.licenseBypassed = true;
	Pano.allowRotation = true;
	Pano.isDemo = false;
    }

    @Override
    public final void b() {

	// Strange response from the license server.

	if (!Pano.signatureDialogShown) {
	    // Setting the flag before building keeps repeated responses from stacking dialogs.
	    Pano.signatureDialogShown = true;
	    pano.panoView.alertDialog = new AlertDialog.Builder(
		    pano.panoView.context)
		    .setOnKeyListener(new ExitOnBackKeyListener(this))
		    .setTitle("Network trouble")
		    .setCancelable(false)
		    .setMessage(
			    "Pano has received a strange response from the Android Market license server. Please verify your connection and try again.")
		    .setPositiveButton(
			    "Retry",
			    new RetryLicenseClick(this))

		    .create();
	    pano.panoView.post(new ShowNetworkErrorDialog(this));
	}
	// These flags are reset on every such response, even when a dialog is already up.
	Pano.licenseBypassed  = false;
	Pano.allowRotation = false;
	Pano.isDemo = false;
    }

    @Override
    public final void c() {

	// Not licensed.

	Pano.allowRotation = false;
	Pano.isDemo = false;
	Pano.licenseBypassed  = false;
	// Unlike b, this only posts a task; the dialog itself is built inside
	// ShowUnlicensedDialogTask.
	if (!Pano.signatureDialogShown) {
	    Pano.signatureDialogShown = true;
	    pano.panoView.post(new ShowUnlicensedDialogTask(this));
	}
    }

    @Override
    public final void d() { // Network error

	// Within a day of the app package's timestamp, up to five network
	// errors are tolerated; each one is counted in "devicePrefs".
	// Otherwise the network error dialog is shown.

	final File appFile = new File(pano.getApplicationInfo().sourceDir);
	final SharedPreferences sp = pano.getSharedPreferences("PanoState", 0);
	final int devicePrefs = sp.getInt("devicePrefs", 0);
	sp.getInt("panoWidth", 640);
	final Date date = new Date();
	Pano.licenseBypassed  = false;

	// Example: a package timestamp three hours old (under 86400000 ms, one day) with a count of 2
	// stores 3 and allows rotation; the sixth error, or any error after the first day, falls
	// through to the dialog and demo mode.
	if (date.getTime() - FileDates.timestampOf(appFile) < 86400000L
		&& devicePrefs < 5) {
	    final SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("devicePrefs", devicePrefs + 1);
	    // commit writes synchronously, so the raised count is stored before the next check reads
	    // it.
	    editor.commit();

	    Pano.allowRotation = true;
	    Pano.isDemo = false;
	} else {
	    if (!Pano.signatureDialogShown) {
		Pano.signatureDialogShown = true;
		pano.panoView.alertDialog = new AlertDialog.Builder(
			pano.panoView.context)
			.setOnKeyListener(
				new NetworkErrorBackKeyListener(this))
			.setTitle("Network trouble")
			.setCancelable(false)
			.setMessage(
				"Pano is unable to connect to the Android Market licensing server. Please verify your connection and try again.")
			.setPositiveButton(
				"Retry",
				new RetryLicenseCheckClick(this))

			.create();
		pano.panoView.post(new ShowLicenseServerDialog(this));
	    }
	    // Demo mode is set even when a dialog is already showing.
	    Pano.allowRotation = false;
	    Pano.isDemo = true;
	}
    }
}
