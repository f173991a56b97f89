/*
 * Scans camera preview frames for barcodes with ZXing. The camera is opened on resume and released
 * on pause, and the preview starts only once both the camera and the SurfaceView's surface exist,
 * from whichever of onResume or surfaceCreated comes second. Each preview frame is decoded until
 * one yields text. That frame stops further handling, beeps, stores the text in BBarActivity's
 * static fields and returns it as the activity result.
 */
package cn.com.symedor.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.ActivityStack;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.inter.OnTabActivityResultListener;

/**
 * 扫一扫：识别相机预览帧中的二维码/条码，结果交给 BBarActivity.qr_code（qr_type 1）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, OnTabActivityResultListener {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume starts the preview only while it
	 * is set.
	 */
	private boolean hasSurface = false;
	/**
	 * Latch so only the first decoded frame is handled; onResume clears it, so each return to the
	 * page starts a fresh scan.
	 */
	private boolean handled = false;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handled = false;
		try {
			camera = Camera.open();
			// Frames reach onPreviewFrame from here on; without a surface yet, surfaceCreated
			// starts the preview later.
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only a toast is shown and no preview runs.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera; nulling the field lets onResume open it again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// Errors are only logged, in which case the preview never starts and no frames arrive.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每个预览帧（NV21）都在这里识别
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handled || data == null) {
			return;
		}
		// The preview size is read on every frame so the decoder knows the frame's width and
		// height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			handled = true;
			handleResult(text);
		}
	}

	/**
	 * 识别一帧 NV21 数据，无码时返回 null
	 */
	public String decode(byte[] data, int width, int height) {
		// Uses the whole frame as the crop area, unflipped; in NV21 the first width*height bytes
		// are the luminance plane that this source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (NotFoundException e) {
			// A frame with no code gives null, so onPreviewFrame simply tries the next frame.
			return null;
		} finally {
			// Runs whether or not a code was found, clearing the reader's state before the next
			// frame.
			reader.reset();
		}
	}

	private void handleResult(String text) {
		beep();
		// BBarActivity reads the text from these static fields; type 1 marks a result from this
		// scanner.
		BBarActivity.qr_code = text;
		BBarActivity.qr_type = 1;
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		// 扫一扫标签页的根页面留下；页面打开的扫描（无父或压在组的栈上）扫完关闭
		if (getParent() == null || ((ActivityStack) getParent()).getStack().size() > 1) {
			finish();
		} else {
			// The activity stays open here and handled remains true, so later frames are ignored
			// until the next onResume.
			Toast.makeText(this, "扫描结果：" + text, Toast.LENGTH_LONG).show();
		}
	}

	private void beep() {
		try {
			// create returns null when the sound cannot be loaded; then no beep plays and no error
			// is raised.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Each player releases itself when its beep ends, so none is kept in a
						// field.
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
