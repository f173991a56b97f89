/*
 * Lets the user pick a server host, port and project path from three fixed option lists. The
 * choice is applied to the shared server fields in MBankConstants, and then IndexActivity opens.
 * initList fills the lists before onCreate hands them to the spinners. The click handler maps each
 * spinner's selected position back into the same list, so list order and spinner order must stay
 * aligned.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.view.CustomerSpinner;

import java.util.ArrayList;

public class Setinfo extends Activity {
	
	CustomerSpinner spinner_Ip,spinner_duankou,spinner_path;
	Button change;
	private  ArrayList<String> list1 = new ArrayList<String>();
	private  ArrayList<String> list2 = new ArrayList<String>();
	private  ArrayList<String> list3 = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setinfo);
		initList();
		spinner_Ip = (CustomerSpinner) this.findViewById(R.id.spinner_Ip);
		spinner_Ip.setList(list1);
		spinner_duankou = (CustomerSpinner) this.findViewById(R.id.spinner_duankou);
		spinner_duankou.setList(list2);
		spinner_path = (CustomerSpinner) this.findViewById(R.id.spinner_path);
		spinner_path.setList(list3);
		
		change = (Button) this.findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected positions index the lists directly, so each spinner must show exactly
				// its own list or the lookup picks a wrong or out-of-range entry.
				String IP = list1.get(spinner_Ip.getSelectedItemPosition());
				String Port = list2.get(spinner_duankou.getSelectedItemPosition());
				String Path = list3.get(spinner_path.getSelectedItemPosition());
				MBankConstants.HTTP_SERVER_IP = IP;
				MBankConstants.HTTP_SERVER_PORT = Port;
				MBankConstants.PROJECT_PATH = Path;
				MBankConstants.WEB_ROOT = MBankConstants.SERVER_PROTOCOL + MBankConstants.HTTP_SERVER_IP + ":"
						+ MBankConstants.HTTP_SERVER_PORT + "/" + MBankConstants.PROJECT_PATH + "/";
				Toast.makeText(Setinfo.this, "设置成功", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(Setinfo.this,IndexActivity.class);
				startActivity(it);
			}
		});
		
	}
	
	private void initList(){
		
		list1.add("10.194.65.111");
		list1.add("10.194.65.112");
		list1.add("10.194.10.231");
		list1.add("onlineuat.server.example");
		
		list2.add("8080");
		list2.add("80");
		
		list3.add("dBank");
		list3.add("dBank2");
		list3.add("dBankgj");
		list3.add("directBank");
		list3.add("directBank2");
		list3.add("directBank3004");
	}
	
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
