package cn.com.symedor;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.activity.splash.Splash;

/** Starts the app as the phone does: the launcher with the network up, then whatever it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsToTheHomeScreen() throws Exception {
        host.networkUp();
        host.launch(Splash.class);
        if (host.current() instanceof LoadingGuideActivity) {
            host.click(R.id.jump); // a first run shows the guide: its owner skips it
        }
        Activity front = host.current();
        System.out.println("Screen: " + front.getClass().getName());
        System.out.println("Texts: " + Host.texts(front.getWindow().getDecorView()));
        File png = Host.screenshot(front, front.getClass().getSimpleName());
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue("the home screen is up, not " + front, front instanceof IndexActivity);
    }
}
