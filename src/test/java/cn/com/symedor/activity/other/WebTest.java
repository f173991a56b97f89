package cn.com.symedor.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicFragmentActivity;
import cn.com.symedor.activitygroups.ThreeGroupActivity;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.common.MBankWebViewClient;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.webkitjsimpl.MsgClientJsImpl;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import com.chinapay.authplugin.util.Utils;

/** The bank's web pages in BBarActivity and what a page asks of the app through its two bridges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /** The second launcher entry, the four-tab host, with its first tab (Financial) showing. */
    public static BasicFragmentActivity tabs(Host host) {
        freshProcess(host);
        return (BasicFragmentActivity) host.launch(BasicFragmentActivity.class);
    }

    /**
     * Each start of the app is a fresh process: the statics an earlier test's run left are
     * cleared. Android reports the login screen as the task's top while it starts.
     */
    public static void freshProcess(Host host) {
        UserLoginInfo.getInstances().setLoginStatus(false);
        MBankConstants.cookieList = null;
        MBankConstants.gd_pop_url = "";
        cn.com.symedor.activitygroups.OneGroupActivity.instance = null;
        cn.com.symedor.activitygroups.TwoGroupActivity.instance = null;
        ThreeGroupActivity.instance = null;
        cn.com.symedor.activitygroups.FourGroupActivity.instance = null;
        BBarActivity.instance = null;
        BBarActivity.qr_code = "";
        BBarActivity.qr_type = 0;
        BBarActivity.QRCallBack = "";
        BBarActivity.CPCallBack = "";
        BBarActivity.userImgPath = "";
        MBankWebViewClient.timer = null;
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(host.app, LoginActivity.class);
        shadowOf((android.app.ActivityManager) host.app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
    }

    /** The page in front: inside the tab host, the current page of the current tab. */
    public static Activity front(Host host) {
        Activity a = host.current();
        while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
            a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
        }
        return a;
    }

    /** The keyboard the tab host shows over its pages. */
    private static KeyboardView.OnKeyboardActionListener tabKeys(BasicFragmentActivity tabs) {
        ViewGroup frame = (ViewGroup) tabs.findViewById(R.id.llMain).getParent();
        return ReflectionHelpers.callInstanceMethod(frame.getChildAt(2), "getOnKeyboardActionListener");
    }

    private void clickItem(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    private void financialItem(BasicFragmentActivity tabs, int position) {
        clickItem((ListView) tabs.findViewById(R.id.financial_lv), position);
    }

    /** Logs in on the login screen in front (13800000001), binding the phone if the bank asks. */
    public static void login(Host host, BasicFragmentActivity tabs) {
        LoginActivity login = (LoginActivity) front(host);
        ((EditText) login.findViewById(R.id.pwd_username_tv1)).setText("13800000001");
        long t = SystemClock.uptimeMillis();
        login.findViewById(R.id.pwd_pwd_tv).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.settle();
        KeyboardView.OnKeyboardActionListener keys = tabKeys(tabs);
        for (char c : "abc123".toCharArray()) {
            keys.onPress(c);
            keys.onKey(c, new int[] { c });
        }
        host.click(login.findViewById(R.id.login_btn_submit));
        until(host, () -> !(front(host) instanceof LoginActivity) || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), "the login answer");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.cancel) != null) {
            host.click(d.findViewById(R.id.cancel)); // no gesture password
        }
        until(host, () -> !(front(host) instanceof LoginActivity), "the login to end");
        if (front(host) instanceof BindingEquipmentActivity) {
            host.click(front(host).findViewById(R.id.verification_ib));
            until(host, () -> host.bank.lastSmsCode() != null, "the text message");
            ((EditText) front(host).findViewById(R.id.pwd_pwd_tv)).setText(host.bank.lastSmsCode());
            host.click(front(host).findViewById(R.id.login_btn_submit));
        }
    }

    public static void until(Host host, BooleanSupplier done, String what) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            host.settle(1000);
        }
        assertTrue("waited for " + what + " on " + host.current(), done.getAsBoolean());
    }

    public static WebView webView(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView && v.getId() != R.id.webview) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String lastUrl(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    private static SysClientJsImpl sysJs(WebView w) {
        return (SysClientJsImpl) shadowOf(w).getJavascriptInterface("SysClientJs");
    }

    private static MsgClientJsImpl msgJs(WebView w) {
        return (MsgClientJsImpl) shadowOf(w).getJavascriptInterface("MsgClientJs");
    }

    /** Android pauses a screen while another covers it and resumes it when that one is gone. */
    private void coverAndUncover(BasicFragmentActivity a) {
        for (ActivityController<? extends Activity> c : host.activities) {
            if (c.get() == a) {
                c.pause().resume();
            }
        }
        host.settle();
    }

    @Test
    public void theBuyButtonOfAProductAsksForLoginFirst() {
        freshProcess(host);
        Activity detail = host.start(new Intent(host.app, DetailActivity.class));
        host.click(detail.findViewById(R.id.bt_right));
        host.current(LoginActivity.class);
        assertEquals(MBankURL.getTransPath("ZIJINZHUANRU_URL"), MBankConstants.gd_pop_url);
    }
}
