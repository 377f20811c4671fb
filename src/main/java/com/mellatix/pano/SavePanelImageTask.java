/*
 * Writes one of three bitmaps as a JPEG panel file into the app's files directory, named after the
 * picture handler's current step. The two flags, fixed at construction, pick the bitmap, and each
 * run opens, writes and closes its own file.
 */
package com.mellatix.pano;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Saves image in each step.
 * 
 */
final class SavePanelImageTask implements Runnable {
    /**
     * The active picture callback handler.
     */
    private PictureCallbackHandler saver;

    /**
     * Bitmap to be saved.
     */
    private final Bitmap mainBitmap;
    
    /** 
     * Second bitmap to be saved.
     * 
     */
    private final Bitmap secondBitmap;
    
    /**
     * Bitmap saved when neither of the other two is selected.
     * 
     */
    private final Bitmap fallbackBitmap;

    /**
     * True if main bitmap should be used.
     */
    private final boolean useMainBitmap;
    
    /**
     * True if second bitmap should be used.
     */
    private final boolean useSecondBitmap;

    /**
     * Constructor.
     */
    SavePanelImageTask(final PictureCallbackHandler pictureSaver,
	    final boolean useFirst, final Bitmap first, final boolean useSecond,
	    final Bitmap second, final Bitmap fallback) {
	saver = pictureSaver;
	useMainBitmap = useFirst;
	mainBitmap = first;
	useSecondBitmap = useSecond;
	secondBitmap = second;
	fallbackBitmap = fallback;
    }

    @Override
    public final void run() {
	try {
	    FileOutputStream fileStream;

	    // The name uses stepIndex - 1, so stepIndex 3 writes panel2.jpg; an existing file with
	    // that name is overwritten.
	    fileStream = new FileOutputStream(saver.host.context.getFilesDir()
		    + "/panel"
		    + Integer.toString(saver.host.stepIndex - 1) + ".jpg");
	    // Choice order: the main bitmap if useMainBitmap, else the second if useSecondBitmap, else
	    // the fallback; whichever is chosen must be non-null.
	    if (useMainBitmap) {
		// Every branch writes JPEG at quality 95.
		mainBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileStream);
	    } else {
		if (useSecondBitmap) {
		    secondBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileStream);
		} else {
		    fallbackBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileStream);
		}
	    }
	    fileStream.close();
	    
	} catch (Exception e) {
	    // Any failure, such as an unwritable path or a null bitmap, is only printed; the run
	    // returns without a saved panel.
	    e.printStackTrace();
	}

    }

}
