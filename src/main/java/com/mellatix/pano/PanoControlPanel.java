/*
 * Builds the capture screen as a RelativeLayout: the camera preview, a half-transparent ghost, the
 * instruction image, a busy spinner and six image buttons, whose touch and click listeners live in
 * other classes. stepIndex picks the button images. stepForward adds one to it, locks the controls
 * and focuses or shoots, and switchMode makes the controls usable again. startCapture marks a
 * merge as under way, saves that, takes the wake lock, shows a progress dialog and runs
 * ProgressTask. The order in which children are added matters: the preview is child 0 and the
 * ghost is child 1.
 */
package com.mellatix.pano;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The capture screen: the camera preview, the ghost of the last panel, the capture controls and the
 * result screen's buttons.
 */
final class PanoControlPanel extends RelativeLayout {
	/**
	 * startCapture sets this and Pano.forceLandscape clears it.
	 */
	static boolean captureBusy;
	static boolean inCaptureMode;
	/** The panorama's file name without ".jpg". */
	static String imageName;

	/**
	 * This is always a Pano, since startCapture casts it to one.
	 */
	Context context;
	AlertDialog alertDialog;
	CameraPreview preview;
	/** 1 = choose the orientation, N = N-1 panels shot (panel1.jpg.. in getFilesDir()). */
	int stepIndex = 1;
	int previewWidth;
	int previewHeight;
	boolean portrait;
	boolean flipped;
	/**
	 * This flag keeps stepForward from shooting twice; switchMode clears it.
	 */
	boolean shutterBusy;
	boolean autoFocusEnabled;
	ImageButton shutterButton;
	ImageButton makePanoButton;
	ImageButton orientationButton;
	ImageButton anotherButton;
	ImageButton tipsButton;
	ImageButton shareButton;
	ImageView instructionImage;
	ImageView busySpinner;
	ImageView blackBackground;
	ImageView bottomFinalBar;
	ImageView topBarLeft;
	ImageView topBarRight;
	ImageView topBarSnipped;
	HorizontalScrollView thumbnailScroll;
	ImageView thumbnailImage;
	ProgressBar progressBar;
	ProgressDialog progressDialog;
	Dialog unlicensedDialog;
	Handler handler;
	Handler workerHandler;
	private final ImageView overlayImage;

