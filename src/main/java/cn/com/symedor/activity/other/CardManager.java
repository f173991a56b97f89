/*
 * Shows a list of card services, and each item tapped stores a service path in
 * MBankConstants.gd_pop_url. It then opens BBarActivity if the user is logged in, or a login
 * screen otherwise. After login, BindingEquipmentActivity finds gd_pop_url non-empty and goes to
 * BBarActivity, so the chosen service survives the login detour.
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
import cn.com.symedor.adapter.WebAdapter;
import cn.com.symedor.bean.MenuBean;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.CSListView;

import java.util.ArrayList;
import java.util.List;

public class CardManager extends BasicActivity implements View.OnClickListener {

	private TextView tvTop;
	private Button bt_left, bt_right;

	private CSListView card_lv;
	/**
	 * Filled by setListData in initData before the adapter reads it. The list order is the display
	 * order.
	 */
	private List<MenuBean> listData = null;
	private MenuBean menu;

	@Override
	protected int getContentLayout() {
		// 设置内容
		return R.layout.card_manager;
	}

	@Override
	protected void initGui() {
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setHeight((int) getResources().getDimension(
				R.dimen.home_top_tv_height));
		tvTop.setText("卡片管理");
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		
		card_lv = (CSListView) findViewById(R.id.card_lv);
		listData = new ArrayList<MenuBean>();
		
	}

	@Override
	protected void initAction() {
		bt_left.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setListData();
		
		//原生态数据适配器
		card_lv.setAdapter(new WebAdapter(this, listData));
		//为listView绑定点击事件
		card_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			private Intent intent = null;
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The switch uses the item's MenuBean id, not its position. For example, position
				// 0 holds id 2, which selects HK_URL.
				int dataId = listData.get(position).getId();
				switch (dataId) {
				case 1:
					MBankConstants.gd_pop_url = MBankURL.getTransPath("STKSQ_URL");
					jump();
					break;
				case 2://换卡
					MBankConstants.gd_pop_url = MBankURL.getTransPath("HK_URL");
					jump();
					break;
				case 3://挂失
					MBankConstants.gd_pop_url = MBankURL.getTransPath("GS_URL");
					jump();
					break;
				case 4://实体卡激活
					MBankConstants.gd_pop_url = MBankURL.getTransPath("STKJH_URL");
					jump();
					break;
				case 5://关系管理
					MBankConstants.gd_pop_url = MBankURL.getTransPath("GXGL_URL");
					jump();
					break;

				default:
					break;
				}
			}
			
			/**
			 * 根据用户是否登录进行跳转
			 */
			private void jump() {
				// Logged-in users go straight to BBarActivity. Otherwise the inherited
				// userPhoneLock flag chooses between LockLoginActivity and LoginActivity.
				if(UserLoginInfo.getInstances().isLoginStatus()) {
					intent = new Intent(CardManager.this,
							BBarActivity.class);
					CardManager.this
							.startActivity(intent);
				} else {
					if (userPhoneLock) {
						intent = new Intent(CardManager.this,
								LockLoginActivity.class);
						
					} else {
						intent = new Intent(CardManager.this,LoginActivity.class);
							
					}
					CardManager.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Adds ids 2 to 5, which match the cases in onItemClick, with icon value 0.
	 */
	private void setListData() {
		menu = new MenuBean(2, "换卡", 0);
		listData.add(menu);
		menu = new MenuBean(3, "挂失", 0);
		listData.add(menu);
		menu = new MenuBean(4, "实体卡激活", 0);
		listData.add(menu);
		menu = new MenuBean(5, "关系管理", 0);
		listData.add(menu);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_left:
			// Left title button closes this screen.
			CardManager.this.finish();
			break;
		default:
			break;
		}
	}
}
