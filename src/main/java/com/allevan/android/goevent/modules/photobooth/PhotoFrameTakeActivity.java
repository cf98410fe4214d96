/*
 * Runs a photo-frame camera screen: it shows a camera preview on a TextureView, lays a chosen
 * overlay and a dimmed mask over it, and on capture builds the framed photo in a background task
 * before saving it and opening the share screen. Lifecycle callbacks, surface callbacks and button
 * handlers all share the camera handle and the paused, previewing and capturing flags.
 * startPreview needs both an open camera and an available texture, so onResume and
 * onSurfaceTextureAvailable each try it and whichever runs second completes it. A shot goes from
 * PictureTakenHandler through a storage permission check into savePhoto. PhotoSaveTask then
 * decodes, crops and overlays the image, writes a JPEG, may scan it into the media store, and
 * reports an integer status back on the main thread.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.ixbetra.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives the TextureView's surface callbacks itself, so preview start-up can resume once the
 * texture appears.
 */
public class PhotoFrameTakeActivity extends GOFragmentActivity implements TextureView.SurfaceTextureListener {

	private TextureView cameraPreview;
	private ProgressBar progressBar;
	private ImageView takeButton;
	private View cameraFrame;
	/**
	 * Null while no camera is held; openCamera fills it and releaseCamera clears it.
	 */
	private Camera camera;
	/**
	 * Index passed to Camera.open and Camera.getCameraInfo, kept across recreation through the
	 * saved state.
	 */
	private int cameraId;
	private final ShutterNoOpCallback shutterCallback = new ShutterNoOpCallback();
	private final EmptyPictureCallback emptyPictureCallback = new EmptyPictureCallback();
	private final CameraErrorLogger errorCallback = new CameraErrorLogger();
	/**
	 * True from the shutter press until showResult runs; onTake ignores presses while it is set.
	 */
	private boolean capturing;
	/**
	 * Set in onPause and cleared in the permission callback of onResume; startPreview,
	 * onSurfaceTextureAvailable and sharePhoto return early while it is set.
	 */
	private boolean paused;
	/**
	 * True only after camera.startPreview has succeeded in startPreview; every stop, release and
	 * capture clears it.
	 */
	private boolean previewing;
	private ArrayList<Drawable> overlays;
	/**
	 * Position in overlays; it wraps in onSwitchOverlay and also selects the overlay that
	 * savePhoto composes.
	 */
	private int overlayIndex;
	private ImageView overlayView;
	private ImageView changeOverlayButton;
	private ImageView changeCameraButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadOverlays stops at the first missing key, so the list can be empty; in that case a
		// transparent square of the default image size is added so that overlays.get(overlayIndex)
		// always finds an element.
		this.overlays = this.loadOverlays();
		if (this.overlays.size() <= 0) {
			Log.e("PhotoFrameActivity", "No photoframes found in data - empty photoframe instead");
			GradientDrawable emptyFrame = new GradientDrawable();
			emptyFrame.setColor(Color.TRANSPARENT);
			int defaultImageSize = this.getResources().getDimensionPixelSize(R.dimen.photoframe_default_image);
			emptyFrame.setSize(defaultImageSize, defaultImageSize);
			this.overlays.add(emptyFrame);
		}

		// Restoring both indices lets a rotation keep the same camera and frame, because the
		// activity is rebuilt on each orientation change.
		if (savedInstanceState != null) {
			this.cameraId = savedInstanceState.getInt("CURRENT_CAMERA_ID", 0);
			this.overlayIndex = savedInstanceState.getInt("CURRENT_OVERLAY_INDEX", 0);
		} else {
			this.cameraId = 0;
			this.overlayIndex = 0;
		}

		setContentView(R.layout.photoframe_take);

