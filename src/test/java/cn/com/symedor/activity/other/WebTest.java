package cn.com.symedor.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import bankserver.BankCrypto;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicFragmentActivity;
import cn.com.symedor.activity.main.TabHostTest;
import cn.com.symedor.activity.main.TabsTest;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.activitygroups.ThreeGroupActivity;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.common.MBankWebViewClient;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.webkitjsimpl.MsgClientJsImpl;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import com.chinapay.authplugin.util.Utils;
import com.obderia.mbank.util.security.CryptoUtil;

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
        // this entry reads no saved server setting: the built-in one is the stand-in bank
        MBankConstants.SERVER_PROTOCOL = "http://";
        MBankConstants.HTTP_SERVER_IP = "127.0.0.1";
        MBankConstants.HTTP_SERVER_PORT = String.valueOf(host.bank.port());
        MBankConstants.WEB_ROOT = "http://127.0.0.1:" + host.bank.port() + "/dBank/";
        return (BasicFragmentActivity) host.launch(BasicFragmentActivity.class);
    }

    /**
     * Each start of the app is a fresh process: the statics an earlier test's run left are
     * cleared.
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

    /** Taps an item of the Financial tab's list. */
    private void financialItem(int position) {
        clickItem((ListView) front(host).findViewById(R.id.financial_lv), position);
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

    @Test
    public void aPageOpensWithTheSessionCookies() throws Exception {
        WebView web = webView(loggedInPage(tabs(host), 0)); // 账户详情
        assertEquals(MBankURL.getTransPath("ZHANGHUXIANGQING"), lastUrl(web));
        String cookies = CookieManager.getInstance().getCookie(MBankConstants.WEB_ROOT);
        for (org.apache.http.cookie.Cookie c : MBankConstants.cookieList) {
            assertTrue(cookies, cookies.contains(c.getName() + "=" + c.getValue()));
        }
        // the login from this launcher bound the phone: the bank asks no text message next time
        JSONObject d = new JSONObject().put("LOGONID", "13800000001").put("loginPwd", RSASecurity.encryptPsw("abc123", host.app))
                .put("DEVICENO", LoginTest.prefs(host).getString("DEVICENO", ""));
        assertEquals("1", LoginTest.post(new DefaultHttpClient(), "LOGIN_URL",
                CryptoUtil.encryptData((DBankApplication) host.app, d.toString())).getString("needSmsValidation"));
    }

    /** The third tab: its root page (the message settings), as the tab host shows it. */
    private BBarActivity tabThree() {
        BasicFragmentActivity tabs = tabs(host);
        host.click(tabs.findViewById(R.id.setting));
        return (BBarActivity) front(host);
    }

    @Test
    public void aLinkToAnotherHostHidesTheTitleBar() {
        BBarActivity page = tabThree();
        WebView web = webView(page);
        View bar = page.findViewById(R.id.title_bar_layout);
        WebViewClient links = shadowOf(web).getWebViewClient();
        // the client loads the link itself: the WebView is told not to load it a second time
        assertTrue(links.shouldOverrideUrlLoading(web, MBankConstants.WEB_ROOT + "mpage/PP05000.do"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        links.shouldOverrideUrlLoading(web, "http://mall.partner.example/index.html");
        assertEquals("http://mall.partner.example/index.html", lastUrl(web));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aPageStillLoadingAfterTenSecondsShowsTheNetworkNotice() {
        BBarActivity page = tabThree();
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(web), null); // and the bank never answers
        until(host, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.network) != null, "the network notice");
        Dialog notice = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(notice.isShowing());
    }

    @Test
    public void aSimpleAlertShowsNoButtonOfAnEarlierAlert() {
        WebView web = webView(tabThree());
        msgJs(web).setAlertInfo("{\"msg\":\"确认转出？\",\"ok_btn\":true,\"ok_text\":\"确定\","
                + "\"cancle_btn\":true,\"cancle_text\":\"取消\",\"cancle_func\":\"back()\"}");
        host.settle();
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        msgJs(web).alertinfo("转出成功", "");
        host.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.texts(alert.getWindow().getDecorView()).contains("转出成功"));
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void yearMonthPickerHandsTheChosenMonthToThePage() {
        WebView web = webView(tabThree());
        int first = Calendar.getInstance().get(Calendar.YEAR) - 4; // the picker's years: 50 from 4 years back
        msgJs(web).showSelectYearMonthPick("{\"text\":\"" + (first + 10) + "-07\",\"callback\":\"setMonth\"}");
        host.settle();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        host.click(pick.findViewById(R.id.period_type).findViewById(R.id.increment)); // a month on
        host.click(pick.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("javascript:setMonth('" + (first + 10) + "-08')", lastUrl(web));
        // a year past the fifty starts the picker at its first year
        msgJs(web).showSelectYearMonthPick("{\"text\":\"" + (first + 50) + "-01\",\"callback\":\"setMonth\"}");
        host.settle();
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("javascript:setMonth('" + first + "-01')", lastUrl(web));
    }

    @Test
    public void datePickerRefusesADateOutOfThePagesBounds() {
        WebView web = webView(tabThree());
        String[] bounds = { "2026-01-01", "2026-01-31", "不能早于1月1日", "不能晚于1月31日" };
        sysJs(web).showDatePick("2026-01-15", bounds[0], bounds[1], bounds[2], bounds[3], "setDate(@)");
        host.settle();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        pick.updateDate(2026, 1, 3); // 3 February
        host.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.texts(refused.getWindow().getDecorView()).contains("不能晚于1月31日"));
        host.click(refused.getButton(DialogInterface.BUTTON_POSITIVE));
        sysJs(web).showDatePick("2026-01-15", bounds[0], bounds[1], bounds[2], bounds[3], "setDate(@)");
        host.settle();
        pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        pick.updateDate(2026, 0, 20);
        host.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("javascript:setDate('2026-01-20')", lastUrl(web));
        // a page with a first date and no last one
        sysJs(web).showDatePick("2026-01-15", bounds[0], null, bounds[2], null, "setDate(@)");
        host.settle();
        pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        pick.updateDate(2027, 5, 1);
        host.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("javascript:setDate('2027-06-01')", lastUrl(web));
    }

    @Test
    public void selectListRunsTheChosenItemsAction() {
        WebView web = webView(tabThree());
        sysJs(web).showSelectData("{\"title\":\"转出账户\",\"items\":[\"活期\",\"定期\"],"
                + "\"actions\":[\"setAcct('0')\",\"setAcct('1')\"]}");
        host.settle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("活期", "定期"), List.of(shadowOf(list).getItems()).stream().map(String::valueOf).toList());
        shadowOf(list).clickOnItem(1);
        host.settle();
        assertEquals("javascript:setAcct('1')", lastUrl(web));
        // the page's next list shows its own items
        sysJs(web).showSelectData("{\"title\":\"期限\",\"items\":[\"3个月\",\"6个月\",\"1年\"],"
                + "\"actions\":[\"setTerm(3)\",\"setTerm(6)\",\"setTerm(12)\"]}");
        host.settle();
        list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("3个月", "6个月", "1年"), List.of(shadowOf(list).getItems()).stream().map(String::valueOf).toList());
    }

    @Test
    public void openBankListHandsTheChosenIndexToThePage() {
        WebView web = webView(tabThree());
        sysJs(web).showOpenBankPick("[{\"text\":\"工商银行\"},{\"text\":\"建设银行\"}]", "setBank");
        host.settle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("工商银行", "建设银行"), List.of(shadowOf(list).getItems()).stream().map(String::valueOf).toList());
        shadowOf(list).clickOnItem(1);
        host.settle();
        assertEquals("javascript:setBank(1)", lastUrl(web));
    }

    @Test
    public void webKeyboardSendsTheTypedPinEncrypted() throws Exception {
        WebView web = webView(tabThree());
        sysJs(web).showKeyboard("setPwd", true, 999, 6, "");
        host.settle();
        BasicFragmentActivity tabs = (BasicFragmentActivity) host.current();
        KeyboardView keyboard = tabs.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (char c : "1357902".toCharArray()) { // the seventh digit is past the page's six
            for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
                if (k.label != null && k.label.toString().equals(String.valueOf(c))) {
                    tabKeys(tabs).onPress(k.codes[0]);
                    tabKeys(tabs).onKey(k.codes[0], k.codes);
                }
            }
        }
        host.settle();
        host.click(tabs.findViewById(R.id.ritht_ok_btn));
        String url = lastUrl(web);
        assertTrue(url, url.startsWith("javascript:setPwd('") && url.endsWith("')"));
        JSONObject pin = new JSONObject(url.substring(19, url.length() - 2).replace("\\\\", "\\").replace("\\'", "'"));
        assertEquals(6, pin.getInt("pwdlength"));
        assertEquals("135790", new BankCrypto(Paths.get("stubs/server/server_rsa.pk8")).rsa(pin.getString("encryptionpwd")));
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        // back while the keyboard is shown closes the keyboard and stays on the page
        sysJs(web).showKeyboard("setPwd", true, 999, 6, "");
        host.settle();
        BBarActivity page = (BBarActivity) front(host);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.settle();
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertFalse(page.isFinishing());
    }

    /** Logs in from a Financial item and returns its page. */
    private BBarActivity loggedInPage(BasicFragmentActivity tabs, int item) {
        financialItem(item);
        login(host, tabs);
        until(host, () -> front(host) instanceof BBarActivity, "the page");
        return (BBarActivity) front(host);
    }

    @Test
    public void sessionTimeOutLeadsToTheLoginScreen() {
        BasicFragmentActivity tabs = tabs(host);
        BBarActivity page = loggedInPage(tabs, 2); // 余额查询
        host.bank.expireSessions();
        msgJs(webView(page)).sessionTimeOut2(); // the page met the bank's time-out answer
        host.settle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains(page.getString(R.string.session_timeout)));
        host.click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(String.valueOf(front(host)), front(host) instanceof LoginActivity);
        assertTrue(page.isDestroyed());
        assertFalse(UserLoginInfo.getInstances().isLoginStatus());
        assertNull(MBankConstants.cookieList);
    }

    @Test
    public void aCheckedCardCallsThePageBack() {
        BasicFragmentActivity tabs = tabs(host);
        WebView web = webView(loggedInPage(tabs, 5)); // 卡管理
        sysJs(web).setCPCallBack("cardChecked()");
        Utils.setPayResult("0000", "6230580000000000001"); // the ChinaPay plugin's answer for the customer's card
        coverAndUncover(tabs);
        until(host, () -> "javascript:cardChecked()".equals(lastUrl(web)), "the page's callback");
    }

    @Test
    public void aCroppedPhotoIsUploadedAndTheSettingsPageReloaded() throws Exception {
        freshProcess(host);
        OwnFundsTest.loginFromHome(host, "13800000001", "abc123");
        host.click(R.id.setting_rl02); // 设置
        BBarActivity page = host.current(BBarActivity.class);
        WebView web = webView(page);
        sysJs(web).photoZoom(); // the page's "from the album"
        host.settle();
        Intent album = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File photo = new File(host.app.getExternalCacheDir(), "photo.png"); // the album's 400x300 photo
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(TabsTest.Gallery.class, "media").photo = photo.getPath();
        shadowOf(page).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        host.settle();
        ClipActivity clip = host.current(ClipActivity.class);
        assertEquals(photo.getPath(), clip.getIntent().getStringExtra("path"));
        host.click(R.id.id_action_clip);
        String settings = MBankConstants.WEB_ROOT + "login/mpage/PP05000.do";
        until(host, () -> settings.equals(lastUrl(web)), "the settings page again");
        String cropped = host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).getString("13800000001imgPath", "");
        try (java.io.InputStream stored = new URL(MBankConstants.WEB_ROOT + "headImg/3004000001.png").openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(cropped)), stored.readAllBytes()));
        }
    }

    @Test
    public void aScannedCodeGoesToThePagesCallback() {
        freshProcess(host);
        OwnFundsTest.loginFromHome(host, "13800000001", "abc123");
        host.click(R.id.setting_rl02); // 设置
        WebView web = webView(host.current(BBarActivity.class));
        sysJs(web).capture("scanned");
        host.settle();
        TabHostTest.showQrCode(host.current(CaptureActivity.class), "https://pay.example/q?id=7&n='x'");
        host.settle();
        BBarActivity page = host.current(BBarActivity.class);
        assertEquals("javascript:scanned('https\\u003a\\u002f\\u002fpay\\u002eexample\\u002fq\\u003fid\\u003d7\\u0026n\\u003d\\u0027x\\u0027')",
                lastUrl(web));
        // the page goes on; coming back to it later does not scan again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MBankConstants.WEB_ROOT + "mpage/PP05000.do");
        for (ActivityController<? extends Activity> c : host.activities) {
            if (c.get() == page) {
                c.pause().resume();
            }
        }
        host.settle();
        assertEquals(MBankConstants.WEB_ROOT + "mpage/PP05000.do", lastUrl(web));
    }
}
