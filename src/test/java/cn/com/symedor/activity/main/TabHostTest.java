/*
 * Robolectric tests that drive the four-tab host, its pages, its side menu and the server settings
 * through one Host per test. Each test reaches the host either directly through WebTest.tabs or
 * after a full Splash start, then clicks tabs, list rows and menu entries. It checks which
 * activity is in front, which URL its web view last loaded, and what MBankConstants, preferences,
 * dialogs and toasts hold. Local helpers press Back, click list rows and feed the scanner a camera
 * frame carrying a QR code; each one settles the host before returning, so the next check sees the
 * result.
 */
package cn.com.symedor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.CardManager;
import cn.com.symedor.activity.other.Financial;
import cn.com.symedor.activity.other.GuideActivity;
import cn.com.symedor.activity.other.Life;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.Steinfo;
import cn.com.symedor.activity.other.WapActivity;
import cn.com.symedor.activity.other.WebTest;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.activitygroups.FourGroupActivity;
import cn.com.symedor.activitygroups.OneGroupActivity;
import cn.com.symedor.activitygroups.ThreeGroupActivity;
import cn.com.symedor.activitygroups.TwoGroupActivity;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;
import cn.com.symedor.view.CustomerSpinner;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.ViewFlow;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** The second launcher entry: the four-tab host, its tabs, side menu and the server settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabHostTest {

    /**
     * JUnit builds a new instance of the class for every test method, so each test gets its own
     * Host.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so no test leaves its activities or server
        // running for the next.
        host.stop();
    }

    /**
     * Asks the group's local activity manager for its current activity, which is the page that
     * group is showing.
     */
    private static Activity page(ActivityStack group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    private void clickItem(ListView list, int position) {
        // Clicks with no view and the adapter's own row id, which is how the list's click listener
        // sees a real tap.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Settling lets any activity started by the click reach the front before the caller
        // inspects it.
        host.settle();
    }

    /** A camera frame (NV21) showing a QR code of text, handed to the scanner's preview callback. */
    public static void showQrCode(CaptureActivity scan, String text) {
        // The frame is 320x240; the 200x200 code fits inside with a margin on every side.
        int w = 320, h = 240;
        // NV21 is a full luma plane (w*h bytes) followed by interleaved chroma at a quarter
        // resolution (w*h/2 bytes): 320*240*3/2 = 115200 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the chroma half stays grey; every luma byte is overwritten by
        // the loop below.
        java.util.Arrays.fill(frame, (byte) 128);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Centres the code: x is shifted by (320-200)/2 = 60 and y by (240-200)/2 =
                    // 20, so frame pixel (60,20) reads module (0,0) and pixels outside the square
                    // come out light.
                    int qx = x - (w - 200) / 2, qy = y - (h - 200) / 2;
                    boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && m.get(qx, qy);
                    // 16 and 235 are the black and white ends of video-range luma, giving full
                    // contrast for the decoder.
                    frame[y * w + x] = (byte) (dark ? 16 : 235);
                }
            }
        } catch (Exception e) {
            // QRCodeWriter.encode declares a checked WriterException, so the helper wraps it and
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
        // The scanner's camera is private, so it is read by reflection under the field name
        // "camera".
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Parameters p = camera.getParameters();
        // The preview size must match the frame's 320x240, or the decoder would read the bytes
        // with the wrong width.
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        // Robolectric's camera shadow hands the frame to whatever preview callback the scanner
        // registered, as a real preview would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The phone's Back key, pressed and let go on the tab host's window. */
    private void back(Activity tabs) {
        // A key press is a down event followed by an up event; the activity sees Back only as the
        // pair.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    @Test
    public void theFourTabsAndBack() {
        BasicFragmentActivity tabs = WebTest.tabs(host);
        assertTrue(WebTest.front(host) instanceof Financial);
        host.click(R.id.transfer);
        assertTrue(WebTest.front(host) instanceof Life);
        host.click(R.id.setting);
        assertTrue(WebTest.front(host) instanceof BBarActivity);
        host.click(R.id.more);
        assertTrue(WebTest.front(host) instanceof CaptureActivity);
        back(tabs); // the scan tab goes back to the first tab
        assertTrue(WebTest.front(host) instanceof Financial);
        assertTrue(((RadioButton) tabs.findViewById(R.id.myaccount)).isChecked());
        host.click(WebTest.front(host).findViewById(R.id.home_bt_left));
        assertTrue(WebTest.front(host) instanceof LoginActivity);
        // Two entries: the Financial root and the login page pushed on top of it.
        assertEquals(2, OneGroupActivity.instance.getStack().size());
        back(tabs); // the login page is popped off the first tab's stack
        assertTrue(WebTest.front(host) instanceof Financial);
        assertEquals(1, OneGroupActivity.instance.getStack().size());
        // Not finishing yet, because the pop only removed the login page; the next Back meets the
        // root.
        assertFalse(tabs.isFinishing());
        back(tabs); // at the root one press closes the host: its double-press exit is only for a nested host
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void financialBannerMovesAndItsSevenItemsOpenTheirPages() {
        BasicFragmentActivity tabs = WebTest.tabs(host);
        ViewFlow banner = (ViewFlow) WebTest.front(host).findViewById(R.id.viewflow);
        // The flow starts at position 3000 showing the first banner; one move takes it to 3001 and
        // the second picture.
        assertEquals(3000, banner.getSelectedItemPosition());
        assertEquals(R.drawable.banner_bg01, bannerPicture(banner));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7)); // 5 s on, then the move
        host.settle();
        assertEquals(3001, banner.getSelectedItemPosition());
        assertEquals(R.drawable.banner_block, bannerPicture(banner));

        ListView list = (ListView) WebTest.front(host).findViewById(R.id.financial_lv);
        // Transaction keys in list order; row 1 is the one page that opens without logging in.
        String[] keys = { "ZHANGHUXIANGQING", "SHOUYILV_URL", "YUECHAXUN_URL", "JIAOYIJILU_URL", "ZHUANZHANG_URL",
                "CARD_MANAGER", "SHOUYIMINGXI_URL" };
        // The footer is left out of the count; the settings test opens it at position 7, just
        // after these seven rows.
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int i = 0; i < 7; i++) {
            clickItem(list, i);
            Activity page = WebTest.front(host);
            if (i == 1) { // 收益率 opens without a login, told the user is not logged in
                assertTrue(page instanceof BBarActivity);
                // The page is loaded with its @isLogin placeholder replaced by "0".
                assertEquals(MBankURL.getTransPath(keys[i]).replace("@isLogin", "0"), lastUrl(page));
            } else {
                assertTrue(page instanceof LoginActivity);
                // The other rows show the login page and leave their own page's path in
                // gd_pop_url.
                assertEquals(MBankURL.getTransPath(keys[i]), MBankConstants.gd_pop_url);
            }
            // Finishing the opened page brings the list's tab back to the front before the next
            // row is clicked.
            page.finish();
            host.settle();
        }
    }

    private static int bannerPicture(ViewFlow banner) {
        ImageView v = (ImageView) banner.getSelectedView().findViewById(R.id.imgView);
        // Robolectric's drawable shadow records the resource id the drawable was built from, which
        // identifies the picture shown.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String lastUrl(Activity page) {
        return shadowOf(WebTest.webView(page)).getLastLoadedUrl();
    }

    /** The phone's usual start (network up: Splash, its check, home), then the second launcher entry. */
    private BasicFragmentActivity tabsAfterAStart() {
        WebTest.freshProcess(host);
        // Stores APP_VER as "1" before the launch, as TabsTest.home does when it runs without the
        // downloaded bundle.
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        // The network comes up before Splash launches, so Splash's check runs at once.
        host.networkUp();
        host.launch(Splash.class);
        WebTest.until(host, () -> host.current() instanceof IndexActivity, "the home screen");
        // The tab host is launched over the home screen, as the second launcher entry would be.
        return (BasicFragmentActivity) host.launch(BasicFragmentActivity.class);
    }

    @Test
    public void lifePartnerPagesGetThePhoneNumberAndTheLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The location is set before the start, so the partner URLs below carry "31.23,121.47".
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        BasicFragmentActivity tabs = tabsAfterAStart();
        host.click(R.id.transfer);
        host.click(WebTest.front(host).findViewById(R.id.home_bt_left));
        WebTest.login(host, tabs); // the bank's answer opens the home page inside the tab
        host.click(R.id.transfer);
        ListView list = (ListView) WebTest.front(host).findViewById(R.id.life_lv);
        String[] titles = { "掌尚惠", "微商城" };
        // The phone number comes from the login above; the two partners spell the location
        // parameter differently (address and Address).
        String[] urls = { "http://app.partner.example/bcs/index.php?phone=13800000001&address=31.23,121.47",
                "http://creditcard.lender.example/mall/weiindex/weiIndex.action?phone=13800000001&Address=31.23,121.47" };
        for (int i = 0; i < 2; i++) {
            clickItem(list, i);
            Activity wap = WebTest.front(host);
            assertTrue(wap instanceof WapActivity);
            assertEquals(titles[i], ((android.widget.TextView) wap.findViewById(R.id.tvTop)).getText().toString());
            assertEquals(urls[i], lastUrl(wap));
            assertNull(wap.findViewById(R.id.title_bar_layout).findViewById(R.id.tvTop)); // WapActivity's own bar only
            // The page's own left button closes it and returns to the Life tab.
            host.click(wap.findViewById(R.id.bt_left));
            assertTrue(WebTest.front(host) instanceof Life);
        }
    }

    @Test
    public void sideMenuOpensPagesAfterLoginChecksTheVersionAndShowsTheAbout() {
        BasicFragmentActivity tabs = tabsAfterAStart();
        // The sliding menu is a private field of the tab host, read by reflection to check whether
        // it is showing.
        SlidingMenu menu = ReflectionHelpers.getField(tabs, "menu");
        ListView items = (ListView) tabs.findViewById(R.id.menu_listview);
        host.click(WebTest.front(host).findViewById(R.id.home_bt_right));
        assertTrue(menu.isMenuShowing());
        clickItem(items, 0); // 手机号变更, logged out: the login page in the first tab
        assertFalse(menu.isMenuShowing());
        assertTrue(WebTest.front(host) instanceof LoginActivity);
        assertEquals(MBankURL.getTransPath("PHONE_NUM_CHANGE"), MBankConstants.gd_pop_url);
        WebTest.login(host, tabs);
        // The login answers asynchronously, so the test polls until the page behind the login is
        // in front.
        WebTest.until(host, () -> WebTest.front(host) instanceof BBarActivity, "the page after the login");
        assertEquals(MBankURL.getTransPath("PHONE_NUM_CHANGE"), lastUrl(WebTest.front(host)));

        // Returns to the first tab, whose title bar carries the button that opens the menu again.
        host.click(R.id.myaccount);
        host.click(WebTest.front(host).findViewById(R.id.home_bt_right));
        clickItem(items, 1); // 个人信息变更, logged in: the page itself
        assertTrue(WebTest.front(host) instanceof BBarActivity);
        assertEquals(MBankURL.getTransPath("PERSON_INFO_CHANGE"), lastUrl(WebTest.front(host)));

        clickItem(items, 5); // 版本检测: the bank has nothing newer
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("您的软件是最新版本!", ((android.widget.TextView) d.findViewById(R.id.tv_title1)).getText().toString());
        host.click(d.findViewById(R.id.confirm));

        clickItem(items, 6); // 关于e钱庄
        host.current(GuideActivity.class);
        // The about entry opens the guide and finishes the tab host behind it.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void theWebTabShowsTheMessagePageWithItsBridges() {
        WebTest.tabs(host);
        host.click(R.id.setting);
        Activity page = WebTest.front(host);
        assertTrue(page instanceof BBarActivity);
        assertEquals(MBankURL.getTransPath("MESSAGE_MODE"), lastUrl(page));
        // The message page registers both script bridges on its web view.
        assertNotNull(shadowOf(WebTest.webView(page)).getJavascriptInterface("MsgClientJs"));
        assertNotNull(shadowOf(WebTest.webView(page)).getJavascriptInterface("SysClientJs"));
        ((SysClientJsImpl) shadowOf(WebTest.webView(page)).getJavascriptInterface("SysClientJs")).capture("scanned");
        host.settle();
        showQrCode((CaptureActivity) WebTest.front(host), "code-7");
        host.settle();
        assertEquals(page, WebTest.front(host)); // the scanner is done
        assertEquals("javascript:scanned('code\\u002d7')", lastUrl(page));
    }

    @Test
    public void theScanTabReadsAQrCodeFromTheCamera() {
        WebTest.tabs(host);
        host.click(R.id.more);
        CaptureActivity scan = (CaptureActivity) WebTest.front(host);
        // A URL is used as the QR text; the scan tab keeps it in BBarActivity's static fields and
        // shows it in a toast.
        showQrCode(scan, "https://bank.example/pay?no=42");
        host.settle();
        assertEquals("https://bank.example/pay?no=42", BBarActivity.qr_code);
        // qr_type is 1 for this URL.
        assertEquals(1, BBarActivity.qr_type);
        assertEquals("扫描结果：https://bank.example/pay?no=42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSavedFromFinancialAreTheServerOfTheNextStart() {
        // Port 0 lets the second server take any free port; it is stopped in the finally block
        // even if an assertion fails.
        bankserver.BankServer other = bankserver.BankServer.start(0);
        try {
            other.setCurrentVersion("2.2"); // only this bank offers a newer version
            BasicFragmentActivity tabs = WebTest.tabs(host);
            ListView list = (ListView) WebTest.front(host).findViewById(R.id.financial_lv);
            // Position 7 is the footer after the seven list rows; clicking its view opens the
            // settings form.
            host.click(list.getAdapter().getView(7, null, list)); // the footer
            SettingActivity form = host.current(SettingActivity.class);
            // Saves the host's own bank first and the second server last, so the last save is the
            // one in force.
            int[] ports = { host.bank.port(), other.port() };
            for (int port : ports) {
                ((EditText) form.findViewById(R.id.txtIP)).setText("127.0.0.1");
                ((EditText) form.findViewById(R.id.txtPort)).setText(String.valueOf(port));
                ((EditText) form.findViewById(R.id.txtServerName)).setText("dBank");
                ((CheckBox) form.findViewById(R.id.chkSSL)).setChecked(false);
                host.click(R.id.btnSave);
                // Each save confirms with the same alert message.
                assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
            android.content.SharedPreferences saved = host.app.getSharedPreferences("SETTING_URL", 0);
            // The current settings hold the last save's port, and SSL stays off.
            assertEquals(String.valueOf(other.port()), saved.getString("SETTING_PORT", ""));
            assertFalse(saved.getBoolean("SETTING_SSL", true));
            assertEquals("127.0.0.1#" + ports[0] + "#dBank;127.0.0.1#" + ports[1] + "#dBank", saved.getString("SETTING_HIS_LIST", ""));
            form.finish();
            tabs.finish();
            host.settle();

            // the next start: a new process, the constants at their defaults, then the network comes up
            MBankConstants.HTTP_SERVER_PORT = "8080";
            // These are the values the constants have in a new process, so the next start must
            // rebuild them from the saved settings.
            MBankConstants.WEB_ROOT = "http://127.0.0.1:8080/dBank/";
            WebTest.freshProcess(host);
            host.launch(Splash.class);
            // Unlike tabsAfterAStart, the network comes up after Splash has launched.
            host.networkUp();
            WebTest.until(host, () -> ShadowDialog.getLatestDialog() instanceof QuitDialog, "the version check");
            // The start rebuilds WEB_ROOT from the saved settings, so it points at the second
            // server.
            assertEquals("http://127.0.0.1:" + other.port() + "/dBank/", MBankConstants.WEB_ROOT);
            String title = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title1)).getText().toString();
            // Only the second server reports version 2.2, so seeing this title shows the version
            // check went to that server.
            assertTrue(title, title.startsWith("发现新版本2.2"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void cardManagerItemsAskForLoginWithTheirPage() {
        WebTest.tabs(host);
        // Card manager is started directly, on top of the tab host.
        Activity cards = host.start(new Intent(host.app, CardManager.class));
        ListView list = (ListView) cards.findViewById(R.id.card_lv);
        assertEquals(4, list.getAdapter().getCount());
        String[] keys = { "HK_URL", "GS_URL", "STKJH_URL", "GXGL_URL" };
        for (int i = 0; i < 4; i++) {
            clickItem(list, i);
            // While logged out, each row opens the login page and leaves its own page's path in
            // gd_pop_url.
            assertTrue(host.current() instanceof LoginActivity);
            assertEquals(MBankURL.getTransPath(keys[i]), MBankConstants.gd_pop_url);
            host.current().finish();
            host.settle();
        }
    }

    @Test
    public void setinfoAndSteinfoSwitchTheServerOfTheRunningApp() {
        WebTest.tabs(host);
        Activity set = host.start(new Intent(host.app, Setinfo.class));
        ((CustomerSpinner) set.findViewById(R.id.spinner_Ip)).setSelection(3);
        ((CustomerSpinner) set.findViewById(R.id.spinner_duankou)).setSelection(1);
        ((CustomerSpinner) set.findViewById(R.id.spinner_path)).setSelection(4);
        // Spinner positions 3, 1 and 4 pick the host, port and path entries that together give the
        // root checked below.
        host.click(set.findViewById(R.id.change));
        assertEquals(MBankConstants.SERVER_PROTOCOL + "onlineuat.server.example:80/directBank2/", MBankConstants.WEB_ROOT);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Applying the settings returns to the home screen.
        assertTrue(host.current() instanceof IndexActivity);

        Activity ste = host.start(new Intent(host.app, Steinfo.class));
        ((EditText) ste.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) ste.findViewById(R.id.duankou)).setText(String.valueOf(host.bank.port()));
        ((EditText) ste.findViewById(R.id.path)).setText("dBank");
        // Steinfo takes the host, port and path as free text and builds the root from them.
        host.click(ste.findViewById(R.id.change));
        // WEB_ROOT is the protocol followed by host:port/path/, here the test bank itself.
        assertEquals(MBankConstants.SERVER_PROTOCOL + "127.0.0.1:" + host.bank.port() + "/dBank/", MBankConstants.WEB_ROOT);
        assertTrue(host.current() instanceof IndexActivity);
    }
}
