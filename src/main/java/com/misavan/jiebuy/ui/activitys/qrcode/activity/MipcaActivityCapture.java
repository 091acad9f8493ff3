/*
 * Scans a QR code from the camera preview and returns its text. The camera opens once a preview
 * surface exists: from surfaceCreated, or from onResume when the surface survived a pause. Frames
 * are taken one at a time. requestFrame asks for one shot, onPreviewFrame forwards the bytes to a
 * decode thread, and decode answers the main handler, which asks for the next frame on failure or
 * finishes with the result on success. onResume starts the decode thread and onPause quits it
 * after closing the camera.
 */
package com.misavan.jiebuy.ui.activitys.qrcode.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：相机预览帧交给zxing识别二维码，识别到后以extra "result"返回
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView preview_view;
	private Camera camera;
	/**
	 * This flag is true between surfaceCreated and surfaceDestroyed. onResume reads it to decide
	 * whether it must open the camera itself.
	 */
	private boolean hasSurface = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * The reader is set up once in init for QR codes only and reused for every frame, which is why
	 * decode resets it after each attempt.
	 */
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	/**
	 * Results of the decode thread: decode_succeeded carries the text, decode_failed asks the
	 * camera for the next frame.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_capture);
	}

	@Override
	protected void init() {
		title = "扫一扫";
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void buildConvertView() {
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void buildListeners() {
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void buildData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is made on each resume because onPause quits the previous one, and a quit
		// HandlerThread cannot be started again.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// When coming back the surface is still there, so surfaceCreated will not be called again.
		if (hasSurface) {
			openCamera(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		decodeThread.quit();
		// Pending decode results are dropped so that none of them is handled while the screen is
		// paused.
		handler.removeMessages(R.id.decode_failed);
		handler.removeMessages(R.id.decode_succeeded);
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Both surfaceCreated and onResume may call this method; a camera that is already open is
		// kept.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The preview is turned 90 degrees for portrait display, while the frames themselves
			// stay landscape.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// This call starts the one-frame-at-a-time loop.
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a denied permission, releases whatever was opened and leaves
			// the screen.
			closeCamera();
			ToastUtils.show(getApplicationContext(), "无法打开相机，请检查相机权限");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Asks for one preview frame; the next is asked for only after this one failed to decode.
	 */
	private void requestFrame() {
		// camera is null once closed, so a late failed decode requests nothing.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For example, a 1280x720 preview sends arg1 1280 and arg2 720, and decode reads the
		// buffer with those dimensions.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/**
	 * Runs on the decode thread. The preview is NV21: its first width*height bytes are the
	 * luminance zxing reads. A QR code is found in any rotation, so the landscape frame is used as
	 * it comes.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The crop covers the whole frame and the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// NotFoundException: no code in this frame
		} finally {
			// The reader is reset after every try, found or not, so no state from one frame
			// carries over to the next.
			multiFormatReader.reset();
		}
		if (result != null) {
			handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * 识别成功：提示音、震动，返回结果
	 */
	private void handleDecode(String text) {
		// MediaPlayer.create returns null when the sound cannot be prepared, and the beep is then
		// skipped. Each player releases itself when playback completes.
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The phone vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the scanned text under the key result.
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Repeated creation callbacks do not reopen the camera.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag is cleared so that the next onResume waits for surfaceCreated instead of
		// opening the camera on a surface that is gone.
		hasSurface = false;
	}
}
