/*
 * Robolectric tests of the gesture lock against the stub bank that Host runs. They cover setting a
 * pattern after a password login, logging in with it from the My tab, switching and resetting it
 * through the settings page's JavaScript bridge, and a session that expires during a switch. Each
 * test reaches the home screen through LoginTest helpers, prepares the customer on the bank side
 * and draws on the nine-point grid with synthetic touches through draw. Results are checked
 * through screen texts, saved preferences and the bank's answer to a direct gesture login.
 * tearDown stops the bank and calls WebTest.freshProcess before the next test.
 */
package cn.com.symedor.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.LoginTest;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.WebTest;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

/** The gesture password: set after a password login, used to log in, switched from the web settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {

    /**
     * A Host per test starts its own bank stub and writes that stub's address into the saved
     * server settings.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        WebTest.freshProcess(host);
    }

    @Test
    public void patternIsSetAfterPasswordLogin() throws Exception {
        LoginTest.home(host);
        LoginTest.bankSide(host, "13800000001", "abc123");
        host.click(R.id.my_menu);
        host.click(R.id.index_login);
        LoginTest.submit(host, "13800000001", "abc123");
        // The question comes in a dialog after the bank answers the login, so the test polls for
        // it with WebTest.until instead of asserting at once.
        WebTest.until(host, () -> LoginTest.dialogTexts().contains("是否设置手势密码?"), "the gesture question");
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response)); // 是
        LockResetActivity reset = host.current(LockResetActivity.class);
        // The vibrator shadow records the length of the last vibration, which is checked after the
        // too-short pattern.
        ShadowVibrator vibrator = shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE));

        // Three points are one short of the four-point minimum: the hint changes and shakes, and
        // the phone vibrates for 100 ms.
        draw(reset, "123");
        assertEquals("您需要连接至少四个点，请重试", LoginTest.text(reset, R.id.lockreset_translation));
        assertNotNull("shaken", reset.findViewById(R.id.lockreset_translation).getAnimation());
        assertEquals(100, vibrator.getMilliseconds());
        // Four points are accepted, and the screen asks for the same pattern again.
        draw(reset, "1235");
        assertEquals("再次绘制密码", LoginTest.text(reset, R.id.lockreset_translation));
        for (int i = 0; i < 9; i++) { // points 1, 2, 3 and 5 are marked on the thumbnails
            View small = reset.findViewById(R.id.small_cicrle_0 + i);
            // The char '1' + i stands for point i + 1. Points in 1235 must show round and the
            // others round_gery, and a view with no background counts as round_gery.
            assertEquals("point " + (i + 1), "1235".indexOf('1' + i) >= 0 ? R.drawable.round : R.drawable.round_gery,
                    small.getBackground() == null ? R.drawable.round_gery : shadowOf(small.getBackground()).getCreatedFromResId());
        }
        // After a mismatch the first drawing is kept, because one more 1235 is enough to complete
        // the setting.
        draw(reset, "1478");
        assertEquals("2次密码不一致，请重新绘制", LoginTest.text(reset, R.id.lockreset_translation));
        draw(reset, "1235");
        host.settle();
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        // USER_LOCK2 true is the saved flag that a gesture is set, and gestureLogin confirms that
        // the bank stored 1235 for the saved customer.
        assertTrue(LoginTest.prefs(host).getBoolean("USER_LOCK2", false));
        assertEquals("1", gestureLogin("1235").getString("STATUS"));
    }

    @Test
    public void patternLogsInFromATab() throws Exception {
        LoginTest.home(host);
        // The pattern is put straight on the bank and into preferences, skipping the setup
        // screens, so the My tab's login opens the gesture screen.
        patternSetBefore("1235");
        host.click(R.id.my_menu);
        host.click(R.id.index_login);
        // flag 1 marks a login started from the tab, and the account login below receives it too.
        assertEquals("1", host.current(LockLoginActivity.class).getIntent().getStringExtra("flag"));
        host.click(R.id.zhanghao_login); // 账号登录
        // The account login replaces the gesture screen instead of stacking on it: one
        // LoginActivity is running and no LockLoginActivity.
        assertEquals(1, running(LoginActivity.class));
        assertEquals(0, running(LockLoginActivity.class));
        assertEquals("1", host.current(LoginActivity.class).getIntent().getStringExtra("flag"));
        // Going back returns to My, where index_login opens the gesture screen again.
        LoginTest.back(host);

        host.click(R.id.index_login);
        host.click(R.id.txtForgetPwd);
        // These are the exact texts of the forgot-pattern dialog: its two message lines and its
        // two buttons.
        assertEquals(List.of("忘记手势密码需要重新登录", "并重新设置手势密码", "暂不", "重新登录"), LoginTest.dialogTexts());
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response)); // 重新登录
        assertEquals(1, running(LoginActivity.class));
        assertEquals(0, running(LockLoginActivity.class));
        assertEquals("1", host.current(LoginActivity.class).getIntent().getStringExtra("flag"));
        LoginTest.back(host);

        host.click(R.id.index_login);
        LockLoginActivity lock = host.current(LockLoginActivity.class);
        // Each wrong drawing raises the count shown in the hint. Only two are drawn, far below the
        // six that force a new login.
        for (int n = 1; n <= 2; n++) {
            draw(lock, "1478");
            host.settle();
            assertEquals("绘制错误" + n + "次(连续绘制错误6次需重新登录)", LoginTest.text(lock, R.id.translation));
        }
        // The right pattern still logs in after two misses.
        draw(lock, "1235");
        host.settle();
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        assertTrue(UserLoginInfo.getInstances().isLoginStatus());
        // The app's saved cookies are checked with the bank through LoginTest.session and must
        // give STATUS 1.
        assertEquals("1", LoginTest.session(MBankConstants.cookieList).getString("STATUS"));
    }

    @Test
    public void webSettingsSwitchAndResetThePatternThroughTheBridge() throws Exception {
        WebView page = settingsPage();
        // The bridge object the page's script sees under the name SysClientJs, read from the
        // WebView's shadow.
        SysClientJsImpl bridge = (SysClientJsImpl) shadowOf(page).getJavascriptInterface("SysClientJs");
        // Each row holds the callback name, the second argument to openOrCloseLockPSW and the
        // pattern to draw. The second row resets to a five-point pattern.
        String[][] asks = { { "lockSwitched", "", "1235" }, { "lockReset", "1", "14789" } };
        for (String[] ask : asks) {
            bridge.openOrCloseLockPSW(ask[0], ask[1]); // what the page's script asks
            host.settle();
            OpenOrCloseLockPSW lock = host.current(OpenOrCloseLockPSW.class);
            // The pattern is drawn twice, once to set it and once to confirm it.
            draw(lock, ask[2]);
            assertEquals("再次绘制密码", LoginTest.text(lock, R.id.show_set_info));
            draw(lock, ask[2]);
            host.settle();
            WebTest.until(host, () -> host.current() instanceof BBarActivity, "the page again");
            // On success the app calls back into the page by the row's name with an empty string
            // argument.
            assertEquals("javascript:" + ask[0] + "('')", shadowOf(page).getLastLoadedUrl());
            assertTrue(LoginTest.prefs(host).getBoolean("USER_LOCK2", false));
            // After the reset, the bank accepts 14789 for the customer instead of 1235.
            assertEquals("1", gestureLogin(ask[2]).getString("STATUS"));
        }
        LoginTest.back(host); // My again, logged out: its login is now the gesture's
        // Logging out and pressing login again must open the gesture screen, showing that the
        // pattern set from the page is now the My tab's login.
        host.click(R.id.index_loginexit);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response));
        host.click(R.id.index_login);
        host.current(LockLoginActivity.class);
    }

    @Test
    public void sessionTimedOutWhileSwitchingLogsOutToThePasswordLogin() throws Exception {
        WebView page = settingsPage();
        ((SysClientJsImpl) shadowOf(page).getJavascriptInterface("SysClientJs")).openOrCloseLockPSW("lockSwitched", "");
        host.settle();
        OpenOrCloseLockPSW lock = host.current(OpenOrCloseLockPSW.class);
        draw(lock, "1235");
        // Sessions expire between the first and second drawing, so what the app sends after
        // confirming meets a timed-out session.
        host.bank.expireSessions();
        draw(lock, "1235");
        host.settle();
        // The bank's timeout message arrives in an AlertDialog, so the test waits until one is the
        // latest dialog.
        WebTest.until(host, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog, "the bank's answer");
        assertTrue(LoginTest.dialogTexts().contains("会话超时，请重新登录"));
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)); // 确定
        // Confirming logs the user out: the password login is in front, the login status is off
        // and the cookie list is cleared.
        host.current(LoginActivity.class);
        assertFalse(UserLoginInfo.getInstances().isLoginStatus());
        assertNull(MBankConstants.cookieList);
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:")); // no callback
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in from the My tab (13800000002, phone bound before) and opens its settings page. */
    private WebView settingsPage() throws Exception {
        LoginTest.home(host);
        LoginTest.bankSide(host, "13800000002", "qwe456");
        host.click(R.id.my_menu);
        host.click(R.id.index_login);
        LoginTest.submit(host, "13800000002", "qwe456");
        // The login answer arrives asynchronously, so the test waits for the My tab before
        // pressing setting.
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        host.click(R.id.setting); // 个人设置, the bank's web page
        // WebTest.webView takes the page's WebView from the BBarActivity in front.
        return WebTest.webView(host.current(BBarActivity.class));
    }

    /** What the phone's owner did before: bound this phone, set the gesture 'pattern', and the app saved it. */
    private void patternSetBefore(String pattern) throws Exception {
        // The client returned by bankSide is reused for the post below, so whatever it holds from
        // bankSide goes with the request.
        DefaultHttpClient bank = LoginTest.bankSide(host, "13800000001", "abc123");
        // The pattern goes through RSASecurity.encryptPsw with the application before it is sent
        // as SIGNPWD; STATUS 1 below means the bank accepted it.
        JSONObject d = new JSONObject().put("CUSTNO", "3004000001").put("IDNO", "110101199001011234")
                .put("SIGNPWD", RSASecurity.encryptPsw(pattern, host.app));
        assertEquals("1", LoginTest.post(bank, "LOCK_SET_SUCCESS", d.toString()).getString("STATUS"));
        // These preferences give the app the customer, card and phone, and USER_LOCK2 true makes
        // the tab's login open the gesture screen.
        LoginTest.prefs(host).edit().putString("USER_CARDNO", "3004000001").putString("USER_IDNO", "110101199001011234")
                .putString("CARD_NO", "6230580000000000001").putString("USER_MOBILEPHOEN", "13800000001")
                .putBoolean("USER_LOCK2", true).commit();
    }

    private int running(Class<? extends Activity> cls) {
        int n = 0;
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.activities) {
            // Counts only controllers Host still tracks whose activity is not finishing, so a
            // screen that was replaced counts as 0.
            n += cls.isInstance(c.get()) && !c.get().isFinishing() ? 1 : 0;
        }
        return n;
    }

    /** Drags a finger over the grid's points in the pattern's order (points 1-9, row by row) and lifts it. */
    public static void draw(Activity a, String pattern) {
        // nine_con holds the Drawl overlay as its first child and the grid of nine points as its
        // second; the assert below fails if that order changes.
        ViewGroup nine = a.findViewById(R.id.nine_con);
        View drawl = nine.getChildAt(0);
        ViewGroup grid = (ViewGroup) nine.getChildAt(1);
        assertTrue(drawl instanceof Drawl);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Point n is grid child n - 1, so '5' gives child 4, the middle of a three-by-three
            // grid filled row by row.
            View p = grid.getChildAt(pattern.charAt(i) - '1');
            x = (p.getLeft() + p.getRight()) / 2f;
            y = (p.getTop() + p.getBottom()) / 2f;
            // Every event shares the down time t and they are spaced 50 ms apart: a DOWN on the
            // first point, then a MOVE on each following point.
            drawl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP lands on the last point. For 1235, the events fall at t, t+50, t+100 and t+150,
        // and the UP at t+200.
        drawl.dispatchTouchEvent(MotionEvent.obtain(t, t + pattern.length() * 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The bank's gesture login with the saved customer and the pattern. */
    private JSONObject gestureLogin(String pattern) throws Exception {
        // The request is built from the customer numbers the app saved, so it checks what the app
        // stored as well as what the bank holds.
        JSONObject d = new JSONObject().put("CUSTNO", LoginTest.prefs(host).getString("USER_CARDNO", ""))
                .put("IDNO", LoginTest.prefs(host).getString("USER_IDNO", ""))
                .put("SIGNPWD", RSASecurity.encryptPsw(pattern, host.app));
        // A new client with none of the app's cookies, so the answer depends only on CUSTNO, IDNO
        // and the pattern.
        return LoginTest.post(new DefaultHttpClient(), "LOCK_LOGIN", d.toString());
    }
}
