/*
 * Edits the server connection (host, port, project path and SSL flag), saves it to private
 * SharedPreferences and writes it back into the static fields of MBankConstants. It also keeps a
 * semicolon-separated history of ip#port#path entries. onCreate fills the fields from the current
 * constants and can override them with a history entry whose index arrives in the launching
 * intent. getList parses that history. save persists the new values, rebuilds WEB_ROOT and appends
 * the entry when it is not already stored.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.common.CommonUtil;
import cn.com.symedor.common.MBankConstants;

import java.util.Arrays;

public class SettingActivity extends Activity implements View.OnClickListener {

	private Button bt_left,bt_right;
	// 控件
	private EditText txtIP, txtPort, txtServerName;
	private CheckBox chkSSL;
	private Button btnSave;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setting);
		((TextView) findViewById(R.id.tvTop)).setText("设置");
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_left.setOnClickListener(this);
		// 将标题栏的右边按钮隐藏
		bt_right.setVisibility(View.GONE);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		settings = this.getSharedPreferences(MBankConstants.SharedPreferences_URL, MODE_PRIVATE);

		txtIP = (EditText) this.findViewById(R.id.txtIP);
		txtPort = (EditText) this.findViewById(R.id.txtPort);
		txtServerName = (EditText) this.findViewById(R.id.txtServerName);
		chkSSL = (CheckBox) this.findViewById(R.id.chkSSL);

		txtIP.setText(MBankConstants.HTTP_SERVER_IP);
		txtPort.setText(MBankConstants.HTTP_SERVER_PORT);
		txtServerName.setText(MBankConstants.PROJECT_PATH);

		if ("http://".equals(MBankConstants.SERVER_PROTOCOL)) {
			chkSSL.setChecked(false);
		} else {
			chkSSL.setChecked(true);
		}

		// 从历史设置页面传过来的
		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 when the key is absent, so an intent with extras but no index loads the
		// first history entry. The index must be below the number of stored entries.
		if (bundle != null && Integer.valueOf(bundle.getInt("SelectHisIndex")) != null) {
			int selectHisIndex = bundle.getInt("SelectHisIndex");

			String historyInfo = getList()[selectHisIndex];
			// History entries have the form ip#port#path, so the split yields exactly three fields
			// when saved by save(), empty ones included.
			String ip = historyInfo.split("#", -1)[0];
			String port = historyInfo.split("#", -1)[1];
			String path = historyInfo.split("#", -1)[2];

			txtIP.setText(ip);
			txtPort.setText(port);
			txtServerName.setText(path);
		}

	}

	/**
	 * Splits the stored history on ';'. A missing or empty value gives an empty array, and a value
	 * without a separator gives a single entry. Index order follows the order in which save
	 * appended the entries.
	 */
	private String[] getList() {
		String[] resList = new String[0];

		String cachStr = settings.getString("SETTING_HIS_LIST", "");

		if (!CommonUtil.isStringEmpty(cachStr)) {
			if (cachStr.indexOf(";") > -1) {
				resList = cachStr.split(";");
			} else {
				resList = new String[] { cachStr };
			}
		}

		return resList;
	}

	private void save() {
		// 历史记录信息需在清除设置前读取
		String historyInfo = settings.getString("SETTING_HIS_LIST", "");

		// 清除所有设置
		settings.edit().clear().commit();

		// After the clear, each key is committed on its own. The stored set ends up holding only
		// these four values plus WEB_ROOT and the history.
		settings.edit().putString("SETTING_IP", txtIP.getText().toString().trim()).commit();
		settings.edit().putString("SETTING_PORT", txtPort.getText().toString().trim()).commit();
		settings.edit().putString("PROJECT_PATH", txtServerName.getText().toString().trim()).commit();
		settings.edit().putBoolean("SETTING_SSL", chkSSL.isChecked()).commit();

		// The constants are read back from preferences rather than from the fields, so they
		// receive the trimmed text.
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

		/*
		 * 历史记录信息
		 */
		String currentInfo = MBankConstants.HTTP_SERVER_IP + "#" + MBankConstants.HTTP_SERVER_PORT + "#"
				+MBankConstants.PROJECT_PATH;
		if (CommonUtil.isStringEmpty(historyInfo)) {
			historyInfo = currentInfo;
		} else {
			// Whole entries are compared, so an entry that appears inside a longer existing one,
			// such as a path that is a prefix, is still added.
			if (!Arrays.asList(historyInfo.split(";")).contains(currentInfo)) {
				historyInfo += ";" + currentInfo;
			} 
		}

		// WEB_ROOT is stored after the clear so that the saved URL matches the constants just set.
		settings.edit().putString("WEB_ROOT", MBankConstants.WEB_ROOT).commit();
		settings.edit().putString("SETTING_HIS_LIST", historyInfo.trim()).commit();

		// The dialog only confirms the save. Its button has no action besides closing.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alertMsg))
				.setMessage(R.string.save_complete)
				.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		default:
			break;
		}
	}

}
