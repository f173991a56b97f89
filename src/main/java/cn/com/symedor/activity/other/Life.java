/*
 * Builds the life tab screen with the same top bar and banner setup as the financial tab, plus a
 * two-row list whose taps open WapActivity with "title" and "url" extras. initData fills listData
 * with ids 1 and 2, and the row listener picks the extras by that id. The top-bar buttons first
 * set the shared static state, MBankConstants.gd_pop_url and AndroidUtil.RADIO_FLAG. They then
 * show the grandparent's dialog, open a login screen or ask the grandparent BasicFragmentActivity
 * for its menu.
 */
package cn.com.symedor.activity.other;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.BasicFragmentActivity;
import cn.com.symedor.adapter.CSAdapter;
import cn.com.symedor.bean.MenuBean;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.CSListView;
import cn.com.symedor.view.CircleFlowIndicator;
import cn.com.symedor.view.ViewFlow;

import com.obderia.utils.common.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class Life extends BasicActivity implements View.OnClickListener {

	private Button home_bt_left, home_bt_right;
	private TextView tvTop;
	/**
	 * Rows in list order; a row's position indexes this list directly because the list has no
	 * header.
	 */
	private List<MenuBean> listData = null;
	private CSListView life_lv;
	private MenuBean menu = null;
	private ViewFlow viewFlow;

	@Override
	protected int getContentLayout() {
		return R.layout.life;
	}

	@Override
	protected void initGui() {
		
		tvTop = (TextView) findViewById(R.id.home_tv_top);
		tvTop.setHeight((int) getResources().getDimension(R.dimen.home_top_tv_height));
		tvTop.setText("");
		tvTop.setBackgroundResource(R.drawable.title_mid_log);
		
		home_bt_left = (Button) findViewById(R.id.home_bt_left);
		home_bt_right = (Button) findViewById(R.id.home_bt_right);
		if(UserLoginInfo.getInstances().isLoginStatus()){
			home_bt_left.setBackgroundResource(R.drawable.login_out);			
		}else{
			home_bt_left.setBackgroundResource(R.drawable.home_login);
		}
		
		life_lv = (CSListView) findViewById(R.id.life_lv);
		
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setmSideBuffer(2); // 实际图片张数
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(5000);
		viewFlow.setSelection(2000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放	
	}
	
	@Override
	protected void initAction() {
		home_bt_left.setOnClickListener(this);
		home_bt_right.setOnClickListener(this);
		life_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One Intent is built with the listener and reused for every tap; putExtra replaces
			// the title and url keys each time, so each start carries the latest row's values.
			private Intent intent = new Intent(Life.this, WapActivity.class);

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// E.g. tapping the second row reads id 2 and puts that row's title and the mall
				// url.
				int dataId = listData.get(position).getId();
				switch (dataId) {
				case 1:
					intent.putExtra("title", "掌尚惠");
					// The @MOILE_NO and @GEOG_LOCA markers are passed on as they stand; nothing in
					// this class fills them.
					intent.putExtra("url", "http://app.partner.example/bcs/index.php?phone=@MOILE_NO&address=@GEOG_LOCA");
					break;
				case 2:
					intent.putExtra("title", "微商城");
					intent.putExtra("url", "http://creditcard.lender.example/mall/weiindex/weiIndex.action?phone=@MOILE_NO&Address=@GEOG_LOCA");
					break;
				default:
					break;
				}
				// Runs after the switch on every tap, whichever case matched.
				Life.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		listData = new ArrayList<MenuBean>();
		
		setListData();
		
		// The adapter gets the list that setListData filled.
		life_lv.setAdapter(new CSAdapter(this, listData));
	}
	
	/**
	 * Ids 1 and 2 must match the cases in the row listener's switch.
	 */
	private void setListData(){
		listData.add(new MenuBean(1, "掌尚惠", 0));
		listData.add(new MenuBean(2, "微商城", 0));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_bt_left:
			// Clears the shared path before the login or logout step, as the financial tab does.
			MBankConstants.gd_pop_url = "";
			lifeToLogin();
			break;
		case R.id.home_bt_right:
			((BasicFragmentActivity) getParent().getParent()).showMenu();
			break;

		}
	}
	
	private void lifeToLogin(){
		Intent intent;
		// Set before either branch, so the flag becomes 2 whether the user goes to log in or to
		// log out.
		AndroidUtil.RADIO_FLAG = 2;
		
		// 点击登录后的点击事件
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			// 退出
			dialog(getParent().getParent());
		}else{
			if (userPhoneLock) {
				intent = new Intent(this, LockLoginActivity.class);
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
			startActivity(intent);
		}
	}
	

}
