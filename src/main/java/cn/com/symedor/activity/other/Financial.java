/*
 * Builds the financial tab screen: a top bar whose left button shows the login state, an
 * auto-playing picture banner, and a list of seven menu rows with a settings footer. initGui finds
 * the views that initAction and initData then wire up. The row listener maps a tap to a MenuBean
 * id from listData and stores the matching transaction path in the static
 * MBankConstants.gd_pop_url. It then opens BBarActivity, or a login screen when no user is logged
 * in. The right button, the footer and the logout dialog all go through getParent().getParent(),
 * so this screen works only when hosted two activity levels below that grandparent.
 */
package cn.com.symedor.activity.other;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.BasicFragmentActivity;
import cn.com.symedor.activity.main.SettingActivity;
import cn.com.symedor.adapter.CSAdapter;
import cn.com.symedor.adapter.ImageAdapter;
import cn.com.symedor.bean.MenuBean;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.CSListView;
import cn.com.symedor.view.CircleFlowIndicator;
import cn.com.symedor.view.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class Financial extends BasicActivity implements View.OnClickListener { 

	private Button home_bt_left, home_bt_right;
	
	/**
	 * Menu rows in list order; no header view is added, so the row at position p is
	 * listData.get(p).
	 */
	private List<MenuBean> listData = null;
	private CSListView financial_lv;
	private TextView tvTop;
	private MenuBean menu = null;
	private ViewFlow viewFlow;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected int getContentLayout() {
		return R.layout.financial;
	}
 
	@Override
	protected void initGui() {
		
		tvTop = (TextView) findViewById(R.id.home_tv_top);
		tvTop.setHeight((int) getResources().getDimension(R.dimen.home_top_tv_height));
		tvTop.setText("");
		tvTop.setBackgroundResource(R.drawable.title_mid_log);
		
		home_bt_left = (Button) findViewById(R.id.home_bt_left);
		home_bt_right = (Button) findViewById(R.id.home_bt_right);
		// The icon is chosen once here from the login state at the time the screen is built.
		if(UserLoginInfo.getInstances().isLoginStatus()){
			home_bt_left.setBackgroundResource(R.drawable.login_out);			
		}else{
			home_bt_left.setBackgroundResource(R.drawable.home_login);
		}		
		
		financial_lv = (CSListView) findViewById(R.id.financial_lv);
		
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, this));
		viewFlow.setmSideBuffer(3); // 实际图片张数
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(5000);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放		
	}

	@Override
	protected void initAction() {

		home_bt_left.setOnClickListener(this);
		home_bt_right.setOnClickListener(this);
		// 设置点击listview的每行的事件
		financial_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Shared by jump() and the switch below; each branch assigns a new Intent before
			// starting it.
			private Intent intent = null;
			
			// Opens BBarActivity when logged in; otherwise the inherited userPhoneLock flag picks
			// LockLoginActivity or LoginActivity. Either way gd_pop_url keeps the path the caller
			// set just before.
			private void jump() {
				if(UserLoginInfo.getInstances().isLoginStatus()){
					intent = new Intent(Financial.this, BBarActivity.class);
					startActivity(intent);
				}else{
					if(userPhoneLock){
						intent = new Intent(Financial.this, LockLoginActivity.class);
					}else{
						intent = new Intent(Financial.this, LoginActivity.class);
					}
					startActivity(intent);
					
				}
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch is by MenuBean id, not position, so reordering setListData keeps each
				// row's action; e.g. tapping the third row reads id 3 and selects the
				// YUECHAXUN_URL path.
				int dataId = listData.get(position).getId(); 
				switch (dataId) {
				case 1:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("ZHANGHUXIANGQING");
					
					jump();
					break;
				case 2:
					// Case 2 fills the @isLogin marker with "1" or "0" from the login state and
					// opens BBarActivity directly, skipping the login check that the other rows
					// make through jump().
					MBankConstants.gd_pop_url = MBankURL.getTransPath("SHOUYILV_URL").replace("@isLogin", 
							UserLoginInfo.getInstances().isLoginStatus() ? "1":"0");
					intent = new Intent(Financial.this, BBarActivity.class);	
					startActivity(intent);
					break;
				case 3:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("YUECHAXUN_URL");
					
					jump();
					break;
				case 4:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("JIAOYIJILU_URL");
					jump();
					break;
				case 5:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("ZHUANZHANG_URL");
					jump();
				
					break;
				case 6:
					// 卡的管理
					MBankConstants.gd_pop_url = MBankURL.getTransPath("CARD_MANAGER");
					jump();
					break;
				case 7:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("SHOUYIMINGXI_URL");
					jump();
					break;
				// Ids outside 1..7 leave gd_pop_url unchanged and open nothing.
				default:
					break;
				}
			}

		});

	}

	@Override
	protected void initData() {

		// A fresh list each time; setListData only appends, so filling an existing list would
		// duplicate the rows.
		listData = new ArrayList<MenuBean>();

		setListData();
		// Inflated without a parent, which is why its AbsListView layout params are set explicitly
		// below.
		View footView = getLayoutInflater().inflate(R.layout.footview, null);
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Settings is started from the grandparent activity, so a missing second parent
				// level ends in a NullPointerException.
				intent.setClass(Financial.this.getParent().getParent(), SettingActivity.class);
				getParent().getParent().startActivity(intent);
			}
		});
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		financial_lv.addFooterView(footView);
		// 根据资源中定义的尺寸设置底部视图高度
		footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) this
				.getResources().getDimension(R.dimen.footview_height)));

		financial_lv.setAdapter(new CSAdapter(this, listData));
	}
	
	/**
	 * Ids 1 to 7 must match the cases in the item listener's switch.
	 */
	private void setListData(){
		listData.add(new MenuBean(1, "账户详情", 0));
		listData.add(new MenuBean(2, "收益率", 0));
		listData.add(new MenuBean(3, "余额查询", 0));
		listData.add(new MenuBean(4, "交易记录", 0));
		listData.add(new MenuBean(5, "转账", 0));
		listData.add(new MenuBean(6, "卡管理", 0));
		listData.add(new MenuBean(7, "收益明细", 0));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_bt_left:
			// Resets the shared path so a login or logout from the top bar carries no path left
			// over from an earlier row tap.
			MBankConstants.gd_pop_url = "";
			
			financialToLogin();
			break;
		// The grandparent is cast to BasicFragmentActivity; any other host type throws
		// ClassCastException here.
		case R.id.home_bt_right:
			
			((BasicFragmentActivity) getParent().getParent()).showMenu();
			break;

		}
	}
	
	/**
	 * When logged in, the inherited dialog is shown with the grandparent as its context; otherwise
	 * the same lock or plain login choice as jump() is made.
	 */
	private void financialToLogin(){
		Intent intent;
		// 登录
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
