/*
 * Stands in for the device's camera (android.hardware.Camera, on Robolectric's ShadowCamera) and for the
 * surfaces of the SurfaceViews it shows its preview on. AppHost's device uses it (not the tests):
 * - a SurfaceView's surface is created when its window is shown (its holder's callbacks get surfaceCreated,
 *   then surfaceChanged) and destroyed when the window is no longer shown (surfaceDestroyed);
 * - an open camera in preview hands each preview callback a frame of what is in front of it, one frame
 *   every 100 ms (a one-shot callback gets one frame), in the preview size and format of its parameters
 *   (ShadowCamera's 640x480 NV21: the luminance plane, then the colour plane);
 * - in front of it is a white wall, or (AppHost's "qr TEXT") a QR code of TEXT, made with zxing.
 */
package standin;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	private static final List<DeviceCamera> open = new ArrayList<DeviceCamera>();
	private static final List<SurfaceView> surfaces = new ArrayList<SurfaceView>();
	/** The text of the QR code in front of the camera; null for none. */
	private static String code;

	private Camera camera;
	private Camera.PreviewCallback callback;
	private boolean oneShot;

	/** Holds a QR code of text in front of the camera. */
	static void sees(String text) {
		code = text;
	}

	/**
	 * Creates the surfaces the shown windows show and destroys those no longer shown; then each open camera
	 * in preview hands its callback a frame.
	 */
	static void run(List<View> windows) {
		List<SurfaceView> shown = new ArrayList<SurfaceView>();
		for (View root : windows) {
			surfaceViews(root, shown);
		}
		for (SurfaceView view : new ArrayList<SurfaceView>(surfaces)) {
			if (!shown.contains(view)) {
				surfaces.remove(view);
				for (SurfaceHolder.Callback callback : callbacks(view)) {
					callback.surfaceDestroyed(view.getHolder());
				}
			}
		}
		for (SurfaceView view : shown) {
			if (!surfaces.contains(view)) {
				surfaces.add(view);
				for (SurfaceHolder.Callback callback : callbacks(view)) {
					callback.surfaceCreated(view.getHolder());
				}
				shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
			}
		}
		for (DeviceCamera camera : new ArrayList<DeviceCamera>(open)) {
			if (camera.isReleased()) {
				open.remove(camera);
			} else {
				camera.frame();
			}
		}
	}

	private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		return new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
	}

	private static void surfaceViews(View view, List<SurfaceView> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaceViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int id) {
		Camera camera = ShadowCamera.open(id);
		DeviceCamera shadow = Shadow.extract(camera);
		shadow.camera = camera;
		open.add(shadow);
		return camera;
	}

	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback callback) {
		super.setPreviewCallback(callback);
		this.callback = callback;
		oneShot = false;
	}

	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		super.setOneShotPreviewCallback(callback);
		this.callback = callback;
		oneShot = true;
	}

	private void frame() {
		Camera.PreviewCallback to = callback;
		if (to == null || !isPreviewing()) {
			return;
		}
		if (oneShot) {
			callback = null;
		}
		Camera.Parameters parameters = camera.getParameters();
		int width = parameters.getPreviewSize().width;
		int height = parameters.getPreviewSize().height;
		byte[] frame = new byte[width * height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8];
		Arrays.fill(frame, 0, width * height, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (code != null) {
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix matrix;
			try {
				matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side,
						Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			} catch (WriterException e) {
				throw new IllegalArgumentException(e);
			}
			int left = (width - matrix.getWidth()) / 2;
			int top = (height - matrix.getHeight()) / 2;
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					if (matrix.get(x, y)) {
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		to.onPreviewFrame(frame, camera);
	}
}