	PanoControlPanel(final Context context) {
		super(context);
		this.context = context;
		final Resources resources = context.getResources();
		this.handler = new Handler(Looper.getMainLooper());
		this.workerHandler = new ProgressHandler(this);
		this.preview = new CameraPreview(context);
		this.preview.setHost(this);
		// Added first, the preview is child 0, fills the panel and is drawn under everything else.
		this.addView(this.preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.overlayImage = new ImageView(context);
		this.overlayImage.setAdjustViewBounds(true);
		this.overlayImage.setAlpha(0.5f);
		// The ghost is full height and wraps its width on the left, with adjustViewBounds keeping
		// its aspect, so the last panel's right third sits where the next shot should overlap it.
		final LayoutParams overlayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		overlayParams.addRule(ALIGN_PARENT_LEFT);
		// As the second child this is index 1, which CaptureTest.ghost reads.
		this.addView(this.overlayImage, overlayParams);
		this.instructionImage = new ImageView(context);
		this.instructionImage.setImageDrawable(resources.getDrawable(R.drawable.instruction1));
		this.addView(this.instructionImage, this.rules(CENTER_HORIZONTAL, ALIGN_PARENT_TOP));
		this.busySpinner = new ImageView(context);
		this.busySpinner.setImageDrawable(resources.getDrawable(R.drawable.busy));
		this.busySpinner.setVisibility(View.INVISIBLE);
		this.addView(this.busySpinner, this.rules(CENTER_IN_PARENT, CENTER_IN_PARENT));

		// The shutter has no touch listener, so its image does not change when pressed.
		this.shutterButton = this.button(R.drawable.shutter, null, new ControlClickListener(this));
		this.makePanoButton = this.button(R.drawable.makepano_greyed, new MakePanoButtonTouchListener(this, resources),
				new OptionsMenuClickListener(this));
		this.orientationButton = this.button(R.drawable.changeorientation_p, new OrientationButtonTouchListener(this, resources),
				new MenuButtonClickListener(this));
		this.anotherButton = this.button(R.drawable.n_another, new AnotherButtonTouchListener(this, resources),
				new StartCameraClickListener(this, resources));
		this.tipsButton = this.button(R.drawable.panotips, new TipsButtonTouchListener(this, resources), new TopButtonClickListener(this));
		this.shareButton = this.button(R.drawable.share, new ShareButtonTouchListener(this, resources), new BottomButtonClickListener(this));
		// The result-screen buttons are placed once here and stay hidden until that screen shows.
		this.anotherButton.setLayoutParams(this.rules(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT));
		this.tipsButton.setLayoutParams(this.rules(ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL));
		this.shareButton.setLayoutParams(this.rules(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT));
		this.anotherButton.setVisibility(View.INVISIBLE);
		this.tipsButton.setVisibility(View.INVISIBLE);
		this.shareButton.setVisibility(View.INVISIBLE);
		// The dialog is created here but not shown.
		this.unlicensedDialog = this.blockingDialog("Unlicensed copy",
				"This copy of Pano is not licensed. The panorama was kept in the app's own folder only.");
	}

	private ImageButton button(final int drawable, final View.OnTouchListener touchListener, final View.OnClickListener clickListener) {
		final ImageButton button = new ImageButton(this.context);
		// The image is set as the background because the touch listeners swap backgrounds to show
		// pressed images.
		button.setBackgroundDrawable(this.getResources().getDrawable(drawable));
		button.setOnTouchListener(touchListener);
		button.setOnClickListener(clickListener);
		// With no layout params the button sits top-left until setLayoutParams places it.
		this.addView(button);
		return button;
	}

	private LayoutParams rules(final int first, final int second) {
		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Passing the same rule twice, as for the spinner, simply sets it once.
		params.addRule(first);
		params.addRule(second);
		return params;
	}

	/**
	 * A dialog that only Back leaves, by finishing the app.
	 */
	private AlertDialog blockingDialog(final String title, final String message) {
		// Being not cancelable, the dialog ignores outside touches; the key listener turns Back
		// into finishing the app, and Menu leaves the dialog up.
		return new AlertDialog.Builder(this.context).setTitle(title).setMessage(message).setCancelable(false)
				.setOnKeyListener(new PanoBackKeyFinisher(this)).create();
	}

	/**
	 * Mode 1, the only one: the capture controls laid out for step 1 in the given orientation (a row at
	 * the bottom in portrait, a column on the right in landscape), usable again, and no ghost.
	 */
	final void switchMode(final int mode, final boolean unused, final boolean portrait) {
		// This undoes the lock that stepForward put on the shutter, make-pano and orientation
		// buttons.
		this.shutterBusy = false;
		this.shutterButton.setEnabled(true);
		this.makePanoButton.setEnabled(true);
		this.orientationButton.setEnabled(true);
		// In portrait the three controls form a bottom row (orientation left, shutter centre,
		// make-pano right); in landscape they form a right column (top, middle, bottom).
		this.orientationButton.setLayoutParams(this.rules(portrait ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT,
				portrait ? ALIGN_PARENT_LEFT : ALIGN_PARENT_TOP));
		this.shutterButton.setLayoutParams(this.rules(portrait ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT,
				portrait ? CENTER_HORIZONTAL : CENTER_VERTICAL));
		this.makePanoButton.setLayoutParams(this.rules(portrait ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT,
				portrait ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_BOTTOM));
		this.showStepImages(portrait);
		this.overlayImage.setImageDrawable(null);
	}

	/**
	 * The orientation button (back from step 2 on) and make-pano (greyed until step 3), the plain images
	 * in portrait and the _p ones in landscape, as the touch listeners show them.
	 */
	private void showStepImages(final boolean portrait) {
		final Resources resources = this.getResources();
		// On step 1 the button chooses the orientation and shows blank images while landscape is
		// forced; from step 2 on it shows back images.
		if (this.stepIndex == 1) {
			this.orientationButton.setBackgroundDrawable(resources.getDrawable(Pano.forcedLandscape
					? (portrait ? R.drawable.changeorientation_blank : R.drawable.changeorientation_blank_p)
					: (portrait ? R.drawable.changeorientation : R.drawable.changeorientation_p)));
		} else {
			this.orientationButton.setBackgroundDrawable(resources.getDrawable(portrait ? R.drawable.back : R.drawable.back_p));
		}
		// make-pano stays greyed in both orientations until stepIndex reaches 3, i.e. two panels.
		this.makePanoButton.setBackgroundDrawable(resources.getDrawable(this.stepIndex > 2
				? (portrait ? R.drawable.makepano : R.drawable.makepano_p) : R.drawable.makepano_greyed));
	}

	/**
	 * Shoots the next panel, unless one is being shot or no camera could be opened.
	 */
	final void stepForward() {
		// Because shutterBusy is set below, a second press waits for switchMode. With a null
		// camera nothing changes, not even the step.
		if (!this.shutterBusy && (this.preview.camera != null)) {
			// The step goes up before the shot, so it already counts the panel being taken.
			this.stepIndex++;
			this.shutterBusy = true;
			this.shutterButton.setEnabled(false);
			this.makePanoButton.setEnabled(false);
			this.orientationButton.setEnabled(false);
			this.busySpinner.setVisibility(View.VISIBLE);
			this.instructionImage.setVisibility(View.INVISIBLE);
			// This refreshes the images for the new step; moving from 2 to 3 turns make-pano on.
			this.showStepImages(this.portrait);
			// With autofocus, AutoFocusListener carries the shot on; otherwise the picture is
			// taken at once.
			if (this.autoFocusEnabled) {
				this.preview.camera.autoFocus(new AutoFocusListener(this));
			} else {
				this.preview.takePicture();
			}
		}
	}

	/**
	 * The right third of a panel: the part the next shot overlaps.
	 */
	final Bitmap cropBitmap(final Bitmap panel) {
		// The start is floored to two thirds: for 640 it is 426, giving a 214-wide crop.
		final int start = panel.getWidth() * 2 / 3;
		return Bitmap.createBitmap(panel, start, 0, panel.getWidth() - start, panel.getHeight());
	}

	/**
	 * Shows the ghost half-transparent over the left of the preview.
	 */
	final void showOverlay(final Bitmap ghost) {
		this.overlayImage.setImageBitmap(ghost);
	}

	/**
	 * Stitches the panels shot so far, with a progress dialog counting the merges.
	 */
	final void startCapture() {
		// Saving merging as true lets a restart resume the merge.
		Pano.isMerging = true;
		PanoControlPanel.captureBusy = true;
		((Pano) this.context).saveState(this.stepIndex, true, this.portrait);
		Pano.wakeLock.acquire();
		// mergePanels adds one to this for each merge.
		Pano.progress = 0;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMessage("Stitching...");
		// The dialog is not cancelable, and its key listener takes Back, so the merge can't be
		// dismissed.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setOnKeyListener(new ConsumeBackKeyListener(this));
		// One merge fewer than panels; PanoStitchRunnable stitches 16 panels from step 17 on.
		this.progressDialog.setMax(Math.min(this.stepIndex, 17) - 2);
		this.progressDialog.show();
		// The progress bar is looked up after show, once the dialog has built its views.
		this.progressBar = (ProgressBar) this.progressDialog.findViewById(android.R.id.progress);
		// The current child count is taken now, so the result layers go above every existing
		// child.
		new ProgressTask(this, this.getResources(), this.getChildCount()).execute();
	}

	/**
	 * Releases and reopens the camera through the preview's own surface callbacks, so it takes the
	 * current orientation.
	 */
	final void resetCamera() {
		// The preview's SurfaceHolder callbacks are called directly with its current size, as a
		// destroy and recreate would.
		final SurfaceHolder holder = this.preview.getHolder();
		this.preview.surfaceDestroyed(holder);
		this.preview.surfaceCreated(holder);
		this.preview.surfaceChanged(holder, PixelFormat.OPAQUE, this.preview.getWidth(), this.preview.getHeight());
	}

	final void checkStorage() {
		// Any state other than mounted, including read-only, shows the blocking dialog.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			this.blockingDialog("No storage", "Pano needs external storage to save panoramas. Please insert or mount it.").show();
		}
	}

	final void checkExpiry() {
		if (Pano.isDemo) {
			this.blockingDialog("Demo expired", "This demo of Pano has expired.").show();
		}
	}
}
