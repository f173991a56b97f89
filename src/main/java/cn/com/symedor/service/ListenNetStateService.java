/*
 * A bound service watches connectivity changes and records in MBankConstants whether a mobile
 * connection goes through a default proxy. On the first available connection it reads the
 * installed version name and posts it to the app-version endpoint. The JSON reply drives dialogs
 * over the application's current activity, an optional image-archive refresh unpacked to external
 * storage, and a jump through mHandler to either the guide screen or the index screen. A second
 * Handler, handler, updates the download dialog while DownFile streams an APK. DownloadReceiver
 * reacts to DownloadService broadcasts, and location fixes are cached for callers that reach the
 * service through MsgBinder. The broadcast receivers, the tasks and the worker threads share
 * fields such as activity, httpClient and first.
 */
package cn.com.symedor.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.LoadingGuideActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.view.DownloadDialog;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.VersionConfirmationDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ListenNetStateService extends Service {
	/**
	 * 实现功能： 
	 * 1.监听网络状态 
	 * 2.获取当前的Activity 
	 * 3.跳转到主界面 4.判断CMWAP
	 */

	// 1M 字节数
	private static final double BYTES_PER_MB = 1.048576E06;

	/**
	 * Both are re-read on every connectivity broadcast, so they reflect only the latest change.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;

	/**
	 * Stays null until the location client delivers its first fix, so getLatitude and getLongitude
	 * can return null to early callers.
	 */
	private Double Latitude; // 纬度
	private Double Longitude; // 经度
	/**
	 * Taken from the application by update and update1. If it is still null, each task's
	 * doInBackground falls back to HttpTools and keeps that client for later requests.
	 */
	private HttpClient httpClient;

	/**
	 * Captured in onCreate and re-read by every dialog helper. The navigation messages finish this
	 * activity after starting the next screen.
	 */
	private Activity activity;

	/**
	 * When true and the server reports no update, the "latest version" dialog is shown and the
	 * flag is cleared, so it appears once per set.
	 */
	private boolean checkVersion;// 选择更新还是确定，用于进入activity类型的判断
	private SharedPreferences sharedPreferences;

	private LayoutInflater mInflater;

	/**
	 * Formats megabytes with one decimal and grouping. For example, 1234567 bytes / 1048576 gives
	 * 1.177, which formats as "1.2".
	 */
	private DecimalFormat nf = new DecimalFormat("###,##0.0");
	private String APP_URL = "";
	/**
	 * Set by the image-refresh thread. The optional-update dialog in UpdateTextTask reads it to
	 * choose the guide screen (true) or the index screen (false).
	 */
	private boolean update = false;
	private String imgVer;
	/**
	 * Guards update1 so the startup version check runs only once per service instance, even though
	 * connectivity broadcasts repeat.
	 */
	private boolean first = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder. Clients cast it to MsgBinder and call getService to
		// reach this instance.
		return new MsgBinder();
	}

	public class MsgBinder extends Binder {
		/**
		 * 获取当前Service的实例
		 */
		public ListenNetStateService getService() {
			return ListenNetStateService.this;
		}
	}

	public Double getLatitude() {
		return Latitude;
	}

	public Double getLongitude() {
		return Longitude;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application's current activity at creation time. Later dialogs refresh it before
		// use.
		activity = ((DBankApplication) getApplicationContext()).getActivity();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// mReceiver is called on every connectivity change. This receiver and the download
		// receiver below must both stay registered until onDestroy unregisters them.
		registerReceiver(mReceiver, mFilter);
		
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(DownloadService.ACTION_DOWNLOAD_SUCCESS);
		filter.addAction(DownloadService.ACTION_DOWNLOAD_FAIL);
		registerReceiver(receiver, filter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops periodic location updates and removes both receivers registered in onCreate.
		mLocationClient.stop();
		unregisterReceiver(mReceiver);
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}
	private String CustVer = "1.0";
	/**
	 * Any failure while reading package info is swallowed, which leaves CustVer at its previous
	 * value.
	 */
	public void getVersion() {
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			CustVer = packageInfo.versionName;
		} catch (Exception e) {

		}
	}

	public boolean isCheckVersion() {
		return checkVersion;
	}

	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("DefaultLocale")
		public void onReceive(Context context, Intent intent) {
			// 网络状态发生变化后会收到广播，广播中的Intent中封装网络信息
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// A null or unavailable network clears the proxy flag and sends message 1, which
				// opens the guide screen.
				if (info != null && info.isAvailable()) {
					MBankConstants.isCMWAP = false;
					// Only a connection of type "mobile" is checked for a proxy. The flag is set
					// when either the default host is non-null or the port is not -1. For example,
					// host null with port 80 still counts as proxied.
					if (info.getTypeName() != null
							&& info.getTypeName().toLowerCase().equals("mobile")) {

						String host = Proxy.getDefaultHost();
						int port = Proxy.getDefaultPort();
						if (host != null || port != -1) {
							MBankConstants.isCMWAP = true;
							MBankConstants.WAP_PROXY_IP = host;
							MBankConstants.WAP_PROXY_port = port;
						}
					}
					
					// CustVer is refreshed before update1 queues the request that embeds it in the
					// URL.
					getVersion();
					update1(context);

					// The location client is configured and started off the receiver's thread.
					// InitLocation must run before start so the options take effect.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							InitLocation();
							mLocationClient.start();
						}
					});
					thread.start();

					info.getTypeName();

				} else {
					MBankConstants.isCMWAP = false;
					mHandler.sendEmptyMessage(1); 
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intentLogin = new Intent(activity,
						LoadingGuideActivity.class);
				intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentLogin);
				activity.finish();
				break;
			case 2:
				Intent intent = new Intent(activity, IndexActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				activity.finish();
				break;
			}
		};
	};

	/**
	 * Requests high-accuracy fixes in gcj02 coordinates with addresses. The 60 * 1000 ms scan span
	 * makes the client report again every minute.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式,高精度
		option.setCoorType("gcj02");// 返回的定位的该类型的
		option.setScanSpan(60 * 1000);// 单位是毫秒
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites both fields, so readers always see the most recent callback.
			Latitude = location.getLatitude();
			Longitude = location.getLongitude();
		}
	}

	/**
	 * Each call runs a fresh UpdateTextTask2, unlike update1. The only exit from the current
	 * screen that variant takes is the forced-update confirm, which ends the process.
	 */
	public void update(Context context) {
		httpClient = ((DBankApplication) getApplication()).getHttpClient();
		new UpdateTextTask2(context).execute();
	}

	public void update1(Context context) {
		if (first) {
			first = false;
			httpClient = ((DBankApplication) getApplication()).getHttpClient();
			new UpdateTextTask(context).execute();
		}
	}

	/**
	 * The startup version check. Every navigation away from the launching screen depends on its
	 * outcome.
	 */
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
		private String needUp;
		private JSONObject rpJson;
		private AlertDialog.Builder builder;
		private String desc;
		private String type;
		private String url;
		private String msg = null;
		private String connect = "";
		private Context context;

		UpdateTextTask(Context context) {

			this.context = context;

		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Posts an empty UTF-8 body to the APP_VERSION path with the installed version
		 * substituted. A 200 response is parsed into rpJson. Any other status sends message 2
		 * straight from the background thread. Exceptions leave rpJson null, and the method always
		 * returns null.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String transURL = MBankURL.getTransPath("APP_VERSION")
				.replace("@CustVer", CustVer);
				HttpPost request = new HttpPost(transURL);
				HttpEntity entity = new StringEntity("", "UTF-8");
				request.setEntity(entity);

				HttpResponse response = null;
				String rpstr = "";
				if (httpClient == null) {
					httpClient = HttpTools.getInstence().getHttpClient(context);
					response = httpClient.execute(request);
				} else {
					response = httpClient.execute(request);
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					rpstr = EntityUtils.toString(response.getEntity());
					rpJson = new JSONObject(rpstr);
				} else {
					msg = getResources().getString(
							R.string.login_faill_services_erroecode);
					mHandler.sendEmptyMessage(2);
				}
			} catch (HttpHostConnectException e) {
				connect = getResources().getString(R.string.system_connect_error);
			} catch (Exception e) {
				connect = getResources().getString(R.string.system_connect_error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (builder == null) {
				builder = new AlertDialog.Builder(activity);
			}

			try {
				// 有网络
				if (rpJson != null) {
					// 获取数据
					if (rpJson.has("desc"))
						desc = rpJson.getString("desc");
					if (rpJson.has("needUp"))
						needUp = rpJson.getString("needUp");
					if (rpJson.has("type"))
						type = rpJson.getString("type");
					if (rpJson.has("url"))
						url = rpJson.getString("url");

					// "1".endsWith(x) is true only for "1" and for the empty string. So needUp ""
					// is handled like "1", and type "" selects the forced dialog just as "1" does.
					if ((needUp != null) && ("1".endsWith(needUp))) {
						if ((type != null) && ("1".endsWith(type))) {
							alertMeg(desc);
						} else {
							alertMessage(desc);
						}
					} else {
						// No update is needed. Only a pending checkVersion request produces a
						// dialog here.
						if (checkVersion) {
							alertMeg();
							checkVersion = false;
						}
					}

					// The image refresh runs on its own thread because it does network and file
					// I/O. It also makes the final navigation decision when needUp is "0".
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// imgVer is assigned only when STATUS is "1". Otherwise it keeps
								// any earlier value or stays null.
								if (rpJson.has("STATUS")) {
									String status = rpJson.getString("STATUS");
									if ("1".equals(status)) {
										imgVer = rpJson.getString("APP_IMG_VER");
									}
								}
								sharedPreferences = getSharedPreferences("USER_MOBILEPHOEN_SETTING", Context.MODE_PRIVATE);
								String ver = sharedPreferences.getString("APP_VER", "");
								// && binds tighter than ||, so a refresh happens when nothing is
								// stored yet, or when imgVer is numerically greater. For example,
								// stored "1.2" with imgVer "1.3" refreshes, but imgVer "1.10"
								// parses as 1.1 and does not. A value that is not a number throws
								// into the catch below.
								if ("".equals(ver) || imgVer != null && Double.parseDouble(imgVer) > Double.parseDouble(ver)) {
									update = true;
									APP_URL = rpJson.getString("APP_IMG_URL");
									// The archive is written to SymeDor/symeDor.zip on external
									// storage. Any older copy is deleted first so the new download
									// replaces it.
									String downPath = Environment
											.getExternalStorageDirectory()
											+ "/SymeDor/";
									File f = new File(downPath);
									if (!f.exists()) {
										f.mkdirs();
									}
									String outpath = downPath + "symeDor.zip";
									File file = new File(outpath);
									if (file.exists()) {
										file.delete();
									}
									// Streams the archive with 5-second connect and read timeouts
									// through a 1 KB buffer.
									URL url = new URL(APP_URL);
									URLConnection con = url.openConnection();
									con.setConnectTimeout(5000);
									con.setReadTimeout(5000);
									InputStream is = con.getInputStream();
									byte[] bs = new byte[1024];
									int len;
									OutputStream os = new FileOutputStream(
											outpath);
									while ((len = is.read(bs)) != -1) {
										os.write(bs, 0, len);
									}
									os.close();
									is.close();
									// The old image tree is removed before unzipping so files
									// missing from the new archive do not survive.
									String imgpath = Environment
											.getExternalStorageDirectory()
											+ "/SymeDor/symeDorImg";
									File imgpathfile = new File(imgpath);
									if (imgpathfile.exists()) {
										DeleteFiles(imgpathfile);
									}
									String path = Environment
											.getExternalStorageDirectory()
											+ "/SymeDor/symeDorImg/";
									File f1 = new File(path);
									if (!f1.exists()) {
										f1.mkdirs();
									}
									File zipFile = new File(outpath);
									upZipFile(zipFile, path);
									// The new version is stored only after the unzip finishes, so
									// a refresh that throws is retried on the next check.
									sharedPreferences.edit().putString("APP_VER", imgVer)
											.commit();
									// After a refresh with needUp "0", the guide screen opens.
									// When needUp is "1", navigation is left to the dialog
									// callbacks.
									if (needUp.equals("0")) {
										mHandler.sendEmptyMessage(1);
									}
									return;
								}
								update = false;

								// No refresh was needed. needUp "0" goes to the index screen. A
								// null needUp throws here, and the catch sends nothing because
								// "0".equals(null) is false.
								if (needUp.equals("0")) {
									mHandler.sendEmptyMessage(2);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if ("0".equals(needUp)) {
									mHandler.sendEmptyMessage(2);
								}
							}
						}
					});
					thread.start();
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Dims the current activity's window to alpha 0.5 while the "latest version" dialog is up.
		 * Confirm restores it to 1.0.
		 */
		private void alertMeg() {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();

			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = (float) 0.5;
			activity.getWindow().setAttributes(lp);

			final VersionConfirmationDialog confirmDialog = new VersionConfirmationDialog(
					context, "您的软件是最新版本!", "确定");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new VersionConfirmationDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);
						}
					});
		}

		/**
		 * Forced update: the dialog cannot be cancelled. Confirm shows the download dialog before
		 * DownFile starts on a new thread, because handler writes to that dialog's static views.
		 */
		private void alertMeg(String msg) {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();
			final VersionConfirmationDialog confirmDialog = new VersionConfirmationDialog(
					activity, msg, "确定");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new VersionConfirmationDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							alertDownload();

							Thread thread = new Thread() {
								public void run() {
									try {
										DownFile(url);
									} catch (Exception e) {
										
									}
								}
							};
							thread.start();

						}
					});
		}

		/**
		 * Optional update. Both buttons restore the window alpha and then route by update: message
		 * 1 if the image refresh ran, otherwise message 2. Confirm also starts DownloadService
		 * with flag "start" and the server's url.
		 */
		private void alertMessage(String msg) {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = (float) 0.5;
			activity.getWindow().setAttributes(lp);
			final QuitDialog quitDialog = new QuitDialog(activity, msg, "取消",
					"确定");
			quitDialog.setCanceledOnTouchOutside(false);
			quitDialog.setCancelable(false);
			quitDialog.show();
			quitDialog
					.setClicklistener(new QuitDialog.ClickListenerInterface() {

						@Override
						public void doCancel() {
							quitDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);
							if (update) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}

						@Override
						public void doResponse() {
							quitDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);

							Intent it = new Intent(activity,
									DownloadService.class);
							it.putExtra("flag", "start");
							it.putExtra("url", url);
							activity.startService(it);

							if (update) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}

					});
		}

		/**
		 * Shows the progress dialog whose static widgets handler updates during DownFile.
		 */
		private void alertDownload() {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();
			final DownloadDialog downloadDialog = new DownloadDialog(activity);
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
		}
	}

	/**
	 * Same request and reply parsing as UpdateTextTask. Here a non-200 status does not navigate,
	 * no image refresh runs, and a failure only shows a toast.
	 */
	class UpdateTextTask2 extends AsyncTask<Void, Integer, Integer> {
		private String needUp;
		private JSONObject rpJson;
		private AlertDialog.Builder builder;
		private String desc;
		private String type;
		private String url;
		private String msg = null;
		private String connect = "";
		private Context context;

		UpdateTextTask2(Context context) {

			this.context = context;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String transURL = MBankURL.getTransPath("APP_VERSION")
				.replace("@CustVer", CustVer);
				HttpPost request = new HttpPost(transURL);
				HttpEntity entity = new StringEntity("", "UTF-8");
				request.setEntity(entity);

				HttpResponse response = null;
				String rpstr = "";
				if (httpClient == null) {
					httpClient = HttpTools.getInstence().getHttpClient(context);
					response = httpClient.execute(request);
				} else {
					response = httpClient.execute(request);
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					rpstr = EntityUtils.toString(response.getEntity());
					rpJson = new JSONObject(rpstr);
				} else {
					msg = getResources().getString(
							R.string.login_faill_services_erroecode);
				}

			} catch (HttpHostConnectException e) {
				connect = getResources().getString(
						R.string.system_connect_error);
			} catch (Exception e) {
				connect = getResources().getString(
						R.string.system_connect_error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (builder == null) {
				builder = new AlertDialog.Builder(activity);
			}

			try {
				// 有网络
				if (rpJson != null) {
					// 获取数据
					if (rpJson.has("desc"))
						desc = rpJson.getString("desc");
					if (rpJson.has("needUp"))
						needUp = rpJson.getString("needUp");
					if (rpJson.has("type"))
						type = rpJson.getString("type");
					if (rpJson.has("url"))
						url = rpJson.getString("url");

					if ((needUp != null) && ("1".endsWith(needUp))) {
						if ((type != null) && ("1".endsWith(type))) {
							alertMeg(desc);
						} else {
							alertMessage(desc);
						}
					} else {
						if (checkVersion) {
							alertMeg();
							checkVersion = false;
						}
					}

				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		private void alertMeg() {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();

			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = (float) 0.5;
			activity.getWindow().setAttributes(lp);

			final VersionConfirmationDialog confirmDialog = new VersionConfirmationDialog(
					context, "您的软件是最新版本!", "确定");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new VersionConfirmationDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);

						}
					});
		}

		/**
		 * Forced update variant. Confirm restores the window, asks DownloadService to start the
		 * download, finishes the activity and then calls System.exit(0).
		 */
		private void alertMeg(String msg) {
			activity = ((DBankApplication) getApplicationContext())
					.getActivity();
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = (float) 0.5;
			activity.getWindow().setAttributes(lp);
			final VersionConfirmationDialog confirmDialog = new VersionConfirmationDialog(
					activity, msg, "确定");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new VersionConfirmationDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);
							Intent it = new Intent(activity,
									DownloadService.class);
							it.putExtra("flag", "start");
							it.putExtra("url", url);
							activity.startService(it);
							activity.finish();
							System.exit(0);

						}
					});
		}

		/**
		 * Cancel only restores the window. Confirm also starts DownloadService. Neither button
		 * navigates.
		 */
		private void alertMessage(String msg) {

			activity = ((DBankApplication) getApplicationContext())
					.getActivity();
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = (float) 0.5;
			activity.getWindow().setAttributes(lp);
			final QuitDialog quitDialog = new QuitDialog(activity, msg, "取消",
					"确定");
			quitDialog.setCanceledOnTouchOutside(false);
			quitDialog.setCancelable(false);
			quitDialog.show();
			quitDialog
					.setClicklistener(new QuitDialog.ClickListenerInterface() {

						@Override
						public void doCancel() {
							quitDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);
						}

						@Override
						public void doResponse() {
							quitDialog.dismiss();
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = (float) 1.0;
							activity.getWindow().setAttributes(lp);
							Intent it = new Intent(activity,
									DownloadService.class);
							it.putExtra("flag", "start");
							it.putExtra("url", url);
							activity.startService(it);
						}

					});
		}
	}

	private int FileLength;
	/**
	 * Handler
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					DownloadDialog.download_pb.setMax(FileLength);
					break;
				case 2:
					activity.finish();
					break;
				case 3:
					// Example: a Content-Length of 5242880 bytes gives 5.0, shown as "5.0M".
					DownloadDialog.tv03.setText(nf.format(filesumlength / BYTES_PER_MB) + "M");
					break;
				case 4:
					openFile(Environment.getExternalStorageDirectory() + "/SYMEDOR/symedor.apk");
					break;
				case 5:
					int p = Integer.parseInt(msg.obj.toString()) ;
					
					if(p!=0){
						// Downloaded MB equals the total times the percent / 100 / one MB. For
						// example, 5242880 bytes at 40 gives 2097152 bytes, shown as 2.0. Nothing
						// is written at 0 percent.
						DownloadDialog.tv01.setText(String.valueOf(Double.parseDouble(nf.format(filesumlength*apkdownlen/100/BYTES_PER_MB))));
					}
					DownloadDialog.download_pb.setProgress(p);
					break;
				}
			}
		}
	};

	/**
	 * filesumlength holds the reported Content-Length. filelength accumulates the bytes written by
	 * DownFile.
	 */
	private int filesumlength;
	private int filelength;

	/**
	 * Replaces SYMEDOR/symedor.apk on external storage with the file at url, posting progress to
	 * handler. When the stream ends it opens the installer. Exceptions are only printed.
	 */
	private void DownFile(String url) {
		String apkpath = Environment.getExternalStorageDirectory()
				+ "/SYMEDOR/symedor.apk";
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/SYMEDOR/");
		// 判断文件夹是否存在
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(apkpath);
		// 判断文件是否存在
		if (file.exists()) {
			file.delete();
		}
		try {
			URL u = new URL(url);
			URLConnection con = u.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(5 * 1000);
			filesumlength = con.getContentLength();
			// Sent before the body is read, so the total size appears as soon as the headers
			// arrive.
			handler.sendEmptyMessage(3);
			InputStream is = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			OutputStream os = new FileOutputStream(file);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				filelength += len;
				// The multiplication is done in long so filelength * 100 cannot overflow int. For
				// example, 1048576 of 5242880 bytes gives 20. A message is sent only when the
				// percent changes.
				int prog = (int) (((long) filelength * 100) / filesumlength);
				if (apkdownlen != prog) {
					apkdownlen = prog;
					Message message = new Message();
					message.obj = apkdownlen;
					message.what = 5;
					handler.sendMessage(message);
				}
			}
			os.close();
			is.close();
			openFile(Environment.getExternalStorageDirectory()
					+ "/SYMEDOR/symedor.apk");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private int apkdownlen = 0;

	/**
	 * 实现文件的打开
	 */
	public void openFile(String path) {
		File f = new File(path);
		if (!f.exists()) {
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_LONG).show();
			return;
		}
		String name = f.getName();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		startActivity(intent);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a non-empty directory. A null listing
	 * is treated like an empty one and the directory is deleted directly.
	 */
	public void DeleteFiles(File file) {
		if (file.isFile()) {
			file.delete();

		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();

			} else {
				for (File f : childFile) {
					DeleteFiles(f);
				}
				file.delete();

			}
		}
	}

	/**
	 * Extracts every entry under folderPath, which must end with a separator because names are
	 * appended to it directly. Every target is checked by ensureInsideDir before anything is
	 * created, so entries using ".." cannot leave folderPath.
	 */
	public void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		@SuppressWarnings("resource")
		ZipFile zfile = new ZipFile(zipFile);
		Enumeration<?> zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		File baseDir = new File(folderPath);
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			// The raw name is checked first, then the decoded path again, because re-decoding the
			// bytes as GB2312 can change the resulting path.
			ensureInsideDir(baseDir, new File(folderPath + ze.getName()));
			if (ze.isDirectory()) {
				String dirstr = folderPath + ze.getName();
				// Entry names are read as ISO-8859-1 bytes and re-decoded as GB2312 to recover
				// Chinese names.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				File f = new File(dirstr);
				ensureInsideDir(baseDir, f);
				f.mkdir();
				continue;
			}
			File outFile = getRealFileName(folderPath, ze.getName());
			ensureInsideDir(baseDir, outFile);
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					outFile));
			InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
			int readLen = 0;
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			is.close();
			os.close();
		}
		zfile.close();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The target must equal the base or start
	 * with base plus a separator, so "/x/img2" is rejected for base "/x/img".
	 */
	private static void ensureInsideDir(File baseDir, File target)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target dir: "
					+ target.getPath());
		}
	}

	/**
	 * Splits the entry name on "/", re-decodes each segment from ISO-8859-1 to GB2312, and creates
	 * the parent directories. For example, "icons/a.png" becomes baseDir/icons/a.png, with
	 * baseDir/icons created.
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

				}
				ret = new File(ret, substr);

			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
			ret = new File(ret, substr);
			return ret;
		}
		return ret;
	}

	DownloadReceiver receiver;

	/**
	 * Progress broadcasts are ignored. Success stops DownloadService and, for a name ending in
	 * ".apk", opens the installer on that file in the public Downloads directory. Failure shows a
	 * toast.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadService.ACTION_DOWNLOAD_PROGRESS)) {
				// 进度广播不做处理
			} else if (action.equals(DownloadService.ACTION_DOWNLOAD_SUCCESS)) {

				Intent it = new Intent(activity, DownloadService.class);
				ListenNetStateService.this.stopService(it);

				String name = intent.getExtras().getString("file");

				if (name.endsWith(".apk")) {
					Intent install = new Intent();
					File mFile = new File(
							Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							+ "/" + name);
					// NEW_TASK is required because the installer is started from the service's
					// context rather than an activity.
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setAction(android.content.Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(mFile),
							"application/vnd.android.package-archive");
					startActivity(install);
				}

			} else if (action.equals(DownloadService.ACTION_DOWNLOAD_FAIL)) {
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
