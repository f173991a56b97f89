/*
 * Binds this device to the user by SMS code. Tapping the verification button starts a 90-second
 * countdown and posts a send-code request on a worker thread. Submit checks the code, then posts
 * it with the device id on another worker thread. A ContentObserver on the SMS provider copies a
 * six-digit code from new unread messages into the input field. Worker threads report back through
 * mHandler message codes, and both requests share one HttpClient that is created on first use and
 * stored in mba.
 */
package cn.com.symedor.activity.other;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.view.key.AllKeyBoard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 设备绑定
 */
public class BindingEquipmentActivity extends BasicActivity implements View.OnClickListener {

	private TextView tvTop;
	private Button bt_left,bt_back, bt_right;
	private TextView pwd_username_tv;
	private EditText pwd_pwd_tv;
	private Button login_btn_submit;
	/**
	 * Toast text shown when handler code 1 arrives, set in initData.
	 */
	private String text;

	/**
	 * Target page from the intent extra "flag", read only after a successful submit to choose the
	 * next activity.
	 */
	private String flag;
	protected AllKeyBoard allKeyBoardname;
	/**
	 * Registered in initData and unregistered in onDestroy, so initData must run before the
	 * activity is destroyed.
	 */
	SmsContent content;
	private LinearLayout verification_input, verification_phone_num;
	private Button verification_ib;
	private TextView verification_phone_serial;
	/**
	 * Drives the resend button's countdown, and is started on every verification tap.
	 */
	private TimeCount time;
	/**
	 * Written on the send-code worker thread before handler code 1 is posted, then shown by the
	 * handler.
	 */
	private String smsOrderNo;
	private TextView pwd_pwd_label;
	
