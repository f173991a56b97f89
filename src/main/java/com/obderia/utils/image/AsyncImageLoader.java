/*
 * Loads pictures for ImageViews by checking three places in turn: an in-memory BitmapCache, then a
 * file in a folder on external storage, and only then a download on a new thread. A downloaded
 * bitmap is put in the memory cache, written to the folder as a PNG, and the folder is trimmed
 * through CacheManger. The result goes back through a Handler that loadDrawable creates, which
 * hands it to an ImageCallback. downloadPic wraps all of this for one view: it shows a default
 * image, then swaps in the picture once one is ready.
 */
package com.obderia.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obderia.logs.Logs;
import com.obderia.utils.CommonUtil;
import com.obderia.utils.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片缓存工具类，可以实现图片加载缓存等
 */

public class AsyncImageLoader {
	
	private static final String TAG = "AsyncImageLoader";
	/**
	 * The single shared instance, built by the static block; downloadPic always loads through it.
	 */
	private static AsyncImageLoader asyncImageLoader = null;
	private static final int CACHE_IMG_SIZE = 10;
	private static final String SDPICPATH = "CACHE_PIC";
	/**
	 * Static initializers run in text order, so this value is set first and is then replaced by
	 * the constructor, which the static block runs.
	 */
	public static String picSavePath = CommonUtil.getSDPath()+"/ydyx/image/";
	
	private BitmapCache imageCacheMap = null;
	
	private CacheManger cacheManger;
	
	/**
	 * Files in the save folder as listed by CacheManger; each saved download replaces this list
	 * with the one delOverflowPic returns.
	 */
	private List<File> cacheFiles;
	
	static {
		asyncImageLoader = new AsyncImageLoader();
	}
	
	public AsyncImageLoader() {
		imageCacheMap = new BitmapCache(CACHE_IMG_SIZE);
		picSavePath = Environment.getExternalStorageDirectory()+"/"+SDPICPATH+"/";
		Logs.d(TAG, "图片工具类初始化");
		cacheManger = new CacheManger();
		cacheFiles = cacheManger.getCacheFiles(picSavePath);
	}
	
	public static AsyncImageLoader getController () {
		return asyncImageLoader;
	};
	
	

