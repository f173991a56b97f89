package cn.com.symedor.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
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

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        WebTest.freshProcess(host);
    }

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

    // ------------------------------------------------------------------ helpers

    /** Starts the app to its home screen and closes the latest notice. */
    public static IndexActivity home(Host host) {
        WebTest.freshProcess(host);
        host.networkUp();
        host.launch(Splash.class);
        WebTest.until(host, () -> !(host.current() instanceof Splash), "the splash to end");
        if (host.current() instanceof LoadingGuideActivity) {
            host.click(R.id.jump);
        }
        WebTest.until(host, () -> host.current() instanceof IndexActivity
                && ShadowDialog.getLatestDialog() instanceof AlertDialog, "home and its notice");
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return host.current(IndexActivity.class);
    }

    /** Types the number (unless null) and the password with the login screen's keyboards and submits. */
    public static void submit(Host host, String phone, String pwd) {
        LoginActivity login = host.current(LoginActivity.class);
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
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        KeyboardView kv = a.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, kv.getVisibility());
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
        for (char c : text.toCharArray()) {
            if (!hasKey(kv, c)) {
                press(keys, hasKey(kv, -888) ? -888 : -777);
            }
            assertTrue("a key " + c + " on the keyboard", hasKey(kv, c));
            press(keys, c);
        }
        host.settle();
    }

    private static boolean hasKey(KeyboardView kv, int code) {
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    private static void press(KeyboardView.OnKeyboardActionListener keys, int code) {
        keys.onPress(code);
        keys.onKey(code, new int[] { code });
        keys.onRelease(code);
    }

    /** The text of the alert or dialog shown last. */
    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", d != null && d.isShowing());
        return Host.texts(d.getWindow().getDecorView());
    }

    public static SharedPreferences prefs(Host host) {
        return host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0);
    }

    /**
     * What the phone's owner did at the bank before: logged in from this phone and bound it with
     * the texted code. Returns the bank client of that visit.
     */
    public static DefaultHttpClient bankSide(Host host, String phone, String pwd) throws Exception {
        String device = prefs(host).getString("DEVICENO", "");
        DefaultHttpClient c = new DefaultHttpClient();
        JSONObject d = new JSONObject().put("LOGONID", phone).put("loginPwd", RSASecurity.encryptPsw(pwd, host.app))
                .put("DEVICENO", device);
        assertEquals("1", post(c, "LOGIN_URL", CryptoUtil.encryptData((DBankApplication) host.app, d.toString())).getString("STATUS"));
        post(c, "DUANXINYANZHENG_URL", "{\"OPTYPE\":\"P10001\"}");
        JSONObject bound = post(c, "DXYZ_SUBMIT_URL",
                new JSONObject().put("DEVICENO", device).put("VALICODE", host.bank.lastSmsCode()).toString());
        assertEquals("1", bound.getString("STATUS"));
        return c;
    }

    public static JSONObject post(DefaultHttpClient c, String key, String body) throws Exception {
        HttpPost p = new HttpPost(MBankURL.getTransPath(key));
        p.setEntity(new StringEntity(body, "UTF-8"));
        return new JSONObject(EntityUtils.toString(c.execute(p).getEntity()));
    }

    /** transfer/getContract.do asked with the app's session cookies. */
    public static JSONObject session(List<Cookie> cookies) throws Exception {
        DefaultHttpClient c = new DefaultHttpClient();
        BasicCookieStore store = new BasicCookieStore();
        for (Cookie k : cookies) {
            store.addCookie(k);
        }
        c.setCookieStore(store);
        return post(c, "CARDNO_URL", "{}");
    }
}