	private HttpClient httpClient;

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds the
	 * activity. Worker threads post codes here to reach the UI.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://短信验证码发送成功
				// Fills the parent with 10 px side margins, and is applied to the send button once
				// the serial-number row becomes visible.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				verification_input.setBackgroundResource(R.drawable.login_input_bg03);
				verification_phone_num.setVisibility(View.VISIBLE);
				verification_ib.setLayoutParams(layoutParams);
				verification_phone_serial.setText(smsOrderNo);
				runOpertionByMainThread(text);
				break;
			// Code 2 only closes the progress dialog; code 3 shows msg.obj.
			case 2:
				closeDialog();
				break;
			case 3:
				runOpertionByMainThread(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected int getContentLayout() {
		return R.layout.bindingequipment;
	}
	
	@Override
	protected void onDestroy() {
		// Hides the custom keyboard before dropping the reference, so it does not outlive the
		// activity.
		if (allKeyBoardname!=null) {
			allKeyBoardname.hideKeyboard();
			allKeyBoardname=null;
		}
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving by onBackPressed clears the login status, the cookie list and the client held by
		// mba.
		UserLoginInfo.getInstances().setLoginStatus(false);
		MBankConstants.cookieList = null;
		mba.setHttpClient(null);
		super.onBackPressed();
	}

	@Override
	protected void initGui() {
		
		//用户点击 “首页的我”时所对应的想要进入的主单元的模块名称
		flag=getIntent().getStringExtra("flag");
		// The shared client may be null here, in which case sendLoginClient creates one on its
		// first request.
		httpClient = mba.getHttpClient();
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setHeight((int) getResources().getDimension(
				R.dimen.home_top_tv_height));
		tvTop.setText("设备绑定");
		bt_left = (Button) findViewById(R.id.bt_left);
		// Only bt_back is visible in the title bar, because the left and right buttons are hidden.
		bt_left.setVisibility(View.GONE);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		
		verification_input = (LinearLayout) findViewById(R.id.verification_input);
		verification_ib = (Button) findViewById(R.id.verification_ib);
		verification_phone_serial = (TextView) findViewById(R.id.verification_phone_serial);
		verification_phone_num = (LinearLayout) findViewById(R.id.verification_phone_num);
		pwd_username_tv = (TextView) findViewById(R.id.pwd_username_tv);
		login_btn_submit = (Button) findViewById(R.id.login_btn_submit);
		pwd_pwd_tv = (EditText) findViewById(R.id.pwd_pwd_tv);
		
		// 90,000 ms in 1,000 ms ticks, and onTick shows the remaining whole seconds on the button.
		time = new TimeCount(90*1000, 1000);
		pwd_pwd_label = (TextView) findViewById(R.id.pwd_pwd_label);
	}

	@Override
	protected void initAction() {
		//返回到登录
		bt_left.setOnClickListener(this);
		verification_ib.setOnClickListener(this);
		login_btn_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		pwd_username_tv.setText(MBankConstants.user_phone);
		text = "短信验证码发送成功!";
		content = new SmsContent(mHandler);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		
		// Replaces the system keyboard with AllKeyBoard. Returning true consumes the touch, so the
		// default input handling does not open the soft keyboard.
		pwd_pwd_tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pwd_pwd_tv.requestFocus();
				hideSoftInputMethod(pwd_pwd_tv);
				// A new AllKeyBoard is built on every touch, and allKeyBoardname keeps the latest
				// one for onDestroy.
				allKeyBoardname = new AllKeyBoard(activity, pwd_pwd_tv,true,999);
				allKeyBoardname.showKeyboard();
				// Puts the caret after any text already in the field.
				pwd_pwd_tv.setSelection(pwd_pwd_tv.getText().toString().length());
				// 如果传回true的话，就不调用默认的键盘了
				InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
		});
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// The countdown starts before the request, so the button cannot be tapped again while the
		// request runs. The dialog is closed by handler code 2.
		case R.id.verification_ib:
			showDialog();
			time.start();
			sendSmsVerification();
			break;
		case R.id.login_btn_submit://提交
			// Empty input and input shorter than six characters are rejected before any request.
			// For example, "12345" gives the short-code message, while "123456" is submitted.
			if ("".equalsIgnoreCase(pwd_pwd_tv.getText().toString())) {
				runOpertionByMainThread("短信验证码不能为空");
			} else {
				if (pwd_pwd_tv.getText().toString().length()<6) {
					runOpertionByMainThread("短信验证码不足6位");
				} else {
					// smsSubmit closes this dialog in its finally block, whatever the result.
					showDialog();
					smsSubmit();
				}
				
			}
			break;
		//返回
		case R.id.bt_left:
			UserLoginInfo.getInstances().setLoginStatus(false);//设置登录状态
			Intent intent = new Intent(BindingEquipmentActivity.this,LoginActivity.class);
			this.finish();
			BindingEquipmentActivity.this.startActivity(intent);
			break;
		// Opens LoginActivity without finishing, so this activity stays in the back stack.
		case R.id.bt_back://返回
			UserLoginInfo.getInstances().setLoginStatus(false);//设置登录状态
			Intent intent1 = new Intent(BindingEquipmentActivity.this,LoginActivity.class);
			BindingEquipmentActivity.this.startActivity(intent1);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is consumed here without calling super. It resets only the login status and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserLoginInfo.getInstances().setLoginStatus(false);//设置登录状态
			this.finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 获取请求信息的JSONobject对象
	 * 
	 * @param rqStr
	 *            请求信息
	 * @param url
	 *            接口地址的名称
	 * @return 服务器返回的JSON对象，失败时为null
	 */
	public JSONObject sendLoginClient(String rqStr, String url) {
		JSONObject object = null;
		String msg = null;
		try {
			// 拼接完整的url地址
			String transURL = MBankURL.getTransPath(url);
			// 设置请求方式是POST方式
			HttpPost request = new HttpPost(transURL);
			// 封装请求信息
			HttpEntity entity = new StringEntity(rqStr, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = null;
			// On the first request the client is built and saved in mba, so later requests from
			// this activity reuse the same instance.
			if(httpClient == null){
				httpClient = HttpTools.getInstence().getHttpClient(BindingEquipmentActivity.this);
				// 设置保存在Mbankplication中
				mba.setHttpClient(httpClient);
				// 执行Post请求
				response = httpClient.execute(request);
			}else
				// 执行Post请求
				response = httpClient.execute(request);
			// 如果服务器返回正常信息
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取服务器端返回的信息
				String rpstr = EntityUtils.toString(response.getEntity());
				// 把返回信息包装成JSON格式
				object = new JSONObject(rpstr);
			}	else {
				//联合错误服务器状态码
				msg = this.getResources().getString(R.string.login_faill_services_erroecode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			//系统异常提示
			msg = this.getResources().getString(R.string.system_exception_please_login_agin);
		} finally {
			// msg is set only on a non-200 status or an exception, and in both cases the method
			// returns null.
			if (msg != null) {
				runOpertionByMainThread(msg);
			}
		}
		return object;
	}
	/**
	 * 提交短信验证码
	 */
	private void smsSubmit() {
		// Runs on its own thread because it does network I/O.
		Thread thread = new Thread() {
			public void run() {
				try {
					// 整合POST客户信息data
					JSONObject logindata = new JSONObject();
					
					// Uses an empty string when no DEVICENO has been saved.
					logindata.put("DEVICENO",settingPreferences.getString("DEVICENO", ""));//本机唯一标识
					logindata.put("VALICODE",pwd_pwd_tv.getText().toString());//短信验证码
					
					String rqStr = logindata.toString();
					
					JSONObject rpJson = sendLoginClient(rqStr,"DXYZ_SUBMIT_URL");// 调用短信验证码提交接口
					// A missing STATUS key throws a JSONException, which the catch below handles.
					String strStatus = rpJson.getString("STATUS");
					// STATUS "1" means success. A non-empty gd_pop_url, as set by CardManager or
					// DetailActivity, takes priority over flag.
					if ("1".equals(strStatus)) {
						//判断有登陆成功后跳转的想要进入的主单元的模块,则进入这个想要进入的想要进入的主单元的模块内
						if(!"".equals(MBankConstants.gd_pop_url)){
							//此时想要进入的模块是用户想要进入的模块
							Intent intent = new Intent(BindingEquipmentActivity.this,BBarActivity.class);
							startActivity(intent);
							finish();
						} else {
							//如果flag有值，则是想直接进入的模块主单元模块
							Intent intent = null;
							// flag picks the destination: "1" opens MyActivity, "2"
							// ProductActivity, "3" FoundActivity, while "0", any other value or
							// null opens IndexActivity.
							if (flag!=null) {
								if (flag.equals("0")) {//首页
									intent = new Intent(BindingEquipmentActivity.this,IndexActivity.class);
								} else if (flag.equals("1")) {//我的
									intent = new Intent(BindingEquipmentActivity.this,MyActivity.class);
								} else if (flag.equals("2")) {//理财产品
									intent = new Intent(BindingEquipmentActivity.this,ProductActivity.class);
								} else if (flag.equals("3")) {//发现
									intent = new Intent(BindingEquipmentActivity.this,FoundActivity.class);
								} else {//首页
									intent = new Intent(BindingEquipmentActivity.this,IndexActivity.class);
								}
							} else {//首页
								intent = new Intent(BindingEquipmentActivity.this,IndexActivity.class);
							}
							// Unlike the gd_pop_url branch, this path does not finish the
							// activity.
							BindingEquipmentActivity.this.startActivity(intent);
						}
					} else  {//请求失败提示
						// The server message goes to the UI thread as handler code 3, and is shown
						// only when MSG is present.
						if (rpJson.has("MSG")&&rpJson.getString("MSG")!=null) {
							Message msg = new Message(); 	
							msg.what = 3;
							msg.obj=rpJson.getString("MSG");
							mHandler.sendMessage(msg);
								
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success, failure and exception alike, so the progress dialog always
					// closes.
					closeDialog();
				}
			}
		};
		thread.start();
	}
	/**
	 * 发送短信验证码
	 */
	private void sendSmsVerification(){
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject logindata = new JSONObject();
					// Fixed operation type sent as the only field of the send-code request.
					logindata.put("OPTYPE","P10001");
					
					String rqStr = logindata.toString();
					
					JSONObject rpJson = sendLoginClient(rqStr,"DUANXINYANZHENG_URL");// 调用发送短信验证码接口
					String strStatus = rpJson.getString("STATUS");
					// The UI switches to the serial-number layout only when STATUS is "1" and
					// smsOrderNo is present. Otherwise only the dialog closes.
					if ("1".equals(strStatus)) {
						//成功
						if (rpJson.has("smsOrderNo")) {
							smsOrderNo = rpJson.getString("smsOrderNo");
							
							mHandler.sendEmptyMessage(1);
						}
					} else  {//请求失败提示
						// Called from the worker thread; the method itself shows the message
						// dialog on the main thread.
						runOpertionByMainThread(rpJson.getString("MSG"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Code 2 is sent in every case, so the dialog shown in onClick is always
					// closed.
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	/**
	 * 短信验证码
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;
		public SmsContent(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 按id倒序取最新的未读短信
			cursor = managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					" address=? and read=?",
					new String[] { "10690289808396588", "0" },
					"_id desc");
			// Runs only when at least one unread message from the fixed sender exists. Because the
			// rows are sorted by "_id desc", moveToNext lands on the newest one.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
					// Puts the last six-digit run from the body into the field, or empty text if
					// the body has none.
					pwd_pwd_tv.setText(getDynamicPassword(smsBody));
			}
			// 在用managedQuery的时候， 不能主动调用close()方法， 否则在Android 4.0+的系统上， 会发生崩溃  
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
	}
	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {       
        /**
         * Counts down the resend button and restyles the code field on each tick.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {       
            super(millisInFuture, countDownInterval);
        }       
        @Override       
        public void onFinish() {
        	// Re-enables the button and restores its label once the countdown ends.
        	verification_ib.setText("发送短信");
        	verification_ib.setClickable(true);
        	verification_ib.setTextColor(Color.rgb(45, 203, 22));
        }       
        @Override       
        public void onTick(long millisUntilFinished) {
        	// Re-applied on each tick. For example, 45,300 ms left shows "45秒后重新获取".
        	verification_ib.setClickable(false);
        	verification_ib.setText(millisUntilFinished/1000 + "秒后重新获取");     
        	verification_ib.setTextColor(Color.rgb(51, 51, 51));
        	pwd_pwd_tv.setHint("短信校验码");
        	pwd_pwd_tv.setHintTextColor(Color.rgb(153, 153, 153));
        	pwd_pwd_tv.setTextColor(Color.rgb(51, 51, 51));
        	pwd_pwd_label.setText("校验码");
        	pwd_pwd_label.setTextColor(Color.rgb(51, 51, 51));
        }   
	} 

	/** 
	 * 从字符串中截取连续6位数字 用于提取短信中的6位动态密码 
	 * @param smsText 短信内容 
	 * @return 截取得到的6位动态密码 
	 */ 
	public static String getDynamicPassword(String smsText) { 
		// 6是验证码的位数一般为六位 
		Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])"); 
		// Matches exactly six digits with no digit directly before or after them. In "123456 then
		// 9876543 then 654321", the seven-digit run is skipped and the result is "654321".
		Matcher m = continuousNumberPattern.matcher(smsText); 
		// Stays empty when there is no match.
		String dynamicPassword = ""; 
		while (m.find()) { 
			System.out.print(m.group()); 
			// Each match overwrites the previous one, so the last six-digit run wins.
			dynamicPassword = m.group(); 
		} 
		return dynamicPassword; 
	}
}
