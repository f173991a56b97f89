/*
 * Robolectric tests that drive the phone-number and password login through the app's own screens.
 * Each test starts the app from its splash to the home screen, opens the login page from a tab,
 * types on the page's on-screen keyboards and submits to the test bank run by Host. Results are
 * read from the static login state in UserLoginInfo and MBankConstants, from the app's preferences
 * and from the dialogs shown. The session is checked by replaying the app's cookies in a separate
 * HTTP client. bankSide stands in for an earlier visit that bound the phone, and it reads the
 * DEVICENO value from preferences, so each test calls it after home.
 */
package cn.com.symedor.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockResetActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.RSASecurity;

import com.obderia.mbank.util.security.CryptoUtil;

/** The account and password login, run from a tab's login entry as the phone's owner does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * Stops the host, then resets through WebTest.freshProcess, the same call home makes before
     * launching, so login state held in statics does not carry into the next test.
     */
    @After
    public void tearDown() {
        host.stop();
        WebTest.freshProcess(host);
    }

    /**
     * Entering from the My tab passes flag "1", and a successful login returns to that tab;
     * bankSide bound the phone first, so no binding screen comes between, and the card number must
     * also reach the preferences.
     */
    @Test
    public void rightPasswordLandsOnTheTabOfItsFlagWithTheSessionKept() throws Exception {
        home(host);
        bankSide(host, "13800000002", "qwe456"); // this phone was bound before
        host.click(R.id.my_menu);
        host.click(R.id.index_login);
        assertEquals("1", host.current(LoginActivity.class).getIntent().getStringExtra("flag"));
        submit(host, "13800000002", "qwe456");
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        assertTrue(UserLoginInfo.getInstances().isLoginStatus());
        assertEquals("13800000002", MBankConstants.user_phone);
        assertEquals("3004000002", prefs(host).getString("USER_CARDNO", ""));
        assertEquals("1", session(MBankConstants.cookieList).getString("STATUS")); // the bank knows the cookie
    }

    /**
     * With a wrong password the bank's text is shown, the password field is emptied, and no cookie
     * list is kept.
     */
    @Test
    public void wrongPasswordShowsTheBanksMessage() {
        home(host);
        host.click(R.id.index_head);
        submit(host, "13800000001", "abc999");
        WebTest.until(host, () -> dialogTexts().contains("登录密码错误"), "the bank's answer");
        assertEquals("", text(host.current(LoginActivity.class), R.id.pwd_pwd_tv));
        assertFalse(UserLoginInfo.getInstances().isLoginStatus());
        assertEquals(null, MBankConstants.cookieList);
    }

    @Test
    public void emptyAndShortFieldsAreCaughtBeforeAnyRequest() {
        home(host);
        host.click(R.id.index_head);
        host.bank.stop(); // any request now ends in the app's network failure message
        LoginActivity login = host.current(LoginActivity.class);
        // Counting dialogs from here shows whether anything beyond the four validation alerts
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        // Typing appends to what the field holds, so the steps build on each other: the empty
        // username fails as empty, ten digits fail as too short, "2" makes them the eleven digits
        // "13800000002" while the password is still empty, and the last step keeps that username
        // and types five characters, one short of six.
        String[][] steps = { { "", null, "用户名或者密码不能为空" }, { "1380000000", null, "用户名不能少于11位" },
                { "2", null, "用户名或者密码不能为空" }, { "", "qwe45", "密码不足6位" } };
        for (String[] step : steps) {
            type(host, login, R.id.pwd_username_tv1, step[0]);
            if (step[1] != null) {
                type(host, login, R.id.pwd_pwd_tv, step[1]);
            }
            host.click(R.id.login_btn_submit);
            assertTrue(dialogTexts().toString(), dialogTexts().contains(step[2]));
            // Each alert is closed before the next step, so the next check reads the new alert.
            host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        }
        assertEquals(shown + 4, ShadowDialog.getShownDialogs().size()); // the four answers and no wait panel
        assertTrue(host.current() instanceof LoginActivity);
    }

    /**
     * The remember switch starts on; after a login the saved number comes back masked as its first
     * three and last four digits, and submitting it logs in as the full number.
     */
    @Test
    public void rememberedNumberIsShownMaskedNextTimeUnlessSwitchedOff() throws Exception {
        home(host);
        bankSide(host, "13800000002", "qwe456");
        host.click(R.id.index_head);
        View remember = host.current().findViewById(R.id.rember_name_iv);
        assertEquals(R.drawable.rember_psw_on, shadowOf(remember.getBackground()).getCreatedFromResId());
        submit(host, "13800000002", "qwe456");
        WebTest.until(host, () -> host.current() instanceof IndexActivity, "home");
        logOut(host);

        host.click(R.id.index_head); // next time
        assertEquals("138****0002", text(host.current(), R.id.pwd_username_tv1));
        submit(host, null, "qwe456"); // the masked number stands for the saved one
        WebTest.until(host, () -> host.current() instanceof IndexActivity, "home");
        assertEquals("13800000002", MBankConstants.user_phone);
        logOut(host);

        host.click(R.id.index_head);
        host.click(R.id.rember_name_iv); // switched off
        remember = host.current().findViewById(R.id.rember_name_iv);
        assertEquals(R.drawable.rember_psw_off, shadowOf(remember.getBackground()).getCreatedFromResId());
        // The screen is left without logging in; the empty field on the next visit shows the
        // switch took effect without a login.
        back(host);
        host.click(R.id.index_head);
        assertEquals("", text(host.current(LoginActivity.class), R.id.pwd_username_tv1));
    }

    /**
     * "否" (no) stays on My and is logged out so the loop can log in again, while "是" (yes) opens
     * LockResetActivity and is left in front for the checks after the loop.
     */
    @Test
    public void gesturePromptOpensTheGestureScreenOnlyOnYes() throws Exception {
        home(host);
        bankSide(host, "13800000001", "abc123");
        host.click(R.id.my_menu);
        for (String answer : new String[] { "否", "是" }) {
            host.click(R.id.index_login);
            submit(host, answer.equals("否") ? "13800000001" : null, "abc123"); // the number is remembered next time
            WebTest.until(host, () -> dialogTexts().contains("是否设置手势密码?"), "the gesture question");
            assertEquals(List.of("是否设置手势密码?", "否", "是"), dialogTexts());
            // The answers are views in a custom dialog, found by id: response for yes, cancel for
            // no.
            host.click(ShadowDialog.getLatestDialog().findViewById(answer.equals("是") ? R.id.response : R.id.cancel));
            assertTrue(UserLoginInfo.getInstances().isLoginStatus());
            // The answer doubles as the failure message, naming which pass went wrong.
            assertEquals(answer, answer.equals("是") ? LockResetActivity.class : MyActivity.class, host.current().getClass());
            if (answer.equals("否")) {
                logOut(host);
            }
        }
        assertEquals("1", host.current().getIntent().getStringExtra("flag")); // the gesture screen goes on to My
        assertEquals("设置手势密码", text(host.current(), R.id.tvTop));
    }

    /**
     * Without bankSide the bank does not know this phone, so the login leads to
     * BindingEquipmentActivity, which has one observer on the SMS content URI while it is open.
     */
    @Test
    public void newPhoneIsBoundWithTheTextedCode() throws Exception {
        home(host);
        host.click(R.id.my_menu);
        host.click(R.id.index_login);
        submit(host, "13800000002", "qwe456");
        WebTest.until(host, () -> host.current() instanceof BindingEquipmentActivity, "device binding");
        BindingEquipmentActivity bind = (BindingEquipmentActivity) host.current();
        assertEquals("13800000002", text(bind, R.id.pwd_username_tv));
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, shadowOf(host.app.getContentResolver()).getContentObservers(sms).size());

        host.click(R.id.verification_ib);
        // Waits both for the bank to have issued a code and for the app's alert about it.
        WebTest.until(host, () -> host.bank.lastSmsCode() != null && ShadowDialog.getLatestDialog() instanceof AlertDialog, "the text");
        TextView send = bind.findViewById(R.id.verification_ib);
        // The resend countdown starts at 90 seconds and one tick may pass before the check, hence
        // 89 or 90.
        assertTrue(send.getText().toString(), send.getText().toString().matches("(89|90)秒后重新获取"));
        assertFalse(send.isClickable());
        assertEquals("0001", text(bind, R.id.verification_phone_serial));
        assertEquals(List.of("系统提示", "短信验证码发送成功!", "确定"), dialogTexts()); // and no "null" one
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));

        String code = host.bank.lastSmsCode();
        // Choosing between two fixed values guarantees a wrong code: if the issued code is
        // "123456", "654321" is typed instead.
        type(host, bind, R.id.pwd_pwd_tv, code.equals("123456") ? "654321" : "123456");
        host.click(R.id.login_btn_submit);
        WebTest.until(host, () -> dialogTexts().contains("短信验证码错误"), "the bank's answer");
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));

        // setupContentProvider registers Inbox under the authority "sms" and returns the instance,
        // whose body is set to a text holding the issued code.
        Robolectric.setupContentProvider(Inbox.class, "sms").body = "您的验证码是" + code + "，请勿告诉他人。";
        host.app.getContentResolver().notifyChange(sms, null); // the bank's text arrives
        host.settle();
        // The observer has moved the code from the text into the code field.
        assertEquals(code, text(bind, R.id.pwd_pwd_tv));
        host.click(R.id.login_btn_submit);
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        assertEquals("1", session(MBankConstants.cookieList).getString("STATUS"));
        // Finishing the binding screen must unregister its SMS observer, which the count of zero
        // checks.
        bind.finish();
        host.settle();
        assertEquals(0, shadowOf(host.app.getContentResolver()).getContentObservers(sms).size());
    }

    /**
     * Both links open web pages in BBarActivity; the register link adds a device number, matched
     * as seventeen characters of lowercase hex digits and colons.
     */
    @Test
    public void forgotPasswordAndRegisterOpenTheirPages() {
        home(host);
        host.click(R.id.index_head);
        host.click(R.id.forget_psw);
        assertEquals(MBankConstants.WEB_ROOT + "login/mpage/PP01003.do?ostype=android&bankCode=3004", pageUrl());
        back(host);
        host.click(R.id.regist_btn_submit);
        // Pattern.quote keeps the dots and the question mark of the fixed part literal; only the
        // device number is a pattern.
        assertTrue(pageUrl(), pageUrl().matches(java.util.regex.Pattern.quote(MBankConstants.WEB_ROOT
                + "login/mpage/PP01001.do?ostype=android&deviceNo=") + "[0-9a-f:]{17}&bankCode=3004"));
        back(host);
        host.current(LoginActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's text messages, as far as the app reads them: one unread text from the bank. */
    public static class Inbox extends ContentProvider {
        /**
         * The text served by the single inbox row; the test sets it after the provider is
         * registered, and it is null until then.
         */
        String body;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with these columns is returned unless the condition below matches.
            MatrixCursor rows = new MatrixCursor(new String[] { "_id", "address", "read", "body" });
            // A row is added only for an inbox path whose first selection argument is this fixed
            // address and whose second is "0", the same value as the row's read column.
            if (uri.getPath().startsWith("/inbox") && "10690289808396588".equals(args[0]) && "0".equals(args[1])) {
                rows.addRow(new Object[] { 1, args[0], 0, body });
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: nothing is stored and no rows count as changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs out from the tab in front. */
    public static void logOut(Host host) {
        // The exit entry sits on the tab in front; the confirmation dialog's response button
        // confirms.
        host.click(R.id.index_loginexit);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response)); // 确认
        assertFalse(UserLoginInfo.getInstances().isLoginStatus());
    }

    /** The Back key on the screen in front. */
    public static void back(Host host) {
        Activity a = host.current();
        // Both halves are sent because Activity handles Back when the key comes up after a tracked
        // key down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    private String pageUrl() {
        // The shadow of the page's web view remembers the last URL passed to it.
        return shadowOf(WebTest.webView(host.current(BBarActivity.class))).getLastLoadedUrl();
    }

    public static String text(Activity a, int id) {
        // The cast works for any TextView, including the input fields read here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the app to its home screen and closes the latest notice. */
    public static IndexActivity home(Host host) {
        // Resets first so the launch starts without login state from earlier steps or tests.
        WebTest.freshProcess(host);
        host.networkUp();
        host.launch(Splash.class);
        WebTest.until(host, () -> !(host.current() instanceof Splash), "the splash to end");
        // The guide screen may come between the splash and home, and its jump button skips it.
        if (host.current() instanceof LoadingGuideActivity) {
            host.click(R.id.jump);
        }
        WebTest.until(host, () -> host.current() instanceof IndexActivity
                && ShadowDialog.getLatestDialog() instanceof AlertDialog, "home and its notice");
        // The notice is closed with its positive button, leaving IndexActivity in front.
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return host.current(IndexActivity.class);
    }

    /** Types the number (unless null) and the password with the login screen's keyboards and submits. */
    public static void submit(Host host, String phone, String pwd) {
        LoginActivity login = host.current(LoginActivity.class);
        // A null phone leaves the field as it is, such as a masked remembered number.
        if (phone != null) {
            type(host, login, R.id.pwd_username_tv1, phone);
        }
        type(host, login, R.id.pwd_pwd_tv, pwd);
        host.click(R.id.login_btn_submit);
    }

    /** Taps the field and types on the keyboard it brings up, switching between letters and digits. */
    public static void type(Host host, Activity a, int field, String text) {
        long t = SystemClock.uptimeMillis();
        View f = a.findViewById(field);
        // A tap at (5, 5) inside the field brings up the screen's own keyboard; settle runs before
        // its visibility is checked.
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        KeyboardView kv = a.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, kv.getVisibility());
        // getOnKeyboardActionListener is protected in KeyboardView, so it is reached by reflection
        // and keys are pressed on the listener directly.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
        for (char c : text.toCharArray()) {
            // For a character the shown layout lacks, one switch key is pressed, whichever of the
            // two codes this layout has; only one switch is tried, so each character must be on
            // the layout that one switch reaches.
            if (!hasKey(kv, c)) {
                press(keys, hasKey(kv, -888) ? -888 : -777);
            }
            assertTrue("a key " + c + " on the keyboard", hasKey(kv, c));
            // Keys are pressed by the character's own code, for example 49 for '1'.
            press(keys, c);
        }
        host.settle();
    }

    private static boolean hasKey(KeyboardView kv, int code) {
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            // Only the first code of each key is compared, against the character widened to int.
            if (k.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    private static void press(KeyboardView.OnKeyboardActionListener keys, int code) {
        // The three calls follow the order of a real tap.
        keys.onPress(code);
        keys.onKey(code, new int[] { code });
        keys.onRelease(code);
    }

    /** The text of the alert or dialog shown last. */
    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog is showing, rather than reading one already dismissed.
        assertTrue("a dialog is showing", d != null && d.isShowing());
        return Host.texts(d.getWindow().getDecorView());
    }

    public static SharedPreferences prefs(Host host) {
        // Mode 0 is MODE_PRIVATE; the tests read USER_CARDNO and DEVICENO from this file.
        return host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0);
    }

    /**
     * What the phone's owner did at the bank before: logged in from this phone and bound it with
     * the texted code. Returns the bank client of that visit.
     */
    public static DefaultHttpClient bankSide(Host host, String phone, String pwd) throws Exception {
        // The device number read from the app's preferences, or "" when none is stored.
        String device = prefs(host).getString("DEVICENO", "");
        DefaultHttpClient c = new DefaultHttpClient();
        // The password is RSA-encrypted alone, then the whole JSON body is encrypted with
        // CryptoUtil.
        JSONObject d = new JSONObject().put("LOGONID", phone).put("loginPwd", RSASecurity.encryptPsw(pwd, host.app))
                .put("DEVICENO", device);
        // One DefaultHttpClient keeps its cookies across the three posts, so the code request and
        // the binding submit belong to the session this login opened.
        assertEquals("1", post(c, "LOGIN_URL", CryptoUtil.encryptData((DBankApplication) host.app, d.toString())).getString("STATUS"));
        post(c, "DUANXINYANZHENG_URL", "{\"OPTYPE\":\"P10001\"}");
        JSONObject bound = post(c, "DXYZ_SUBMIT_URL",
                new JSONObject().put("DEVICENO", device).put("VALICODE", host.bank.lastSmsCode()).toString());
        assertEquals("1", bound.getString("STATUS"));
        return c;
    }

    public static JSONObject post(DefaultHttpClient c, String key, String body) throws Exception {
        // MBankURL.getTransPath turns the key into a URL; the body is sent as UTF-8 and the whole
        // reply parsed as one JSON object, so a reply that is not JSON throws.
        HttpPost p = new HttpPost(MBankURL.getTransPath(key));
        p.setEntity(new StringEntity(body, "UTF-8"));
        return new JSONObject(EntityUtils.toString(c.execute(p).getEntity()));
    }

    /** transfer/getContract.do asked with the app's session cookies. */
    public static JSONObject session(List<Cookie> cookies) throws Exception {
        DefaultHttpClient c = new DefaultHttpClient();
        BasicCookieStore store = new BasicCookieStore();
        // Only the given cookies go into a fresh store, so the reply shows whether those alone
        // carry a live session; the tests expect STATUS "1".
        for (Cookie k : cookies) {
            store.addCookie(k);
        }
        c.setCookieStore(store);
        return post(c, "CARDNO_URL", "{}");
    }
}
