/*
 * Stitches a set of saved panel JPEGs into one panorama file, then hands off to a follow-up step
 * on another thread. run first builds a timestamped name in the static PanoControlPanel.imageName
 * and may redirect the save folder. It then picks a fixed merge plan from session.stepIndex and
 * calls mergePanels on the session's Pano context once per pair, sending empty message 0 to
 * session.workerHandler after each call. Intermediate results go to the files folder under names
 * that list the panels they hold, and later merges read files written earlier in the same branch,
 * so the calls must keep their order. The last merge writes to the save path plus imageName, and
 * then a PostSaveRunnable carrying this object, the resources, index and task is posted to
 * session.handler.
 */
package com.mellatix.pano;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Performs one stitching pass for a single capture session. It keeps no state of its own beyond
 * the four constructor values, so each run recomputes the name and repeats every merge. A second
 * run in a later second rewrites the same intermediate file names but builds a differently named
 * output path.
 */
final class PanoStitchRunnable implements Runnable {
	/**
	 * Supplies everything run reads: the context, stepIndex to choose the merge plan, portrait and
	 * the preview sizes for the size argument, and both handlers. run casts the context to Pano
	 * without a check, so any other Context type throws ClassCastException at the first cast.
	 */
	final PanoControlPanel session;
	/**
	 * Not read by run itself; passed unchanged to the PostSaveRunnable once the merges return.
	 */
	private final Resources resources;
	/**
	 * The child position for the result layers, only forwarded to PostSaveRunnable.
	 */
	private final int index;
	/**
	 * Not used by run itself; only handed on to PostSaveRunnable after the last merge.
	 */
	private final ProgressTask task;

	/**
	 * Stores the references with no checks. A null session fails with a NullPointerException at
	 * the first access in run, while null resources or task are passed on unchanged.
	 */
	PanoStitchRunnable(PanoControlPanel session, Resources resources,
			int index, ProgressTask task) {
		this.session = session;
		this.resources = resources;
		this.index = index;
		this.task = task;
	}