		this.cameraPreview = (TextureView) findViewById(R.id.camera_preview);
		this.cameraPreview.setSurfaceTextureListener(this);
		this.progressBar = (ProgressBar) findViewById(R.id.activity_indicator);
		this.takeButton = (ImageView) findViewById(R.id.btn_take);
		this.changeCameraButton = (ImageView) findViewById(R.id.btn_change_camera);
        this.changeOverlayButton = (ImageView) findViewById(R.id.btn_change_overlay);
		this.cameraFrame = findViewById(R.id.camera_frame);
		this.overlayView = (ImageView) findViewById(R.id.camera_overlay);

		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
		/*
		 * NOTE: This FULLY relies on the assumption that the black background +
		 * overlay transparent square will be fully fit on the smallest side
		 * (H/W) of the display -- eg. an 80% height portrait-oriented window
		 * will need a 80% width landscape-oriented window.
		 */
		int overlaySize = (int) (Math.min(size.x, size.y) * 0.8f);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlaySize, overlaySize);
		layoutParams.gravity = Gravity.CENTER;
		this.overlayView.setLayoutParams(layoutParams);

        this.takeButton.setImageDrawable(
                new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_toolbar_camera_button")));
		this.takeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PhotoFrameTakeActivity.this.onTake(v);
			}
		});
        this.changeOverlayButton.setImageDrawable(
                new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_change_overlay")));
        this.changeOverlayButton.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {

                PhotoFrameTakeActivity.this.onSwitchOverlay(v);
            }
        });
        this.changeCameraButton.setImageDrawable(
                new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_change_camera")));
        this.changeCameraButton.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {

                PhotoFrameTakeActivity.this.onSwitchCamera(v);
            }
        });
		this.cameraFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Autofocus is only requested during a live preview; the callback ignores the
				// result, so a tap simply refocuses.
				if (PhotoFrameTakeActivity.this.previewing) {
					Camera.AutoFocusCallback dummyListener = new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
						}
					};
                    PhotoFrameTakeActivity.this.camera.autoFocus(dummyListener);
				}
			}
		});

        // With fewer than two overlays, cycling would always land on the same one, so the button
        // is hidden.
        if (this.overlays.size() < 2) {
            this.changeOverlayButton.setVisibility(View.GONE);
        }


		final ImageView overlayShape = (ImageView) findViewById(R.id.camera_overlay_shape);
		final ViewTreeObserver observer = overlayShape.getViewTreeObserver();
		// The mask must match the measured size of the shape view, which is zero before layout, so
		// it is built in the first global layout pass and the listener removes itself to run only
		// once.
		if (observer != null && observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener-removal method was renamed in API 16, so older releases need
					// the deprecated name.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						overlayShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						overlayShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					overlayShape.setImageDrawable(new BitmapDrawable(getResources(), createOverlayMask(overlayShape.getWidth(), overlayShape.getHeight())));
				}
			});
		}

		GCViewUtils.setBackground(this.overlayView, this.overlays.get(this.overlayIndex));
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the two indices are saved; the camera and the preview are reopened on resume.
		super.onSaveInstanceState(outState);
		outState.putInt("CURRENT_OVERLAY_INDEX", this.overlayIndex);
		outState.putInt("CURRENT_CAMERA_ID", this.cameraId);
	}

	@Override
	protected void onPause() {
		// Setting paused before stopping and releasing makes late surface or task callbacks bail
		// out instead of reopening the camera.
		this.paused = true;
		this.stopPreview();
		this.releaseCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preview start waits for camera permission; the listener runs once it is granted, and the
		// flag passed as true is handed to the helper unchanged.
		PermissionHelper.with(this).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
			@Override
			public void onRequestPermissions() {
				PhotoFrameTakeActivity.this.paused = false;
				PhotoFrameTakeActivity.this.progressBar.setVisibility(View.INVISIBLE);
				// Surface availability may already have started the preview, so it is only started
				// here when it is not running.
				if (!PhotoFrameTakeActivity.this.previewing) {
					try {
						PhotoFrameTakeActivity.this.startPreview();
					} catch (Exception exception) {
						PhotoFrameTakeActivity.this.showCameraError();
					}
				}
			}
		}, true);
	}

	public void onTake(View view) {
		if (this.capturing || this.camera == null) {
			return;
		}
		this.setCapturing(true);
		// Only the third callback gets the JPEG bytes; the shutter and raw callbacks are no-ops.
		// The camera stops its preview after takePicture, which is why previewing is cleared here.
		this.camera.takePicture(this.shutterCallback, this.emptyPictureCallback, new PictureTakenHandler());
		this.previewing = false;
	}

	public void onSwitchOverlay(View view) {
		// Wraps to the first overlay after the last, e.g. with 3 overlays index 2 becomes (2 + 1)
		// % 3 = 0.
		this.overlayIndex = (this.overlayIndex + 1) % this.overlays.size();
		GCViewUtils.setBackground(this.overlayView, this.overlays.get(this.overlayIndex));
	}

    public void onSwitchCamera(View view) {
        final int cameraCount = Camera.getNumberOfCameras();
        // With one camera nextId equals cameraId and nothing happens; otherwise the current camera
        // is fully released before the next id is opened, since Camera.open fails while another
        // camera is held.
        final int nextId = (this.cameraId + 1) % cameraCount;

        if (nextId != this.cameraId) {
            this.stopPreview();
            this.releaseCamera();
            this.cameraId = nextId;
            this.startPreviewOrError();
        }
    }

    private void savePhoto(final byte[] jpegData, Boolean saveToGallery) {
		// The view sizes are read now, on the main thread, so the background task works from a
		// fixed snapshot of the on-screen geometry. Camera facing fills the rotation parameter and
		// the landscape flag fills the isFacingFront parameter.
		final PhotoSaveTask photoSaveTask = new PhotoSaveTask(
			PhotoFrameTakeActivity.this,
			PhotoFrameTakeActivity.this.overlays.get(PhotoFrameTakeActivity.this.overlayIndex),
			PhotoFrameTakeActivity.this.overlayView.getWidth(),
			PhotoFrameTakeActivity.this.overlayView.getHeight(),
			PhotoFrameTakeActivity.this.cameraPreview.getWidth(),
			PhotoFrameTakeActivity.this.cameraPreview.getHeight(),
			PhotoFrameTakeActivity.this.cameraFrame.getWidth(),
			PhotoFrameTakeActivity.this.cameraFrame.getHeight(),
			PhotoFrameTakeActivity.this.getCameraFacing(),
			PhotoFrameTakeActivity.this.isLandscape(),
			jpegData, System.currentTimeMillis(),
				saveToGallery);
		photoSaveTask.execute();
	}

	private void sharePhoto(String path) {
		// The task can finish after the user has left or closed the screen; no share screen is
		// launched then.
		if (this.paused || this.isFinishing()) {
			return;
		}
		final Intent shareActivityIntent = new Intent(PhotoFrameTakeActivity.this, PhotoFrameShareActivity.class);
		shareActivityIntent.putExtra("com.allevan.android.goevent.EXTRA_PHOTO_FRAME", path);
		shareActivityIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		PhotoFrameTakeActivity.this.startActivity(shareActivityIntent);
	}

	private void setCapturing(boolean capturing) {
		this.capturing = capturing;
		this.progressBar.setVisibility(capturing ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.btn_take).setVisibility(capturing ? View.GONE : View.VISIBLE);
		// The overlay button stays hidden for fewer than two overlays even after capture ends,
		// matching the check in onCreate.
		this.findViewById(R.id.btn_change_overlay).setVisibility((capturing || this.overlays.size() < 2) ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.btn_change_camera).setVisibility(capturing ? View.GONE : View.VISIBLE);
	}

	private void showCameraError() {
		final DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoFrameTakeActivity.this.finish();
			}
		};
		final GOTextManager textManager = GOTextManager.from(this);
		// The dialog cannot be dismissed by back or an outside tap; its only button closes the
		// activity.
		new AlertDialog.Builder(this).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(textManager.getString(GOTextManager.StringKey.generic_error_title))
				.setMessage(textManager.getString(GOTextManager.StringKey.photobooth_cant_connect_camera_android))
				.setNeutralButton(textManager.getString(GOTextManager.StringKey.generic_ok), closeClickListener).show();
	}

	private void updatePreviewLayout() {
		// Sets the display orientation first; setCameraOrientation itself stops and restarts the
		// camera preview around that change.
		this.setCameraOrientation();

		Camera.Parameters cameraParams = this.camera.getParameters();
		Camera.Size previewSize = cameraParams.getPreviewSize();
		// The camera reports its preview size in sensor (landscape) terms, so width divided by
		// height is normally at least 1.
		double previewRatio = (double) previewSize.width / previewSize.height;

		Point displaySize = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(displaySize);

		// We want to update the frame size so that it takes the entirety of the
		// screen (except decor) while keeping the preview in its correct
		// aspect ratio.
		if (this.isLandscape()) {
			// Fills the display height and derives the width, e.g. a 1280x720 preview (ratio
			// 1.777...) on a 1920x1080 landscape display gives floor(1.777... * 1080) = 1920 px
			// wide.
			int calculatedWidth = (int) Math.floor(previewRatio * displaySize.y);
			int calculatedHeight = displaySize.y;
			this.cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight));
			// Only when the preview is narrower than the current frame is the frame shrunk to it;
			// the button group then takes the remaining width and the mask is rebuilt at the new
			// size.
			if (calculatedWidth < this.cameraFrame.getWidth()) {
				this.cameraFrame.setLayoutParams(new LinearLayout.LayoutParams(calculatedWidth, LayoutParams.MATCH_PARENT));
				View buttonGroup = this.findViewById(R.id.buttons_group_frame_layout);
				buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(displaySize.x - calculatedWidth, LayoutParams.MATCH_PARENT));
				ImageView overlayMask = (ImageView)findViewById(R.id.camera_overlay_shape);
				overlayMask.setLayoutParams(new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight));
				overlayMask.setImageDrawable(new BitmapDrawable(this.getResources(),
						createOverlayMask(calculatedWidth, calculatedHeight)));
			}
		} else {
			int calculatedWidth = displaySize.x;
			// In portrait the same ratio is applied along the height, e.g. a 1280x720 preview on a
			// 1080x1920 display gives floor(1.777... * 1080) = 1920 px high.
			int calculatedHeight = (int) Math.floor(previewRatio * displaySize.x);
			this.cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight));
			// The frame is only narrowed to the preview height when that height is smaller; the
			// buttons then get displaySize.y minus that height.
			if (calculatedHeight < this.cameraFrame.getHeight()) {
				this.cameraFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calculatedHeight));
				View buttonGroup = this.findViewById(R.id.buttons_group_frame_layout);
				buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, displaySize.y - calculatedHeight));
				ImageView overlayMask = (ImageView)findViewById(R.id.camera_overlay_shape);
				overlayMask.setLayoutParams(new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight));
				overlayMask.setImageDrawable(new BitmapDrawable(this.getResources(),
						createOverlayMask(calculatedWidth, calculatedHeight)));
			}
		}
	}

	private void setCameraOrientation() {
		int cameraOrientation = this.getCameraOrientation();
		int cameraFacing = this.getCameraFacing();
		int displayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (displayRotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		// The front camera's view is mirrored, so its angle is added and then negated. For
		// example, sensor orientation 270 with display rotation 0 gives 270, then (360 - 270) %
		// 360 = 90.
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraOrientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// A back camera with sensor orientation 90 and display rotation 90 gives (90 - 90 +
			// 360) % 360 = 0; adding 360 keeps the result non-negative before the modulo.
			result = (cameraOrientation - degrees + 360) % 360;
		}
		// The preview is stopped and restarted around setDisplayOrientation.
		this.camera.stopPreview();
		this.camera.setDisplayOrientation(result);
		this.camera.startPreview();
	}

	private boolean isLandscape() {
		final Point displaySize = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(displaySize);
		// A square display counts as landscape because the comparison uses >=.
		return displaySize.x >= displaySize.y;
	}

	/**
	 * Used by onSurfaceTextureAvailable; it turns any failure to open or start the camera into the
	 * blocking error dialog.
	 */
	private void startPreviewSafely() {
		try {
			this.startPreview();
		} catch (Exception exception) {
			this.showCameraError();
		}
	}

	private void startPreview() throws CameraHardwareException, IOException {

		if (this.paused || this.isFinishing()) {
			return;
		}

		// The camera is opened even when the texture is not ready yet; it stays open, so
		// onSurfaceTextureAvailable later finds it non-null and finishes the start-up.
		this.openCamera();
		if (!this.cameraPreview.isAvailable() || this.camera == null) {
			return;
		}

		// A running preview is stopped before the layout and texture are changed.
		if (this.previewing) {
			this.stopPreview();
		}
		this.updatePreviewLayout();
		this.camera.setPreviewTexture(this.cameraPreview.getSurfaceTexture());
		// Camera errors reported after start-up are only logged by CameraErrorLogger; they do not
		// change the flags.
		this.camera.setErrorCallback(this.errorCallback);
		try {
			this.camera.startPreview();
		}
		catch (Throwable e) {
			// Release the camera if the preview fails to start
			this.releaseCamera();
			// After a failed start the camera is released, so the next attempt reopens it from
			// scratch, and previewing stays false.
			return;
		}
		this.previewing = true;
	}

	private void stopPreview() {
		if (this.camera != null && this.previewing) {
			this.camera.stopPreview();
		}
		// The flag is cleared even without a camera, so the state is consistent after any call.
		this.previewing = false;
	}

	private void releaseCamera() {
		if (this.camera != null) {
			this.camera.release();
			this.camera = null;
			// Clearing previewing here matters because a released camera can no longer be
			// previewing.
			this.previewing = false;
		}
	}

	private void openCamera() throws CameraHardwareException {
		if (this.camera == null) {
		    try {
		        // Camera.open throws at runtime when the camera is busy or disabled; that failure
		        // and a null result are both turned into the checked CameraHardwareException for
		        // startPreview's callers.
		        this.camera = Camera.open(this.cameraId);
            } catch (Exception e) {
                throw new CameraHardwareException(e);
            }
			if (this.camera == null) {
				throw new CameraHardwareException(null);
			}
		}
	}

	private ArrayList<Drawable> loadOverlays() {
		ArrayList<Drawable> overlays = new ArrayList<Drawable>();
		boolean isOverlay = true;
		int index = 0;
		while (isOverlay) {
			// Keys are photoframe_0, photoframe_1 and so on; Locale.US keeps the digits ASCII in
			// any device locale.
			String overlayNumberKey = String.format(Locale.US, "photoframe_%d", index);
			Drawable overlay = GOImageManager.from(this).getDesignDrawable(overlayNumberKey);
			// The first index with no drawable ends the loop, so a gap such as a missing
			// photoframe_1 hides every later frame.
			isOverlay = (overlay != null);
			if (isOverlay) {
				overlays.add(overlay);
			}
			index++;
		}
		return overlays;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		// Without a camera this does nothing; onResume opens the camera, and if the texture was
		// not ready then, this call completes the start.
		if (this.camera == null || this.paused || this.isFinishing()) {
			return;
		}
		if (this.previewing) {
			// If the preview is already running, only the new texture is attached.
			try {
				this.camera.setPreviewTexture(surface);
			} catch (IOException exception) {
				this.showCameraError();
			}
		} else {
			this.startPreviewSafely();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		// Unused
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		this.stopPreview();
		// Returning true lets the TextureView release the SurfaceTexture itself once the preview
		// has stopped.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		// Unused
	}

	private final class CameraErrorLogger implements Camera.ErrorCallback {
		@Override
		public void onError(int error, Camera camera) {
			// Errors are logged with their numeric code only; the preview flags are left as they
			// are.
			Log.e("PhotoFrameActivity", "A camera error occured: " + error);
		}
	}

	private final class ShutterNoOpCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
		}
	}

	private final class EmptyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] rawData, Camera camera) {
		}
	}

	/**
	 * Runs the decode, compose and save steps off the main thread and reports the outcome in
	 * onPostExecute, and it also acts as its own media scanner client. Each instance holds one
	 * capture's snapshot and is executed once.
	 */
	private final class PhotoSaveTask extends AsyncTask<Void, Void, Integer> implements MediaScannerConnection.MediaScannerConnectionClient {
		private final BitmapFactory.Options decodeOptions;
		private final byte[] jpegData;
		private final Context appContext;
		private final Drawable overlay;
		private final int frameWidth;
		private final int frameHeight;
		private final int previewWidth;
		private final int previewHeight;
		private final int overlayWidth;
		private final int overlayHeight;
		private final int rotation;
		private final boolean frontFacing;
		private final long timestamp;
		private MediaScannerConnection scanner;
		/**
		 * The composed bitmap; saveToFile reads it and then recycles it.
		 */
		private Bitmap result;
		/**
		 * Filled by saveToFile and later read by the scanner callback and by showResult.
		 */
		private String savedPath;
		private Boolean saveToGallery;

		public PhotoSaveTask(Context context, Drawable overlay, int overlayWidth, int overlayHeight,
				int previewWidth, int previewHeight, int frameWidth, int frameHeight, int rotation,
				boolean isFacingFront, byte[] jpegData, long millis, Boolean saveToGallery) {
			this.overlay = overlay;
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
			this.previewWidth = previewWidth;
			this.previewHeight = previewHeight;
			this.overlayWidth = overlayWidth;
			this.overlayHeight = overlayHeight;

			this.decodeOptions = new BitmapFactory.Options();

			this.jpegData = jpegData;
			// The application context serves resources, storage paths, metrics and toasts for the
			// rest of the task.
			this.appContext = context.getApplicationContext();
			this.timestamp = millis;
			this.rotation = rotation;
			this.frontFacing = isFacingFront;
			this.saveToGallery = saveToGallery;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return this.processImage(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			this.showResult(result);
		}

		private Integer decodeAndCompose() {
			try {

				// The final image has the size of the overlay
				int outImageWidth = this.overlayWidth;
				int outImageHeight = this.overlayHeight;

				float scaleFactor;
				// The first decode reads only the JPEG's dimensions into decodeOptions; outWidth
				// and outHeight are then used for every scaling step below.
				this.decodeOptions.inJustDecodeBounds = true;
				byte[] rawData = this.jpegData;
				BitmapFactory.decodeByteArray(rawData, 0, rawData.length, this.decodeOptions);

				this.decodeOptions.inJustDecodeBounds = false;
				// Subsample the JPEG relative to the overlay height
				scaleFactor = (float) this.decodeOptions.outWidth / outImageHeight;
				// A 3264 px wide JPEG with an 864 px overlay gives floor(3.77) = 3. The decoder
				// rounds the sample size down to a power of two, so it decodes at half size; a
				// ratio under 1 floors to 0, which counts as 1.
				this.decodeOptions.inSampleSize = (int) Math.floor(scaleFactor);
				Bitmap image = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, this.decodeOptions);

				Canvas finalCanvas;
				if (this.frontFacing) {
					int scaledWidth = this.previewWidth;
					// Scales the photo to cover the preview area while keeping its aspect ratio.
					// For example, a 1600x1200 photo on a 1080x1920 preview first gets width 1080
					// and height 810; since 810 is less than 1920, it becomes 2560x1920.
					int scaledHeight = Math.round((float) this.previewWidth * this.decodeOptions.outHeight / this.decodeOptions.outWidth);

					if (this.previewHeight > scaledHeight) {
						scaledWidth = Math
								.round((float) this.previewHeight * this.decodeOptions.outWidth / this.decodeOptions.outHeight);
						scaledHeight = this.previewHeight;
					}
					Bitmap scaled = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
					if (scaled != image) {
						image.recycle();
						image = scaled;
					}
					// rotation holds the camera facing value passed by savePhoto, so this flips
					// the image horizontally only for front-camera shots.
					if (rotation == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						Matrix mirrorMatrix = new Matrix();
						mirrorMatrix.preScale(-1, 1);
						Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
								mirrorMatrix, true);
						image.recycle();
						image = rotated;
					}
					// The crop starts at the centred preview offset plus the overlay's inset
					// within the frame, so the cut-out matches what the overlay covered on screen;
					// it is exactly outImageWidth by outImageHeight.
					Bitmap previewPreciseImage = Bitmap.createBitmap(image, (scaledWidth - this.previewWidth) / 2 + (this.frameWidth - this.overlayWidth) / 2,
							(scaledHeight - this.previewHeight) / 2 + (this.frameHeight - this.overlayHeight) / 2, outImageWidth, outImageHeight);
					image.recycle();
					image = previewPreciseImage;
					// The result has no alpha channel, so any transparent parts of the overlay
					// show the photo drawn beneath.
					this.result = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
					finalCanvas = new Canvas(this.result);
					Drawable cameraPreviewDrawable = new BitmapDrawable(this.appContext.getResources(), image);
					cameraPreviewDrawable.setBounds(0, 0, outImageWidth, outImageHeight);
					cameraPreviewDrawable.setDither(true);
					cameraPreviewDrawable.draw(finalCanvas);
					image.recycle();
				} else {
					// In this branch the preview's axes are swapped: previewHeight sets the image
					// width and previewWidth is the height to cover, because the photo is drawn
					// rotated by 90 degrees below.
					int scaledWidth = this.previewHeight;
					int scaledHeight = Math
							.round((float) this.previewHeight * this.decodeOptions.outHeight / this.decodeOptions.outWidth);

					if (this.previewWidth > scaledHeight) {
						scaledWidth = Math
								.round((float) this.previewWidth * this.decodeOptions.outWidth / this.decodeOptions.outHeight);
						scaledHeight = this.previewWidth;
					}
					Bitmap scaled = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
					if (scaled != image) {
						image.recycle();
						image = scaled;
					}
					if (rotation == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						Matrix mirrorMatrix = new Matrix();
						mirrorMatrix.preScale(-1, 1);
						Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
								mirrorMatrix, true);
						image.recycle();
						image = rotated;
					}
					// The crop uses swapped sizes, outImageHeight wide and outImageWidth tall, so
					// that after the quarter turn it fills the outImageWidth by outImageHeight
					// result.
					Bitmap previewPreciseImage = Bitmap.createBitmap(image, (scaledWidth - this.previewHeight) / 2 + (this.frameHeight - this.overlayHeight) / 2,
							(scaledHeight - this.previewWidth) / 2 + (this.frameWidth - this.overlayWidth) / 2, outImageHeight, outImageWidth);
					image.recycle();
					image = previewPreciseImage;

					this.result = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
					finalCanvas = new Canvas(this.result);
					finalCanvas.save();
					// Drawing happens about the centre: the canvas origin moves to the middle,
					// turns 90 degrees, and the bounds are centred on it with width and height
					// swapped. save and restore undo this before the overlay is drawn upright.
					finalCanvas.translate(outImageWidth / 2, outImageHeight / 2);
					finalCanvas.rotate(90);
					Drawable cameraPreviewDrawable = new BitmapDrawable(this.appContext.getResources(), image);
					cameraPreviewDrawable.setBounds(-outImageHeight / 2, -outImageWidth / 2, outImageHeight / 2, outImageWidth / 2);
					cameraPreviewDrawable.setDither(true);
					cameraPreviewDrawable.draw(finalCanvas);
					image.recycle();
					finalCanvas.restore();
				}
				// The overlay is drawn last, on top of the photo, using whatever bounds the
				// drawable already has.
				this.overlay.draw(finalCanvas);
			} catch (OutOfMemoryError oom) {
				Log.e("PhotoFrameActivity", "Final image creation failed", oom);
				return 51953;
			}
			return 51968;
		}

		private Integer saveToFile() {
			OutputStream out;
            File tempFile = null;
			// Gallery saves use a timestamped public path when storage is available; otherwise the
			// photo goes to a temp file so it can still be shared.
			if (this.saveToGallery && ImageManager.hasStorage(this.appContext, true)) {
				this.savedPath = ImageManager.getImagePath(this.appContext, this.timestamp);
				tempFile = new File(this.savedPath);
			} else {
				// Saving into a temporary folder, that will not be searchable by MediaScanner
				try {
					tempFile = ImageManager.getPhotoTempFile(this.appContext);
					this.savedPath = tempFile.getAbsolutePath();
				} catch (IOException e) {
					// Failing to create the temp file gives the write-error status, which shows
					// the no-storage toast.
					return 51966;
				}
			}

			try {
				out = new FileOutputStream(tempFile);
				// The photo is compressed as a JPEG at quality 90; the bitmap is recycled only
				// after this write.
				this.result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (FileNotFoundException exception) {
				Log.e("PhotoFrameActivity", "Final image creation failed", exception);
				GOMetricsManager.from(this.appContext).sendException("Photoframe error:" + exception.getMessage() , false);
				return 51953;
			}
			this.result.recycle();
			return 51968;
		}

		/**
		 * The scan runs asynchronously through the connection callbacks, and this returns the
		 * success code even if connecting throws, so a failed scan still counts as a successful
		 * save.
		 */
		private Integer scanMedia() {
			try {
				this.scanner = new MediaScannerConnection(this.appContext, this);
				this.scanner.connect();
			} catch (Exception exception) {
				Log.e("PhotoFrameActivity", "Unable to use MediaScanner", exception);
			}
			return 51968;
		}

		@Override
		public void onMediaScannerConnected() {
			// The path was set by saveToFile before scanMedia connects; a null MIME type makes the
			// scanner infer the type from the file extension.
			this.scanner.scanFile(this.savedPath, null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.scanner.disconnect();
		}

		/**
		 * Stops at the first failing step; the media scan runs only for a successful gallery save,
		 * and otherwise the save status is returned unchanged.
		 */
		protected Integer processImage(Void... params) {
			int composeResult = this.decodeAndCompose();
			if (composeResult != 51968) {
				return composeResult;
			}
			int currentTask = this.saveToFile();
			return (this.saveToGallery && currentTask == 51968) ? this.scanMedia() : currentTask;
		}

		protected void showResult(Integer currentTask) {
			// Both failure codes restart the preview that takePicture stopped; on success the
			// preview stays stopped and the share screen opens, and onResume restarts it when the
			// user comes back.
			switch (currentTask) {
			case 51966: // write error
				GCToastUtils.showShortToast(this.appContext, GOTextManager.from(this.appContext).getString(GOTextManager.StringKey.photobooth_no_storage_android),
                        "ERROR_DEFAULT");
				PhotoFrameTakeActivity.this.startPreviewOrError();
				break;
			case 51968: // success
				if (saveToGallery) {
					GCToastUtils.showLongToast(this.appContext, GOTextManager.from(this.appContext)
							.getString(GOTextManager.StringKey.photoboth_save_message_android), "DEFAULT_BACKGROUND");
				}
				PhotoFrameTakeActivity.this.sharePhoto(this.savedPath);
				break;
			case 51953: // image creation error
				GCToastUtils.showShortToast(this.appContext, GOTextManager.from(this.appContext).getString(GOTextManager.StringKey.generic_error_title),
                        "ERROR_DEFAULT");
				PhotoFrameTakeActivity.this.startPreviewOrError();
				break;
			}
			// The capture lock and button visibility are reset for every status code, including
			// any code not listed above.
			PhotoFrameTakeActivity.this.setCapturing(false);
		}
	}

	private final class PictureTakenHandler implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] jpegData, Camera camera) {

			// The overlay index is sent as the event label, so metrics show which frame was used.
			GOMetricsManager.from(PhotoFrameTakeActivity.this).sendEvent(
                    "user_photoframe",
					"take",
                    Integer.toString(PhotoFrameTakeActivity.this.overlayIndex),
					null);

			Bundle bundle = new Bundle();
			bundle.putString("event_type","photoframe");
			GOMetricsManager.from(PhotoFrameTakeActivity.this).sendUserEvent("photo_taken",bundle);

			// The save runs only once the storage write permission is granted, and it always saves
			// to the gallery.
			PermissionHelper.with(PhotoFrameTakeActivity.this).checkPermission(
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
					new PermissionHelper.SimpleRequestPermissionListener() {
						@Override
						public void onRequestPermissions() {
							savePhoto(jpegData, true);
						}
					});
		}
	}

	/**
	 * Used after a failed save; it restarts the preview or shows the blocking camera error dialog.
	 */
	private void startPreviewOrError() {
		try {
			this.startPreview();
		} catch (Exception exception) {
			this.showCameraError();
		}
	}

	@Override
	public String getMetricsViewName() {
		return "/media/photoframe/capture";
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

	private Bitmap createOverlayMask(int width, int height) {
		// ARGB_8888 is needed because the cleared window must be truly transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawColor(Color.parseColor("#aa000000"));
		paint.setAntiAlias(true);
		// CLEAR mode erases the pixels under the rectangle instead of painting on them, cutting a
		// clear hole in the tinted fill.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The hole is the overlay view's size centred in the mask. For example, a 1080 px wide
		// mask with an 864 px overlay gives left (1080 - 864) / 2 = 108 and right (864 + 1080) / 2
		// = 972.
		int left = (width - this.overlayView.getWidth())/2;
		int top = (height - this.overlayView.getHeight())/2;
		int right = (this.overlayView.getWidth() + width)/2;
		int bottom = (this.overlayView.getHeight() + height)/2;
		canvas.drawRect(left, top, right, bottom, paint);
		return bitmap;
	}

	private int getCameraFacing() {
		return this.getCameraInfo().facing;
	}

	private int getCameraOrientation() {
		return this.getCameraInfo().orientation;
	}

	/**
	 * Queried fresh on each call, so the facing and orientation always refer to the current
	 * cameraId after a switch.
	 */
	private Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraId, cameraInfo);
		return cameraInfo;
	}
}
