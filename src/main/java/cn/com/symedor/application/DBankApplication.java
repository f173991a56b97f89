/*
 * Holds process-wide state for the app. onCreate stores the Android-created object for
 * getInstance, reads a zero-padded bank code from manifest meta-data and the version name into
 * static fields, and makes sure a device id exists in shared preferences. It also builds a Baidu
 * LocationClient and registers a listener that copies each reported fix into the public Latitude
 * and Longitude fields; onCreate itself does not start the client. Screens share the current
 * Activity, an HttpClient, a bitmap, a picture name, a tab and a flag through plain getters and
 * setters. readBitMap decodes raw resources at reduced color depth.
 */
package cn.com.symedor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.HttpClient;

/**
 * Application subclass holding app-wide state in static and instance fields; getInstance returns
 * the object Android creates (set in onCreate).
 */
public class DBankApplication  extends Application{

	/**
	 * Static so code without a Context can reach the application object through getInstance.
	 */
	private static DBankApplication instance;
	/**
	 * Four-digit, zero-padded code from the manifest meta-data key bankCode; null until onCreate
	 * runs, or if the package lookup fails.
	 */
	private static String bankCode;
	/**
	 * Version name from this package's PackageInfo, returned by getVersion; null before onCreate.
	 */
	private static String custVer;
	private HttpClient httpClient;
	/**
	 * Static, so the list and every bitmap in it live as long as the process unless entries are
	 * removed.
	 */
	public static List<Bitmap> listbitmaps = new ArrayList<Bitmap>();
	private String pic_name ;
	public String getPic_name() {
		return pic_name;
	}

	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Whatever Activity a caller last set; kept here so other code can reach it through
	 * getInstance.
	 */
	private Activity activity;
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * The instance Android created; only before its onCreate does this make a new one, which has no
	 * base Context.
	 */
	public static DBankApplication getInstance() {
		if (instance == null) {
			instance = new DBankApplication();
		}
		return instance;
	}
	
		/** 
		* 百度Map辅助定位
		* */
		public double Latitude;//纬度
		/**
		 * Both coordinates stay 0.0 until the listener's first callback writes them, and
		 * afterwards hold only the latest fix.
		 */
		public	double Longitude;//经度
		public MyLocationListener mMyLocationListener;
		/**
		 * onCreate only builds this client with the application context and registers the listener
		 * on it.
		 */
		public LocationClient mLocationClient;
		/**
		 * Fetched once in onCreate for other code to use; nothing in this class vibrates.
		 */
		public Vibrator mVibrator;
		
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance returns this object rather than creating one
		// without a base Context.
		instance = this;
		
		/** 
		* 百度Map辅助定位
		* */		
		mLocationClient = new LocationClient(getApplicationContext());   

		mMyLocationListener = new MyLocationListener();                  //回调监听 

		mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
		mVibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		
		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// %04d pads the integer to four digits, so a meta-data value of 12 becomes "0012"; a
			// missing key gives Bundle.getInt's default of 0, which becomes "0000".
			bankCode = String.format("%04d",
					appInfo.metaData.getInt("bankCode"));
			PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
			custVer = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure bankCode and custVer keep their previous values (null on a fresh start)
			// and startup continues.
			e.printStackTrace();
		}

		// 本机唯一标识（每个入口都经过这里）
		SharedPreferences userSetting = getSharedPreferences("USER_MOBILEPHOEN_SETTING", MODE_PRIVATE);
		// A new id is generated only when none is stored, so the same 32-character hex string (a
		// UUID with its four dashes removed) persists across launches; commit writes it
		// synchronously.
		if ("".equals(userSetting.getString("DEVICENO", ""))) {
			userSetting.edit().putString("DEVICENO", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}
	
	public static String getVersion() {
		return custVer;
	}

	public static String getBankCode() {
		return bankCode;
	}

	/**
	 * tab starts as an empty string, while Flag starts as null.
	 */
	private String tab = "";
	private String Flag;

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public String getFlag() {
		return Flag;
	}
	public void setFlag(String Flag) {
		this.Flag = Flag;
	}
	
	/**
	 * A non-static inner class, so each callback writes straight into the outer object's Latitude
	 * and Longitude fields.
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
	         public void onReceiveLocation(BDLocation location){ 
			    Latitude = location.getLatitude();      
			    Longitude= location.getLongitude(); 
		}
	}
		
	/**
	 * Decodes a raw resource at two bytes per pixel without alpha; the stream opened here is closed
	 * once decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Two bytes per pixel: a 100x100 image takes 20,000 bytes instead of the 40,000 that
		// ARGB_8888 would need.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags let the system reclaim the pixel memory on older Android releases; newer
		// releases ignore them.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// decodeStream returns null when the data cannot be decoded, and the finally block
			// still closes the stream.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
