package cn.com.symedor.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.LoginTest;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.WebTest;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.RSASecurity;

/** The gesture password: set after a password login, used to log in, switched from the web settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {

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
        WebTest.until(host, () -> LoginTest.dialogTexts().contains("是否设置手势密码?"), "the gesture question");
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response)); // 是
        LockResetActivity reset = host.current(LockResetActivity.class);
        ShadowVibrator vibrator = shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE));

        draw(reset, "123");
        assertEquals("您需要连接至少四个点，请重试", LoginTest.text(reset, R.id.lockreset_translation));
        assertNotNull("shaken", reset.findViewById(R.id.lockreset_translation).getAnimation());
        assertEquals(100, vibrator.getMilliseconds());
        draw(reset, "1235");
        assertEquals("再次绘制密码", LoginTest.text(reset, R.id.lockreset_translation));
        for (int i = 0; i < 9; i++) { // points 1, 2, 3 and 5 are marked on the thumbnails
            View small = reset.findViewById(R.id.small_cicrle_0 + i);
            assertEquals("point " + (i + 1), "1235".indexOf('1' + i) >= 0 ? R.drawable.round : R.drawable.round_gery,
                    small.getBackground() == null ? R.drawable.round_gery : shadowOf(small.getBackground()).getCreatedFromResId());
        }
        draw(reset, "1478");
        assertEquals("2次密码不一致，请重新绘制", LoginTest.text(reset, R.id.lockreset_translation));
        draw(reset, "1235");
        host.settle();
        WebTest.until(host, () -> host.current() instanceof MyActivity, "the My tab");
        assertTrue(LoginTest.prefs(host).getBoolean("USER_LOCK2", false));
        assertEquals("1", gestureLogin("1235").getString("STATUS"));
    }

    // ------------------------------------------------------------------ helpers

    /** Drags a finger over the grid's points in the pattern's order (points 1-9, row by row) and lifts it. */
    public static void draw(Activity a, String pattern) {
        ViewGroup nine = a.findViewById(R.id.nine_con);
        View drawl = nine.getChildAt(0);
        ViewGroup grid = (ViewGroup) nine.getChildAt(1);
        assertTrue(drawl instanceof Drawl);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            View p = grid.getChildAt(pattern.charAt(i) - '1');
            x = (p.getLeft() + p.getRight()) / 2f;
            y = (p.getTop() + p.getBottom()) / 2f;
            drawl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        drawl.dispatchTouchEvent(MotionEvent.obtain(t, t + pattern.length() * 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The bank's gesture login with the saved customer and the pattern. */
    private JSONObject gestureLogin(String pattern) throws Exception {
        JSONObject d = new JSONObject().put("CUSTNO", LoginTest.prefs(host).getString("USER_CARDNO", ""))
                .put("IDNO", LoginTest.prefs(host).getString("USER_IDNO", ""))
                .put("SIGNPWD", RSASecurity.encryptPsw(pattern, host.app));
        return LoginTest.post(new DefaultHttpClient(), "LOCK_LOGIN", d.toString());
    }
}
