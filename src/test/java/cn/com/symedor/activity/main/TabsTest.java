/*
 * Robolectric tests for the bottom-bar screens (home, product, found, my) and the slide menu they
 * share, each run from Splash against the test bank held by Host. home launches the app and waits
 * for the home screen; logIn posts the login itself and sets the same session, cookies, status and
 * preferences the app keeps. page, gridPage and loginFlag tap an entry, read the URL of the web
 * page or the flag of the login page that opened, then finish it so the tab is in front again.
 * await polls a condition while letting the app run, which the asynchronous fetches need. tearDown
 * puts the static login state back so the next test starts logged out.
 */
package cn.com.symedor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.FoundActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.ProductActivity;
import cn.com.symedor.activity.other.WebTest;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.util.security.RSASecurity;
import com.obderia.mbank.util.security.CryptoUtil;

/** The four bottom tabs (home, product, found, my) and their slide menu, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    /**
     * Label colours of the bottom bar: the selected tab's label is rgb(0xed,0x6f,0x52) and every
     * other label is grey 0x999999, both fully opaque from Color.rgb.
     */
    private static final int SELECTED = Color.rgb(0xed, 0x6f, 0x52), OTHER = Color.rgb(0x99, 0x99, 0x99);

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        // These statics are shared by every test in the run, so the login status, cookies, pending
        // page and avatar path are reset here.
        UserLoginInfo.getInstances().setLoginStatus(false);
        MBankConstants.cookieList = null;
        MBankConstants.gd_pop_url = "";
        IndexActivity.userImgPath = null;
    }

    @Test
    public void bottomBarSwitchesTabsAndColoursTheSelectedOne() {
        home(false);
        // Each row holds the tab's button, the activity it should open and the label that should
        // take the selected colour; the home tab comes last so every switch is a real change.
        Object[][] tabs = { { R.id.product_menu, ProductActivity.class, R.id.product_tv },
                { R.id.found_menu, FoundActivity.class, R.id.found_tv }, { R.id.my_menu, MyActivity.class, R.id.my_tv },
                { R.id.index_menu, IndexActivity.class, R.id.index_tv } };
        for (Object[] tab : tabs) {
            Activity before = host.current();
            host.click((Integer) tab[0]);
            Activity now = host.current();
            assertEquals(tab[1], now.getClass());
            // Switching tabs finishes the screen left behind instead of keeping it underneath.
            assertTrue("the tab left behind is finished", before.isFinishing());
            for (int tv : new int[] { R.id.index_tv, R.id.product_tv, R.id.found_tv, R.id.my_tv }) {
                // Only the current tab's label takes SELECTED; all other labels are OTHER.
                assertEquals(tv == (Integer) tab[2] ? SELECTED : OTHER, ((TextView) now.findViewById(tv)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void loggedOutMenuOpensItsPagesAndLoginWithTheTabsFlag() {
        home(false);
        String root = MBankConstants.WEB_ROOT;
        assertEquals(root + "login/mpage/PP01013.do?bankCode=3004&sawID=", page(R.id.message_rl01));
        host.click(R.id.my_menu);
        assertEquals(root + "/login/mpage/PP0100109.do", page(R.id.help_rl01));
        // The login entry carries a flag for the tab it was opened from: "0" home, "1" my, "2"
        // product and "3" found, as the next checks show.
        assertEquals("1", loginFlag(R.id.index_login));
        host.click(R.id.found_menu);
        assertEquals(root + "/login/mpage/PP0100103.do", page(R.id.about_rl01));
        assertEquals("3", loginFlag(R.id.index_head));
        host.click(R.id.product_menu);
        assertEquals("2", loginFlag(R.id.index_login));
        host.click(R.id.index_menu);
        assertEquals("0", loginFlag(R.id.index_head));
    }

    @Test
    public void loggedInUserSeesNameCardBadgeFundsAndFetchedAvatar() throws Exception {
        // Logging in before the launch makes the home screen start in its logged-in state.
        logIn("13800000001", "abc123");
        home(false);
        await("own funds", () -> !"0.00".equals(text(R.id.index_myMoney)));
        assertEquals("142,445.67", text(R.id.index_myMoney)); // K + D + held products + funds, in yuan
        assertEquals("张三", text(R.id.index_name));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.index_title_yidenglu).getVisibility());
        await("badge", () -> "3".equals(text(R.id.index_notice_number))); // nothing seen: all three notices are new
        // The avatar path is stored under the phone number followed by "imgPath".
        await("avatar", () -> !prefs().getString("13800000001imgPath", "").isEmpty());
        assertTrue(new File(prefs().getString("13800000001imgPath", "")).isFile());
        host.settle();
        ImageView head = host.current().findViewById(R.id.index_head02);
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        host.click(R.id.my_menu);
        await("card account", () -> text(R.id.yinhangka1).length() > 0);
        assertEquals("6230580000000000001", text(R.id.youcaika1));
        // The card number is masked: the first four and last four digits show, with eight
        // asterisks between.
        assertEquals("6230 ******** 0001", text(R.id.yinhangka1));
        await("badge", () -> host.current().findViewById(R.id.my_notice_number).getVisibility() == View.VISIBLE);
    }

    @Test
    public void croppedPhotoBecomesTheAvatarStoredAtTheBank() throws Exception {
        logIn("13800000001", "abc123");
        IndexActivity index = home(false);
        host.click(R.id.index_head02);
        host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.albums));
        // The last intent sent outside the app is the album pick.
        Intent album = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File photo = new File(host.app.getExternalCacheDir(), "photo.png"); // the album's 400x300 photo
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers Gallery under the "media" authority and gives it the photo's path, which its
        // query returns for the picked URI.
        Robolectric.setupContentProvider(Gallery.class, "media").photo = photo.getPath();
        shadowOf(index).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        host.settle();
        ClipActivity clip = host.current(ClipActivity.class);
        assertEquals(photo.getPath(), clip.getIntent().getStringExtra("path"));
        // The clip screen is told which tab started it; "1" here.
        assertEquals("1", clip.getIntent().getStringExtra("flag"));
        host.click(R.id.id_action_clip);
        String path = prefs().getString("13800000001imgPath", "");
        // The cropped avatar is saved under a new file name containing "clip_".
        assertTrue(path, path.contains("clip_"));
        byte[] cropped = Files.readAllBytes(new File(path).toPath());
        String stored = MBankConstants.WEB_ROOT + "headImg/3004000001.png";
        // get returns null while the file is not yet on the server, so the poll keeps going until
        // the uploaded bytes match the cropped file.
        await("upload", () -> java.util.Arrays.equals(cropped, get(stored)));
        // the documents picker's own rows have no file path: each tab finds it through the media store
        PackageManager pm = host.app.getPackageManager();
        ProviderInfo docs = new ProviderInfo();
        docs.packageName = host.app.getPackageName();
        docs.name = Documents.class.getName();
        docs.authority = "com.android.providers.media.documents";
        // Registers the documents provider with the package manager, with the provider intent
        // filter, so the app sees the picked URI as a document URI.
        shadowOf(pm).addOrUpdateProvider(docs);
        shadowOf(pm).addIntentFilterForProvider(new ComponentName(docs.packageName, docs.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.setupContentProvider(Documents.class, docs.authority);
        // Every tab, ending on home, must turn a documents-picker result into the same file path.
        for (int tab : new int[] { R.id.product_menu, R.id.found_menu, R.id.my_menu, R.id.index_menu }) {
            host.click(tab);
            Activity screen = host.current();
            host.click(R.id.index_head02);
            host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.albums));
            shadowOf(screen).receiveResult(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK,
                    new Intent().setData(DocumentsContract.buildDocumentUri(docs.authority, "image:7")));
            host.settle();
            assertEquals(photo.getPath(), host.current(ClipActivity.class).getIntent().getStringExtra("path"));
            host.current().finish();
            host.settle();
        }
    }

    @Test
    public void loggingOutEndsTheSessionAndShowsTheLoggedOutMenuAsATimedOutSessionDoes() throws Exception {
        logIn("13800000001", "abc123");
        home(false);
        // Keeps the session's cookies, which the checks below send again after logout.
        List<Cookie> session = MBankConstants.cookieList;
        // While the session is live, the head image call answers with STATUS "1".
        assertEquals("1", headImg(session).getString("STATUS"));
        host.click(R.id.index_loginexit);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.response)); // 确认
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.slide_weidenglu).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.slide_yidenglu).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.index_title_weidenglu).getVisibility());
        // After the logout, the bank answers the old session's cookies with its session timed-out
        // message.
        await("session ended", () -> "会话超时，请重新登录".equals(headImg(session).optString("MSG")));
        logIn("13800000001", "abc123");
        // The bank drops every session, so the home screen's next fetch finds the session timed
        // out.
        host.bank.expireSessions();
        controller(host.current()).pause().resume(); // the logged-in home asks for its funds
        await("立即登录", () -> host.current().findViewById(R.id.index_title_weidenglu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void riskTestNeedsABoundCard() throws Exception {
        logIn("13800000002", "qwe456"); // no card
        IndexActivity index = home(false);
        host.click(R.id.risk_rl01);
        Dialog ask = ShadowDialog.getLatestDialog();
        // A customer with no bound card is asked whether to bind one.
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("您尚未绑定银行卡，是否去绑卡？"));
        host.click(ask.findViewById(R.id.response));
        // Confirming opens the card-binding page.
        assertEquals(MBankConstants.WEB_ROOT + "mpage/PP01001_01.do", backFromPage());
        logIn("13800000001", "abc123");
        // Pausing and resuming makes the home screen read the new login, this time for a customer
        // with a card.
        controller(index).pause().resume();
        assertEquals(MBankConstants.WEB_ROOT + "mpage/PP0100110.do", page(R.id.risk_rl01));
    }

    @Test
    public void gridsAreBuiltFromTheDownloadedBundle() throws Exception {
        IndexActivity index = home(true);
        String root = MBankConstants.WEB_ROOT;
        ViewGroup body = index.findViewById(R.id.index_ll);
        assertEquals(1 + 4, body.getChildCount()); // 聚宝盆 block + the four cells of 02/config.xml
        ImageView first = body.getChildAt(1).findViewById(R.id.index_iv_item);
        ImageView last = body.getChildAt(4).findViewById(R.id.index_iv_item);
        Bitmap lastPicture = ((BitmapDrawable) last.getDrawable()).getBitmap();
        // A down then up touch at (1,1) is a tap on the first cell, opening its page.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
        // The other cell's bitmap is the same object after the tap, not just an equal picture.
        assertSame("the untouched cell keeps its picture", lastPicture, ((BitmapDrawable) last.getDrawable()).getBitmap());
        assertEquals(root + "login/mpage/P8P07004.do", backFromPage());
        host.click(R.id.product_menu);
        assertTrue(Host.texts(host.current().findViewById(R.id.gridview)).contains("yaoqianshu"));
        assertEquals(root + "login/mpage/PP07008.do", gridPage(R.id.gridview, 2)); // 存钱罐: no login needed
        host.click(R.id.found_menu);
        assertEquals(List.of("掌尚惠", "微商城", "体验金", "风险评估"), Host.texts(host.current().findViewById(R.id.found_ll)));
        host.click(((ViewGroup) host.current().findViewById(R.id.found_ll)).getChildAt(2)); // 体验金
        assertEquals(root + "mpage/PP08006.do", backFromPage());
        host.click(R.id.my_menu);
        assertEquals(root + "mpage/PP08006.do", gridPage(R.id.my_gridview, 2)); // 体验金
        // a bundle with three tab icons and a found page fewer than its pictures
        File img = new File(Environment.getExternalStorageDirectory(), "SymeDor/symeDorImg");
        // Removing one tab icon leaves the bundle with three tab icons.
        assertTrue(new File(img, "02/d_my.png").delete());
        File found = new File(img, "03/config.xml");
        // Deleting the fengxian icon element leaves the found page's list one row shorter while
        // its pictures remain.
        Files.writeString(found.toPath(), Files.readString(found.toPath()).replaceAll("<icon id=\"fengxian\"[^>]*>", ""));
        host.click(R.id.product_menu);
        // The screens still open with the changed bundle.
        host.current(ProductActivity.class);
        host.click(R.id.found_menu);
        assertEquals(List.of("掌尚惠", "微商城", "体验金"), Host.texts(host.current().findViewById(R.id.found_ll)));
        host.click(R.id.my_menu);
        host.current(MyActivity.class);
    }

    @Test
    public void gridsFallBackToTheBuiltInCellsWithoutTheBundle() {
        IndexActivity index = home(false);
        String root = MBankConstants.WEB_ROOT;
        // Without the bundle, the home body holds only its first block.
        assertEquals(1, ((ViewGroup) index.findViewById(R.id.index_ll)).getChildCount());
        host.click(R.id.product_menu);
        assertTrue(Host.texts(host.current().findViewById(R.id.gridview)).containsAll(List.of("聚宝盆", "摇钱树", "存钱罐", "存工资")));
        assertEquals(root + "mlogin/forwardUnlogin.do?fundType=2", gridPage(R.id.gridview, 0));
        host.click(R.id.found_menu);
        ViewGroup rows = host.current().findViewById(R.id.found_ll);
        // Without the bundle, the found page shows a single built-in row.
        assertEquals(List.of("【体验金】赚收益OR发红包？你说了算！"), Host.texts(rows));
        host.click(rows.getChildAt(0));
        // That row needs a login and marks the login page with the found tab's flag "3".
        assertEquals("3", host.current(LoginActivity.class).getIntent().getStringExtra("flag"));
        host.current().finish();
        host.settle();
        host.click(R.id.my_menu);
        // The my page's built-in grid has seven cells.
        assertEquals(7, ((AdapterView<?>) host.current().findViewById(R.id.my_gridview)).getCount());
        assertEquals(root + "login/mpage/PP01013.do?bankCode=3004&sawID=", gridPage(R.id.my_gridview, 4)); // 消息
    }

    @Test
    public void homeShowsItsDataAndRecordsTheNoticeSeen() {
        // Marks notice 1 as already seen before the start.
        host.app.getSharedPreferences("UPDATE_NOTICE", 0).edit().putString("Notice", "1").commit();
        // The static flag is reset to false as a new process would have it, so the advert shows
        // again.
        org.robolectric.util.ReflectionHelpers.setStaticField(IndexActivity.class, "advertShown", false); // a new process
        home(false);
        List<String> texts = Host.texts(host.current().findViewById(R.id.index_ll));
        assertTrue(texts.toString(), texts.containsAll(List.of("聚宝盆", "4.50%", "万份收益：1.23")));
        assertEquals("2", text(R.id.index_notice_number)); // notices 2 and 3 are newer than 1
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains("请勿向他人透露短信验证码。"));
        host.click(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the notice records the newest notice, 3, as seen.
        assertEquals("3", host.app.getSharedPreferences("UPDATE_NOTICE", 0).getString("Notice", ""));
        host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.advertisement));
        assertEquals(MBankConstants.WEB_ROOT + "mpage/PP07012_21.do", backFromPage());
        await("badge cleared", () -> host.current().findViewById(R.id.index_notice_number).getVisibility() == View.GONE);
        host.click(R.id.my_menu);
        // The my tab sees the seen notice through IndexActivity's static field and hides its
        // badge.
        assertEquals("3", IndexActivity.Notice);
        assertEquals(View.GONE, host.current().findViewById(R.id.my_notice_number).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's media provider, as far as the album's pick needs it: the picked photo's file. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path returned by every query; the test sets it after setupContentProvider
         * creates the provider.
         */
        public String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, returns one row with only the data
            // column, holding photo.
            MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            row.addRow(new Object[] { photo });
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; the pick only queries.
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

    /** A documents provider: its rows name the document but have no data column. */
    public static class Documents extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with only a display name, so the app must look up the file path some other
            // way.
            MatrixCursor row = new MatrixCursor(new String[] { "_display_name" });
            row.addRow(new Object[] { "photo.png" });
            return row;
        }
    }

    /** Launches the app and skips the guide; without the bundle the server's bundle counts as had. */
    private IndexActivity home(boolean bundle) {
        // Without the bundle, APP_VER "1" is stored first, as noted above, so no bundle is
        // downloaded.
        if (!bundle) {
            host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        }
        host.networkUp();
        host.launch(Splash.class);
        // A first start may show the guide instead of home; either ends the wait.
        await("home or guide", () -> host.current() instanceof IndexActivity || host.current() instanceof LoadingGuideActivity);
        if (host.current() instanceof LoadingGuideActivity) {
            // The jump button skips the guide to home.
            host.click(R.id.jump);
        }
        await("the latest notice", () -> ShadowDialog.getLatestDialog() != null); // and the adverts with it
        return host.current(IndexActivity.class);
    }

    /**
     * Logs in at the bank as LoginActivity does and leaves the app's state as it does: the session
     * client and its cookies, the login status and the customer's preferences.
     */
    private void logIn(String phone, String pwd) throws Exception {
        DBankApplication mba = (DBankApplication) host.app;
        SharedPreferences prefs = host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0);
        // Points the app at the test bank's port, since every transaction path is built from
        // WEB_ROOT.
        MBankConstants.WEB_ROOT = "http://127.0.0.1:" + host.bank.port() + "/dBank/";
        JSONObject d = new JSONObject();
        d.put("LOGONID", phone);
        // The password goes RSA-encrypted and the whole body encrypted again by CryptoUtil, as the
        // bank expects.
        d.put("loginPwd", RSASecurity.encryptPsw(pwd, host.app));
        d.put("DEVICENO", prefs.getString("DEVICENO", ""));
        HttpClient client = HttpTools.getInstence().getHttpClient(host.app);
        HttpPost post = new HttpPost(MBankURL.getTransPath("LOGIN_URL"));
        post.setEntity(new StringEntity(CryptoUtil.encryptData(mba, d.toString()), "UTF-8"));
        JSONObject rp = new JSONObject(EntityUtils.toString(client.execute(post).getEntity()));
        // The response text is the failure message, so a refused login shows the bank's answer.
        assertEquals(rp.toString(), "1", rp.getString("STATUS"));
        // Saves the customer's card, customer and ID numbers and name, and clears USER_LOCK2.
        prefs.edit().putString("CARD_NO", rp.getString("cardNo")).putString("USER_CARDNO", rp.getString("custNo"))
                .putString("USER_IDNO", rp.getString("idNo")).putString("NAME", rp.getString("name"))
                .putString("USER_MOBILEPHOEN", phone).putBoolean("USER_LOCK2", false).commit();
        UserLoginInfo.getInstances().setLoginStatus(true);
        // The app's client and the static cookie list must both hold this session, because later
        // fetches read the session from them.
        mba.setHttpClient(client);
        MBankConstants.cookieList = ((AbstractHttpClient) client).getCookieStore().getCookies();
        MBankConstants.user_phone = rp.getString("mobileNo");
    }

    /** Taps a menu item, returns the URL the page host loads, and goes back. */
    private String page(int id) {
        host.click(id);
        return backFromPage();
    }

    private String gridPage(int grid, int position) {
        ((AdapterView<?>) host.current().findViewById(grid)).performItemClick(null, position, position);
        host.settle();
        return backFromPage();
    }

    private String backFromPage() {
        BBarActivity page = host.current(BBarActivity.class);
        // The URL is read before finish, while the page is still the current activity.
        String url = shadowOf(WebTest.webView(page)).getLastLoadedUrl();
        page.finish();
        // Settling after finish lets the tab behind come back to the front.
        host.settle();
        return url;
    }

    /** Taps a login item, returns the login screen's flag, and goes back. */
    private String loginFlag(int id) {
        host.click(id);
        LoginActivity login = host.current(LoginActivity.class);
        login.finish();
        host.settle();
        // The intent stays readable after finish, so the flag is taken once the tab is in front
        // again.
        return login.getIntent().getStringExtra("flag");
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        // Finds the running activity's controller by identity, so the test can drive its
        // lifecycle.
        for (ActivityController<? extends Activity> c : host.activities) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError(a + " is not running");
    }

    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0);
    }

    /** createHeadImg.do with the given session cookies, as the tabs ask it. */
    private JSONObject headImg(List<Cookie> cookies) {
        try {
            // A separate client holding only the given cookies, so the request carries exactly
            // that session whatever the app's client holds.
            DefaultHttpClient c = new DefaultHttpClient();
            BasicCookieStore store = new BasicCookieStore();
            for (Cookie k : cookies) {
                store.addCookie(k);
            }
            c.setCookieStore(store);
            return new JSONObject(EntityUtils.toString(c.execute(new HttpPost(MBankURL.getTransPath("USER_IMG_GET"))).getEntity()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] get(String url) {
        // Fetches the bytes at the URL; any failure gives null, which await treats as not yet.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void await(String what, BooleanSupplier cond) {
        // Waits up to 40 seconds of wall time.
        long end = System.currentTimeMillis() + 40000;
        // The condition is checked before the first settle, so one that already holds returns at
        // once.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + host.current());
            }
            // Runs the app for a second per round, which lets background fetches and posted work
            // finish.
            host.settle(1000);
        }
    }

}