	/**
	 * Returns a drawable at once on a memory or file hit; otherwise it returns null, starts a
	 * download, and the picture arrives later through imageCallback.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one, normally the UI thread; the callback then runs there
		// too.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Logs.d(TAG, "message："+message.what);
				// The loader thread sends what 1 with the drawable on success and what -1 with a
				// null object on failure.
				if(message.what>0){
					Logs.d(TAG, "图片下载成功开始执行imageLoaded设置图片");
					imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
				}else{
					Logs.d(TAG, "图片下载失败。。。");
				}
			}
		};
		
		//先查询内存中图片获取
		if (imageCacheMap.get(imageUrl) != null) {
			Bitmap bitmap = imageCacheMap.get(imageUrl);
			Logs.d(TAG, "缓存中抓取图片URL："+imageUrl);
			return new BitmapDrawable(bitmap);
		}else{
			//查询sd卡，是否存在图片，存在则抓取
			// A URL with a folder is stored under the whole URL, encoded, so pictures of one name in
			// different folders, or names without an extension, keep files of their own.
			String bitmapName = null;
			File bitmapFile = null;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				if(imageUrl.indexOf(".")!=-1&&imageUrl.indexOf("/")!=-1){
					bitmapName = new StringBuilder()
						.append(Uri.encode(imageUrl))
						.toString();
				}else if(imageUrl.indexOf(".")!=-1){
					bitmapName = new StringBuilder()
						.append(imageUrl.substring(0, imageUrl.lastIndexOf(".")))
						.toString();
				}else if(imageUrl.indexOf("/")!=-1){
					bitmapName = new StringBuilder()
						.append(Uri.encode(imageUrl))
						.toString();
				}else{
					bitmapName = imageUrl;
				}
				bitmapFile = new File(new StringBuilder().append(picSavePath).append(bitmapName).toString());
				// A file hit is decoded but not put in the memory cache, so later calls for it
				// decode the file again.
				if(bitmapFile.exists()){
					Logs.d(TAG, "SD卡中抓取图片URL："+imageUrl+"，名称："+bitmapName);
					Bitmap bitmap = BitmapFactory.decodeFile(new StringBuilder().append(picSavePath).append(bitmapName).toString());
					return new BitmapDrawable(bitmap);
				}
			}
			//缓存中没有图片，网络加载
			Logs.d(TAG, "缓存中没有图片，网络加载");
			// Also reached when external storage is not mounted, since the file lookup is then
			// skipped.
			begainLoadPic(imageUrl, handler);
		}
		return null;
	}
	
	void begainLoadPic (String imageUrl, Handler handler) {
		Thread loadThread = new Thread(new LoadPicThread(imageUrl, handler));
		loadThread.start();
	}
	
	class LoadPicThread implements Runnable {
		
		String imageUrl;
		Handler handler;
		LoadPicThread (String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler  = handler;
		}

		@Override
		public void run() {
			Drawable drawable = null;
			try { 
				Logs.d(TAG, "启动图片下载线程URL："+imageUrl);
				// Any exception while downloading leaves drawable null, which ends in a failure
				// message.
				drawable = ImageUtil.getDrawableFromUrl(imageUrl);
			} catch (Exception e){
				e.printStackTrace();
			}
			if(drawable!=null){
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if(bitmap!=null){
					Logs.d(TAG, "图片下载成功，执行双缓存操作！");
					//放入缓存
					imageCacheMap.put(imageUrl, bitmap);
					//存入SD卡
					String bitmapName = null;
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						File file = new File(picSavePath);
						if(!file.exists()){
							// mkdir creates only the last folder, so the parent folders must
							// already exist.
							file.mkdir();
						}
						// This naming must stay the same as in loadDrawable, or saved files would
						// never be found on later loads.
						if(imageUrl.indexOf(".")!=-1&&imageUrl.indexOf("/")!=-1){
							bitmapName = new StringBuilder()
								.append(Uri.encode(imageUrl))
								.toString();
						}else if(imageUrl.indexOf(".")!=-1){
							bitmapName = new StringBuilder()
								.append(imageUrl.substring(0, imageUrl.lastIndexOf(".")))
								.toString();
						}else if(imageUrl.indexOf("/")!=-1){
							bitmapName = new StringBuilder()
								.append(Uri.encode(imageUrl))
								.toString();
						}else{
							bitmapName = imageUrl;
						}
						File bitmapFile = new File(new StringBuilder().append(picSavePath).append(bitmapName).toString());
						Logs.d(TAG, "SD存储图片地址："+bitmapFile.getPath());
						if(!bitmapFile.exists()){
							try {
								bitmapFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						FileOutputStream fos;
						try {
							fos = new FileOutputStream(bitmapFile);
							// PNG is lossless, so the quality value of 100 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.close();
							// Runs only after the new file is written and closed, so the trim sees
							// the file in full.
							cacheFiles = cacheManger.delOverflowPic(cacheFiles, bitmapFile, picSavePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else{
					Logs.d(TAG, "下载图片异常，设置空！");
					// Turns a download without a bitmap into the failure path below.
					drawable = null;
				}
			}else{
				Logs.d(TAG, "下载drawable空值！");
			}
			if(drawable!=null){
				Message message = handler.obtainMessage(1, drawable);
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(-1, drawable);
				handler.sendMessage(message);
			}
		}
	}
	
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
	
	/**
	 * 下载图片，先提前设置好默认图片
	 * @param url
	 * @param imageView
	 * @param id 默认图片ID
	 */
	public void downloadPic (String url, ImageView imageView, int id) {
		// An empty URL only gets the default image; nothing is loaded.
		if (StringTools.isEmpty(url)) {
			imageView.setImageResource(id);
		}else {
			Logs.d(TAG, "下载drawable空值！"+url);
			Logs.d(TAG, "下载drawable空值！"+imageView);
			Logs.d(TAG, "下载drawable空值！"+id);
			// Setting the default first keeps a reused view from showing its old picture until the
			// new one is ready.
			imageView.setImageResource(id);
			// The tag records which URL this view now wants, for the callback's check below.
			imageView.setTag(url);
			Drawable cacheImage = asyncImageLoader.loadDrawable(url
					, imageView , new ImageCallback() {
						// 请参见实现：如果第一次加载url时下载还没有完成，
						// 则会在通过这个方法取得数据后对显示进行更新
						public void imageLoaded(Drawable imageDrawable, ImageView imageView,
								String imageUrl) {
							String path = (String)imageView.getTag();
							// The tag equals the URL passed to downloadPic, so a view reused for
							// another URL ignores a late result for the old one.
							if( imageUrl.endsWith(path)){
								Logs.d(TAG, "设置回调图片");
								if(imageDrawable!=null){
									imageView.setImageDrawable(imageDrawable);
								}else{
									Logs.d(TAG, "下载的图片空，没有后续操作");
								}
							}
						}
			
					});
			if (cacheImage == null) {// 如果缓存图片未取到则，设置默认图片！
				Logs.d(TAG, "图片加载失败设置默认图片");
				imageView.setImageResource(id);
			} else {
				Logs.d(TAG, "设置获取图片");
				imageView.setImageDrawable(cacheImage);
			}
		}
	}
	
}
