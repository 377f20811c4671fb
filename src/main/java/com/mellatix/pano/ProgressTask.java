/*
 * Runs PanoStitchRunnable on the AsyncTask worker thread and passes it this task so that it can
 * cancel the task; when cancelled, the saved state is put back to a fresh step 1 with no merge
 * under way.
 */
package com.mellatix.pano;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * Runs the stitching off the main thread. index is the child position where PostSaveRunnable puts the
 * result layers.
 */
final class ProgressTask extends AsyncTask<Void, Void, Void> {
	private final PanoControlPanel panel;
	private final Resources resources;
	private final int index;

	ProgressTask(final PanoControlPanel panel, final Resources resources, final int index) {
		this.panel = panel;
		this.resources = resources;
		this.index = index;
	}

	@Override
	protected final Void doInBackground(final Void... unused) {
		// run is called directly, so the stitching happens on this background thread.
		new PanoStitchRunnable(this.panel, this.resources, this.index, this).run();
		return null;
	}

	/**
	 * PostSaveRunnable cancels the task once the panorama is saved: the merge is over, so a restart
	 * begins a new panorama instead of merging again.
	 */
	@Override
	protected final void onCancelled() {
		// onCancelled runs on the main thread, which is why it can reach the activity.
		Pano.isMerging = false;
		((Pano) this.panel.context).saveState(1, false, this.panel.portrait);
	}
}
