/*
 * Wraps a caller-supplied view in a Dialog styled by R.style.MyDialog and sizes its window to the
 * full screen width and the content's height, pinned to the bottom edge.
 */
package cn.com.symedor.activity.keybord;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.symedor.R;

/**
 * 从屏幕底部弹出的对话框，显示传入的内容（如PasswordView的键盘）。
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Activity context, View contentView) {
		super(context, R.style.MyDialog);
		setContentView(contentView);
		Window window = getWindow();
		// The layout params are edited after setContentView and written back with setAttributes so
		// the window takes the new width, height and gravity.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}
}
