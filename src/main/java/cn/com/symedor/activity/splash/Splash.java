/*
 * Replaces the shared server address fields in MBankConstants with saved values when they exist.
 * It then binds the network listening service and keeps the bound instance in a static field that
 * other code can reach. The activity never finishes itself here.
 */
package cn.com.symedor.activity.splash;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import cn.com.symedor.R;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.service.ListenNetStateService;

/**
 * 启动页：读取服务器设置，绑定网络监听服务；服务检查版本后打开引导页或首页，并关闭本页。
 */
public class Splash extends Activity {

	/**
	 * Null until the connection callback runs, and null again after a disconnect, so readers must
	 * allow for null.
	 */
	public static ListenNetStateService listenNetStateService;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			listenNetStateService = ((ListenNetStateService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			listenNetStateService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// 服务创建时取当前Activity，须先设置
		((DBankApplication) getApplicationContext()).setActivity(this);

		// 服务器设置（SettingActivity保存）
		SharedPreferences settings = getSharedPreferences(MBankConstants.SharedPreferences_URL, MODE_PRIVATE);
		// Without saved settings the MBankConstants fields keep their existing values and WEB_ROOT
		// is not rebuilt.
		if (settings.contains("SETTING_IP")) {
			MBankConstants.HTTP_SERVER_IP = settings.getString("SETTING_IP", "");
			MBankConstants.HTTP_SERVER_PORT = settings.getString("SETTING_PORT", "");
			MBankConstants.PROJECT_PATH = settings.getString("PROJECT_PATH", "");
			if (settings.getBoolean("SETTING_SSL", false)) {
				MBankConstants.SERVER_PROTOCOL = "https://";
			} else {
				MBankConstants.SERVER_PROTOCOL = "http://";
			}
			MBankConstants.WEB_ROOT = MBankConstants.SERVER_PROTOCOL + MBankConstants.HTTP_SERVER_IP + ":"
					+ MBankConstants.HTTP_SERVER_PORT + "/" + MBankConstants.PROJECT_PATH + "/";
		}

		// 通过Application绑定，绑定在本页关闭后仍然有效
		Intent intent = new Intent("cn.com.symedor.communication.link");
		// Naming the package makes the action intent explicit enough for bindService and limits it
		// to this app's own service.
		intent.setPackage(getPackageName());
		getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
}
