package cn.com.symedor.util.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.com.symedor.application.DBankApplication;

import java.io.InputStream;

public class SceneAnimation {

    private ImageView iv;
    private int index = 0;
    private int mLastFrameNo;
    
    /**
     * The shared frame list must be non-empty. With an empty list, get(0) throws on the first
     * tick.
     */
    public SceneAnimation(Context c,ImageView iv) {
        super();
        this.iv = iv;
        mLastFrameNo = DBankApplication.listbitmaps.size()-1;
        playConstant();
    }
    
    private void playConstant(){
        // Shows one frame every 50 ms and reschedules itself until the view has no window.
        iv.postDelayed(new Runnable() {
            public void run() {
                // A closed screen has let go of its views: stop here, so the runnable no longer
                // holds the view and its context.
                if (iv.getWindowToken() == null) {
                    return;
                }
                if (null != iv && null != iv.getDrawable()) {
                    Bitmap oldBitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
                    iv.setImageDrawable(null);
                    // The frames of the shared list are shown again on the next round, so only
                    // a bitmap of the view's own is recycled.
                    if (null != oldBitmap && !oldBitmap.isRecycled() && !DBankApplication.listbitmaps.contains(oldBitmap)) {
                        oldBitmap.recycle();
                    }
                }
                System.gc();
                iv.setImageBitmap(DBankApplication.listbitmaps.get(index));
                // Wraps around. With 10 frames, the index runs 0 to 9 and then back to 0.
                if(index == mLastFrameNo){
                    index = 0;
                    playConstant();
                }else{
                    index++;
                    playConstant();
                }
            }
        }, 50);
    }

    /**
     * RGB_565 decodes at 2 bytes per pixel with no alpha channel.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Options opt = new Options();
        opt.inPreferredConfig = Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
