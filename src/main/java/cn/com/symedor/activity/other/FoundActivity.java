/*
 * Runs the "found" tab of a four-tab screen set. It builds a vertical list of image rows from
 * files under external storage, plus an optional config.xml, and routes each row's click by login
 * and bound-card state, either to a web page shown in BBarActivity or to a login screen. On every
 * resume, init() rebuilds the sliding side menu in its logged-in or logged-out form and starts a
 * background fetch of the unread-notice count. The user's avatar is read from a cached file, or
 * downloaded and uploaded by background threads that carry the shared session cookies, with
 * results handed to mHandler on the main thread. State is shared through statics (act,
 * photoSavePath, photoSaveName, userImgPath) and through the bitmap field, which worker threads
 * write and mHandler message 1 displays.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.service.DownloadService;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.SlidingMenuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FoundActivity extends BasicActivity implements Runnable {
	/**
	 * Gate for run(): beginRun sets it and stopRun clears it, and run() does nothing while it is
	 * false.
	 */
	private boolean run = false;
	private Button bt_left, bt_right;
	private ImageView index_head, index_head02;
	private TextView index_name, tvTop, notice_number, slide_notice01, slide_notice02;
	private SlidingMenuView my_id_menu;
	private RelativeLayout index_menu, product_menu, found_menu, my_menu, slide_weidenglu, slide_yidenglu, setting_rl02, risk_rl01, help_tv02, about_tv02, version_update01,
			version_update02, message_rl01, help_rl01, about_rl01, message_rl02;
	private Button index_login, index_loginexit;
	public Drawable drawable;
	private ImageView index_iv, product_iv, found_iv, my_iv;
	private TextView index_tv, product_tv, found_tv, my_tv;
	private TextView version01, version02;

	private SharedPreferences sharedPreferences;

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the album, camera and clip
	 * results apart by these values.
	 */
	public static final int PHOTOZOOM = 0; // 相册
	public static final int PHOTOTAKE = 1; // 相机
	public static final int CROPREQCODE = 3;
	public static final int IMAGE_COMPLETE = 2;// 结果
	/**
	 * Set to this activity in initGui and initView; the popup buttons and row click handlers use
	 * it as the context for starting activities.
	 */
	public static Activity act;
	/**
	 * Built in showPopupWindow as the cache folder path. onActivityResult joins it with
	 * photoSaveName to find the camera output.
	 */
	public static String photoSavePath;// 保存路径
	/**
	 * Timestamp-based file name, refreshed on each camera click so earlier captures are not
	 * overwritten.
	 */
	public static String photoSaveName;// 图名
	/**
	 * When this is non-null at onResume, it is taken as a new avatar file: it is saved as the
	 * stored path, shown, uploaded, and then reset to null.
	 */
	public static String userImgPath = null;
	private PopupWindow popWindow;

	private LinearLayout cancel;// 取消按钮
	private TextView photograph, albums;// 拍照/相册按钮
	private String path;
	private LayoutInflater layoutInflater;
	private String card_no;

	private LinearLayout found_ll;
	/**
	 * Row metadata parsed from config.xml; entry i describes the row that shows lists.get(i). It
	 * stays null when the file is absent.
	 */
	private List<Pages> listpage;

	/**
	 * Most recently decoded or downloaded avatar bitmap. Worker threads assign it before sending
	 * message 1, which makes mHandler display it; onDestroy recycles it.
	 */
	private Bitmap bitmap = null;
	/**
	 * Only read in onResume and stays false in this class, so the avatar download there depends
	 * only on whether a stored path exists.
	 */
	private boolean downicon = false;
	/**
	 * Copy of userImgPath for the upload thread, because userImgPath is set to null before that
	 * thread starts.
	 */
	private String Copy_imagepath = null;
	private File filename = null;

	private View view = null;

	private ArrayList<String> list;

	/**
	 * Row images decoded from the "03" folder; Touch shows them in list order, and onDestroy
	 * recycles them.
	 */
	public List<Bitmap> lists;

	/**
	 * Bottom-menu icons decoded from the "02" folder; ButtomMenu uses them only when there are at
	 * least four.
	 */
	public List<Bitmap> lists1;

	/**
	 * Built-in row images used by Touch when lists is null or empty; with one entry, exactly one
	 * fallback row is shown.
	 */
	public int[] imgs = { R.drawable.found_item };
	/**
	 * 单击退出时间
	 */
	private long clickTime = 0;

	File dir02 = null;
	/**
	 * Stored avatar file path, looked up under the key formed from the phone value plus "imgPath".
	 */
	public String mpath;

	@Override
	protected int getContentLayout() {
		return R.layout.found_new_activity;
	}

	@Override
	protected void onResume() {
		// Rebuilds the menus, listeners and notice fetch on each resume, so a login or logout made
		// on another screen is reflected here.
		init();

		if (UserLoginInfo.getInstances().isLoginStatus()) {
			// This key spelling must match the one used in init and saveBitmap. For a stored phone
			// value X, the avatar path key is "XimgPath".
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
			mpath = settingPreferences.getString(mobile_phone + "imgPath", "");
			// Downloads the avatar only when no path is stored yet; saveBitmap then stores one, so
			// later resumes skip this branch.
			if (!downicon && mpath.equals("")) {
				// The network call runs off the main thread, and the result reaches the view
				// through mHandler message 1 instead of a direct view call.
				new Thread() {
					@Override
					public void run() {
						try {
							String transURL = MBankURL.getTransPath("USER_IMG_GET");
							// Copies the global session cookies into a fresh store so the request
							// is made as the logged-in user. If cookieList is null, as it is after
							// ExitLogin, the loop throws and the catch below ends the thread.
							CookieStore localCookies = new BasicCookieStore();
							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpPost post = new HttpPost(transURL);
							HttpContext localContext = new BasicHttpContext();
							localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
							HttpResponse response = httpClient.execute(post, localContext);
							// Proceeds only on HTTP 200 and a JSON STATUS of "1"; the JSON field
							// URL then holds the image address.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String rpstr = EntityUtils.toString(response.getEntity());
								JSONObject json;
								json = new JSONObject(rpstr);
								if (json.getString("STATUS").equals("1")) {
									String IMAGE_URL = json.getString("URL");
									drawable = loadImageFromNetwork(IMAGE_URL);
									bitmap = drawable2Bitmap(drawable);
									// The message is sent before the file is written. The handler
									// reads the bitmap field, while saveBitmap writes the cache
									// file and records its path in preferences.
									mHandler.sendEmptyMessage(1);
									saveBitmap(bitmap, "init.png");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

			}

			// getLoacalBitmap1 returns null and starts a download when the file no longer exists,
			// so the view may be set to null here until message 1 arrives.
			if (mpath != null && !mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap1(mpath));
			}

			// A new avatar from the crop flow takes priority: the old file is deleted, the new
			// path is stored and shown, and then the file is uploaded.
			if (userImgPath != null) {

				if (mpath != null && !mpath.equals("")) {
					File file = new File(mpath);
					file.delete();
				}
				// Saved before userImgPath is reset on the next lines, because the upload thread
				// reads the path only after it starts.
				Copy_imagepath = userImgPath;
				index_head02.setImageBitmap(getLoacalBitmap1(userImgPath));
				settingPreferences.edit().putString(mobile_phone + "imgPath", userImgPath).commit();
				index_head02.setImageBitmap(getLoacalBitmap1(userImgPath));
				userImgPath = null;
				new Thread() {
					@Override
					public void run() {
						try {
							File file = new File(Copy_imagepath);
							// The file stream becomes the request body; a missing file throws
							// FileNotFoundException, which the catch below prints.
							FileInputStream fis = new FileInputStream(file);
							userImgPath = null;
							String transURL = MBankURL.getTransPath("USER_IMG_PUT");
							CookieStore localCookies = new BasicCookieStore();
							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpPost post = new HttpPost(transURL);
							HttpContext localContext = new BasicHttpContext();
							localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
							BasicHttpEntity entity = new BasicHttpEntity();
							entity.setContent(fis);
							// available() on a local file stream gives the bytes left, which here
							// is the whole file size, used as Content-Length.
							entity.setContentLength(fis.available());
							entity.setContentType("image/png");
							post.setEntity(entity);
							HttpResponse response = httpClient.execute(post, localContext);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// The response body is read only to consume the entity; its
								// content is not used.
								EntityUtils.toString(response.getEntity());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		// Called after the avatar handling, so everything above runs before the base class's
		// resume logic.
		super.onResume();
	}

	@Override
	protected void initGui() {
		act = this;
		// Folder "02" holds the bottom-menu icons. Only names whose last three characters are
		// exactly "png" or "jpg" are loaded, so "JPG" is skipped.
		String imgDir02 = Environment.getExternalStorageDirectory() + "/SymeDor/symeDorImg/02";
		dir02 = new File(imgDir02);
		List<Bitmap> bitmaps02 = new ArrayList<Bitmap>();
		// listFiles returns null when the folder is missing or unreadable. lists1 then stays null,
		// and ButtomMenu falls back to built-in drawables.
		File[] files02 = dir02.listFiles();
		if (files02 != null) {
			for (File file : files02) {
				int length = file.getName().length();
				String imgSuffix = file.getName().substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					// File.listFiles gives no ordering guarantee, so which icon lands on which tab
					// in ButtomMenu (positions 0–3) follows the order the file system returns.
					Bitmap localBitmap = getLoacalBitmap(imgDir02 + "/" + file.getName());
					bitmaps02.add(localBitmap);
				}
			}
			lists1 = bitmaps02;
		}
		found_ll = (LinearLayout) findViewById(R.id.found_ll);
		// Folder "03" holds the row images together with the config.xml that describes them.
		String imgDir03 = Environment.getExternalStorageDirectory() + "/" + "SymeDor/symeDorImg/03";
		filename = new File(imgDir03);

		List<Bitmap> bitmaps03 = new ArrayList<Bitmap>();
		File[] files03 = filename.listFiles();
		if (files03 != null) {
			for (File file : files03) {
				int length = file.getName().length();
				String imgSuffix = file.getName().substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					// Decoded with getLoacalBitmap1, which also starts an avatar download when a
					// file cannot be found.
					Bitmap localBitmap = getLoacalBitmap1(imgDir03 + "/" + file.getName());
					bitmaps03.add(localBitmap);
				}
			}
			lists = bitmaps03;
			// config.xml is parsed only when the "03" folder could be listed; otherwise listpage
			// stays null and the rows have no text or click targets.
			parseXMLDom();
		}
		// After removeAllViews the child count is zero, so Touch(0) rebuilds every row from the
		// start on each initGui.
		found_ll.removeAllViews();
		if (found_ll.getChildCount() == 0) {
			Touch(0);
		}
	}

	@Override
	protected void initAction() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * 加载发现列表的条目view
	 * 
	 * @return
	 */
	private View getview1() {
		// Each row fills its parent in both directions inside found_ll.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.found_item, null);
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * Binds the bottom bar and the side menu. Only the views of the current login state get
	 * listeners, so a view from the other state that init never looked up keeps its null field.
	 */
	private void init() {
		ButtomMenu();
		slide_weidenglu = (RelativeLayout) findViewById(R.id.slide_weidenglu);
		slide_yidenglu = (RelativeLayout) findViewById(R.id.slide_yidenglu);
		if (UserLoginInfo.getInstances().isLoginStatus()) {

			index_loginexit = (Button) findViewById(R.id.index_loginexit);
			index_loginexit.setOnClickListener(onclick);
			// card_no is read only in the logged-in branch; the row click handlers call
			// card_no.trim() only when the user is logged in.
			card_no = settingPreferences.getString("CARD_NO", "");
			slide_weidenglu.setVisibility(View.GONE);
			slide_yidenglu.setVisibility(View.VISIBLE);
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);// 滑动栏
			initView();
			setting_rl02 = (RelativeLayout) findViewById(R.id.setting_rl02);// 设置
			setting_rl02.setOnClickListener(onclick);
			risk_rl01 = (RelativeLayout) findViewById(R.id.risk_rl01);// 风险测评
			risk_rl01.setOnClickListener(onclick);
			message_rl02 = (RelativeLayout) findViewById(R.id.message_rl02);// 消息
			message_rl02.setOnClickListener(onclick);
			help_tv02 = (RelativeLayout) findViewById(R.id.help_tv02);// 帮助
			help_tv02.setOnClickListener(onclick);
			about_tv02 = (RelativeLayout) findViewById(R.id.about_tv02);// 关于
			about_tv02.setOnClickListener(onclick);
			index_head02 = (ImageView) findViewById(R.id.index_head02);// 头像
			index_head02.setOnClickListener(onclick);
			index_head02.setImageResource(R.drawable.head_portrait);
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
			// This local variable hides the mpath field; the field itself is set only in onResume.
			String mpath = settingPreferences.getString(mobile_phone + "imgPath", "");
			if (mpath != null && !mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap1(mpath));
			}
			String name = settingPreferences.getString("NAME", "");
			index_name = (TextView) findViewById(R.id.index_name);
			// A stored literal "null" is shown as empty; the default "" also ends in the else-free
			// branch and sets an empty label.
			if (name != null && !name.equals("null")) {
				index_name.setText(name);
			} else {
				index_name.setText("");
			}
			version_update02 = (RelativeLayout) findViewById(R.id.version_update02);// 版本检测
			version_update02.setOnClickListener(onclick);
			version02 = (TextView) findViewById(R.id.version02);
			// CustVer comes from BasicActivity and is shown with a "v_" prefix.
			version02.setText("版本号：v_" + CustVer);
		} else {
			slide_weidenglu.setVisibility(View.VISIBLE);
			slide_yidenglu.setVisibility(View.GONE);
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);
			initView();
			index_login = (Button) findViewById(R.id.index_login);
			index_login.setOnClickListener(onclick);
			message_rl01 = (RelativeLayout) findViewById(R.id.message_rl01);// 消息
			message_rl01.setOnClickListener(onclick);
			help_rl01 = (RelativeLayout) findViewById(R.id.help_rl01);// 帮助
			help_rl01.setOnClickListener(onclick);
			about_rl01 = (RelativeLayout) findViewById(R.id.about_rl01);// 关于
			about_rl01.setOnClickListener(onclick);
			index_head = (ImageView) findViewById(R.id.index_head);// 头像
			index_head.setOnClickListener(onclick);
			version_update01 = (RelativeLayout) findViewById(R.id.version_update01);
			version_update01.setOnClickListener(onclick);
			version01 = (TextView) findViewById(R.id.version01);
			version01.setText("版本号：v_" + CustVer);
		}
		// Loads the last stored notice id into the static IndexActivity.Notice; both the notice
		// request and the message-page URLs read it from there.
		sharedPreferences = getSharedPreferences("UPDATE_NOTICE", Activity.MODE_PRIVATE);
		IndexActivity.Notice = sharedPreferences.getString("Notice", "");
		Notice();
	}

	/****** 消息通知 ******/
	private void Notice() {
		// The request body is a JSON object holding the stored notice id as "sawID" and a fixed
		// "bankCode" value.
		JSONObject rqData = new JSONObject();
		try {
			rqData.put("sawID", IndexActivity.Notice);
			rqData.put("bankCode", "3004");
			String rqStr = rqData.toString();
			// Runs on a new thread each time, so NoticeNumberAction's Looper.prepare is called
			// once per thread; the count comes back as mHandler message 4.
			Thread thread = new Thread(new FoundActivity.NoticeNumberAction(rqStr));
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/****** 底部菜单 ******/
	private void ButtomMenu() {
		// Looks up the four tabs and gives each one the shared click listener; the "found" tab is
		// the one marked active below.
		index_iv = (ImageView) findViewById(R.id.index_iv);
		product_iv = (ImageView) findViewById(R.id.product_iv);
		found_iv = (ImageView) findViewById(R.id.found_iv);
		my_iv = (ImageView) findViewById(R.id.my_iv);
		index_tv = (TextView) findViewById(R.id.index_tv);
		product_tv = (TextView) findViewById(R.id.product_tv);
		found_tv = (TextView) findViewById(R.id.found_tv);
		my_tv = (TextView) findViewById(R.id.my_tv);
		index_menu = (RelativeLayout) findViewById(R.id.index_menu);
		index_menu.setOnClickListener(onclick);
		product_menu = (RelativeLayout) findViewById(R.id.product_menu);
		product_menu.setOnClickListener(onclick);
		found_menu = (RelativeLayout) findViewById(R.id.found_menu);
		found_menu.setOnClickListener(onclick);
		my_menu = (RelativeLayout) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(onclick);
		// Stored icons are used only when more than three were decoded. With three files the
		// built-in drawables are used; with five, the first four are used.
		if (lists1 != null && lists1.size() > 3) {
			index_iv.setImageBitmap(lists1.get(0));
			product_iv.setImageBitmap(lists1.get(1));
			found_iv.setImageBitmap(lists1.get(2));
			my_iv.setImageBitmap(lists1.get(3));
		} else {
			index_iv.setBackgroundResource(R.drawable.icon_home_wh);
			product_iv.setBackgroundResource(R.drawable.icon_meun_wh);
			found_iv.setBackgroundResource(R.drawable.icon_serch_red);
			my_iv.setBackgroundResource(R.drawable.icon_user_wh);
		}
		// The found tab's label gets the accent colour and the other three get grey, marking this
		// as the active tab.
		index_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		product_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		found_tv.setTextColor(Color.rgb(0xed, 0x6f, 0x52));
		my_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));
	}

	/**
	 * Sets up the shared top bar: title text, a left button that opens the side menu, and a hidden
	 * right button.
	 */
	private void initView() {
		act = this;
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setText("发现");
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setBackgroundResource(R.drawable.iconfont_use);
		bt_left.setOnClickListener(onclick);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
	}

	/**
	 * One listener serves every button, dispatching on the view id. Tab buttons start the target
	 * screen with a fade and finish this one, while menu entries store a page URL in
	 * MBankConstants.gd_pop_url before opening BBarActivity.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_left:// 左边
				my_id_menu.toggle();
				break;
			case R.id.index_menu:// 首页
				Intent indexIntent = new Intent(FoundActivity.this, IndexActivity.class);
				FoundActivity.this.startActivity(indexIntent);
				// Finishing after the switch keeps tabs from piling up on the back stack.
				FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				FoundActivity.this.finish();
				break;
			case R.id.product_menu:// 产品
				Intent productIntent = new Intent(FoundActivity.this, ProductActivity.class);
				FoundActivity.this.startActivity(productIntent);
				FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				FoundActivity.this.finish();
				break;
			case R.id.my_menu:// 我
				Intent myIntent = new Intent(FoundActivity.this, MyActivity.class);
				FoundActivity.this.startActivity(myIntent);
				FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				FoundActivity.this.finish();
				break;
			case R.id.index_head:// 头像
				Intent intent;
				// userPhoneLock, from BasicActivity, picks the lock-screen login over the regular
				// login; both receive the extra flag "3".
				if (userPhoneLock) {
					intent = new Intent(FoundActivity.this, LockLoginActivity.class);
				} else {
					intent = new Intent(FoundActivity.this, LoginActivity.class);
				}
				intent.putExtra("flag", "3");
				FoundActivity.this.startActivity(intent);
				break;
			case R.id.index_login:// 立即登录
				Intent intentlogin;
				if (userPhoneLock) {
					intentlogin = new Intent(FoundActivity.this, LockLoginActivity.class);
				} else {
					intentlogin = new Intent(FoundActivity.this, LoginActivity.class);
				}
				intentlogin.putExtra("flag", "3");
				// Unlike the avatar button, this path finishes the screen before starting login,
				// so no found screen stays behind it.
				FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				FoundActivity.this.finish();
				FoundActivity.this.startActivity(intentlogin);
				break;
			case R.id.message_rl01:// 消息
				// The message page URL carries the fixed bankCode and the stored notice id as
				// query parameters.
				MBankConstants.gd_pop_url = MBankURL.getTransPath("MESSAGE_URL") + "?" + "bankCode=3004&sawID=" + IndexActivity.Notice;
				Intent Intent1 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent1);
				break;
			case R.id.help_rl01:// 帮助
				MBankConstants.gd_pop_url = MBankURL.getTransPath("HELP_URL");
				Intent Intent2 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent2);
				break;
			case R.id.about_rl01:// 关于
				MBankConstants.gd_pop_url = MBankURL.getTransPath("ABOUTUS_URL");
				Intent Intent3 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent3);
				break;
			case R.id.version_update01:// 版本检测
				// Turns on the version-check mode of the service held by Splash before calling
				// update.
				Splash.listenNetStateService.setCheckVersion(true);
				Splash.listenNetStateService.update(FoundActivity.this);
				break;
			case R.id.index_head02:// 头像
				// The photo source popup is anchored to the title view and centred on screen.
				showPopupWindow(tvTop);
				break;
			case R.id.index_loginexit:// 退出登录
				ExitLogin();
				break;
			case R.id.setting_rl02:// 设置
				MBankConstants.gd_pop_url = MBankURL.getTransPath("GERENSHEZHI_URL");
				Intent Intent5 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent5);
				break;
			case R.id.risk_rl01:// 风险测评
				// A missing or blank card number shows a prompt instead of opening the risk page.
				if (card_no == null || "".equals(card_no.trim())) {
					// 绑卡流程
					alertMessage("您尚未绑定银行卡，是否去绑卡？");
					break;
				} else {
					MBankConstants.gd_pop_url = MBankURL.getTransPath("FENXIANPINGGU");
					Intent Intent6 = new Intent(FoundActivity.this, BBarActivity.class);
					FoundActivity.this.startActivity(Intent6);
				}
				break;
			case R.id.message_rl02:// 消息
				MBankConstants.gd_pop_url = MBankURL.getTransPath("MESSAGE_URL") + "?" + "bankCode=3004&sawID=" + IndexActivity.Notice;
				Intent Intent8 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent8);
				break;
			case R.id.version_update02:// 版本检测
				Splash.listenNetStateService.setCheckVersion(true);
				Splash.listenNetStateService.update(FoundActivity.this);
				break;
			case R.id.help_tv02:// 帮助
				MBankConstants.gd_pop_url = MBankURL.getTransPath("HELP_URL");
				Intent Intent11 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent11);
				break;
			case R.id.about_tv02:// 关于
				MBankConstants.gd_pop_url = MBankURL.getTransPath("ABOUTUS_URL");
				Intent Intent12 = new Intent(FoundActivity.this, BBarActivity.class);
				FoundActivity.this.startActivity(Intent12);
				break;
			default:
				break;
			}

		}
	};

	/****************************** 展示模块 ***********************/
	private void parseXMLDom() {
		// Reads <external>/SymeDor/symeDorImg/03/config.xml and makes one Pages entry per "icon"
		// element. Attributes are read by position, so they must appear in this order: id,
		// picNormalPath, url, url1, url2, index, flag, name.
		try {
			String path = Environment.getExternalStorageDirectory() + "/SymeDor/symeDorImg/03/config.xml";
			File file = new File(path);
			if (file.exists()) {
				InputStream inputStream = new FileInputStream(file);
				XmlPullParser parser = Xml.newPullParser();
				// The file is decoded as UTF-8, whatever its XML declaration says.
				parser.setInput(inputStream, "UTF-8");
				int event = parser.getEventType();
				// A fresh list is made on each parse; if a parse error stops the loop, the entries
				// read so far stay in the list.
				listpage = new ArrayList<Pages>();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						if ("icon".equals(parser.getName())) {
							Pages pages = new Pages();
							// An element with fewer than eight attributes makes getAttributeValue
							// throw; the outer catch then ends the parse early.
							pages.setName(parser.getAttributeValue(7));
							pages.setFlag(parser.getAttributeValue(6));
							pages.setIndex(parser.getAttributeValue(5));
							pages.setUrl2(parser.getAttributeValue(4));
							pages.setUrl1(parser.getAttributeValue(3));
							pages.setUrl(parser.getAttributeValue(2));
							pages.setPicNormalPath(parser.getAttributeValue(1));
							pages.setId(parser.getAttributeValue(0));
							listpage.add(pages);
						}
						break;
					}
					event = parser.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************* 点击操作 ********************/
	public void Touch(final int index) {
		// Adds one row per index and then calls itself with index + 1 until an index is out of
		// range. For example, 3 images with 2 config entries produce rows 0 and 1; with listpage
		// null, all 3 images show without text, and their clicks do nothing.
		if (lists != null && lists.size() > 0) {
			// The listpage bound keeps listpage.get(index) within range for every row that is
			// built.
			if (index < lists.size() && (listpage == null || index < listpage.size())) {
				view = getview1();
				ImageView iv_found_item = (ImageView) view.findViewById(R.id.iv_found_item);
				TextView tv_found_item = (TextView) view.findViewById(R.id.tv_found_item);
				iv_found_item.setImageBitmap(lists.get(index));
				if (listpage != null && listpage.size() > 0) {
					tv_found_item.setText(listpage.get(index).getName());
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Click routing depends on the entry's index and flag. An index of "0"
						// opens WEB_ROOT plus a relative URL through gd_pop_url; any other index
						// passes the URL, id and name as extras with flag "2". A flag of "0" does
						// nothing.
						if (listpage != null && listpage.size() > 0) {
							if (listpage.get(index).getIndex().equals("0")) {
								if (listpage.get(index).getFlag().equals("0")) {
								} else if (listpage.get(index).getFlag().equals("1")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										// card_no was read by init in its logged-in branch, which
										// is the same state being checked on this line.
										if ("".equals(card_no.trim())) {
											MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										} else {
											MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl();
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										Intent intent;
										if (userPhoneLock) {
											intent = new Intent(act, LockLoginActivity.class);
										} else {
											intent = new Intent(act, LoginActivity.class);
										}
										intent.putExtra("flag", "3");
										FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
										FoundActivity.this.startActivity(intent);
									}
								} else if (listpage.get(index).getFlag().equals("2")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										if ("".equals(card_no.trim())) {
											MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl1();
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										} else {
											MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl();
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										Intent intent;
										if (userPhoneLock) {
											intent = new Intent(FoundActivity.this, LockLoginActivity.class);
										} else {
											intent = new Intent(FoundActivity.this, LoginActivity.class);
										}
										intent.putExtra("flag", "3");
										FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
										FoundActivity.this.startActivity(intent);
									}
								} else if (listpage.get(index).getFlag().equals("3")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										if ("".equals(card_no.trim())) {
											MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl1();
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										} else {
											MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl();
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(index).getUrl2();
										Intent Intent9 = new Intent(act, BBarActivity.class);
										FoundActivity.this.startActivity(Intent9);
									}
								}
							} else {
								// Any index other than "0" keeps the same flag rules but hands
								// BBarActivity a raw URL, with flag "2", the entry id as title and
								// the name as description.
								if (listpage.get(index).getFlag().equals("0")) {
								} else if (listpage.get(index).getFlag().equals("1")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										if ("".equals(card_no.trim())) {
											MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
											Intent Intent9 = new Intent(act, BBarActivity.class);
											FoundActivity.this.startActivity(Intent9);
										} else {
											Intent Intent9 = new Intent(act, BBarActivity.class);
											Intent9.putExtra("url", listpage.get(index).getUrl());
											Intent9.putExtra("flag", "2");
											Intent9.putExtra("titlename", listpage.get(index).getId());
											Intent9.putExtra("desc", listpage.get(index).getName());
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										Intent intent;
										if (userPhoneLock) {
											intent = new Intent(act, LockLoginActivity.class);
										} else {
											intent = new Intent(act, LoginActivity.class);
										}
										intent.putExtra("flag", "3");
										FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
										FoundActivity.this.startActivity(intent);
									}
								} else if (listpage.get(index).getFlag().equals("2")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										if ("".equals(card_no.trim())) {
											Intent Intent9 = new Intent(act, BBarActivity.class);
											Intent9.putExtra("url", listpage.get(index).getUrl1());
											Intent9.putExtra("flag", "2");
											Intent9.putExtra("titlename", listpage.get(index).getId());
											Intent9.putExtra("desc", listpage.get(index).getName());
											FoundActivity.this.startActivity(Intent9);
										} else {
											Intent Intent9 = new Intent(act, BBarActivity.class);
											Intent9.putExtra("url", listpage.get(index).getUrl());
											Intent9.putExtra("flag", "2");
											Intent9.putExtra("titlename", listpage.get(index).getId());
											Intent9.putExtra("desc", listpage.get(index).getName());
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										Intent intent;
										if (userPhoneLock) {
											intent = new Intent(FoundActivity.this, LockLoginActivity.class);
										} else {
											intent = new Intent(FoundActivity.this, LoginActivity.class);
										}
										intent.putExtra("flag", "3");
										FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
										FoundActivity.this.startActivity(intent);
									}
								} else if (listpage.get(index).getFlag().equals("3")) {
									if (UserLoginInfo.getInstances().isLoginStatus()) {
										if ("".equals(card_no.trim())) {
											Intent Intent9 = new Intent(act, BBarActivity.class);
											Intent9.putExtra("url", listpage.get(index).getUrl1());
											Intent9.putExtra("flag", "2");
											Intent9.putExtra("titlename", listpage.get(index).getId());
											Intent9.putExtra("desc", listpage.get(index).getName());
											FoundActivity.this.startActivity(Intent9);
										} else {
											Intent Intent9 = new Intent(act, BBarActivity.class);
											Intent9.putExtra("url", listpage.get(index).getUrl());
											Intent9.putExtra("flag", "2");
											Intent9.putExtra("titlename", listpage.get(index).getId());
											Intent9.putExtra("desc", listpage.get(index).getName());
											FoundActivity.this.startActivity(Intent9);
										}
									} else {
										Intent Intent9 = new Intent(act, BBarActivity.class);
										Intent9.putExtra("url", listpage.get(index).getUrl2());
										Intent9.putExtra("flag", "2");
										Intent9.putExtra("titlename", listpage.get(index).getId());
										Intent9.putExtra("desc", listpage.get(index).getName());
										FoundActivity.this.startActivity(Intent9);
									}
								}
							}
						}
					}
				});
				found_ll.addView(view);
				// The recursion depth equals the number of rows, and each call appends below the
				// previous one, so rows appear in list order.
				Touch(index + 1);
			}
		} else {
			// Fallback rows come from the built-in imgs array with fixed text, and their clicks
			// follow the flag "1" rules toward a fixed page.
			if (index < imgs.length) {
				view = getview1();
				ImageView iv_found_item = (ImageView) view.findViewById(R.id.iv_found_item);
				TextView tv_found_item = (TextView) view.findViewById(R.id.tv_found_item);
				iv_found_item.setBackgroundResource(imgs[index]);
				tv_found_item.setText("【体验金】赚收益OR发红包？你说了算！");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							if ("".equals(card_no.trim())) {
								MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
								Intent intent = new Intent(act, BBarActivity.class);
								FoundActivity.this.startActivity(intent);
							} else {
								// A fixed page path under WEB_ROOT is opened for users who have a
								// bound card.
								MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + "mpage/PP08011.do";
								Intent intent = new Intent(act, BBarActivity.class);
								FoundActivity.this.startActivity(intent);
							}
						} else {
							Intent intent;
							if (userPhoneLock) {
								intent = new Intent(act, LockLoginActivity.class);
							} else {
								intent = new Intent(act, LoginActivity.class);
							}
							intent.putExtra("flag", "3");
							FoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							FoundActivity.this.startActivity(intent);
						}
					}
				});
				found_ll.addView(view);
				Touch(index + 1);
			}
		}
	}

	/**
	 * Expects at least four values in the order days, hours, minutes, seconds; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setTimes(long[] times) {
		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];

	}

	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;

	/**
	 * Subtracts one second, borrowing through minutes and hours. For example, 1d 0h 0m 0s becomes
	 * 0d 23h 59m 59s; from 0d 0h 0m 0s the day count goes to -1.
	 */
	private void ComputeTime() {
		msecond--;
		// Parsing "0" plus the value gives the same number back (5 becomes "05", which parses to
		// 5), so zero padding exists only in the strings that run builds.
		if (msecond > -1 && msecond < 10) {
			msecond = Long.parseLong("0" + String.valueOf(msecond));
		}
		if (msecond < 0) {
			mmin--;
			msecond = 59;
		}
		if (mmin < 0) {
			mmin = 59;
			mhour--;
			if (mhour < 0) {
				mhour = 23;
				mday--;
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	/**
	 * Calls run() once, directly on the caller's thread; nothing in this class calls run() again.
	 */
	public void beginRun() {
		run = true;
		this.run();
	}

	public void stopRun() {
		this.run = false;
	}

	@Override
	public void run() {
		// Each tick pads each part to two digits, so 7 becomes "07" and 12 stays "12"; days are
		// not padded.
		if (run) {
			ComputeTime();

			String secondTemp = mday + "天:" + mhour + "小时:" + mmin + "分钟:" + msecond + "秒";
			if (msecond > -1 && msecond < 10) {
				secondTemp = "0" + String.valueOf(msecond);
			} else {
				secondTemp = String.valueOf(msecond);
			}

			String minutesTemp;
			if (mmin > -1 && mmin < 10) {
				minutesTemp = "0" + String.valueOf(mmin);
			} else {
				minutesTemp = String.valueOf(mmin);
			}

			String hourTemp;
			if (mhour > -1 && mhour < 10) {
				hourTemp = "0" + String.valueOf(mhour);
			} else {
				hourTemp = String.valueOf(mhour);
			}
		}
	}

	/**
	 * 加载本地图片 url 路径，文件不存在时另起线程从服务器获取头像
	 * 
	 * @return
	 */
	public Bitmap getLoacalBitmap1(String url) {
		// Decodes the file at url. If the file is missing, it also starts a background download of
		// the user's avatar, whatever path was asked for; the download saves to
		// cache/<phone>/init.png and sends message 1. The synchronous read of the missing file
		// then fails, so callers get null at first.
		File file = new File(url);
		if (!file.exists()) {
			new Thread() {
				@Override
				public void run() {
					try {
						String transURL = MBankURL.getTransPath("USER_IMG_GET");
						CookieStore localCookies = new BasicCookieStore();
						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost post = new HttpPost(transURL);
						HttpContext localContext = new BasicHttpContext();
						localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
						HttpResponse response = httpClient.execute(post, localContext);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String rpstr = EntityUtils.toString(response.getEntity());
							JSONObject json;
							json = new JSONObject(rpstr);
							if (json.getString("STATUS").equals("1")) {
								String IMAGE_URL = json.getString("URL");
								drawable = loadImageFromNetwork(IMAGE_URL);
								Bitmap bitmap = drawable2Bitmap(drawable);
								// The field is set before message 1 is sent, so the handler shows
								// this bitmap rather than an older one.
								FoundActivity.this.bitmap = bitmap;
								saveBitmap(bitmap, "init.png");
								mHandler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		try {
			// On success the decoded bitmap also replaces the bitmap field, which onDestroy
			// recycles.
			FileInputStream fis = new FileInputStream(url);
			this.bitmap = BitmapFactory.decodeStream(fis);
			return this.bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Created during construction on the main thread, so messages sent from worker threads are
	 * handled on the main looper, where touching views is allowed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 shows the downloaded avatar; index_head02 is bound only in the logged-in
			// branch of init.
			case 1:
				index_head02.setImageBitmap(bitmap);
				break;
            // Message 4 carries the unread count as a string. A count above zero shows the tab
            // badge and the side-menu badge of the current login state, and zero or less hides
            // both.
            case 4:
                notice_number = (TextView) findViewById(R.id.found_notice_number);
                int Notices = Integer.parseInt(msg.obj.toString());
                if (UserLoginInfo.getInstances().isLoginStatus()) {
                    slide_notice02 = (TextView) findViewById(R.id.slide_notice02);
                    if (Notices > 0) {
                        // Either badge view may be absent from the layout, and both must be found
                        // before their visibility is changed.
                        if (notice_number != null && slide_notice02 != null) {
                            notice_number.setVisibility(View.VISIBLE);
                            slide_notice02.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (notice_number != null && slide_notice02 != null) {
                            notice_number.setVisibility(View.GONE);
                            slide_notice02.setVisibility(View.GONE);
                        }
                    }
                } else {
                    slide_notice01 = (TextView) findViewById(R.id.slide_notice01);
                    if (Notices > 0) {
                        if (notice_number != null && slide_notice01 != null) {
                            notice_number.setVisibility(View.VISIBLE);
                            slide_notice01.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (notice_number != null && slide_notice01 != null) {
                            notice_number.setVisibility(View.GONE);
                            slide_notice01.setVisibility(View.GONE);
                        }
                    }
                }
                break;
			default:
				break;
			}
		}
	};

	/**
	 * 网络加载图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		// Returns null on any IOException. The "image.jpg" argument is only the source name given
		// to Drawable.createFromStream.
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
		} catch (IOException e) {
		}
		return drawable;
	}

	/**
	 * Drawable转Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	Bitmap drawable2Bitmap(Drawable drawable) {
		// A BitmapDrawable returns its own bitmap, and a nine-patch is drawn into a new bitmap at
		// its intrinsic size, using ARGB_8888 unless it is opaque. Any other type, or null, gives
		// null, which makes saveBitmap throw inside the calling thread's catch.
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 保存MyBitmap图片
	 * 
	 * @param bm
	 * @param name
	 */
	public void saveBitmap(Bitmap bm, String name) {
		// Writes the bitmap as PNG to <external>/hsHeadPhoto/cache/<phone>/<name>, replacing any
		// existing file, and then stores that path under the phone plus "imgPath" key, which
		// onResume and init read back.
		File f;
		String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
		File file = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/" + mobile_phone);
		// Both branches build the same target file; the first one also creates the folder chain.
		if (!file.exists()) {
			file.mkdirs();
			f = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/" + mobile_phone, name);
		} else {
			f = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/" + mobile_phone, name);
			if (f.exists()) {
				f.delete();
			}
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// The path is recorded only after the write succeeds, so a failed write leaves the
			// previous stored path in place.
			settingPreferences.edit().putString(mobile_phone + "imgPath", f.toString()).commit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the decoded menu and row bitmaps, since this screen is their only holder in this
		// class.
		if (lists != null) {
			for (Bitmap bit : lists) {
				if (bit != null) {
					if (!bit.isRecycled()) {
						bit.recycle();
					}
				}
			}
		}
		if (lists1 != null) {
			for (Bitmap bit : lists1) {
				if (bit != null) {
					if (!bit.isRecycled()) {
						bit.recycle();
					}
				}
			}
		}
		System.gc();
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
		if (index_head02 != null) {
			// Clearing the callback detaches the avatar drawable from the view being destroyed.
			Drawable db = index_head02.getDrawable();
			if (null != db) {
				db.setCallback(null);
				System.gc();
			}
		}
		super.onDestroy();
	}

	/**
	 * 退出程序
	 */
	private void exit() {
		// 停止服务
		Intent intent = new Intent(this, DownloadService.class);
		// Stops DownloadService with a "stop" flag extra and then ends the whole process, not just
		// this activity.
		intent.putExtra("flag", "stop");
		this.stopService(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * A second call within 2000 ms exits. For example, a first press at 10000 ms shows the toast;
	 * a press at 11500 ms exits, while a press at 12500 ms shows the toast again and resets the
	 * timer.
	 */
	public void Finish() {
		if (System.currentTimeMillis() - clickTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次  退出程序", Toast.LENGTH_SHORT).show();
			clickTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open side menu; otherwise it goes through the two-press exit. It is
		// always consumed here and never reaches the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (my_id_menu.isOpen) {
				my_id_menu.toggle();
			} else {
				Finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*********************** 图像修改 ************************/
	/**
	 * popwindow显示
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// Makes sure the cache folder exists, since the camera writes its output there.
		layoutInflater = (LayoutInflater) act.getSystemService(LAYOUT_INFLATER_SERVICE);
		File file = new File(Environment.getExternalStorageDirectory(), "hsHeadPhoto/cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/";
		photoSaveName = System.currentTimeMillis() + ".png";
		// The popup and its button listeners are created once and reused on later opens.
		if (popWindow == null) {
			// 加载popupwindow的布局文件
			View contentView = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			initPop(contentView);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod); // 设置加载动画
		// 点击PopupWindow外部区域可关闭
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A non-null background is what lets touches outside the popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 加载布局文件
	 * 
	 * @param view
	 */
	public void initPop(View view) {
		// Binds the three popup buttons. Each one dismisses the popup and sets the window alpha
		// back to full opacity.
		photograph = (TextView) view.findViewById(R.id.photograph);// 相机
		albums = (TextView) view.findViewById(R.id.albums);// 相册
		cancel = (LinearLayout) view.findViewById(R.id.cancel);// 取消键
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
				// A fresh name for each capture; onActivityResult rebuilds the same path from
				// these statics.
				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to this file, so the
				// PHOTOTAKE result reads the path and ignores the returned Intent.
				Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));// 保存路径
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				act.startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
				// 打开album
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// ACTION_GET_CONTENT with an image type lets the user pick from any image
				// provider; the answer comes back as PHOTOZOOM.
				act.startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only RESULT_OK. The album and camera paths both hand a file path to ClipActivity
		// with flag "3"; the IMAGE_COMPLETE case does nothing here, and onResume picks up a
		// cropped file through userImgPath.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTOZOOM:// 相册
				if (data != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					// A null cursor or a missing DATA column gives -1, so photoPath stays null and
					// uri2filePath is tried instead.
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String photoPath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					if (photoPath != null && !"".equals(photoPath)) {
						path = photoPath;
					} else {
						// activity comes from BasicActivity; uri2filePath returns "" when it
						// cannot resolve the URI, and that empty path is still passed to
						// ClipActivity.
						path = uri2filePath(uri, activity);
					}
				} else {
					// With no data, the method returns before the super call below.
					return;
				}
				Intent albumClipIntent = new Intent(FoundActivity.this, ClipActivity.class);
				albumClipIntent.putExtra("path", path);
				albumClipIntent.putExtra("flag", "3");
				FoundActivity.this.startActivityForResult(albumClipIntent, IMAGE_COMPLETE);
				break;
			case PHOTOTAKE:// 相机
				path = photoSavePath + photoSaveName;
				Uri uri = Uri.fromFile(new File(path));
				Intent imageIntent = new Intent(FoundActivity.this, ClipActivity.class);
				imageIntent.putExtra("path", path);
				imageIntent.putExtra("flag", "3");
				FoundActivity.this.startActivityForResult(imageIntent, IMAGE_COMPLETE);
				break;
			case IMAGE_COMPLETE:// 剪切完成
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * uri转绝对路径
	 * 
	 * @param uri
	 * @param activity
	 * @return
	 */
	public static String uri2filePath(Uri uri, Activity activity) {// 路径
		// For a document URI, the part after ":" in the document id is taken as the media row id
		// (e.g. "image:42" gives "42") and looked up in MediaStore. Any other URI is queried
		// directly. Every exception is caught and leaves path at "" or at what was already read.
		String path = "";
		try {
			if (DocumentsContract.isDocumentUri(activity, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
				// When no row matches, path stays "".
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			} else {
				String[] projection = { MediaStore.Images.ImageColumns.DATA };
				Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	// 图像修改结束

	/**
	 * 退出登录
	 */
	public void ExitLogin() {
		// Dims the window to half opacity while the confirm dialog is open; both dialog buttons
		// set it back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.50f;
		getWindow().setAttributes(lp);
		final QuitDialog quitDialog;// 自定义对话框
		quitDialog = new QuitDialog(activity, "是否确定退出登录?", "暂不", "确认");
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		quitDialog.setClicklistener(new QuitDialog.ClickListenerInterface() {

			@Override
			public void doCancel() {
				quitDialog.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}

			@Override
			public void doResponse() {
				// The logout request receives the current client before that client is cleared,
				// then the cookies and login flag are reset and init() redraws the side menu in
				// its logged-out form.
				loginOutRequest(((DBankApplication) act.getApplicationContext()).getHttpClient());
				((DBankApplication) getApplicationContext()).setHttpClient(null);
				MBankConstants.cookieList = null;
				UserLoginInfo.getInstances().setLoginStatus(false);
				quitDialog.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				init();
			}
		});
	}

	/**
	 * Behaves like getLoacalBitmap1: a missing file starts the same avatar download, returns null,
	 * and on success replaces the bitmap field. initGui uses it for the menu icons.
	 */
	public Bitmap getLoacalBitmap(String url) {
		File file = new File(url);
		if (!file.exists()) {
			new Thread() {

				@Override
				public void run() {
					try {
						String transURL = MBankURL.getTransPath("USER_IMG_GET");
						CookieStore localCookies = new BasicCookieStore();
						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost post = new HttpPost(transURL);
						HttpContext localContext = new BasicHttpContext();
						localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
						HttpResponse response = httpClient.execute(post, localContext);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String rpstr = EntityUtils.toString(response.getEntity());
							JSONObject json;
							json = new JSONObject(rpstr);
							if (json.getString("STATUS").equals("1")) {
								String IMAGE_URL = json.getString("URL");
								drawable = loadImageFromNetwork(IMAGE_URL);
								Bitmap bitmap = drawable2Bitmap(drawable);
								FoundActivity.this.bitmap = bitmap;
								saveBitmap(bitmap, "init.png");
								mHandler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		try {
			FileInputStream fis = new FileInputStream(url);
			this.bitmap = BitmapFactory.decodeStream(fis);
			return this.bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

    // ------------- 消息通知
    /**
     * 查询未读消息数量的线程类
     */
    private class NoticeNumberAction implements Runnable {

        /**
         * JSON body prepared by Notice(), sent as-is in a UTF-8 string entity.
         */
        String rqStr;

        public NoticeNumberAction(String rqStr) {
            this.rqStr = rqStr;
        }

        @Override
        public void run() {
            // Prepares a looper for this new worker thread; Notice() starts a new thread for each
            // request, so this runs once per thread.
            Looper.prepare();
            try {
                String transURL = MBankURL.getTransPath("NOTICE_NUMBER");
                // Unlike the avatar requests, this post carries no session cookies.
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost request = new HttpPost(transURL);
                HttpEntity entity = new StringEntity(rqStr, "UTF-8");
                request.setEntity(entity);
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String rpstr = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONObject json = null;
                    json = new JSONObject(rpstr);
                    // A message is sent only when "noticeNum" is present; its string value becomes
                    // msg.obj, which case 4 parses as an integer.
                    if (json.has("noticeNum")) {
                        String noticeNo = json.getString("noticeNum");
                        Message message = new Message();
                        message.what = 4;
                        message.obj = noticeNo;
                        mHandler.sendMessage(message);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
