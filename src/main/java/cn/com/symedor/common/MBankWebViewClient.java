/*
 * Drives the app's WebView pages. For each link the page follows, it copies saved login cookies
 * into the WebView cookie store and swaps a few marker URLs for MBankURL paths. A failed load
 * steps back or shows an inline error page. onPageStarted schedules a check on a static shared
 * timer that runs once after timeout milliseconds. If the page is still below 100 percent, the
 * check closes the wait panel and, unless flag is "1", stops loading and sends message 2 to
 * mHandler. mHandler then shows the network dialog, and a three-second TimeCount2 sends message 1
 * to close it again.
 */
package cn.com.symedor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.webkitjsimpl.MsgClientJsImpl;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;

public class MBankWebViewClient extends WebViewClient {

	private Activity act;
	private Context ctx;
	private WebView webView;
	/**
	 * Mode string compared with "1" and "2": "1" keeps a slow page loading when the watchdog
	 * fires, and "2" keeps the title bar visible for links off the server.
	 */
	private String flag;
	private MsgClientJsImpl msgClientJs;
	private AlertDialog.Builder builder;
	private Dialog networkAnomalyDialog;

	/**
	 * Delay in milliseconds before the watchdog check, here 10 seconds.
	 */
	private long timeout = 10000L;
	/**
	 * Static, so one Timer is shared by every instance; once it has been created, later page
	 * starts in any instance skip scheduling.
	 */
	public static Timer timer;
	

	/**
	 * Leaves every field unset, while the callbacks here dereference ctx, webView, msgClientJs and
	 * the dialogs, so working use needs the four-argument constructor.
	 */
	public MBankWebViewClient() {

	}

