/*
 * Runs the two-step gesture-lock setup screen. The user draws a pattern, draws it again, and if
 * both drawings match the pattern is RSA-encrypted and posted as JSON to the lock endpoint from a
 * background thread. A STATUS of "1" stores the USER_LOCK2 flag, closes the screen and calls the
 * page's JavaScript callback. STATUS "005" or "020" goes through mHandler to a dialog that logs
 * the user out. Any other status shows the server's MSG in a dialog on the main thread.
 */
package cn.com.symedor.activity.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 手势锁，设置锁界面
 *
 */
public class OpenOrCloseLockPSW extends BasicActivity implements View.OnClickListener {
	private TextView tvTop;//显示最上方的文字
	/**左右两侧按钮*/
	private Button bt_left, bt_right;
	/**9个点Layout*/
	private FrameLayout nine_con;

	/**展示输入的密码，提示用户*/
	private TextView showInfo;
	/**
	 * Starts a new attempt. It is made visible only after the second drawing fails to match.
	 */
	private TextView txtReset;
	// 9个小圆点ID
	private int[] roundIds = new int[] { R.id.small_cicrle_0,
			R.id.small_cicrle_1, R.id.small_cicrle_2, R.id.small_cicrle_3,
			R.id.small_cicrle_4, R.id.small_cicrle_5, R.id.small_cicrle_6,
			R.id.small_cicrle_7, R.id.small_cicrle_8 };
	// 9个小圆点
	private ImageView[] roundImgs = new ImageView[roundIds.length];
	/**
	 * 9个点的自定义View
	 */
	private ContentView content;
	/**
	 * 第一次输入密码
	 */
	private String firstPassword = "";

