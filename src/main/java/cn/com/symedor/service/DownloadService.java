/*
 * Downloads a file in the background and shows its progress in a notification. Callers send start,
 * pause, resume or stop in the "flag" extra, and onStartCommand forwards each to a Downloader. The
 * Downloader reports back through downListener, which writes the shared progress and flag fields
 * and wakes ServiceHandler to redraw the notification on its own HandlerThread. On success the
 * installer opens, and tapping the notification's view reaches mReceiver, which does the same.
 */
package cn.com.symedor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import cn.com.symedor.R;

import com.obderia.download.DownloadListener;
import com.obderia.download.Downloader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 自动更新程序版本的service
 */
public class DownloadService extends Service {

	public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";
	public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";
	public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";

	/**
	 * Download states kept in flag: Init when idle or reset, Down while bytes count toward
	 * progress, Pause after onPause, Done once progress reaches 100.
	 */
	static final int Flag_Init = 0;
	static final int Flag_Down = 1;
	static final int Flag_Pause = 2;
	static final int Flag_Done = 3;
	public int getProgress() {
		return progress;
	}

	public int getFlag() {
		return flag;
	}

	private int progress = 0;
	private int flag;
	private static DownloadService instance;
	/**
	 * Returns the service most recently created, set in onCreate; it is null before the first one
	 * starts.
	 */
	public static DownloadService getInstance() {
	    return instance;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after onSuccess has stored an .apk name, so clicks during the download do
            // nothing; the path is rebuilt from that name alone.
            if (intent.getAction().equals("onclick")&&fileName != null&&fileName.endsWith(".apk")) {
                //点击提示框，安装app
                Intent mIntent = new Intent();
                File mFile = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/" + fileName);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setDataAndType(Uri.fromFile(mFile),
                        "application/vnd.android.package-archive");
                startActivity(mIntent);
                // Closes the notification shade so the installer is in view.
                collapseStatusBar(context);
            }
        }
    };

	// 下载监听
	String fileName;
	private DownloadListener downListener = new DownloadListener() {
		// Total size from onStart; onProgress divides by it.
		int fileSize;
		Intent intent = new Intent();
		@Override
		public void onSuccess(File file) {
		    fileName =  file.getName();
			Intent mIntent = new Intent();
			File mFile = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + fileName);
			   mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   mIntent.setAction(Intent.ACTION_VIEW);
			   mIntent.setDataAndType(Uri.fromFile(mFile),
			            "application/vnd.android.package-archive");
			// Replaces pIntent, so the next notify from ServiceHandler, which reapplies pIntent,
			// makes a tap open the installer.
			pIntent = PendingIntent.getActivity(DownloadService.this, R.string.app_name, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pIntent;
			startActivity(mIntent);
		}

		@Override
		public void onStart(int fileSize) {
			this.fileSize = fileSize;
			flag = Flag_Down;
		}

		@Override
		public void onResume() {
			flag = Flag_Down;
		}

		@Override
		public void onProgress(int downloadedSize) {
			// Progress counts only in the Down state, so callbacks while paused or after Done
			// change nothing.
			if (flag == Flag_Down) {
				// The float cast avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25.
				progress = (int) ((float) downloadedSize / fileSize * 100);
				if (progress == 100) {
					flag = Flag_Done;
				}
				// An empty message just wakes ServiceHandler, which reads progress itself on its
				// own thread.
				mServiceHandler.sendMessage(new Message());
			}
		}

		@Override
		public void onPause() {
			flag = Flag_Pause;
		}

		@Override
		public void onFail() {
			intent.setAction(ACTION_DOWNLOAD_FAIL);
			sendBroadcast(intent);
			// Back to Init so that a later start command can run again.
			flag = Flag_Init;
			stopSelf();
		}

		@Override
		public void onCancel() {
			progress = 0;
			flag = Flag_Init;
			stopSelf();
		}
	};
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	Notification notification;
	RemoteViews view;
	PendingIntent pIntent;
	String url;
	Downloader downloader;
	DownThread mThread;
	NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		instance = this;
		flag = Flag_Init;
		init();
		super.onCreate();
	}

	private void init() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.hs_app_icon, "正在下载",System.currentTimeMillis());
		view = new RemoteViews(getPackageName(), R.layout.download_notify);
		notification.contentView = view;
		// pIntent starts out empty, and ServiceHandler reapplies it on each redraw, so the
		// assignment below lasts only until the first redraw.
		pIntent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pIntent;
		
		PendingIntent pendingintent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = pendingintent;
		
		
		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread("ServiceStartArguments");
		// Notification updates run on this looper, off the main thread.
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
		//下载过程的通知栏的点击事件
		Intent buttonIntent = new Intent("onclick");
        // Taps on R.id.relative in the custom layout broadcast "onclick" to mReceiver, which is
        // registered here and unregistered in onDestroy.
        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.relative, pendButtonIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("onclick");
        registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the service after killing it, and there
		// is no command to run.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		// Each command must carry "flag" and "url" extras.
		String msg = intent.getExtras().getString("flag");
		url = intent.getExtras().getString("url");
		if (mThread == null) {
			mThread = new DownThread();
		}
		if (downloader == null) {
			// Built once per service from the first url, saving under the text after its last
			// slash: .../app-1.apk gives app-1.apk. Later urls are ignored.
			downloader = new Downloader(this, url, url.substring(url
					.lastIndexOf("/") + 1));
		}
		downloader.setDownloadListener(downListener);
		// Commands other than these four only create the objects above.
		if (msg.equals("start")) {
			notificationManager.notify(0,	notification);
			startDownload();
		} else if (msg.equals("pause")) {
			downloader.pause();
		} else if (msg.equals("resume")) {			
			downloader.resume();
		} else if (msg.equals("stop")) {
			downloader.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload() {
		// While the state is Down or Done, a repeated start is ignored.
		if (flag == Flag_Init || flag == Flag_Pause) {
			// A Thread can be started only once, so a finished one is replaced.
			if (mThread != null && !mThread.isAlive()) {
				mThread = new DownThread();
			}
			mThread.start();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Resets the state first, then waits for DownThread, whose run ends when
			// downloader.start returns.
			flag = Flag_Init;
			if (mThread != null) {
				mThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mThread = null;
		unregisterReceiver(mReceiver);
		mServiceLooper.quit();
		super.onDestroy();
	}

	class DownThread extends Thread {
		@Override
		public void run() {
			// From Pause the flag stays, so progress is ignored until the listener's onStart or
			// onResume sets Down.
			if (flag == Flag_Init || flag == Flag_Done) {
				flag = Flag_Down;
			}
			downloader.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private class ServiceHandler extends Handler {
		int shownProgress = 0;

		public ServiceHandler(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {
			// Redraws only when the percentage has changed, so repeated values do not renotify.
			if (progress != shownProgress) {
				view.setProgressBar(R.id.noti_pd, 100, progress, false);
				view.setTextViewText(R.id.noti_progress, "下载" + progress + "%");
				shownProgress = progress;
				notification.contentView = view;
				notification.contentIntent = pIntent;
				notificationManager.notify(0, notification);
			}
			super.handleMessage(msg);
		}
	}
	
	/**
     * 收起状态栏 使用反射实现
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            // The status bar service's method is named collapse up to API 16 and collapsePanels
            // after it; any failure is printed and ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
