/*
 * Drives Splash through the start's version check against the bank run by Host and follows each
 * outcome. The outcomes are going straight home, a forced update downloaded under a progress
 * dialog, an optional update put off or taken in the background with a notification, no bundle,
 * and no answer. It also covers how the app reacts to later network broadcasts. The static helpers
 * network and proxy fake the active connection and read an HTTP client's proxy;
 * APPResponseHandlerTest imports them too. tearDown clears the proxy system properties because
 * these outlive a single test.
 */
package cn.com.symedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import cn.com.symedor.Host;
import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.view.DownloadDialog;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.VersionConfirmationDialog;

/** The start's version check and resource bundle, the update offers, and the network watch. */
@RunWith(RobolectricTestRunner.class)
public class ListenNetStateServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The active network as Android tells it: its type, and on a carrier's WAP access point its proxy. */
    public static void network(Host host, int type, String typeName, String proxy) {
        // Builds a connected NetworkInfo of the given type; the type name is set by reflection
        // because this factory takes none.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // A null proxy clears both properties, so a Wi-Fi network carries no proxy left from an
        // earlier call. Otherwise the proxy port is always 80.
        if (proxy == null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", proxy);
            System.setProperty("http.proxyPort", "80");
        }
    }

    public static Object proxy(HttpClient client) {
        // The client's DEFAULT_PROXY route parameter: an HttpHost when requests go through a
        // proxy, null when they go direct.
        return client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    private static Dialog dialog(Class<? extends Dialog> cls) {
        // Takes the most recently created dialog and fails unless it is of the expected class and
        // still showing, naming what was found instead.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("expected a showing " + cls.getSimpleName() + ", found " + d, cls.isInstance(d) && d.isShowing());
        return d;
    }

    private static String title(Dialog d) {
        // Dialog titles are read from tv_title1; the tests use this for VersionConfirmationDialog.
        return ((TextView) d.findViewById(R.id.tv_title1)).getText().toString();
    }

    @Test
    public void aLaterRunGoesStraightHome() {
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        host.networkUp();
        host.launch(Splash.class);
        host.current(IndexActivity.class);
        // Exactly one tracked activity shows that nothing else, such as the guide, was left beside
        // the home screen.
        assertEquals(1, host.activities.size());
    }

    @Test
    public void aForcedUpdateDownloadsWithProgress() {
        // A server version newer than the app's, marked forced, must be offered through
        // VersionConfirmationDialog.
        host.bank.setCurrentVersion("2.2");
        host.bank.setForcedUpdate(true);
        host.networkUp();
        host.launch(Splash.class);
        Dialog d = dialog(VersionConfirmationDialog.class);
        // The title starts with the version the bank reported, here 2.2.
        assertTrue(title(d), title(d).startsWith("发现新版本2.2"));
        host.click(d.findViewById(R.id.confirm));
        dialog(DownloadDialog.class);
        // The download must reach 100 percent and leave a non-empty apk under SYMEDOR on external
        // storage.
        assertEquals(100, DownloadDialog.download_pb.getProgress());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SYMEDOR/symedor.apk").length() > 0);
        assertEquals(null, host.current()); // the installer takes over; the app's screen is finished
    }

    @Test
    public void anOptionalUpdatePutOffGoesOnToTheGuide() {
        host.bank.setCurrentVersion("2.2");
        host.networkUp();
        host.launch(Splash.class);
        // Without the forced flag the same newer version is offered through QuitDialog instead.
        // Cancelling it goes on to the guide, since no APP_VER was stored.
        Dialog d = dialog(QuitDialog.class);
        host.click(d.findViewById(R.id.cancel));
        host.current(LoadingGuideActivity.class);
    }

    @Test
    public void anOptionalUpdateTakenDownloadsWithANotification() throws Exception {
        host.bank.setCurrentVersion("2.2");
        host.networkUp();
        host.launch(Splash.class);
        // Accepting still moves on to the guide at once; the download runs beside it.
        host.click(dialog(QuitDialog.class).findViewById(R.id.response));
        host.current(LoadingGuideActivity.class);
        // The background download is saved in the public Downloads folder with the version in its
        // name, unlike the forced one.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "symedor_2.2.apk");
        assertTrue(apk.length() > 0);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 must use the download_notify layout.
        RemoteViews shown = shadowOf(nm).getNotification(0).contentView;
        assertEquals(R.layout.download_notify, shown.getLayoutId());
        // The RemoteViews are inflated into a throwaway FrameLayout just to read the progress text
        // they would show.
        View v = shown.apply(host.app, new FrameLayout(host.app));
        assertEquals("下载100%", ((TextView) v.findViewById(R.id.noti_progress)).getText().toString());
        // Android destroys the service once it is stopped: it leaves no receiver and no thread behind
        DownloadService service = DownloadService.getInstance();
        service.onDestroy();
        assertFalse(shadowOf(host.app).hasReceiverForIntent(new Intent("onclick")));
        // The service's looper thread is read by reflection. The two-second bound on join keeps
        // the test from hanging if the thread lingers, and isAlive then shows whether it quit.
        Thread worker = ((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).getThread();
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void askedFromTheMyTabWithNothingNewer() {
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        host.networkUp();
        host.launch(Splash.class);
        // With APP_VER stored the launch goes home, so the My tab and its side menu are reachable
        // directly.
        host.click(R.id.my_menu);
        host.current(MyActivity.class);
        host.click(R.id.bt_left); // the side menu
        host.click(R.id.version_update01); // 版本检测
        // The bank's default version is not newer than the app's, so the check answers with the
        // up-to-date title rather than an offer.
        assertEquals("您的软件是最新版本!", title(dialog(VersionConfirmationDialog.class)));
    }

    @Test
    public void aLaterRunGoesHomeWhenTheBankOffersNoBundle() {
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        // When the bank offers no resource bundle, both a later run and a first run must still
        // reach home.
        host.bank.setBundleVersion(null);
        host.networkUp();
        host.launch(Splash.class);
        host.current(IndexActivity.class);
    }

    @Test
    public void aFirstRunGoesHomeWhenTheBankOffersNoBundle() {
        host.bank.setBundleVersion(null);
        host.networkUp();
        host.launch(Splash.class);
        host.current(IndexActivity.class);
    }

    @Test
    public void noAnswerFromTheBankGoesHome() {
        // Stopping the bank before the launch makes the version request fail. The app must toast
        // its network message and still go home.
        host.bank.stop();
        host.networkUp();
        host.launch(Splash.class);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        host.current(IndexActivity.class);
    }

    @Test
    public void theNetworkGoingLeadsToTheGuide() {
        host.networkUp();
        host.launch(Splash.class);
        // Skipping the first run's guide reaches home; only then does the no-network broadcast
        // bring the guide back.
        host.click(R.id.jump);
        host.current(IndexActivity.class);
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.networkUp(); // the same broadcast, now telling of no network
        // settle lets the receiver's work and the resulting screen change run before the check.
        host.settle();
        host.current(LoadingGuideActivity.class);
    }

    @Test
    public void onWifiAfterACarriersWapProxyRequestsGoDirect() {
        host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).edit().putString("APP_VER", "1").commit();
        host.networkUp();
        host.launch(Splash.class);
        // The shared HttpTools client must follow the current network after each broadcast. It
        // takes the carrier proxy while on it, then drops it once Wi-Fi is reported, rather than
        // keeping the setup of the first network.
        network(host, ConnectivityManager.TYPE_MOBILE, "MOBILE", "10.0.0.172");
        host.networkUp();
        host.settle();
        assertEquals(new HttpHost("10.0.0.172", 80), proxy(HttpTools.getInstence().getHttpClient(host.app)));
        network(host, ConnectivityManager.TYPE_WIFI, "WIFI", null);
        host.networkUp();
        host.settle();
        assertNull(proxy(HttpTools.getInstence().getHttpClient(host.app)));
    }
}
