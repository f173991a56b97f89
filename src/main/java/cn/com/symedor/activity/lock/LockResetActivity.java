/*
 * Lets the user set a gesture unlock pattern by drawing it twice on a nine-point grid. The pattern
 * is then registered with the server, and the app moves to a screen chosen by the caller's flag.
 * initGui reads the routing extras and binds the views, initData loads the customer numbers and
 * the shared HttpClient, and initAction attaches the grid's completion listener, which compares
 * the two drawings. On a match, sendLockPsw posts the RSA-encrypted pattern from a background
 * thread through sendLoginClient; on STATUS "1" it saves the lock flag and opens the next screen.
 * The txtReset link uses the same flag values to leave without setting a pattern.
 */
package cn.com.symedor.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.FoundActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.ProductActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.util.security.VibratorUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LockResetActivity extends BasicActivity implements View.OnClickListener {
	private TextView tvTop;
	/** 顶部左面的按钮控制 **/
	private Button bt_left;
	/** 顶部右面的按钮控制 **/
	private Button bt_right;

	private FrameLayout nine_con;
	private TextView lockreset_translation;
	private TextView txtReset;

	/**
	 * Wraps the Drawl grid that is placed inside nine_con; its completion listener is attached in
	 * initAction.
	 */
	private ContentView content;
	/** 缩略图的ID **/
	private int[] roundIds = { R.id.small_cicrle_0, R.id.small_cicrle_1,
			R.id.small_cicrle_2, R.id.small_cicrle_3, R.id.small_cicrle_4,
			R.id.small_cicrle_5, R.id.small_cicrle_6, R.id.small_cicrle_7,
			R.id.small_cicrle_8 };
	/** 缩略图 **/
	private ImageView[] roundImgs = new ImageView[roundIds.length];
	/**
	 * An empty string means no valid first drawing is held yet. After a mismatch it stays set, so
	 * the next drawing is compared against it again.
	 */
	private String firstPassword = "";
	private HttpClient httpClient;
	private JSONObject rpJson;
	private String custNo;
	private String idNo;
	/**
	 * Routing code from the caller: "0" to "3" and "5" map to destinations in sendLockPsw, "4"
	 * means the user came from an ad image and routes through toPage or toPage2, and null or any
	 * other value falls back to IndexActivity or a configured URL.
	 */
	private String flag;
	private String callback = "";
	private String reset = "";
	private String cardNo;
	private String toPage;
	private String toPage2;
	private Animation animation;

	private Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.lockreset;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void initGui() {
		// 绑定上一页面传来的值
		flag = getIntent().getStringExtra("flag");
		toPage = getIntent().getStringExtra("toPage");
		toPage2 = getIntent().getStringExtra("toPage2");

		callback = getIntent().getStringExtra("callback");
		reset = getIntent().getStringExtra("reset");

		RelativeLayout tlRelativeLayout = (RelativeLayout) findViewById(R.id.top_ll);
		tlRelativeLayout.setBackgroundResource(0);
		// 初始化按钮控件
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setText("设置手势密码");
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.INVISIBLE);
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setBackgroundResource(R.drawable.iconfont_right03);
		bt_left.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		nine_con = (FrameLayout) findViewById(R.id.nine_con);
		lockreset_translation = (TextView) findViewById(R.id.lockreset_translation);
		txtReset = (TextView) findViewById(R.id.txtReset);
		txtReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping without setting a pattern: flags "0", "1", "2", "3" and "5" just close
				// this screen, "4" may open a web page, and null or any other flag opens
				// IndexActivity.
				if (flag != null) {
					if (flag.equals("0") || flag.equals("1")
							|| flag.equals("2") || flag.equals("3")
							|| flag.equals("5")) {
						LockResetActivity.this.finish();
					}

					// 当用户从广告图片跳转页面时
					else if (flag.equals("4")) {
						// 判断卡号cardNo是否存在
						if (cardNo != null && !"".equals(cardNo)
								&& toPage != null && !toPage.equals("")) {
							Toast.makeText(LockResetActivity.this, toPage, Toast.LENGTH_LONG)
									.show();
							// 存值给BBarActivity
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ toPage;
							// The target URL travels through the static gd_pop_url rather than the
							// Intent, so it has to be assigned before startActivity.
							startActivity(new Intent(LockResetActivity.this,
									BBarActivity.class));
							LockResetActivity.this.finish();
						}
						// 判断toPage2是否存在
						else if (toPage2 != null && !toPage2.equals("")) {
							Toast.makeText(LockResetActivity.this, toPage2, Toast.LENGTH_LONG)
									.show();
							// 存值给BBarActivity
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ toPage2;
							startActivity(new Intent(LockResetActivity.this,
									BBarActivity.class));
							LockResetActivity.this.finish();
						}
						// 都不存在就关闭页面
						else {
							LockResetActivity.this.finish();
						}

					}
					else {
						Intent intent = new Intent(LockResetActivity.this,
								IndexActivity.class);
						startActivity(intent);
						LockResetActivity.this.finish();
					}

				} else {
					Intent intent = new Intent(LockResetActivity.this,
							IndexActivity.class);
					startActivity(intent);
					LockResetActivity.this.finish();
				}

			}
		});

		// Fills roundImgs in roundIds order, so roundImgs[k] is the thumbnail for grid point k+1,
		// the indexing that showSmallLock relies on.
		for (int i = 0; i < roundIds.length; i++) {
			roundImgs[i] = (ImageView) findViewById(roundIds[i]);
		}
		// Created after nine_con is found, because setParentView places the grid inside it.
		content = new ContentView(this);
		content.setParentView(nine_con);
		// 设置动画
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void initAction() {
		bt_left.setOnClickListener(this);
		content.getDrawl().setOnCompleteListener(new Drawl.OnCompleteListener() {
			public void onComplete(String password) {
				// First drawing. A pattern of one to three points, such as "123", is rejected and
				// firstPassword is reset, so the next drawing counts as first again. An empty
				// pattern passes the check but leaves firstPassword empty, and showSmallLock("")
				// just greys the thumbnails.
				if ("".equals(firstPassword)) {// 没有传入过
					firstPassword = password;
					if ((firstPassword.length() < 4)
							&& (firstPassword.length() > 0)) {
						lockreset_translation.setText("您需要连接至少四个点，请重试");
						lockreset_translation.startAnimation(animation);
						firstPassword = "";
						VibratorUtil.Vibrate(LockResetActivity.this, 100);// 震动100ms
					} else {
						lockreset_translation.setText("再次绘制密码");
						showSmallLock(firstPassword);
					}
				} else if (firstPassword.equals(password)) {
					try {
						showSmallLock(firstPassword);
						lockreset_translation.setText("手势密码设置成功");
						// The dialog opened here is closed by sendLoginClient in its finally
						// block.
						showDialog();
						sendLockPsw(LockResetActivity.this, password);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					lockreset_translation.setText("2次密码不一致，请重新绘制");
					lockreset_translation.startAnimation(animation);
					VibratorUtil.Vibrate(LockResetActivity.this, 100);// 震动100ms
				}
			}
		});
	}

	/**
	 * Runs the request on a new thread so the network call stays off the UI thread. It sends
	 * CUSTNO, IDNO, the saved DEVICENO and the RSA-encrypted pattern as a JSON body to the
	 * LOCK_SET_SUCCESS path.
	 */
	private void sendLockPsw(final Activity act, final String psw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject logindata = new JSONObject();
					logindata.put("CUSTNO", custNo);
					logindata.put("IDNO", idNo);
					logindata.put("DEVICENO", settingPreferences.getString(
							"DEVICENO", ""));
					logindata.put("SIGNPWD", RSASecurity
							.encryptPsw(psw, act));
					// rpJson is null when the request failed. getString then throws and is caught
					// by the outer catch, after sendLoginClient has already shown its message.
					rpJson = sendLoginClient(logindata.toString(),
							"LOCK_SET_SUCCESS");
					if ("1".equals(rpJson.getString("STATUS"))) {
						// On success, it writes back the customer and ID numbers and marks the
						// gesture lock as set in USER_LOCK2.
						settingPreferences.edit()
								.putString("USER_CARDNO", custNo).commit();
						settingPreferences.edit()
								.putString("USER_IDNO", idNo).commit();
						settingPreferences.edit()
								.putBoolean("USER_LOCK2", true).commit();
						// intent stays null for flag "5" (which finishes at once), for
						// unrecognised flags, and when no LOCKRESET_URL path is configured; in
						// those cases the activity only finishes.
						Intent intent = null;
						if (flag != null && !flag.equals("")) {
							if (flag.equals("0")) {
								intent = new Intent(LockResetActivity.this,
										IndexActivity.class);
							} else if (flag.equals("1")) {
								intent = new Intent(LockResetActivity.this,
										MyActivity.class);
							} else if (flag.equals("2")) {
								intent = new Intent(LockResetActivity.this,
										ProductActivity.class);
							} else if (flag.equals("3")) {
								intent = new Intent(LockResetActivity.this,
										FoundActivity.class);
							}

							// 当用户从广告图片跳转页面时
							else if (flag.equals("4")) {
								// 判断卡号cardNo是否存在
								if (cardNo != null && !"".equals(cardNo)
										&& toPage != null && !toPage.equals("")) {
									// 存值给BBarActivity
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ toPage;
									intent = new Intent(LockResetActivity.this,
											BBarActivity.class);
								}
								// 判断toPage2是否存在
								else if (toPage2 != null && !toPage2.equals("")) {
									// 存值给BBarActivity
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ toPage2;
									intent = new Intent(LockResetActivity.this,
											BBarActivity.class);
								}
								// 都不存在就打开系统主页
								else {
									intent = new Intent(LockResetActivity.this,
											IndexActivity.class);
								}

							} else if (flag.equals("5")) {
								finish();
							}

						} else {
							// With no flag, it opens BBarActivity on the configured LOCKRESET_URL
							// path, but only when that path is non-empty.
							MBankConstants.gd_pop_url = MBankURL
									.getTransPath("LOCKRESET_URL");
							if (!"".equals(MBankConstants.gd_pop_url)) {
								intent = new Intent(LockResetActivity.this,
										BBarActivity.class);
							}
						}
						if (intent != null) {
							startActivity(intent);
						}
						LockResetActivity.this.finish();
					} else {
						// A non-"1" STATUS shows the server's MSG through runOpertionByMainThread,
						// and the user stays on this screen.
						runOpertionByMainThread(rpJson.getString("MSG"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 发送请求，失败时提示错误信息并返回null **/
	private JSONObject sendLoginClient(String rqStr, String url) {
		// Resolves the logical name through MBankURL.getTransPath and posts rqStr as a UTF-8 body.
		// It returns the parsed JSON only on HTTP 200 and null otherwise.
		String rpstr = null;
		JSONObject rpjson = null;
		HttpPost rqpost = null;
		HttpEntity rqentity = null;
		HttpResponse httpResponse = null;
		String msg = null;
		try {
			String transURL = MBankURL.getTransPath(url);
			rqpost = new HttpPost(transURL);
			rqentity = new StringEntity(rqStr, "UTF-8");
			rqpost.setEntity(rqentity);
			// If initData got no client from mba, one is created here and stored back in mba so
			// later requests reuse it.
			if (httpClient == null) {
				httpClient = HttpTools.getInstence().getHttpClient(this);
				mba.setHttpClient(httpClient);
				httpResponse = httpClient.execute(rqpost);
			} else {
				httpResponse = httpClient.execute(rqpost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				rpstr = EntityUtils.toString(httpResponse.getEntity());
				rpjson = new JSONObject(rpstr);
			} else {
				// On a non-200 status, rpjson stays null and this message is shown.
				msg = getResources().getString(
						R.string.login_faill_services_erroecode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = getResources().getString(
					R.string.system_exception_please_login_agin);
		} finally {
			// Runs on every path: the dialog always closes, and msg is null only on a 200
			// response, so nothing is shown then.
			this.closeDialog();
			if (msg != null)
				this.runOpertionByMainThread(msg);
		}
		return rpjson;
	}

	@Override
	protected void initData() {
		// Reuses the client held by mba. It may be null, and sendLoginClient then creates one.
		httpClient = mba.getHttpClient();
		// Missing values default to "", and those empty strings are what sendLockPsw sends.
		custNo = settingPreferences.getString("USER_CARDNO", "");
		idNo = settingPreferences.getString("USER_IDNO", "");
		// 取得卡号
		cardNo = settingPreferences.getString("CARD_NO", "");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each character of password must be a digit from 1 to 9 naming a grid point; "1473" lights
	 * roundImgs[0], [3], [6] and [2]. An empty password greys all nine thumbnails, while a
	 * non-empty one only lights points and never greys the others.
	 */
	public void showSmallLock(String password) {
		if ("".equals(password)) {
			for (int i = 0; i < 9; i++) {
				roundImgs[i].setBackgroundDrawable(getResources().getDrawable(
						R.drawable.round_gery));
			}
			return;
		}
		int index;
		for (int i = 0; i < password.length(); i++) {
			index = Integer.parseInt(String.valueOf(password.charAt(i)));
			roundImgs[index - 1].setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.round));
		}
	}

}
