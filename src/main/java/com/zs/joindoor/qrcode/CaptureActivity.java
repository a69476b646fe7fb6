/*
 * Scans QR codes from the camera preview one frame at a time. Each frame is requested with a
 * one-shot preview callback and posted to a background decode thread. The result comes back to a
 * main-thread handler, which either asks for the next frame or handles the decoded text. The
 * camera, decode thread and handler are set up in onResume and torn down in onPause through
 * closeCamera, and the camera opens only once the preview surface exists. A successful decode
 * closes the camera: http or https text is opened with ACTION_VIEW and the screen finishes, while
 * other text replaces the layout and sets showResult so later resumes leave the camera alone.
 */
package com.zs.joindoor.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.qrcode.camera.open.OpenCameraManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：相机预览的每一帧交给解码线程，解码成功后网址直接打开，其余内容显示在结果页。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface = false;
	/**
	 * Once set, the capture layout has been replaced by the result layout, so onResume and onPause
	 * skip all camera and surface work.
	 */
	private boolean showResult = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Created in onCreate and used only from the decode thread.
	 */
	private MultiFormatReader multiFormatReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		multiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a result is shown there is no preview to restart.
		if (showResult) {
			return;
		}
		// A new thread is started on each resume because closeCamera quits the previous thread's
		// looper.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					// Quitting the looper ends this HandlerThread and drops any frames still
					// queued behind the quit message.
					Looper.myLooper().quit();
				}
			}
		};
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that survived an earlier pause gets no new surfaceCreated call, so the camera
		// must be opened here.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback is removed only if it was added and never fired; once a result is shown the
		// capture layout has been replaced, so this is skipped.
		if (!hasSurface && !showResult) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// onResume and surfaceCreated can both reach here, so a second call must not open the
		// camera again.
		if (camera != null) {
			return;
		}
		// A null camera means none could be opened, and the screen closes below.
		camera = new OpenCameraManager().build().open();
		if (camera == null) {
			showToast("无法打开摄像头");
			finish();
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the on-screen preview is turned; the bytes given to onPreviewFrame keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// Starts the frame loop: one frame now, and one more after each failed decode.
		requestPreviewFrame();
	}

	private void closeCamera() {
		if (decodeHandler != null) {
			// The quit is queued behind any pending decode, so a decode already in progress
			// finishes first; clearing the field makes onPreviewFrame drop later frames.
			decodeHandler.obtainMessage(R.id.quit).sendToTarget();
			decodeHandler = null;
		}
		// Drops results already posted from the decode thread; results posted later are ignored by
		// the handler's null-camera check.
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		// A one-shot callback delivers a single frame and must be set again, so at most one frame
		// is being decoded at any time.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decodeHandler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Width and height travel in arg1 and arg2 and the frame bytes in obj.
			decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
		}
	}

	/**
	 * 在解码线程中运行
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// The crop is the whole frame with no reversal; only the first width times height bytes,
		// the luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧没有二维码，继续下一帧
		} finally {
			// Clears the state kept by decodeWithState so each frame is decoded on its own.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			handler.obtainMessage(R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * This field is initialised on the main thread, so the handler runs there, and the results of
	 * the decode thread are handled on the UI side.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 相机已关闭（页面已暂停）时不再处理解码结果
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((Result) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				// The next frame is requested only after the previous one has failed, which keeps
				// the loop to one frame in flight.
				requestPreviewFrame();
			}
		}
	};

	/**
	 * 网址用浏览器打开，其他内容显示在结果页
	 */
	private void handleDecode(Result result) {
		// Closing first stops the preview and frame loop, and leaves camera null so that leftover
		// decode messages are ignored.
		closeCamera();
		String text = result.getText();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			finish();
			return;
		}
		// Set before the layout changes so that the next onPause and onResume no longer look for
		// the preview view.
		showResult = true;
		setContentView(R.layout.activity_scan_result);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_result = (TextView) findViewById(R.id.tv_result);
		tv_title.setText(R.string.title_activity_scan_result);
		tv_result.setText(text);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after a destroy.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will wait for surfaceCreated before opening the camera.
		hasSurface = false;
	}
}
