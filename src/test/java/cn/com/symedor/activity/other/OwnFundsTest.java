/*
 * Drives the app through Robolectric to check the own-funds screen and the money-tree screen for
 * seeded customers of the test bank. Each test logs in through loginFromHome, opens own funds from
 * the home header, the home ziyou entry or the My grid, and waits with until for the asynchronous
 * request before asserting on view texts, visibility, preferences or the URL loaded into the web
 * page in front. Every test gets its own Host, stopped after it, while loginFromHome first resets
 * the login statics that outlast a test. WebTest shares loginFromHome and borrows its until,
 * webView and page lookup.
 */
package cn.com.symedor.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.userinfo.UserLoginInfo;

/** Own funds (自有资金) and the money tree (摇钱树), reached from the home header or My's grid after logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnFundsTest {

    // Seed customer 13800000001 in cents: K 1234567, D 5000000, held products 5000000+2000000, funds' value 1010000
    private static final String TOTAL = "142,445.67", JU = "50,000.00", YAO = "80,100.00", CUN = "12,345.67";

    /**
     * JUnit builds a new instance per test method, so every test gets a Host of its own.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // Stops the Host after each test, pass or fail.
        host.stop();
    }

    @Test
    public void showsTotalsAndSharesFromTheBanksAmounts() {
        loginFromHome("13800000001", "abc123");
        host.click(R.id.own_funds);
        OwnFunds own = host.current(OwnFunds.class);
        // The amounts arrive from the bank asynchronously, so the total is awaited before any
        // field is read.
        until(() -> TOTAL.equals(text(own, R.id.total_assets)), "the amounts");
        assertEquals(JU, text(own, R.id.ziyou_jubaopeng));
        assertEquals(YAO, text(own, R.id.ziyou_yaoqianshu));
        assertEquals(CUN, text(own, R.id.ziyou_chuqianguan));
        // the second page: shares of the total, 聚宝盆's being the rest of 100
        host.click(((ViewGroup) own.findViewById(R.id.ll)).getChildAt(1));
        assertEquals(1, ((ViewPager) own.findViewById(R.id.ziyou_viewpager)).getCurrentItem());
        // With the seed in cents, 8010000 / 14244567 ≈ 0.5623 gives 56.23% for the tree, and
        // 1234567 / 14244567 ≈ 0.0867 gives 8.67%.
        assertEquals("56.23%", text(own, R.id.ziyou_yao));
        assertEquals("8.67%", text(own, R.id.ziyou_cun));
        // 100 − 56.23 − 8.67 = 35.10, which also matches 5000000 / 14244567.
        assertEquals("35.10%", text(own, R.id.ziyou_ju));
    }

    @Test
    public void eyeButtonHidesAndShowsAmountsAndRemembersIt() {
        loginFromHome("13800000001", "abc123");
        host.click(R.id.my_menu);
        MyActivity my = host.current(MyActivity.class);
        AdapterView<?> grid = my.findViewById(R.id.my_gridview);
        // Grid position 0 is the own-funds item, and no view, position or id is needed beyond
        // that.
        grid.performItemClick(grid.getChildAt(0), 0, 0); // 自有资金
        // The item click starts the activity through the looper, so settle is required before
        // current can find OwnFunds.
        host.settle();
        OwnFunds own = host.current(OwnFunds.class);
        until(() -> TOTAL.equals(text(own, R.id.total_assets)), "the amounts");
        // The eye button blanks each amount field, shows the image in its place and masks the
        // pager's figures with asterisks.
        host.click(R.id.bt_right_open);
        assertEquals("", text(own, R.id.ziyou_jubaopeng));
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_jubaopeng).getVisibility());
        assertTrue(Host.texts(own.findViewById(R.id.ziyou_viewpager)).contains("******"));
        // Opening the details page and coming back refreshes own funds, and the refresh must keep
        // the hidden state.
        host.click(R.id.mingxi); // a page and back: the refresh keeps the amounts hidden
        back();
        assertEquals("", text(own, R.id.ziyou_jubaopeng));
        assertTrue(Host.texts(own.findViewById(R.id.ziyou_viewpager)).contains("******"));
        host.click(R.id.bt_back); // back to My, which opens own funds again
        host.current(MyActivity.class);
        grid = host.current().findViewById(R.id.my_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.settle();
        OwnFunds again = host.current(OwnFunds.class);
        // Only the pages are awaited here, because with the amounts hidden the total text never
        // becomes TOTAL.
        until(() -> !Host.texts(again.findViewById(R.id.ziyou_viewpager)).isEmpty(), "the pages");
        assertEquals(View.VISIBLE, again.findViewById(R.id.bt_right_close).getVisibility());
        assertEquals("", text(again, R.id.ziyou_yaoqianshu));
        assertFalse(Host.texts(again.findViewById(R.id.ziyou_viewpager)).contains(TOTAL));
        host.click(R.id.bt_right_close);
        assertEquals(YAO, text(again, R.id.ziyou_yaoqianshu));
        assertEquals(TOTAL, text(again, R.id.total_assets));
        // The reopened screen starts hidden, so the preference is checked only after the close
        // button has shown the amounts again.
        assertTrue(host.app.getSharedPreferences("OPEN_FLAG", 0).getBoolean("openFlag", false));
    }

    @Test
    public void potsOpenTheirPages() {
        loginFromHome("13800000001", "abc123");
        host.click(R.id.ziyou);
        OwnFunds own = host.current(OwnFunds.class);
        until(() -> TOTAL.equals(text(own, R.id.total_assets)), "the amounts");
        host.click(R.id.ziyou_ju_rl);
        assertEquals(MBankConstants.WEB_ROOT + "login/mpage/P8P07004.do", page());
        back();
        host.click(R.id.ziyou_cun_rl);
        assertEquals(MBankConstants.WEB_ROOT + "login/mpage/PP07008.do", page());
        back();
        host.click(R.id.mingxi);
        assertEquals(MBankConstants.WEB_ROOT + "mpage/PP07002.do", page());
        back();
        host.click(R.id.ziyou_yao_rl);
        host.current(ShakeMoneyTreeActivity.class);
        // Opening the tree finishes own funds, and the test checks that its private executor is
        // shut down rather than left scheduling work.
        assertTrue(own.isFinishing());
        assertTrue(((ExecutorService) ReflectionHelpers.getField(own, "scheduledExecutorService")).isShutdown());
    }

    @Test
    public void bankOutOfReachShowsNoZerosButSaysSo() {
        loginFromHome("13800000001", "abc123");
        // The bank stops after login, so the own-funds request fails while the session is still
        // logged in.
        host.bank.stop();
        host.click(R.id.own_funds);
        OwnFunds own = host.current(OwnFunds.class);
        // The wait ends either when an amount field fills or when the latest dialog shows, and the
        // next lines then require the dialog case.
        until(() -> !"".equals(text(own, R.id.ziyou_jubaopeng)) || ShadowDialog.getLatestDialog().isShowing(), "the request");
        assertEquals("", text(own, R.id.ziyou_jubaopeng));
        assertEquals(List.of("系统提示", "系统异常，请检查网络后重新登录", "确定"), LoginTest.dialogTexts());
    }

    @Test
    public void moneyTreeListsProductsAndFundsAndOpensDetails() {
        loginFromHome("13800000001", "abc123");
        host.click(R.id.own_funds);
        host.click(R.id.ziyou_yao_rl);
        ShakeMoneyTreeActivity tree = host.current(ShakeMoneyTreeActivity.class);
        until(() -> YAO.equals(text(tree, R.id.have_money)), "the held amount");
        ViewPager pages = tree.findViewById(R.id.viewPager);
        // 理财: two held products and the page of the expired one
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tree.findViewById(R.id.dotLayout)).getChildCount());
        assertTrue(Host.texts(pages).containsAll(java.util.Arrays.asList("福银人生1号", "HT20260101", "4.5000%",
                "50000.00", "福银人生3号", "已到期理财产品1笔，共10000.00元")));
        // Pager children need not follow adapter order, so the loop picks the child that shows the
        // first product, keeping child 0 only when none matches.
        View first = pages.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (Host.texts(pages.getChildAt(i)).contains("福银人生1号")) {
                first = pages.getChildAt(i);
            }
        }
        host.click(first.findViewById(R.id.look));
        // Only the URL's start is compared, so parameters after state are ignored, and the full
        // URL is the failure message.
        assertTrue(page(), page().startsWith(MBankConstants.WEB_ROOT
                + "mpage/PP07012_22.do?product=FYRS001&holdmoney= 5000000&seqno=1&state=1"));
        back();
        host.current(ShakeMoneyTreeActivity.class);
        // 基金: the fund held and the page of the redeemed one
        host.click(R.id.huichang);
        // Switching to the fund tab refills the same pager: one held fund plus the page for the
        // redeemed one.
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(Host.texts(pages).containsAll(java.util.Arrays.asList("汇成货币基金", "10000.00", "9800.00",
                "10100.00", "1.0306", "已赎回基金1只")));
        host.click(R.id.bt_back);
        OwnFunds own = host.current(OwnFunds.class);
        until(() -> TOTAL.equals(text(own, R.id.total_assets)), "the amounts");
        host.click(R.id.bt_back);
        host.current(IndexActivity.class);
    }

    @Test
    public void customerHoldingNothingSeesZerosZanwuAndTheRedeemedFundsPage() {
        loginFromHome("13800000002", "qwe456");
        host.click(R.id.own_funds);
        OwnFunds own = host.current(OwnFunds.class);
        // Customer 13800000002 holds nothing, so the wait is for "0.00" instead of TOTAL.
        until(() -> "0.00".equals(text(own, R.id.ziyou_jubaopeng)), "the amounts");
        assertEquals("0.00", text(own, R.id.total_assets));
        // A zero total still yields a formatted 0.00% share rather than an empty field.
        assertEquals("0.00%", text(own, R.id.ziyou_ju));
        host.click(R.id.ziyou_yao_rl);
        ShakeMoneyTreeActivity tree = host.current(ShakeMoneyTreeActivity.class);
        until(() -> tree.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE, "暂无");
        assertEquals(View.GONE, tree.findViewById(R.id.viewPager).getVisibility());
        host.click(R.id.huichang); // all funds redeemed: their summary page
        assertEquals(View.GONE, tree.findViewById(R.id.zanwu).getVisibility());
        assertTrue(Host.texts(tree.findViewById(R.id.viewPager)).contains("已赎回基金1只"));
        host.click(R.id.bt_right_backindex);
        host.current(IndexActivity.class);
    }

    @Test
    public void timedOutSessionLogsOut() {
        loginFromHome("13800000001", "abc123");
        host.click(R.id.own_funds);
        OwnFunds own = host.current(OwnFunds.class);
        until(() -> TOTAL.equals(text(own, R.id.total_assets)), "the amounts");
        host.bank.expireSessions();
        // The sessions expire after own funds has loaded, so the first request to meet them is the
        // tree's.
        host.click(R.id.ziyou_yao_rl); // the tree's request meets the timed-out session
        until(() -> !UserLoginInfo.getInstances().isLoginStatus(), "the logout");
        until(() -> host.current() instanceof IndexActivity, "home");
        // Logging out also clears the static cookie list.
        assertEquals(null, MBankConstants.cookieList);
        host.click(R.id.my_menu); // the My tab now offers to log in
        assertEquals(View.VISIBLE, host.current(MyActivity.class).findViewById(R.id.title_weidenglu).getVisibility());
    }

    private IndexActivity loginFromHome(String phone, String pwd) {
        // Delegates with this test's Host so that WebTest can log in with its own.
        return loginFromHome(host, phone, pwd);
    }

    /** Starts the app, logs in from the home screen (binding the device on first login) and is home again. */
    public static IndexActivity loginFromHome(Host host, String phone, String pwd) {
        // These statics persist between tests in one JVM, so login status and cookies are reset
        // before launching.
        UserLoginInfo.getInstances().setLoginStatus(false);
        MBankConstants.cookieList = null;
        host.networkUp();
        host.launch(Splash.class);
        WebTest.until(host, () -> !(host.current() instanceof Splash), "the splash to end");
        // The guide screen appears only on some launches, and its jump button skips it.
        if (host.current() instanceof LoadingGuideActivity) {
            host.click(R.id.jump);
        }
        WebTest.until(host, () -> host.current() instanceof IndexActivity, "home");
        host.click(R.id.index_login);
        LoginActivity login = host.current(LoginActivity.class);
        ((EditText) login.findViewById(R.id.pwd_username_tv1)).setText(phone);
        long t = SystemClock.uptimeMillis();
        // A touch on the password field brings up the app's own keyboard, since the field does not
        // take typed text.
        login.findViewById(R.id.pwd_pwd_tv).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.settle();
        // The keyboard's listener is read by reflection, and each character is sent as a press
        // followed by a key whose code is the character itself.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                login.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char c : pwd.toCharArray()) {
            keys.onPress(c);
            keys.onKey(c, new int[] { c });
        }
        host.click(R.id.login_btn_submit);
        // The login can end either by leaving the login screen or by showing the gesture-password
        // question, and that dialog must be answered first.
        WebTest.until(host, () -> !(host.current() instanceof LoginActivity) || gestureQuestion(), "the login to end");
        if (gestureQuestion()) {
            host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel)); // no gesture password
        }
        WebTest.until(host, () -> !(host.current() instanceof LoginActivity), "the login to end");
        // The binding screen appears only when the bank asks for a text message: the code is
        // requested, read from the bank, typed in and submitted.
        if (host.current() instanceof BindingEquipmentActivity) {
            host.click(R.id.verification_ib);
            WebTest.until(host, () -> host.bank.lastSmsCode() != null, "the text message");
            ((EditText) host.current().findViewById(R.id.pwd_pwd_tv)).setText(host.bank.lastSmsCode());
            host.click(R.id.login_btn_submit);
        }
        WebTest.until(host, () -> host.current() instanceof IndexActivity, "home");
        return host.current(IndexActivity.class);
    }

    private static boolean gestureQuestion() {
        // Any showing dialog counts as the gesture question, and the null check covers a run where
        // no dialog has been shown yet.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Lets the app run (the machine may be slow) until the condition holds. */
    private void until(BooleanSupplier done, String what) {
        // At most 60 settles of 1000 each, so the condition is given up to 60 seconds of app time,
        // and it is read once more for the assertion.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            host.settle(1000);
        }
        assertTrue("waited for " + what + " on " + host.current(), done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The address of the web page shown in front. */
    private String page() {
        // Requires a BBarActivity in front, and reads the last URL loaded into its WebView as
        // webView finds it.
        return shadowOf(WebTest.webView(host.current(BBarActivity.class))).getLastLoadedUrl();
    }

    /** The Back key. */
    private void back() {
        Activity a = host.current();
        // Down and up both go to the activity captured before the key, because the up event could
        // otherwise reach a different screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Settling lets the finish and the resume of the screen below take effect before the next
        // assertion.
        host.settle();
    }
}
