/*
 * A full-screen dialog for showing download progress. When the dialog is created, it inflates the
 * download_dialog layout and stores its two text views and its progress bar in static fields, so a
 * caller can update them without holding the dialog. Those fields are null until onCreate runs,
 * and each newly created dialog overwrites them.
 */
package cn.com.symedor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.symedor.R;

public class DownloadDialog extends Dialog {

	// 加载数据进度
	private String progress = "0";
	private String downloadSize = "0.0";
	private String maxSize = "0.0";

	public static ProgressBar download_pb;

	public static TextView tv03;

	public static TextView tv01;

	private Context context;

	public DownloadDialog(Context context, String progress,
			String downloadSize, String maxSize) {
		super(context, R.style.dialog1);
		// init needs the context to build the inflater and to read the display metrics.
		this.context = context;
		this.progress = progress;
		this.downloadSize = downloadSize;
		this.maxSize = maxSize;
	}

	public DownloadDialog(Context context) {
		super(context, R.style.dialog1);
		this.context = context;
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {

		LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.download_dialog, null);

		// The content is set first because the window attributes below are sized for the dialog
		// that shows it.
		setContentView(v);

		tv01 = (TextView) v.findViewById(R.id.tv01);
		tv03 = (TextView) v.findViewById(R.id.tv03);
		download_pb = (ProgressBar) v.findViewById(R.id.download_pb);

		// 控制对话框尺寸开始
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL); // 水平居中
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸

		// Both sides copy the display in pixels, so a 1080x1920 display gives a 1080x1920 dialog.
		lp.width = d.widthPixels; // 宽度为屏幕宽度
		lp.height = d.heightPixels; // 高度为屏幕高度
		dialogWindow.setAttributes(lp);

		// 控制对话框尺寸结束

	}

}
