/*
 * Base for screens that share the application object, user preferences, a loading dialog and
 * logout handling. onCreate registers the outermost activity with DBankApplication and reads the
 * gesture-lock flag, and onResume refreshes both. The loading and message dialogs go through
 * runOnUiThread so background threads can call them. Logout, started from dialog(), sends the
 * server request with the current client and cookies, then clears the shared client,
 * MBankConstants.cookieList and the login flag.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.view.QuitDialog;

/**
 * 界面基类：onCreate中准备公共字段，设置布局（getContentLayout()不为0时），
 * 再依次调用initGui、initAction、initData。
 */
public abstract class BasicActivity extends Activity {

	/** 用户设置（USER_MOBILEPHOEN_SETTING） */
	public SharedPreferences settingPreferences;
	/** 是否已设置手势密码（USER_LOCK2） */
	protected boolean userPhoneLock;
	protected DBankApplication mba;
	protected Activity activity;
	/** 当前版本号 */
	protected String CustVer = "1.0";
	protected InputStream is;

	/** loading框 */
	private Dialog loadingDialog;

	protected abstract int getContentLayout();

	protected abstract void initGui();

	protected abstract void initAction();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mba = (DBankApplication) getApplication();
		// Registers the outermost activity rather than this one, so a page embedded in an
		// ActivityGroup hands the application a window that can host dialogs.
		mba.setActivity(getTopActivity());
		settingPreferences = getSharedPreferences("USER_MOBILEPHOEN_SETTING", MODE_PRIVATE);
		userPhoneLock = settingPreferences.getBoolean("USER_LOCK2", false);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the lookup throws, CustVer keeps its default "1.0".
			CustVer = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		int layout = getContentLayout();
		// A layout id of 0 lets a subclass skip setContentView and build its views another way in
		// initGui.
		if (layout != 0) {
			setContentView(layout);
		}
		// initGui runs before initAction and initData so the views they use are already found.
		initGui();
		initAction();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		userPhoneLock = settingPreferences.getBoolean("USER_LOCK2", false);
		// 前台界面（ListenNetStateService在它上面弹框）
		if (mba != null) {
			mba.setActivity(getTopActivity());
		}
	}

	/** 嵌在ActivityGroup里时，对话框要用最外层的Activity */
	private Activity getTopActivity() {
		Activity top = this;
		// Walks up getParent(); an activity with no parent returns itself.
		while (top.getParent() != null) {
			top = top.getParent();
		}
		return top;
	}

	/** 显示loading框，可在任意线程调用 */
	public void showDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips a finishing activity, since showing a dialog on a window that is going
				// away can fail.
				if (isFinishing()) {
					return;
				}
				try {
					// Created once and reused, and the isShowing check makes repeated calls
					// harmless instead of stacking dialogs.
					if (loadingDialog == null) {
						loadingDialog = createLoadingDialog();
					}
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 关闭loading框，可在任意线程调用 */
	public void closeDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Dialog createLoadingDialog() {
		// Built on the outermost activity, like the other dialogs here, so it works from pages
		// inside an ActivityGroup.
		Activity context = getTopActivity();
		View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view111);
		WebView loadingWebView = (WebView) v.findViewById(R.id.webview);
		loadingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		loadingWebView.setBackgroundColor(Color.TRANSPARENT);
		loadingWebView.setHorizontalScrollBarEnabled(false);
		loadingWebView.setVerticalScrollBarEnabled(false);
		// The spinner is a local asset page in a WebView, loaded once when the dialog is first
		// built and not on every show.
		loadingWebView.loadUrl("file:///android_asset/index.html");
		Dialog dialog = new Dialog(context, R.style.loading_dialog1);
		// Not cancelable, so only closeDialog removes it.
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/** 在主线程弹出提示信息 */
	public void runOpertionByMainThread(final String status_msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(getTopActivity())
							.setTitle(getResources().getString(R.string.systemMSG))
							.setMessage(status_msg)
							.setNegativeButton(getResources().getString(R.string.btn_submit), null).show();
				}
			}
		});
	}

	/** 询问框，确认后打开绑卡页面 */
	public void alertMessage(String msg) {
		// Dims this window to half alpha while the dialog is up; both buttons restore full alpha
		// through restoreAlpha.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		final QuitDialog quitDialog = new QuitDialog(getTopActivity(), msg, "取消", "确定");
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.setCancelable(false);
		quitDialog.show();
		quitDialog.setClicklistener(new QuitDialog.ClickListenerInterface() {
			@Override
			public void doCancel() {
				quitDialog.dismiss();
				restoreAlpha(BasicActivity.this);
			}

			@Override
			public void doResponse() {
				quitDialog.dismiss();
				restoreAlpha(BasicActivity.this);
				// The bank-card page address goes through the shared gd_pop_url field rather than
				// an intent extra.
				MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
				Intent intent = new Intent(BasicActivity.this, BBarActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 退出登录确认框（context为显示对话框的Activity） */
	public void dialog(final Context context) {
		// Only an Activity context has a window to dim; other contexts get the dialog without
		// dimming.
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 0.5f;
			((Activity) context).getWindow().setAttributes(lp);
		}
		final QuitDialog quitDialog = new QuitDialog(context, "是否确定退出登录?", "暂不", "确认");
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		quitDialog.setClicklistener(new QuitDialog.ClickListenerInterface() {
			@Override
			public void doCancel() {
				quitDialog.dismiss();
				restoreAlpha(context);
			}

			@Override
			public void doResponse() {
				// 退出登录
				loginOutRequest(mba.getHttpClient());
				mba.setHttpClient(null);
				MBankConstants.cookieList = null;
				UserLoginInfo.getInstances().setLoginStatus(false);
				quitDialog.dismiss();
				restoreAlpha(context);
			}
		});
	}

	private void restoreAlpha(Context context) {
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 1f;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	/** 通知服务器退出登录（带会话Cookie，在子线程中发送） */
	public void loginOutRequest(final HttpClient httpClient) {
		// Captured on the calling thread so clearing cookieList right after this call does not
		// affect the request.
		final List<Cookie> cookies = MBankConstants.cookieList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = httpClient;
					// With no shared client, a client from HttpTools is used.
					if (client == null) {
						client = HttpTools.getInstence().getHttpClient(BasicActivity.this);
					}
					HttpPost post = new HttpPost(MBankURL.getTransPath("LOGIN_OUT"));
					HttpContext localContext = new BasicHttpContext();
					if (cookies != null) {
						BasicCookieStore cookieStore = new BasicCookieStore();
						for (Cookie c : cookies) {
							cookieStore.addCookie(c);
						}
						localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
					}
					HttpResponse response = client.execute(post, localContext);
					// The body is consumed so the connection can be released; its content is
					// otherwise ignored and failures are only logged.
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 不弹出系统软键盘（使用自定义键盘） */
	public void hideSoftInputMethod(EditText ed) {
		// Keeps the system keyboard hidden for the whole window, not only this field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ed.setShowSoftInputOnFocus(false);
		} else {
			// Before Lollipop the method is looked up by reflection under either name; the loop
			// stops at the first one that can be invoked and leaves the default when neither
			// exists.
			String[] names = { "setShowSoftInputOnFocus", "setSoftInputShownOnFocus" };
			for (String name : names) {
				try {
					Method method = EditText.class.getMethod(name, boolean.class);
					method.setAccessible(true);
					method.invoke(ed, false);
					break;
				} catch (Exception e) {
					// 该系统版本没有此方法
				}
			}
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Also closes a keyboard that is already open for this field's window.
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		}
	}
}
