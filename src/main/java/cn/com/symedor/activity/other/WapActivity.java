/*
 * Hosts a YTWebView, wrapped by WebKitView, that shows the URL and title passed in the Intent.
 * Before loading, the @MOILE_NO and @GEOG_LOCA placeholders in the URL are replaced with the saved
 * phone number and the current latitude and longitude. The activity expects to be nested two
 * levels deep: its grandparent activity supplies the dialog context, the inflation context and the
 * location service. loadPage needs the webView and url set in initGui, so initGui must run before
 * initData. Back first walks the page history, and onDestroy detaches and destroys the WebView.
 */
package cn.com.symedor.activity.other;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.BasicFragmentActivity;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.WebKitView;
import cn.com.symedor.view.YTWebView;

/**
 * @类名 WapActivity
 * @描述 通用WAP类 用于加载外部URL或者内部静态Html文件
 */
public class WapActivity extends BasicActivity implements View.OnClickListener{
    private TextView tvTop;
    /**
     * Raw URL template from the Intent; each load builds a new string with the placeholders
     * replaced and leaves this field unchanged.
     */
    private String url = "";
    private Button bt_left;
    private Button bt_right;
    private WebKitView contentWebView;
    private View contentView;
    /**
     * Created in initGui, then destroyed and set to null in onDestroy, so it must not be used
     * after that.
     */
    @SuppressLint("SetJavaScriptEnabled")
    YTWebView webView;
    private LinearLayout shwebclint_contentLayout;
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog is built on the grandparent activity because this one is embedded. It
            // cannot be cancelled, so the page's alert() only returns once OK calls
            // result.confirm(). Returning true tells the WebView the alert was handled here.
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent().getParent());
            builder.setTitle("温馨提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Sets the activity title; tvTop keeps the title from the Intent.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the space the page asked for.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The superclass returns false, so the WebView itself loads every link clicked inside
            // it.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    // 加载返回拼接信息
    private void loadPage() {
        // The grandparent must be a BasicFragmentActivity or the cast throws. A null coordinate
        // becomes the text null through String.valueOf, and latitude 31.2 with longitude 121.5
        // gives 31.2,121.5. replace substitutes every occurrence of each placeholder.
        Double latitude = ((BasicFragmentActivity) getParent().getParent()).getListenNetStateService().getLatitude();
        Double longitude = ((BasicFragmentActivity) getParent().getParent()).getListenNetStateService().getLongitude();
        if (UserLoginInfo.getInstances().isLoginStatus()) {
            // Logged in, the phone number saved under USER_MOBILEPHOEN is used, or an empty string
            // if none is saved; logged out, the phone placeholder is simply removed.
            webView.loadUrl(url.replace("@MOILE_NO", settingPreferences.getString("USER_MOBILEPHOEN", ""))
                    .replace("@GEOG_LOCA", String.valueOf(latitude) + "," + String.valueOf(longitude)));
        } else {
            webView.loadUrl(url.replace("@MOILE_NO", "")
                    .replace("@GEOG_LOCA", String.valueOf(latitude) + "," + String.valueOf(longitude)));
        }

    }

    // 响应android中的返回键controller
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history; only when no earlier page exists does the key fall
        // through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its layout before destroy, and the field is cleared so that a
        // later call cannot use a destroyed WebView.
        shwebclint_contentLayout.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.wap_activity;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    protected void initGui() {
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        tvTop = (TextView) findViewById(R.id.tvTop);
        tvTop.setHeight((int) getResources().getDimension(R.dimen.home_top_tv_height));
        bt_left = (Button) findViewById(R.id.bt_left);
        tvTop.setText(title);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.GONE);

        this.contentView = LayoutInflater.from(getParent().getParent()).inflate(
                R.layout.shwebclint, null);

        // Must be set before the next lines, which create the WebView from activity.getParent().
        this.activity = this;

        shwebclint_contentLayout = (LinearLayout) findViewById(R.id.shwebclint_contentLayout);

        // Removes any existing children so that only the wrapper added below fills the layout.
        shwebclint_contentLayout.removeAllViews();

        webView = new YTWebView(activity.getParent(), null);

        contentWebView = new WebKitView(this, this, webView, "");
        shwebclint_contentLayout.addView(contentWebView.setup(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // HTTP caching is bypassed so each page is fetched from the network; the app cache enabled
        // below is configured separately.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Requesting focus on touch lets text inputs in the page get the keyboard; returning false
        // leaves the touch for the WebView to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestFocus();
                return false;
            }
        });

        webSettings.setDomStorageEnabled(true);// 启用DOM Storage
        webSettings.setAllowFileAccess(true);// 启用webK本地文件访问
        webSettings.setAppCacheEnabled(true);// 启用webK缓存
        // 5 * 1024 * 1024 is 5,242,880 bytes.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);// 缓存大小5M
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();// webK缓存路径
        webSettings.setAppCachePath(appCacheDir);

    }

    @Override
    protected void initAction() {
        bt_left.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs after initGui has created webView and read url, both of which loadPage needs.
        loadPage();
    }

    @Override
    public void onClick(View view) {
        // Only the left button is handled, and it closes the activity.
        switch (view.getId()) {
            case R.id.bt_left:
                finish();
                break;
            default:
                break;
        }
    }
}