	/**
	 * Needs an Activity, because the builder's positive button finishes that activity; the network
	 * dialog is built up front so the watchdog only has to show it.
	 */
	public MBankWebViewClient(Activity ctx, MsgClientJsImpl msgClientJs, WebView wv, String flag) {
		this.webView = wv;
		this.ctx = ctx;
		this.act = ctx;
		this.msgClientJs = msgClientJs;
		this.flag = flag;
		builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getResources().getString(R.string.systemMSG));
		networkAnomalyDialog = NetworkAnomalyDialog();
		String submitText = ctx.getResources().getString(R.string.btn_submit);
		builder.setPositiveButton(submitText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ctx.finish();
			}
		});
	}

	/**
	 * Inflates the network_anomaly layout and puts its network LinearLayout into a non-cancelable
	 * dialog in the loading_dialog style, filling the window; showing and dismissing it is left to
	 * the caller.
	 */
	public Dialog NetworkAnomalyDialog() {
		LayoutInflater inflater = LayoutInflater.from(act);
		View v = inflater.inflate(R.layout.network_anomaly, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.network);
		Dialog loadingDialog = new Dialog(act, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	/**
	 * Defers to WebViewClient's default handling, which cancels the load.
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	};

	/**
	 * Each cookie in MBankConstants.cookieList is written for the WEB_ROOT address, and also for
	 * the clicked URL when its host lies inside the cookie's domain, with a sync after each
	 * cookie, before any routing happens.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		// 将已保存的cookie同步到WebView
		if (flag == null || !flag.equals("1") || flag == null || !flag.equals("2")) {
			if (MBankConstants.cookieList != null) {
				for (Cookie cookie : MBankConstants.cookieList) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					cookieManager.setAcceptCookie(true);
					if (hostMatchesDomain(url, cookie.getDomain())) {
						cookieManager.setCookie(url, cookieString);
					}
					cookieManager.setCookie(MBankConstants.WEB_ROOT, cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		}

		view.requestFocus();
		// Markers are checked in order: HSBackMain always opens the XINDAIXIAOFEI page, HSRecharge
		// opens the fund-in page only when the user is logged in, and a URL containing
		// SysClientJsImpl.backApp loads WEB_ROOT plus the stored resource. gd_pop_url records the
		// chosen address in the first two cases.
		if (url.contains("HSBackMain")) {
			MBankConstants.gd_pop_url = MBankURL
					.getTransPath("XINDAIXIAOFEI");
			view.loadUrl(MBankConstants.gd_pop_url);
		} else if (url.contains("HSRecharge")) {
			if (UserLoginInfo.getInstances().isLoginStatus()) {
				MBankConstants.gd_pop_url = MBankURL
						.getTransPath("ZIJINZHUANRU_URL");
				view.loadUrl(MBankConstants.gd_pop_url);
			}
		} else if (SysClientJsImpl.backApp != null
				&& url.contains(SysClientJsImpl.backApp)
				&& SysClientJsImpl.resource != null) {
			view.loadUrl(MBankConstants.WEB_ROOT + SysClientJsImpl.resource);
		} else {
			// A link that does not contain the server address hides the shared title bar unless
			// flag is "2", and it is still loaded in this same WebView.
			if (!url.contains(MBankConstants.HTTP_SERVER_IP)) {
				if (flag == null || !flag.equals("2"))
					SysClientJsImpl.titleBarLayout.setVisibility(View.GONE);
			}
			view.loadUrl(url);
		}
		// The page is loaded (or, for HSRecharge without login, left) here, so the WebView is told
		// not to load the URL itself.
		return true;
	}

	private static boolean hostMatchesDomain(String url, String domain) {
		if (url == null || domain == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		return d.length() > 0 && (host.equals(d) || host.endsWith("." + d));
	}

	// 页面加载出错时
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// 这里进行无网络或错误处理，具体可以根据errorCode的值进行判断，做跟详细的处理。
		if (view.canGoBack()) {
			// Going back shows the previous page in place of the failed one; with no history, the
			// inline error text is shown as a page.
			view.goBack();
		} else {
			String htmlText = "<html><head></head><body>" + ctx.getResources().getString(R.string.internate_problem) + "</body></html>";
			view.loadDataWithBaseURL("about:blank", htmlText, "text/html", "utf-8", null);
		}
		String prompt;
		switch (errorCode) {
		case ERROR_PROXY_AUTHENTICATION: // 代理认证失败
			prompt = ctx.getResources().getString(R.string.user_daili_check_faill);
			break;
		case ERROR_BAD_URL: // 错误url或url格式
			prompt = ctx.getResources().getString(R.string.url_style_wrong);
			break;
		case ERROR_CONNECT: // 服务器请求连接失败
			prompt = ctx.getResources().getString(R.string.conection_services_faill);
			break;
		case ERROR_AUTHENTICATION: // 用户验证失败
			prompt = ctx.getResources().getString(R.string.user_check_faill);
			break;
		case ERROR_TIMEOUT: // 连接超时
			prompt = ctx.getResources().getString(R.string.connection_internate_time_out);
			break;
		case ERROR_HOST_LOOKUP: // 服务器或代理主机名查找失败
			prompt = ctx.getResources().getString(R.string.services_bingd_faill);
			break;
		default:
			prompt = ctx.getResources().getString(R.string.unknow_probleam);
			break;
		}
		// The wait panel is closed for every error code, whichever page ends up shown.
		msgClientJs.closeWaitPanel();
	}

	/**
	 * 当页面开始加载
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Scheduling happens only while the shared timer is null.
		if (timer == null) {
			timer = new Timer();
			// The check touches the WebView, so it runs once, on the WebView's thread.
			final Runnable check = new Runnable() {
				public void run() {
					// The check acts only while a BBarActivity instance exists and the page
					// progress is still below 100.
					if (BBarActivity.instance != null) {// 如果不为空
						if (webView.getProgress() < 100) { // 如果10秒钟页面未加载完成
							msgClientJs.closeWaitPanel(); // 关闭进度条
							// Cancelling the shared timer discards its pending tasks, but the
							// field keeps its value.
							if (timer != null) { // 关闭计时器
								timer.cancel();
								timer.purge();
							}
							if (flag == null || !flag.equals("1")) {
								webView.stopLoading();
								// Message 2 makes mHandler show the network dialog.
								mHandler.sendEmptyMessage(2);
							}
						}
					}
				}
			};
			TimerTask tt = new TimerTask() {
				public void run() {
					// Cancelling before posting stops the 1 ms repeat period from firing again,
					// and the post hands the check from the Timer's background thread to the
					// WebView's thread.
					cancel();
					webView.post(check);
				}
			};
			timer.schedule(tt, timeout, 1);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates this client, so
	 * messages run there: 1 dismisses the network dialog and 2 shows it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				closeNetworkAnomalyDialog();
				break;
			case 2:
				showNetworkAnomalyDialog();
				break;
			}
		}
	};

	/**
	 * Shows the dialog only while BBarActivity.instance exists, printing any exception that show
	 * throws. It then starts a 3000 ms countdown with 1000 ms ticks whose finish sends message 1
	 * to close the dialog.
	 */
	public void showNetworkAnomalyDialog() {

		if (BBarActivity.instance != null) {
			try {
				networkAnomalyDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			TimeCount2 time = new TimeCount2(3000, 1000);
			time.start();// 开始计时

		}
	}

	public void closeNetworkAnomalyDialog() {
		if (networkAnomalyDialog != null) {
			networkAnomalyDialog.dismiss();
		}
	}

	/**
	 * Only onFinish acts, and the ticks do nothing, so it serves as a one-shot delay that ends in
	 * message 1.
	 */
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * 当页面加载完成后
	 */
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs the page's global init() function after every finished load, including the inline
		// error page that onReceivedError loads.
		view.loadUrl("javascript:init();");
		view.requestFocus();
	}
}
