/*
 * Hosts a four-tab screen: each tab button starts one of four child ActivityGroups through the
 * LocalActivityManager and places its decor view in llMain, while a right-side SlidingMenu lists
 * account actions. Menu actions write a target path into the shared MBankConstants.gd_pop_url,
 * choose a login or content activity, push it onto the first tab's stack and redisplay that tab.
 * onCreate binds a network-state service whose instance arrives later through conn and is needed
 * by the version-check item. Back handling pops the current tab's stack, and the finish override,
 * when this activity is nested two levels deep, asks for a second press within two seconds before
 * killing the process.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.Financial;
import cn.com.symedor.activity.other.GuideActivity;
import cn.com.symedor.activity.other.Life;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activitygroups.FourGroupActivity;
import cn.com.symedor.activitygroups.OneGroupActivity;
import cn.com.symedor.activitygroups.ThreeGroupActivity;
import cn.com.symedor.activitygroups.TwoGroupActivity;
import cn.com.symedor.adapter.MenuAdapter;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.bean.MenuBean;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.inter.OnTabActivityBackListener;
import cn.com.symedor.inter.OnTabActivityResultListener;
import cn.com.symedor.service.ListenNetStateService;
import cn.com.symedor.userinfo.UserLoginInfo;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class BasicFragmentActivity extends ActivityGroup implements View.OnClickListener,OnTabActivityBackListener
{
	/**
	 * Stays null until conn.onServiceConnected runs, some time after bindService in onCreate.
	 */
	private ListenNetStateService listenNetStateService;
	
	private RadioButton myaccount,transfer,setting,more;
	/**
	 * Shared by onCreate and LoginIsOrNo, which overwrites it on every call; other methods use
	 * local intents instead.
	 */
	private Intent intent;
	
	private RadioGroup bottomList;
	
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Holds exactly one child at a time, the decor view of the tab group being shown; every tab
	 * switch calls removeAllViews before adding.
	 */
	public LinearLayout llMain ;
	
	private SlidingMenu menu;
	private View content;
	private ListView menu_listview;
	
	/**
	 * List order sets the on-screen order, while the click handler switches on getId, so entries
	 * can be reordered without changing what each one does.
	 */
	private ArrayList<MenuBean> menuList;
	private MenuBean menuBean;
	
	private LinearLayout.LayoutParams menuParams;
	
	/**
	 * 打开SlidingMenu
	 */
	public void showMenu(){
		menu.showMenu();
	}
	
	public ListenNetStateService getListenNetStateService(){
		return listenNetStateService;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_cs);
		
		
		// The menu slides in from the right, can be dragged from anywhere on the screen, and wraps
		// the content set by setContentView above.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置滑动阴影的宽度 
		menu.setShadowWidthRes(R.dimen.shadow_width); 
		// 设置滑动阴影的图像资源 
		menu.setShadowDrawable(R.drawable.shadow);
		// The offset resource sets how much of the content stays visible while the menu is open.
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		
		// 设置滑动菜单的褪色度 
		menu.setFadeDegree(0.35f); 
		// 把滑动菜单附加到当前Activity的内容区域 
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT); 
		//为侧滑菜单设置布局 
		menu.setMenu(R.layout.menu);
		
		((DBankApplication) this.getApplicationContext()).setActivity(this);

		// Binding with an implicit action intent is rejected on newer Android versions, so
		// setPackage limits the match to this app.
		Intent intent = new Intent("cn.com.symedor.communication.link");
		intent.setPackage(getPackageName());

		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy or exit.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		content=findViewById(R.id.content);
		bottomList=(RadioGroup)findViewById(R.id.bottomList);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		llMain = (LinearLayout)findViewById(R.id.llMain);
		
		myaccount=(RadioButton)findViewById(R.id.myaccount);
		transfer=(RadioButton)findViewById(R.id.transfer);
		setting=(RadioButton)findViewById(R.id.setting);
		more=(RadioButton)findViewById(R.id.more);
		
		myaccount.setOnClickListener(this);
		transfer.setOnClickListener(this);
		setting.setOnClickListener(this);
		more.setOnClickListener(this);
		
		
		
		// Startup shows the first tab, embedding OneGroupActivity under the same string key that
		// the tab methods reuse.
		myaccount.setChecked(true);
		llMain.removeAllViews();
		
		intent = new Intent(BasicFragmentActivity.this,OneGroupActivity.class);
		llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.OneGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
		
		// initMenu must run first because it assigns menu_listview, which setMenuItemClick
		// dereferences.
		initMenu();
		setMenuItemClick();
		
	}
	
	
	/**
	 * Fills the seven menu entries with ids 1 to 7, the id in each MenuBean being the value the
	 * click switch tests.
	 */
	private void initMenu(){
		menuList = new ArrayList<MenuBean>();
		
		menuBean = new MenuBean(5, "手机号变更", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(1, "个人信息变更", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(2, "密码管理", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(3, "余额变动提醒", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(4, "操作日志查询", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(6, "版本检测(当前版本2.1)", 0);
		menuList.add(menuBean);
		
		menuBean = new MenuBean(7, "关于e钱庄", 0);
		menuList.add(menuBean);
		
		
		menu_listview=(ListView)findViewById(R.id.menu_listview);
		menu_listview.setAdapter(new MenuAdapter(BasicFragmentActivity.this, menuList));
	}
	
	private  void setMenuItemClick(){
		menu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Example: tapping the first row gives id 5, so the PHONE_NUM_CHANGE path is
				// stored and the screen chosen by LoginIsOrNo is pushed.
				int menuId = menuList.get(position).getId();
				switch (menuId) {
				case 1:
					// The path is written before gotoJInRong3 so that the shared value is already
					// set when the pushed screen starts.
					MBankConstants.gd_pop_url=MBankURL.getTransPath("PERSON_INFO_CHANGE");
					gotoJInRong3(LoginIsOrNo());
					break;
				case 2:
					MBankConstants.gd_pop_url=MBankURL.getTransPath("PSW_MANAGER");
					gotoJInRong3(LoginIsOrNo());
					break;
				case 3:
					MBankConstants.gd_pop_url=MBankURL.getTransPath("YUE_CHANGE_ALERT");
					gotoJInRong3(LoginIsOrNo());
					break;
				case 4:
					MBankConstants.gd_pop_url=MBankURL.getTransPath("CAOZUO_LOG_SELE");
					gotoJInRong3(LoginIsOrNo());
					break;
				case 5:
					MBankConstants.gd_pop_url=MBankURL.getTransPath("PHONE_NUM_CHANGE");
					gotoJInRong3(LoginIsOrNo());
					break;
				case 6://版本检查
					
					
					// Before onServiceConnected, listenNetStateService is still null and the item does
					// nothing.
					if (listenNetStateService != null) {
						listenNetStateService.setCheckVersion(true);
						listenNetStateService.update(BasicFragmentActivity.this);
					}
					
					
					break;
				case 7://引导页面
					
					// Opening the guide finishes this screen through the finish override below,
					// which calls super.finish only when there is no grandparent activity.
					Intent intent = new Intent(BasicFragmentActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
					
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Picks the screen for a menu action: BBarActivity when UserLoginInfo reports logged in,
	 * otherwise LockLoginActivity if the USER_LOCK2 preference is true, else LoginActivity.
	 * Example: logged out with no stored preference gives the default false, so LoginActivity is
	 * returned. The result is also stored in the intent field.
	 */
	private Intent LoginIsOrNo(){
		SharedPreferences settings = getSharedPreferences("USER_MOBILEPHOEN_SETTING",
				MODE_PRIVATE);
		boolean userPhoneLock = settings.getBoolean(
				"USER_LOCK2", false);
		
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			intent = new Intent().setClass(BasicFragmentActivity.this, BBarActivity.class);
		} else {
			if(userPhoneLock){
				intent = new Intent(BasicFragmentActivity.this,LockLoginActivity.class);
			}else{
				intent = new Intent(BasicFragmentActivity.this,LoginActivity.class);
			}
		}
		
	
		return intent;
	}
	
	/**
	 * 关闭SlidingMenu
	 */
	private void showContent(){
		menu.showContent();
	}
	
	/**
	 * On the UI thread it closes the menu, empties the first tab's stack, pushes the given intent
	 * and re-embeds the first tab. It expects OneGroupActivity.instance to be set.
	 */
	private void gotoJInRong3(Intent intent){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showContent();
				
				OneGroupActivity.instance.clearStack();	
				OneGroupActivity.instance.addView(intent);
				goToJinRong2();
			}
			});
		
	}
	
	
	/**
	 * Resets the first tab to a single Financial screen when its group exists, then re-embeds it.
	 * Unlike goToJinRong2, this discards the group's stack.
	 */
	public void goToJinRong(){
		myaccount.setChecked(true);
		llMain.removeAllViews();
		
		if(OneGroupActivity.instance!=null){
			OneGroupActivity.instance.clearAll();
			OneGroupActivity.instance.addView(new Intent(this, Financial.class));
			}
		Intent intent = new Intent(BasicFragmentActivity.this,OneGroupActivity.class);
		llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.OneGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
	}
	
	/**
	 * Re-embeds the first tab and checks its button, leaving the group's stack as it is, which
	 * lets gotoJInRong3 show the screen it just pushed.
	 */
	public void goToJinRong2(){
		myaccount.setChecked(true);
		llMain.removeAllViews();
		
		Intent intent = new Intent(BasicFragmentActivity.this,OneGroupActivity.class);
		llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.OneGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
	}
	/**
	 * Each tab button empties llMain, resets that tab's group to one root screen when the group
	 * already exists, then embeds the group: myaccount uses Financial, transfer uses Life, setting
	 * uses BBarActivity, and more uses CaptureActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.myaccount:
			llMain.removeAllViews();
			
			// On the first visit the group has not been created yet, so no root screen is pushed
			// here.
			if(OneGroupActivity.instance!=null){
				OneGroupActivity.instance.clearAll();
				OneGroupActivity.instance.addView(new Intent(this, Financial.class));
				}
			intent = new Intent(BasicFragmentActivity.this,OneGroupActivity.class);
			llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.OneGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
			
			
			
			break;
		case R.id.transfer:
			llMain.removeAllViews();
			
			if(TwoGroupActivity.instance!=null){
				TwoGroupActivity.instance.clearAll();
				TwoGroupActivity.instance.addView(new Intent(this, Life.class));
				}
			intent = new Intent(BasicFragmentActivity.this,TwoGroupActivity.class);
			llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.TwoGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
			
			
			
			break;
		case R.id.setting:
			// The setting tab sets the shared target path before BBarActivity is pushed, which
			// reads it.
			MBankConstants.gd_pop_url=MBankURL.getTransPath("MESSAGE_MODE");
			
			llMain.removeAllViews();
			
			if(ThreeGroupActivity.instance!=null){
				ThreeGroupActivity.instance.clearAll();
				ThreeGroupActivity.instance.addView(new Intent(this, BBarActivity.class));
				}
			intent = new Intent(BasicFragmentActivity.this,ThreeGroupActivity.class);
			llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.ThreeGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
			
			
			break;
		case R.id.more:
			llMain.removeAllViews();
			
			
			if(FourGroupActivity.instance!=null){
				FourGroupActivity.instance.clearAll();
				FourGroupActivity.instance.addView(new Intent(this, CaptureActivity.class));
				}
			intent = new Intent(BasicFragmentActivity.this,FourGroupActivity.class);
			llMain.addView(getLocalActivityManager().startActivity("cn.com.symedor.activitygroups.FourGroupActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),layoutParams);
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 将操作结果回调给各个Activity。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the embedded child activity. If that child does not implement
		// OnTabActivityResultListener, the cast throws and the result is only printed and dropped.
		try
		{
			Activity subActivity = getLocalActivityManager()
					.getCurrentActivity();
			OnTabActivityResultListener listener = ((OnTabActivityResultListener) subActivity);
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理物理按键回退事件。
	 */
	@Override
	public void onTabActivityBack()
	{
		try
		{
			// After the listener runs, onBackPressed is also called on the current child, so the
			// child gets both calls.
			Activity subActivity = getLocalActivityManager()
					.getCurrentActivity();
			OnTabActivityBackListener listener = ((OnTabActivityBackListener) subActivity);
			listener.onTabActivityBack();
			super.getCurrentActivity().onBackPressed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * On the first two tabs a stack with more than one entry is popped on the UI thread, and a
	 * single entry finishes the activity. The setting and more tabs go back to the first tab
	 * instead of popping.
	 */
	@Override
	public void onBackPressed()
	{	
		boolean b=false;
		switch (bottomList.getCheckedRadioButtonId()) {
		case R.id.myaccount:
				if(OneGroupActivity.instance.getStack().size()==1){
					b=true;
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						
							OneGroupActivity.instance.pop();
						}
						});
					
				}
		       break;
		case R.id.transfer:
			if(TwoGroupActivity.instance.getStack().size()==1){
				b=true;
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					
						TwoGroupActivity.instance.pop();
					}
					});
			}
			break;
		case R.id.setting:
			goToJinRong();
			break;
		case R.id.more:
			// The more tab makes the bottom bar visible again before returning to the first tab.
			bottomList.setVisibility(View.VISIBLE);
			goToJinRong();
			break;
		}
		
		if(b){
			// super.finish reaches Activity.finish directly, so this path skips the double-press
			// prompt in the override below.
			super.finish();
		}
	}
	
	@Override
	public void finish() {
		
		// Runs a plain finish when there is no grandparent activity, and also later when
		// bottomList is still null.
		if (getParent() == null || getParent().getParent() == null) {
            Log.d("BaseActivity", "返回键 没有 执行");
            super.finish();
        } else {
            Log.d("BaseActivity", "返回键  执行");
            
            if(bottomList!=null){
            	boolean b=false;
				switch (bottomList.getCheckedRadioButtonId()) {
				case R.id.myaccount:
					if(OneGroupActivity.instance.getStack().size()==1){
						b=true;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
								OneGroupActivity.instance.pop();
							}
							});
						
					}
					break;
				case R.id.transfer:
					if(TwoGroupActivity.instance.getStack().size()==1){
						b=true;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
								TwoGroupActivity.instance.pop();
							}
							});
					}
					break;
				case R.id.setting:
					if(ThreeGroupActivity.instance.getStack().size()==1){
						b=true;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
								ThreeGroupActivity.instance.pop();
							}
							});
					}
					break;
				case R.id.more:
					// The more tab checks the first tab's stack, and when it pops it also checks
					// the first tab's button.
					if(OneGroupActivity.instance.getStack().size()==1){
						b=true;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myaccount.setChecked(true);
								OneGroupActivity.instance.pop();
							}
							});
					}
					break;
				}
				
				if(b){
						// Example: with clickTime 0, a press at time T far above 2000 ms shows the
						// toast and stores T, and a second press 1500 ms later falls under 2000
						// and calls exit.
						if (System.currentTimeMillis() - clickTime > 2000) {
						      Toast.makeText(getApplicationContext(), "再按一次  退出程序",Toast.LENGTH_SHORT).show();
						      clickTime=System.currentTimeMillis();
				        }else{
				        	
				        	   exit();
				        }
				}
            }else{
            	super.finish();
            }
          
            
        }   
	}
	
	
	
	
	/** 判断是否在时间内点击退出 */
	private long clickTime=0;
	
	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate when the screen closes without exit().
		unbindService(conn);
		super.onDestroy();
	}
	
	
	 
	/**
	 * Unbinds first, because the process is killed right after and onDestroy will not run to
	 * release the binding.
	 */
	private void exit(){
		unbindService(conn);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
	} 
	
	/**
	 * onServiceConnected casts the binder to ListenNetStateService.MsgBinder to get the service
	 * instance, and onServiceDisconnected leaves the field unchanged.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			listenNetStateService=((ListenNetStateService.MsgBinder) service)
					.getService();
		}
	};
	
	
	
}
