/*
 * Robolectric test that starts the app from its splash launcher with the network marked up, then
 * follows the app until it settles. Whether the first-run guide appears depends on the app's
 * stored state. When it does, the test checks the pictures unpacked from the stub server's bundle,
 * the saved version and the number of guide pages before skipping. On both paths it prints the
 * front screen's class and texts, saves a screenshot and then requires the home activity to be in
 * front.
 */
package cn.com.symedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.activity.splash.Splash;

/** Starts the app as the phone does: the launcher with the network up, then whatever it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Each test gets a new Host, which starts the bank stub and saves its address as the server
     * setting; tearDown stops the stub.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsToTheHomeScreen() throws Exception {
        // The connectivity broadcast is sent sticky before launch, so receivers registered during
        // start-up still get it.
        host.networkUp();
        host.launch(Splash.class);
        if (host.current() instanceof LoadingGuideActivity) {
            // a first run: the bank's bundle is unpacked, its version kept, its 01 pictures are the guide's pages
            File pictures = new File(Environment.getExternalStorageDirectory(), "SymeDor/symeDorImg/01");
            // The counts must match: every file in the stub bundle's 01 folder was unpacked to
            // external storage.
            assertEquals(new File("stubs/server/bundle/01").list().length, pictures.list().length);
            assertEquals("1", host.app.getSharedPreferences("USER_MOBILEPHOEN_SETTING", 0).getString("APP_VER", ""));
            ViewPager guide = host.current().findViewById(R.id.guide_viewpager);
            // The guide has one page for each unpacked picture.
            assertEquals(pictures.list().length, guide.getAdapter().getCount());
            host.click(R.id.jump); // its owner skips it
        }
        Activity front = host.current();
        System.out.println("Screen: " + front.getClass().getName());
        System.out.println("Texts: " + Host.texts(front.getWindow().getDecorView()));
        // The PNG goes to target/screens under the activity's simple class name, so a rerun
        // overwrites it.
        File png = Host.screenshot(front, front.getClass().getSimpleName());
        System.out.println("Picture: " + png.getAbsolutePath());
        // The assert comes last, so the printed texts and the screenshot are there to inspect even
        // when it fails.
        assertTrue("the home screen is up, not " + front, front instanceof IndexActivity);
    }
}
