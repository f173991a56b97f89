/*
 * Server settings screen: on a button tap, the typed IP, port and path overwrite the static server
 * fields in MBankConstants, and WEB_ROOT is rebuilt from them. It then shows a confirmation toast
 * and starts IndexActivity.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.common.MBankConstants;

/**
 * 
 * @ClassName: Steinfo 
 * @Description: 设置服务器信息
 *
 */
public class Steinfo extends Activity{
	private EditText ip;
	private EditText duankou;
	private EditText path;
	private Button change;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_info);
		ip = (EditText) findViewById(R.id.ip);
		duankou = (EditText) findViewById(R.id.duankou);
		path = (EditText) findViewById(R.id.path);
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ip = Steinfo.this.ip.getText().toString();
				String duankou = Steinfo.this.duankou.getText().toString();
				String path = Steinfo.this.path.getText().toString();
				 MBankConstants.HTTP_SERVER_IP = ip;
				 MBankConstants.HTTP_SERVER_PORT = duankou;
				 MBankConstants.PROJECT_PATH = path;
				 MBankConstants.WEB_ROOT = MBankConstants.SERVER_PROTOCOL + MBankConstants.HTTP_SERVER_IP +
		                    ":" + MBankConstants.HTTP_SERVER_PORT + "/" + MBankConstants.PROJECT_PATH + "/" ;
				Toast.makeText(Steinfo.this, "设置成功", Toast.LENGTH_SHORT).show();
				// This activity is not finished, so it stays on the back stack below
				// IndexActivity.
				Intent it = new Intent(Steinfo.this,IndexActivity.class);
				startActivity(it);
			}
		});
	}
	
	
}