	/**
	 * Holds its thread until every mergePanels call returns. The step order is fixed: name first,
	 * then save path, then merges, then the post. The final merge of each branch reads both
	 * imageName and getSavePath, and PostSaveRunnable is built only after that merge. Exceptions
	 * from mergePanels or from the casts are not caught here. They end run before any later
	 * progress message or the post.
	 */
	@Override
	public final void run() {
		// Uses the default time zone and locale, so the name reflects local wall-clock time when
		// run starts, not when the merges finish.
		GregorianCalendar cal = new GregorianCalendar();
		int minute = cal.get(Calendar.MINUTE);
		// HOUR_OF_DAY is the 0 to 23 clock, so a 3 p.m. start gives 15, where Calendar.HOUR would
		// give 3.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int sec = cal.get(Calendar.SECOND);
		int date = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so the +1 turns a raw 0 into 1 and a raw 11 into 12 before
		// padding to "01" and "12".
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		// Builds PANO_ + year + two-digit month and day, an underscore, then two-digit hour,
		// minute and second. For example, hour 9, minute 7, second 3 give the tail _090703. With a
		// four-digit year the name is 20 characters long. The field is static, so every instance
		// shares it and each run overwrites it. Two runs started in the same second build the same
		// name.
		PanoControlPanel.imageName = "PANO_" + year
				+ String.format("%02d", month) + String.format("%02d", date) + "_"
				+ String.format("%02d", hour) + String.format("%02d", minute)
				+ String.format("%02d", sec);

		// An unlicensed copy writes its panorama to the app's files folder. The trailing "/" is
		// needed because the final path is getSavePath() followed directly by imageName with no
		// separator added.
		if(!((Pano)session.context).isReady())
			((Pano)session.context).setSavePath(session.context.getFilesDir() + "/");

		// merge the panels into a complete pano and save it
		if (session.stepIndex == 3) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// stepIndex 3 means two panels, so the single merge writes straight to the output path
			// and no intermediate file is made. Message 0 is sent twice after it. Intermediates
			// always live in getFilesDir(), and only the final file uses getSavePath(). Every path
			// is built by concatenating the File with a string that starts with "/".
			session.workerHandler.sendEmptyMessage(0);
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 4) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// Across the branches the panel count is stepIndex minus 1, and the merge count is one
			// less than that. With stepIndex 4 there are three panels. panels1and2.jpg, just
			// written, is the left input of the next merge, and panel3 is joined onto it for the
			// output. That makes two merges and two messages. Each message is sent only after its
			// merge has returned.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panel3.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 5) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 5 there are four panels, combined as a balanced tree. 1+2 and 3+4
			// each go into an intermediate file, and then those two go into the output: three
			// merges and three messages. The third merge reads both intermediates, so it must stay
			// after the two pair merges.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 6) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 6 there are five panels. The odd panel5 is attached to the 3-and-4
			// pair instead of forming its own pair. Trace: 1+2, 3+4, then panels3and4 + panel5
			// into panels3and4and5, then 1and2 + that file into the output: four merges.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels3and4.jpg",
					session.context.getFilesDir() + "/panel5.jpg", 
					session.context.getFilesDir() + "/panels3and4and5.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// panels3and4and5.jpg is an intermediate that only this five-panel branch writes and
			// reads.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4and5.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 7) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 7 there are six panels. Three pairs are built first, then 1and2 with
			// 3and4 into panels1and2and3and4.jpg. That four-panel file is the left input of the
			// final merge here and in every larger branch below. This branch makes five merges.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// The final merge below reads panels1and2and3and4.jpg and panels5and6.jpg, both
			// written earlier in this branch.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 8) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 8 there are seven panels. The pairs are 1+2, 3+4 and 5+6, and panel7
			// is joined onto the 5-and-6 pair. The 1-to-4 file is built only after that, so the
			// right group is finished before the left. Six merges in all.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panel7.jpg", 
					session.context.getFilesDir() + "/panels5and6and7.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// Unlike the pair merges, this one reads panels5and6.jpg, written earlier in this
			// branch, so it must follow the merge that wrote it.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 9) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 9 there are eight panels. Four pairs are built, then two four-panel
			// groups, 1-4 and 5-8, and the final merge joins them: seven merges and seven
			// messages. From here on the right group grows by one pair, or by a lone last panel,
			// at each step.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// The two four-panel groups are built from pair files only, so the merges for 1-4 and
			// 5-8 do not depend on each other. The final merge needs both of them.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 10) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 10 there are nine panels. Trace: pairs 1-2, 3-4, 5-6 and 7-8, then
			// 1-4 and 5-8, then 5-8 + panel9 into the 5-9 file, then 1-4 + 5-9 into the output.
			// That makes eight merges and eight messages.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panel9.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 11) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 11 there are ten panels. Five pairs are built, then 1-4 and 5-8, and
			// then 5-8 is extended by the 9-and-10 pair to 5-10 before the final merge: nine
			// merges. The left input of the final merge stays the 1-4 file, so here the right
			// input covers six panels.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// The merge into the 5-10 file reads two intermediates, panels5and6and7and8.jpg and
			// panels9and10.jpg, and both were written earlier in this branch.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 12) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 12 there are eleven panels. The ten-panel plan is followed, then
			// panel11 alone is added onto the 5-10 file to make 5-11, and then 1-4 is joined to
			// it: ten merges.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panel11.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 13) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 13 there are twelve panels. Six pairs are built, then 1-4, and the
			// right group grows 5-8, 5-10, 5-12. The final merge joins 1-4 with 5-12: eleven
			// merges and eleven messages.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel11.jpg",
					session.context.getFilesDir() + "/panel12.jpg", 
					session.context.getFilesDir() + "/panels11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panels11and12.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 14) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 14 there are thirteen panels. The twelve-panel plan is followed, then
			// panel13 alone is added to make the 5-13 file before the last merge: twelve merges.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel11.jpg",
					session.context.getFilesDir() + "/panel12.jpg", 
					session.context.getFilesDir() + "/panels11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panels11and12.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.context.getFilesDir() + "/panel13.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 15) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 15 there are fourteen panels. Seven pairs are built, then the 1-4
			// group, and the right group grows 5-8, 5-10, 5-12, 5-14: thirteen merges. The long
			// intermediate names must match exactly between the call that writes a file and the
			// later call that reads it.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel11.jpg",
					session.context.getFilesDir() + "/panel12.jpg", 
					session.context.getFilesDir() + "/panels11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel13.jpg",
					session.context.getFilesDir() + "/panel14.jpg", 
					session.context.getFilesDir() + "/panels13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panels11and12.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.context.getFilesDir() + "/panels13and14.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// The final merge below joins the 1-4 file with the ten-panel 5-14 file.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else if (session.stepIndex == 16) {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// With stepIndex 16 there are fifteen panels. The fourteen-panel chain is repeated,
			// and then panel15 alone is added to reach 5-15 before the final merge: fourteen
			// merges in all.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel11.jpg",
					session.context.getFilesDir() + "/panel12.jpg", 
					session.context.getFilesDir() + "/panels11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel13.jpg",
					session.context.getFilesDir() + "/panel14.jpg", 
					session.context.getFilesDir() + "/panels13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panels11and12.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.context.getFilesDir() + "/panels13and14.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg",
					session.context.getFilesDir() + "/panel15.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14and15.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14and15.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
		} else {
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel1.jpg",
					session.context.getFilesDir() + "/panel2.jpg", 
					session.context.getFilesDir() + "/panels1and2.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// Any stepIndex not matched above lands here, including values below 3 or above 16,
			// and is handled as sixteen panels, panel1.jpg to panel16.jpg. Eight pairs are built,
			// then 1-4, and the right group grows 5-8, 5-10, 5-12, 5-14, 5-16 before the final
			// merge: fifteen merges and fifteen messages.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel3.jpg",
					session.context.getFilesDir() + "/panel4.jpg", 
					session.context.getFilesDir() + "/panels3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel5.jpg",
					session.context.getFilesDir() + "/panel6.jpg", 
					session.context.getFilesDir() + "/panels5and6.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel7.jpg",
					session.context.getFilesDir() + "/panel8.jpg", 
					session.context.getFilesDir() + "/panels7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel9.jpg",
					session.context.getFilesDir() + "/panel10.jpg", 
					session.context.getFilesDir() + "/panels9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel11.jpg",
					session.context.getFilesDir() + "/panel12.jpg", 
					session.context.getFilesDir() + "/panels11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel13.jpg",
					session.context.getFilesDir() + "/panel14.jpg", 
					session.context.getFilesDir() + "/panels13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panel15.jpg",
					session.context.getFilesDir() + "/panel16.jpg", 
					session.context.getFilesDir() + "/panels15and16.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// All eight pair files now come from merges that have returned; the group merges that
			// follow read only those files and the groups built from them.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2.jpg",
					session.context.getFilesDir() + "/panels3and4.jpg", 
					session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6.jpg",
					session.context.getFilesDir() + "/panels7and8.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8.jpg",
					session.context.getFilesDir() + "/panels9and10.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10.jpg",
					session.context.getFilesDir() + "/panels11and12.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12.jpg",
					session.context.getFilesDir() + "/panels13and14.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14.jpg",
					session.context.getFilesDir() + "/panels15and16.jpg", 
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14and15and16.jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// The merge that produced 5-16 read panels15and16.jpg, the last pair written above, so
			// that pair merge must stay earlier in the branch.
			session.workerHandler.sendEmptyMessage(0);
			((Pano)session.context).mergePanels(session.context.getFilesDir() + "/panels1and2and3and4.jpg",
					session.context.getFilesDir() + "/panels5and6and7and8and9and10and11and12and13and14and15and16.jpg", 
					((Pano)session.context).getSavePath() + PanoControlPanel.imageName + ".jpg",
					session.portrait, (session.portrait ? session.previewWidth : session.previewHeight));
			// This is the last message of the sixteen-panel chain. The post below is reached from
			// every branch once its final merge and message are done.
			session.workerHandler.sendEmptyMessage(0);
		}

		// The post comes only after every mergePanels call above has returned. Passing this lets
		// PostSaveRunnable reach session. It runs on the thread of session.handler, not the
		// thread that ran this method.
		session.handler.post(new PostSaveRunnable(this, resources, index, task));
	}
}
