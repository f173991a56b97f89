/*
 * Fetches an 80x80 picture from the bank through AsyncImageLoader and waits until the ImageView
 * shows it. It then checks that the same URL is answered from memory and that a copy was written
 * to external storage. NATIVE graphics makes Robolectric decode real bitmaps, so their widths can
 * be measured.
 */
package com.obderia.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import cn.com.symedor.Host;
import cn.com.symedor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageLoaderTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void fetchesAPictureAndKeepsItInMemoryAndOnStorage() throws Exception {
        // External storage must read as mounted for the loader's saved copy to be checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://127.0.0.1:" + host.bank.port() + "/dBank/images/pic.png";
        ImageView view = new ImageView(host.app);
        AsyncImageLoader loader = AsyncImageLoader.getController();
        loader.downloadPic(url, view, R.drawable.head_portrait); // shown at first, the picture once fetched
        // Polls at most 60 one-second settles until the shown bitmap is 80 wide, the fetched
        // picture's size.
        for (int i = 0; i < 60 && width(view) != 80; i++) {
            host.settle(1000);
        }
        assertEquals("the fetched 80x80 picture is shown", 80, width(view));
        // cached in memory: answered at once, without a request (a request answers null)
        assertNotNull("from memory", loader.loadDrawable(url, view, null));
        // neither a picture of the same name in another folder nor one whose name has no extension
        // is taken for it: both are requested
        assertNull("another folder", loader.loadDrawable(url.replace("/images/", "/other/"), view, null));
        // Only the exact URL is cached: another folder or a name without its extension misses the
        // memory cache, and those calls return null while their requests go out.
        assertNull("no extension", loader.loadDrawable(url.replace("pic.png", "pic"), view, null));
        // The stored file's name is the URL passed through Uri.encode, appended to picSavePath;
        // decoding it must give back an 80-wide picture.
        byte[] stored = Files.readAllBytes(new File(AsyncImageLoader.picSavePath + Uri.encode(url)).toPath());
        assertEquals("stored on the card", 80, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    /**
     * Width of the view's bitmap, or 0 when its drawable is absent or not a BitmapDrawable.
     */
    private static int width(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }
}
