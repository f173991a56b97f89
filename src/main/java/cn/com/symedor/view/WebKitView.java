package cn.com.symedor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankWebViewClient;
import cn.com.symedor.webkitjsimpl.MsgClientJsImpl;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import org.apache.http.cookie.Cookie;

/**
 * A web page with its title bar: setup() builds mobilebank_webkit_layout, puts a TitleBarView
 * (back button and title) above the given WebView (none for flag "": WapActivity has its own),
 * installs MBankWebViewClient and adds the two page-to-app bridges as the JavaScript objects
 * "MsgClientJs" (MsgClientJsImpl) and "SysClientJs" (SysClientJsImpl). loadPage may be called
 * from any thread.
 */
public class WebKitView extends ViewGroup {

	public static final String MSG_CLIENT_JS = "MsgClientJs";
	public static final String SYS_CLIENT_JS = "SysClientJs";

	private Context ctx;
	private Activity act;
	private WebView webView;
	private String flag;
	private String titlename;
	private String desc;
	private View view;
	private LinearLayout titleBarLayout;
	private TitleBarView titleBar;
	private MsgClientJsImpl msgClientJs;
	/** The page's SysClientJs bridge. */
	public SysClientJsImpl sysClientJs;

	public WebKitView(Context ctx, Activity act, WebView webView, String flag) {
		super(ctx);
		this.ctx = ctx;
		this.act = act;
		this.webView = webView;
		this.flag = flag;
	}

	/**
	 * For pages opened from a tab item (flag "2"): desc, the item's name, is the title.
	 */
	public WebKitView(Context ctx, Activity act, WebView webView, String flag, String titlename, String desc) {
		this(ctx, act, webView, flag);
		this.titlename = titlename;
		this.desc = desc;
	}

	/**
	 * Does nothing: the view returned by setup() is what gets shown, so this ViewGroup lays out no
	 * children itself.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public View setup() {
		view = LayoutInflater.from(act).inflate(R.layout.mobilebank_webkit_layout, null);

		titleBarLayout = (LinearLayout) view.findViewById(R.id.title_bar_layout);
		titleBar = new TitleBarView(act);
		View bar = titleBar.setup();
		// With flag "" the bar is never added, but titleBar is still set up, so the back action
		// and titles below always have a target.
		if (!"".equals(flag)) {
			titleBarLayout.addView(bar, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		titleBar.setLeftButtonAction(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back walks the page history first, then leaves the screen.
				if (webView.canGoBack()) {
					// The shared static timer is cancelled and cleared before each step back in
					// the page history. Leaving the screen does not touch it.
					if (MBankWebViewClient.timer != null) {
						MBankWebViewClient.timer.cancel();
						MBankWebViewClient.timer = null;
					}
					webView.goBack();
				} else {
					act.finish();
				}
			}
		});
		if (desc != null) {
			titleBar.setTitle(desc);
		}
		// Static, so the WebKitView set up last wins, and SysClientJsImpl only ever sees that
		// page's bar.
		SysClientJsImpl.titleBarLayout = titleBarLayout;

		LinearLayout webViewLayout = (LinearLayout) view.findViewById(R.id.webView_layout);
		webViewLayout.addView(webView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Every load goes to the network and nothing is served from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		msgClientJs = new MsgClientJsImpl(new AlertDialog.Builder(act), ctx, webView, act);
		// Constructing the bridge makes it what SysClientJsImpl.getInstance() returns from now on.
		sysClientJs = new SysClientJsImpl(act, webView);
		// Pages reach the bridges only by these exact names, so renaming a constant breaks every
		// page that calls it.
		webView.addJavascriptInterface(msgClientJs, MSG_CLIENT_JS);
		webView.addJavascriptInterface(sysClientJs, SYS_CLIENT_JS);
		webView.setWebViewClient(new MBankWebViewClient(act, msgClientJs, webView, flag));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title given by the opener stays; otherwise the page's own title is shown.
				if (desc == null && title != null) {
					titleBar.setTitle(title);
				}
			}
		});
		return view;
	}

	public WebView getWebkit() {
		return webView;
	}

	/**
	 * Loads url (a page or a "javascript:" call) on the UI thread. Before a page loads, the
	 * session cookies (MBankConstants.cookieList) are copied for WEB_ROOT. A page on another host
	 * hides the title bar unless flag is "2", as MBankWebViewClient does for links.
	 */
	public void loadPage(final String url, String x, final String flag) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null url is dropped silently, after the hop to the UI thread.
				if (url == null) {
					return;
				}
				// Only urls starting with "http" (which includes https) get cookies and the host
				// check. "javascript:" calls skip both.
				boolean page = url.startsWith("http");
				if (page && MBankConstants.cookieList != null) {
					CookieSyncManager.createInstance(act);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					for (Cookie cookie : MBankConstants.cookieList) {
						// Every cookie is stored under WEB_ROOT whatever its own domain, which
						// goes into the string only as an attribute. For example, name "a", value
						// "1", domain "d" gives "a=1; domain=d".
						cookieManager.setCookie(MBankConstants.WEB_ROOT,
								cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
					}
					CookieSyncManager.getInstance().sync();
				}
				// The flag parameter decides here, not the field. The bar is only ever hidden by
				// this method and never shown again.
				if (page && !url.contains(MBankConstants.HTTP_SERVER_IP) && (flag == null || !flag.equals("2"))) {
					titleBarLayout.setVisibility(View.GONE);
				}
				webView.loadUrl(url);
			}
		});
	}
}
