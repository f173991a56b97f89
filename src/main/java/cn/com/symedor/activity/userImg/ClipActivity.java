/*
 * Loads the image file named by the "path" extra at a reduced sample size and shows it. The clip
 * button centre-crops it to a square of at most 300 pixels and saves that as a PNG. It then stores
 * the file's path in the static userImgPath of the page chosen by the "flag" extra. Every exit
 * finishes the activity, and only a successful save sets RESULT_OK.
 */
package cn.com.symedor.activity.userImg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.FoundActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.ProductActivity;

/**
 * 头像剪切：把 extra "path" 的图片剪成居中的正方形 PNG，路径交给 extra "flag" 所指页面的 userImgPath。
 */
public class ClipActivity extends Activity {

	/** 头像边长上限 */
	private static final int MAX_SIZE = 300;

	/**
	 * Decoded once in onCreate and read by clip.
	 */
	private Bitmap bitmap;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		String path = getIntent().getStringExtra("path");
		flag = getIntent().getStringExtra("flag");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size into outWidth and outHeight and decodes no
		// pixels.
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		// The sample doubles while both halved sides stay at least 300. For example, 1200x900 goes
		// to 2, then stops because 900/4 = 225, so the decode is 600x450. If the size could not be
		// read, the sides are negative and the sample stays 1.
		while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds so the second pass decodes pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		bitmap = decode(path, options);
		// No result is set, so the caller sees RESULT_CANCELED.
		if (bitmap == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.id_clipImageLayout)).setImageBitmap(bitmap);

		findViewById(R.id.id_action_clip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
		findViewById(R.id.bt_clean_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Any exception, such as a missing file, gives null.
	 */
	private Bitmap decode(String path, BitmapFactory.Options options) {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 剪切并保存
	 */
	private void clip() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Keeps the centred square of the shorter side. For example, 600x450 gives side 450, taken
		// from x 75 and y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// Only larger crops are scaled down, and smaller ones are saved at their own size.
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "hsHeadPhoto/cache");
			dir.mkdirs();
			// The timestamp gives each clip a new file name.
			File file = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			String imgPath = file.getAbsolutePath();
			// An unknown flag still saves the file and returns RESULT_OK, but no page gets the
			// path.
			if ("0".equals(flag)) {
				BBarActivity.userImgPath = imgPath;
			} else if ("1".equals(flag)) {
				IndexActivity.userImgPath = imgPath;
			} else if ("2".equals(flag)) {
				ProductActivity.userImgPath = imgPath;
			} else if ("3".equals(flag)) {
				FoundActivity.userImgPath = imgPath;
			} else if ("4".equals(flag)) {
				MyActivity.userImgPath = imgPath;
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
