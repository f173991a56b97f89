/*
 * Dialog with a title and two text buttons whose texts come from the constructor. The content is
 * built in onCreate, so it exists once the dialog is first shown, and the window is then set to
 * 80% of the screen width. Both buttons share one listener class that routes by view id to
 * doCancel or doResponse.
 */
package cn.com.symedor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.symedor.R;

/**
 * 两个按钮的提示框（左：取消，右：确认）。监听器在按钮按下时才取，可以在show()之后设置。
 */
public class QuitDialog extends Dialog {

	private Context context;
	private String title;
	private String cancelButtonText;
	private String confirmButtonText;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		/** 左边按钮 */
		public void doCancel();

		/** 右边（确认）按钮 */
		public void doResponse();
	}

	public QuitDialog(Context context, String title, String cancelButtonText, String confirmButtonText) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.cancelButtonText = cancelButtonText;
		this.confirmButtonText = confirmButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and button texts are applied here at first show; the class offers no setter to
		// change them afterwards.
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.quitdialog, null);
		setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title1);
		TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
		TextView tvResponse = (TextView) view.findViewById(R.id.response);

		tvTitle.setText(title);
		tvCancel.setText(cancelButtonText);
		tvResponse.setText(confirmButtonText);

		tvCancel.setOnClickListener(new ClickListener());
		// Two listener instances are made, but neither holds state; both read the dialog's
		// callback field.
		tvResponse.setOnClickListener(new ClickListener());

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// A 1080-pixel-wide screen gives an 864-pixel dialog; the cast drops any fraction.
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks before a callback is set are ignored. Neither button dismisses the dialog
			// itself, so the callback must do so if it should close.
			if (clickListenerInterface == null) {
				return;
			}
			int id = v.getId();
			// Routing is by view id, so the layout must keep the ids cancel and response on these
			// two views.
			if (id == R.id.cancel) {
				clickListenerInterface.doCancel();
			} else if (id == R.id.response) {
				clickListenerInterface.doResponse();
			}
		}
	}
}
