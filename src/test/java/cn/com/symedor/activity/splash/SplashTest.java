/*
 * Launches Splash twice from fresh state. In the first test, the server address saved through
 * SettingActivity's form replaces the defaults in MBankConstants. In the second, a first start
 * with no active network lands on a guide with no pages. Each test drives the screens through one
 * Host and stops it in tearDown.
 */
package cn.com.symedor.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.main.SettingActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.common.MBankConstants;

/** The launcher builds the server address from the settings saved in SettingActivity's form. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void webRootComesFromTheSavedSettings() {
        // In these tests a stored APP_VER makes the launch go home rather than to the guide, so
        // the saved settings are checked on the route to IndexActivity.
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        // The IP is typed with spaces on both sides, yet the expected WEB_ROOT holds it with none,
        // so the value must be trimmed between saving and launching.
        SettingActivity form = (SettingActivity) host.start(new Intent(host.app, SettingActivity.class));
        ((EditText) form.findViewById(R.id.txtIP)).setText(" 127.0.0.1 ");
        ((EditText) form.findViewById(R.id.txtPort)).setText(String.valueOf(host.bank.port()));
        ((EditText) form.findViewById(R.id.txtServerName)).setText("dBank");
        ((CheckBox) form.findViewById(R.id.chkSSL)).setChecked(false);
        host.click(R.id.btnSave);
        form.finish();

        // a new process: the constants are back at their defaults
        MBankConstants.SERVER_PROTOCOL = "https://";
        MBankConstants.HTTP_SERVER_PORT = "8080";
        MBankConstants.WEB_ROOT = "https://127.0.0.1:8080/dBank/";
        host.networkUp();
        host.launch(Splash.class);
        assertEquals("http://127.0.0.1:" + host.bank.port() + "/dBank/", MBankConstants.WEB_ROOT);
        host.current(IndexActivity.class);
    }

    @Test
    public void aFirstStartWithNoNetworkShowsTheGuideWithoutPictures() {
        // Clearing the active network info before the broadcast makes it report no connection.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.networkUp(); // the broadcast telling of no network; no bundle was ever downloaded
        host.launch(Splash.class);
        LoadingGuideActivity guide = host.current(LoadingGuideActivity.class);
        // The guide's pager has zero pages because no pictures were ever fetched.
        assertEquals(0, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
        host.click(R.id.jump);
        host.current(IndexActivity.class);
    }
}
