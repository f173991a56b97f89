/*
 * Single-button dialog: onCreate builds the content, sets the title and button text given to the
 * constructor, and widens the window to 80% of the screen width. A press calls doConfirm on
 * whatever callback is set at that moment.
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
 * 一个按钮的提示框。监听器在按钮按下时才取，可以在show()之后设置。
 */
public class VersionConfirmationDialog extends Dialog {

	private Context context;
	private String title;
	private String confirmButtonText;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		/**
		 * Runs on each press; the dialog does not dismiss itself, so this must do so if it should
		 * close.
		 */
		public void doConfirm();
	}

	public VersionConfirmationDialog(Context context, String title, String confirmButtonText) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.version_confirmation_dialog, null);
		setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title1);
		TextView tvConfirm = (TextView) view.findViewById(R.id.confirm);

		tvTitle.setText(title);
		tvConfirm.setText(confirmButtonText);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, a press does nothing and the dialog stays open.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// A 720-pixel-wide screen gives 576 pixels; the cast drops any fraction.
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