	/**
	 * 手势验证错误动画
	 */
	private Animation animation;
	/**
	 * Name of the JavaScript function called after a successful save, read from the launching
	 * Intent.
	 */
	private String callback = "";
	/**
	 * When null or empty, the request goes to the OPEN_OR_CLOSE path; otherwise it goes to
	 * OPEN_OR_CLOSE_RESET.
	 */
	private String reset = "";
	private HttpClient httpClient;
	/**
	 * Written by the worker thread in sendLockPsw and read right after on that same thread.
	 */
	private JSONObject rpJson;
	/**
	 * Created just before sendLockPsw runs, so the finally block in sendLoginClient always has a
	 * dialog to dismiss.
	 */
	protected ProgressDialog pDialog2;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.lockreset;
	}

	@Override
	protected void initGui() {
		
		RelativeLayout top_ll = (RelativeLayout) findViewById(R.id.top_ll);
		top_ll.setBackgroundResource(0);
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setText("设置手势密码");
		bt_right = (Button) findViewById(R.id.bt_right);
		// The right button is looked up again below and finally set to GONE, so it never shows.
		bt_right.setVisibility(View.INVISIBLE);
		
		
		
		// 左侧
		bt_left = (Button) findViewById(R.id.bt_left);
		// 右侧
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		// 获取9个点布局
		nine_con = (FrameLayout) findViewById(R.id.nine_con);
		// 展示输入的密码，提示用户
		showInfo = (TextView) findViewById(R.id.show_set_info);
		txtReset = (TextView) findViewById(R.id.txtReset);
		txtReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty firstPassword puts the flow back at the first drawing, and the empty
				// string also resets every circle.
				firstPassword = "";
				showSmallLock(firstPassword);
			}
		});
		// 获取九个小圆点，初始化
		for (int i = 0; i < roundIds.length; i++) {
			// The order of roundImgs follows roundIds, so point digit d lights roundImgs[d-1].
			roundImgs[i] = (ImageView) findViewById(roundIds[i]);
		}
		// 9个点布局
		content = new ContentView(this);
		// 给9个点布局设置父控件
		content.setParentView(nine_con);
		// 手势输入错误动画
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void initAction() {
		// 左侧
		bt_left.setOnClickListener(this);
		// 九个点的监听接口
		content.getDrawl().setOnCompleteListener(new Drawl.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				// The empty string marks the first drawing. After a mismatch firstPassword is
				// kept, so later drawings are still compared with it until reset is tapped.
				if ("".equals(firstPassword)) {
					firstPassword = password;
					showInfo.setText("再次绘制密码");
					showSmallLock(firstPassword);
				} else {
					if (firstPassword.equals(password)) {
						try{
						showSmallLock(firstPassword);
						pDialog2 = new ProgressDialog(OpenOrCloseLockPSW.this);
						pDialog2.setMessage("正在加载，请耐心等待...");
						pDialog2.setCancelable(true);
						pDialog2.setCanceledOnTouchOutside(false);
						pDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pDialog2.show();
						// Runs on a worker thread; the progress dialog shown above is closed
						// inside sendLoginClient.
						sendLockPsw(OpenOrCloseLockPSW.this,password);
						
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						txtReset.setVisibility(View.VISIBLE);
						showInfo.setText("2次密码不一致，请重新绘制");
						showInfo.startAnimation(animation);
					}
				}
			}
		});
		
		
	}

	@Override
	protected void initData() {
		callback = getIntent().getStringExtra("callback");
		reset = getIntent().getStringExtra("reset");
		// A null client is tolerated here; sendLoginClient builds and shares one when needed.
		httpClient = mba.getHttpClient();
	}

	private void sendLockPsw(final Activity act ,final String psw){
		new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				JSONObject logindata = new JSONObject();
				// The raw pattern digits are never sent; only the output of RSASecurity.encryptPsw
				// goes into the SIGNPWD field.
				logindata.put("SIGNPWD", RSASecurity.encryptPsw(psw, act));
				
				if(reset==null||"".equalsIgnoreCase(reset)){
					rpJson = sendLoginClient(logindata.toString(),"OPEN_OR_CLOSE");
				}else{
					rpJson = sendLoginClient(logindata.toString(),"OPEN_OR_CLOSE_RESET");
				}
				
				// rpJson is null when sendLoginClient failed, so getString throws into the catch
				// below, and the only feedback is the dialog queued in sendLoginClient's finally.
				if ("1".equals(rpJson.getString("STATUS"))) {
					settingPreferences.edit().putBoolean("USER_LOCK2", true).commit();
					// This runs off the main thread, so the JavaScript call is posted to the
					// shared WebView to run on its own thread.
					finish();
					final WebView webView = SysClientJsImpl.getInstance().webView;
					webView.post(new Runnable() {
						@Override
						public void run() {
							// For example, a callback of "onLockSet" loads
							// javascript:onLockSet('').
							webView.loadUrl("javascript:"+callback +"('')");
						}
					});
				}else{
					// These two statuses lead to a forced logout, so they go through mHandler's
					// case 1 instead of the plain message dialog.
					if("005".equals(rpJson.getString("STATUS"))||"020".equals(rpJson.getString("STATUS"))){
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("msg", rpJson.getString("MSG"));
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}else{
						runOpertionByMainThread(rpJson.getString("MSG"),null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}).start();
	
	}
	
	/**
	 * Posts rqStr as a UTF-8 body to the path for the key url. It returns the parsed JSON on HTTP
	 * 200 and null otherwise. On a non-200 reply or an exception, msg is set so that finally
	 * queues an error dialog after dismissing the progress dialog.
	 */
	private JSONObject sendLoginClient(String rqStr,String url){
		String msg = null;
		try {
			String transURL = MBankURL.getTransPath(url);
			HttpPost request = new HttpPost(transURL);
			HttpEntity entity = new StringEntity(rqStr, "UTF-8");
			request.setEntity(entity);

			// The client is created once and saved back on mba, so later requests reuse it.
			if(httpClient == null){
				httpClient = HttpTools.getInstence().getHttpClient(this);
				mba.setHttpClient(httpClient);
			}
			HttpResponse httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String rpstr = EntityUtils.toString(httpResponse.getEntity());
				return new JSONObject(rpstr);
			}else{
				msg = this.getResources().getString(R.string.login_faill_services_erroecode);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg=this.getResources().getString(R.string.system_exception_please_login_agin);
			return null;
		}finally {
			pDialog2.dismiss();
			if(msg!=null){
				runOpertionByMainThread(msg,null);
			}
		}
	}
	
	/**
	 * Posts to mHandler, so the dialog is built on the thread that owns the handler, and it is
	 * skipped once the activity is finishing.
	 */
	public void runOpertionByMainThread(final String status_msg,final DialogInterface.OnClickListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(OpenOrCloseLockPSW.this)
							.setTitle(OpenOrCloseLockPSW.this.getResources().getString(R.string.systemMSG))
							.setMessage(status_msg)
							.setNegativeButton(OpenOrCloseLockPSW.this.getResources().getString(R.string.btn_submit),
									listener).show();
				}
			}
		});
	}
	
	/**
	 * Built as a field initializer, so it is bound to the thread that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override 
		public void handleMessage (Message msg) {   
			switch(msg.what){
			 case 1:
				 AlertDialog.Builder builder = new AlertDialog.Builder(OpenOrCloseLockPSW.this);
				 builder.setMessage(msg.getData().getString("msg"))
				        .setTitle(R.string.alertMsg)
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					          @Override
					          public void onClick(DialogInterface dialog, int which) {
					          	//执行登出
								MBankConstants.cookieList = null;
								// Clears the cookies, the shared HTTP client and the login flag
								// before the login screen opens.
								mba.setHttpClient(null);
								UserLoginInfo.getInstances().setLoginStatus(false);
								MBankConstants.gd_pop_url="";
								dialog.dismiss();
								
								Intent iLogin = new Intent(OpenOrCloseLockPSW.this, LoginActivity.class);
								finish();
								startActivity(iLogin);
					          }
					        });
				      AlertDialog alert = builder.create();
				      alert.setCanceledOnTouchOutside(false);
				      // Returning true for the first Back press consumes it, so the dialog can
				      // only be left through the confirm button despite setCancelable(true).
				      alert.setOnKeyListener(new DialogInterface.OnKeyListener() {  
				          @Override  
				          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
				              if (keyCode == KeyEvent.KEYCODE_BACK  
				                      && event.getRepeatCount() == 0)  
				                  return true;  
				              return false;  
				          }  
				      });
				      alert.setCancelable(true);
				      alert.show();
			 	break;
			 }
			 super.handleMessage(msg);
		}    	
	};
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

	// 显示已选中的小圆点
	public void showSmallLock(String password) {
		// Drawable state adds up: a non-empty password only turns circles grey and never clears
		// earlier ones.
		if ("".equals(password)) {// 初始化
			for (int i = 0; i < 9; i++) {
				roundImgs[i]
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.round));
			}
			return;
		}
		for (int i = 0; i < password.length(); i++) {
			// Each character is one point digit, for example "147" greys roundImgs[0], [3] and
			// [6].
			int index = Integer.parseInt(String.valueOf(password.charAt(i)));
			roundImgs[index - 1].setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.round_gery));
		}
	}

}
