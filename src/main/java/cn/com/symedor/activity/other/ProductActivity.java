package cn.com.symedor.activity.other;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.ColorDrawable;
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
import android.view.WindowManager;
import android.widget.AdapterView;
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
import cn.com.symedor.adapter.MyGridAdapter;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.service.DownloadService;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.MyGridView;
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

/*
 * 产品模块 ProductActivity
 */
public class ProductActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * These are request codes for startActivityForResult. IMAGE_COMPLETE is also the mHandler
	 * message that shows the downloaded avatar, and the request code used for ClipActivity.
	 */
	public static final int PHOTOZOOM = 0; // 相册
	public static final int PHOTOTAKE = 1; // 相机
	public static final int IMAGE_COMPLETE = 2;
	public static final int CROPREQCODE = 3;
	public static Activity act;
	private Button bt_left;
	private Button bt_right;
	private TextView tvTop;
	private ImageView index_iv;
	private ImageView product_iv;
	private ImageView found_iv;
	private ImageView my_iv;
	private TextView index_tv;
	private TextView product_tv;
	private TextView found_tv;
	private TextView my_tv;
	private RelativeLayout index_menu;
	private RelativeLayout product_menu;
	private RelativeLayout found_menu;
	private RelativeLayout my_menu;
	private RelativeLayout top_ll;
	private RelativeLayout slide_weidenglu;
	private RelativeLayout message_rl01, message_rl02;
	private RelativeLayout help_rl01, help_tv02;
	private RelativeLayout about_rl01, about_tv02;
	private RelativeLayout version_update01, version_update02;
	private ImageView index_head, index_head02;
	private Button index_login, index_loginexit;// 登录和退出登录按钮
	private TextView version01;// 版本号01
	private TextView version02;// 版本号02
	public static String photoSavePath;
	public static String photoSaveName;
	private PopupWindow popWindow;
	public String mpath;
	private TextView photograph;
	private TextView albums;
	private LinearLayout cancel;
	private RelativeLayout slide_yidenglu; // 登录后左侧侧滑
	private TextView index_name;
	private int top_height;
	private int menu_height;
	private MyGridView gridview;
	private String cust_no;
	private RelativeLayout setting_rl02;
	private RelativeLayout risk_rl01;
	private String mobile_phone;
	private TextView slide_notice01;
	private TextView slide_notice02;
	private String card_no;
	private LayoutInflater layoutInflater;
	private SharedPreferences sharedPreferences;
	File filename1 = null;
	List<Pages> listpage = null;
	private LinearLayout my;
	private SlidingMenuView my_id_menu;
	List<Bitmap> lists;
	private TextView notice_number;
	List<Bitmap> lists1;
	File filename;
	private Bitmap bitmap = null;
	private boolean downicon = false;
	public Drawable drawable;
	private String path;
	public static String userImgPath = null;
	private String Copy_imagepath = null;
	Thread parseXML_product = new Thread(new Runnable() {
		@Override
		public void run() {
		}
	});

	/**
	 * 设置父布局
	 */

	@Override
	protected int getContentLayout() {
		return R.layout.product_new_activity;
	}

	/*
	 * 初始化视图
	 */
	@Override
	protected void initGui() {
		// act is static, and the grid click handler and the photo popup use it as this activity.
		act = this;
		// 底部加载图片
		String imgDir02 = Environment.getExternalStorageDirectory() + "/SymeDor"
				+ "/symeDorImg/" + "02";
		filename1 = new File(imgDir02);
		List<Bitmap> listbit1 = new ArrayList<Bitmap>();
		File[] listFiles1 = filename1.listFiles();
		if (listFiles1 != null) {
			// Files are taken in the order listFiles returns them. ButtomMenu uses the first four
			// for the index, product, found and my tabs in that order.
			for (File file1 : listFiles1) {
				int length = file1.getName().length();
				// The suffix is the last three characters, matched case-sensitively. "a.png" and
				// "b.jpg" pass; "c.PNG" and "d.jpeg" do not.
				String imgSuffix = file1.getName().substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					Bitmap loacalBitmap = getLoacalBitmap(imgDir02 + "/"
							+ file1.getName());
					// getLoacalBitmap returns null for a file it cannot open or decode, so the
					// list can hold null entries.
					listbit1.add(loacalBitmap);
				}
			}
			// lists1 is set only when the folder exists. Otherwise it stays null and ButtomMenu
			// shows the packaged tab icons.
			lists1 = listbit1;
		}
	}

	// 初始化视图
	@Override
	protected void onResume() {
		// init must run first. It binds gridview and, through initView, reads top_height and
		// menu_height, all of which the adapter below needs.
		init();
		// 中间模块图片
		String imgDir02 = Environment.getExternalStorageDirectory() + "/SymeDor"
				+ "/symeDorImg/" + "02";
		filename = new File(imgDir02);
		List<Bitmap> listbit = new ArrayList<Bitmap>();
		File[] listFiles2 = filename.listFiles();
		if (listFiles2 != null) {
			for (File file2 : listFiles2) {
				int length = file2.getName().length();
				String imgSuffix = file2.getName().substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					Bitmap loacalBitmap = getLoacalBitmap(imgDir02 + "/"
							+ file2.getName());
					listbit.add(loacalBitmap);
				}
			}
			lists = listbit;
			// The config is parsed only when the image folder can be listed. Otherwise listpage
			// keeps its earlier value.
			parseXMLDom();
		}
		// With no local images, the adapter is built with a fixed count of 4, matching the four
		// positions the fallback click handler knows.
		if (lists != null && lists.size() > 0) {
			gridview.setAdapter(new MyGridAdapter(ProductActivity.this,
					top_height, menu_height, listpage, lists));
		} else {
			gridview.setAdapter(new MyGridAdapter(ProductActivity.this,
					top_height, menu_height, listpage, 4));
		}
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When config.xml produced icons, each grid position is looked up at the same
				// index in listpage, so listpage needs an entry for every cell that can be
				// clicked. Index "1" uses the icon's address as given and also passes it as the
				// "url" extra with flag "1". Any other index prefixes MBankConstants.WEB_ROOT and
				// passes no extras. In every case the target address is stored in the shared
				// MBankConstants.gd_pop_url field.
				if (listpage != null && listpage.size() > 0) {
					if (listpage.get(position).getIndex().equals("1")) {
						// Flag "0" opens nothing. Flag "1" needs login and a bound card. A
						// logged-in user without a card is sent to the card-binding page instead,
						// and a logged-out user goes to the login screen with flag "2".
						if (listpage.get(position).getFlag().equals("0")) {
							// 页面模块没有跳转
						} else if (listpage.get(position).getFlag()
								.equals("1")) {
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								// card_no is assigned only in the logged-in branch of init, so it
								// is read only behind the login check.
								if (!"".equals(card_no.trim())) {
									// 已经绑卡
									MBankConstants.gd_pop_url = listpage
											.get(position).getUrl();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									intent.putExtra("url",
											MBankConstants.gd_pop_url);
									intent.putExtra("flag", "1");
									startActivity(intent);
								} else {
									MBankConstants.gd_pop_url = MBankURL
											.getTransPath("BANGKA");
									Intent intent = new Intent(
											ProductActivity.this,
											BBarActivity.class);
									startActivity(intent);
								}
							} else {
								Intent intent;
								if (userPhoneLock) {
									intent = new Intent(ProductActivity.this,
											LockLoginActivity.class);
								} else {
									intent = new Intent(ProductActivity.this,
											LoginActivity.class);
								}
								intent.putExtra("flag", "2");
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								startActivity(intent);
							}
						} else if (listpage.get(position).getFlag()
								.equals("2")) {
							// Flag "2" needs login. url1 serves users with no bound card and url
							// serves those with one.
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if ("".equals(card_no.trim())) {
									MBankConstants.gd_pop_url = listpage
											.get(position).getUrl1();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									intent.putExtra("url",
											MBankConstants.gd_pop_url);
									intent.putExtra("flag", "1");
									startActivity(intent);
								} else {
									MBankConstants.gd_pop_url = listpage.get(
											position).getUrl();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									intent.putExtra("url",
											MBankConstants.gd_pop_url);
									intent.putExtra("flag", "1");
									startActivity(intent);
								}
							} else {
								Intent intent;
								if (userPhoneLock) {
									intent = new Intent(ProductActivity.this,
											LockLoginActivity.class);
								} else {
									intent = new Intent(ProductActivity.this,
											LoginActivity.class);
								}
								intent.putExtra("flag", "2");
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								startActivity(intent);
							}
						} else if (listpage.get(position).getFlag()
								.equals("3")) {
							// Flag "3" also works without login. Logged out, it opens url2. Logged
							// in, it opens url1 without a card or url with one. Each case acts
							// only when the icon's url attribute is non-empty, whichever of the
							// three addresses is opened.
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if ("".equals(card_no.trim())) {
									if (!"".equals(listpage.get(position)
											.getUrl())) {
										MBankConstants.gd_pop_url = listpage
												.get(position).getUrl1();
										Intent intent = new Intent(
												ProductActivity.act,
												BBarActivity.class);
										intent.putExtra("url",
												MBankConstants.gd_pop_url);
										intent.putExtra("flag", "1");
										startActivity(intent);
									}
								} else {
									if (!"".equals(listpage.get(position)
											.getUrl())) {
										MBankConstants.gd_pop_url = listpage
												.get(position).getUrl();
										Intent intent = new Intent(
												ProductActivity.act,
												BBarActivity.class);
										intent.putExtra("url",
												MBankConstants.gd_pop_url);
										intent.putExtra("flag", "1");
										startActivity(intent);
									}
								}
							} else {
								if (!"".equals(listpage.get(position).getUrl())) {
									MBankConstants.gd_pop_url = listpage.get(
											position).getUrl2();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									intent.putExtra("url",
											MBankConstants.gd_pop_url);
									intent.putExtra("flag", "1");
									startActivity(intent);
								}
							}
						}
					} else {
						if (listpage.get(position).getFlag().equals("0")) {
							// 页面模块没有跳转
						} else if (listpage.get(position).getFlag()
								.equals("1")) {
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if (!"".equals(card_no.trim())) {
									// 已经绑卡
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ listpage.get(position).getUrl();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									startActivity(intent);
								} else {
									MBankConstants.gd_pop_url = MBankURL
											.getTransPath("BANGKA");
									Intent intent = new Intent(
											ProductActivity.this,
											BBarActivity.class);
									startActivity(intent);
								}
							} else {
								Intent intent;
								if (userPhoneLock) {
									intent = new Intent(ProductActivity.this,
											LockLoginActivity.class);
								} else {
									intent = new Intent(ProductActivity.this,
											LoginActivity.class);
								}
								intent.putExtra("flag", "2");
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								startActivity(intent);
							}
						} else if (listpage.get(position).getFlag()
								.equals("2")) {
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if ("".equals(card_no.trim())) {
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ listpage.get(position).getUrl1();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									startActivity(intent);
								} else {
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ listpage.get(position).getUrl();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									startActivity(intent);
								}
							} else {
								Intent intent;
								if (userPhoneLock) {
									intent = new Intent(ProductActivity.this,
											LockLoginActivity.class);
								} else {
									intent = new Intent(ProductActivity.this,
											LoginActivity.class);
								}
								intent.putExtra("flag", "2");
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								startActivity(intent);
							}
						} else if (listpage.get(position).getFlag()
								.equals("3")) {
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if ("".equals(card_no.trim())) {
									if (!"".equals(listpage.get(position)
											.getUrl())) {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
												+ listpage.get(position)
														.getUrl1();
										Intent intent = new Intent(
												ProductActivity.act,
												BBarActivity.class);
										startActivity(intent);
									}
								} else {
									if (!"".equals(listpage.get(position)
											.getUrl())) {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
												+ listpage.get(position)
														.getUrl();
										Intent intent = new Intent(
												ProductActivity.act,
												BBarActivity.class);
										startActivity(intent);
									}
								}
							} else {
								if (!"".equals(listpage.get(position).getUrl())) {
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
											+ listpage.get(position).getUrl2();
									Intent intent = new Intent(
											ProductActivity.act,
											BBarActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				} else {
					// Without parsed icons, four fixed cells apply. Positions 0, 1 and 3 open the
					// page with fundType 2, 0 and 1, using forwardLogin.do when logged in and
					// forwardUnlogin.do otherwise. Position 2 opens the same page either way.
					// Example: position 1 while logged in opens WEB_ROOT +
					// "mpage/forwardLogin.do?fundType=0".
					if (position == 0) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mpage/forwardLogin.do?fundType=2";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						} else {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mlogin/forwardUnlogin.do?fundType=2";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						}
					}
					if (position == 1) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mpage/forwardLogin.do?fundType=0";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						} else {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mlogin/forwardUnlogin.do?fundType=0";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						}
					}
					if (position == 2) {
						MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
								+ "mpage/PP07028.do";
						Intent intent = new Intent(ProductActivity.this,
								BBarActivity.class);
						startActivity(intent);
					}
					if (position == 3) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mpage/forwardLogin.do?fundType=1";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						} else {
							MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
									+ "mlogin/forwardUnlogin.do?fundType=1";
							Intent intent = new Intent(ProductActivity.this,
									BBarActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
			mpath = settingPreferences.getString(mobile_phone + "imgPath", "");
			// The server copy of the avatar is fetched only when no local path is stored under the
			// per-phone key "<phone>imgPath".
			if (!downicon && mpath.equals("")) {
				new Thread() {
					public void run() {
						try {
							String transURL = MBankURL
									.getTransPath("USER_IMG_GET");
							// The session cookies are copied into a fresh store for each request,
							// so this request carries the logged-in session.
							CookieStore localCookies = new BasicCookieStore();
							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpPost post = new HttpPost(transURL);
							HttpContext localContext = new BasicHttpContext();
							localContext.setAttribute(ClientContext.COOKIE_STORE,
									localCookies);
							HttpResponse response = httpClient.execute(post,
									localContext);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String rpstr = EntityUtils.toString(response
										.getEntity());
								JSONObject j = new JSONObject(rpstr);
								if (j.getString("STATUS").equals("1")) {
									String IMAGE_URL = j.getString("URL");
									drawable = loadImageFromNetwork(IMAGE_URL);
									bitmap = drawable2Bitmap(drawable);
									// sendEmptyMessage only queues the update. The main thread
									// then shows the bitmap field while this thread writes
									// init.png and records its path under the per-phone key.
									mHandler.sendEmptyMessage(IMAGE_COMPLETE);
									saveBitmap(bitmap, "init.png");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			if (mpath != null && !mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap1(mpath));
			}
			// A non-null static userImgPath marks a newly chosen avatar. The previous file is
			// deleted, the new path is stored under the per-phone key, and the static is cleared
			// so the upload below runs once per new image.
			if (userImgPath != null) {
				if (mpath != null && !mpath.equals("")) {
					File file = new File(mpath);
					file.delete();
				}
				// The upload thread reads Copy_imagepath because userImgPath is cleared before the
				// thread starts.
				Copy_imagepath = userImgPath;
				index_head02.setImageBitmap(getLoacalBitmap1(userImgPath));
				settingPreferences.edit()
						.putString(mobile_phone + "imgPath", userImgPath)
						.commit();
				index_head02.setImageBitmap(getLoacalBitmap1(userImgPath));
				userImgPath = null;
				new Thread() {
					public void run() {
						try {
							File file = new File(Copy_imagepath);
							FileInputStream fis = new FileInputStream(file);
							userImgPath = null;
							String transURL = MBankURL
									.getTransPath("USER_IMG_PUT");
							CookieStore localCookies = new BasicCookieStore();
							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpPost post = new HttpPost(transURL);
							HttpContext localContext = new BasicHttpContext();
							localContext.setAttribute(ClientContext.COOKIE_STORE,
									localCookies);
							BasicHttpEntity entity = new BasicHttpEntity();
							entity.setContent(fis);
							// For a freshly opened file stream, available() gives the bytes left
							// to read, and that value is taken here as the whole file length.
							entity.setContentLength(fis.available());
							entity.setContentType("image/png");
							post.setEntity(entity);
							HttpResponse response = httpClient.execute(post,
									localContext);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String rpstr = EntityUtils.toString(response
										.getEntity());
								System.out.println("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
		super.onResume();
	}

	/**
	 * This runs on every resume and again after logout. It rebinds the views and shows the side
	 * menu that matches the current login state.
	 */
	protected void init() {
		ButtomMenu();
		slide_weidenglu = (RelativeLayout) findViewById(R.id.slide_weidenglu);
		slide_yidenglu = (RelativeLayout) findViewById(R.id.slide_yidenglu);
		my = (LinearLayout) findViewById(R.id.my);
		my.getChildCount();
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			slide_weidenglu.setVisibility(View.GONE);
			slide_yidenglu.setVisibility(View.VISIBLE);
			index_loginexit = (Button) findViewById(R.id.index_loginexit);
			index_loginexit.setOnClickListener(this);
			card_no = settingPreferences.getString("CARD_NO", "");
			mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
			cust_no = settingPreferences.getString("USER_CARDNO", "");
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);
			initView();
			setting_rl02 = (RelativeLayout) findViewById(R.id.setting_rl02);
			setting_rl02.setOnClickListener(this);
			risk_rl01 = (RelativeLayout) findViewById(R.id.risk_rl01);
			risk_rl01.setOnClickListener(this);
			message_rl02 = (RelativeLayout) findViewById(R.id.message_rl02);
			message_rl02.setOnClickListener(this);
			help_tv02 = (RelativeLayout) findViewById(R.id.help_tv02);
			help_tv02.setOnClickListener(this);
			about_tv02 = (RelativeLayout) findViewById(R.id.about_tv02);
			about_tv02.setOnClickListener(this);
			index_head02 = (ImageView) findViewById(R.id.index_head02);
			index_head02.setOnClickListener(this);
			index_head02.setImageResource(R.drawable.head_portrait);
			String mobile_phone = settingPreferences.getString(
					"USER_MOBILEPHOEN", "");
			String mpath = settingPreferences.getString(mobile_phone
					+ "imgPath", "");
			if (mpath != null && !mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap1(mpath));
			}
			String name = settingPreferences.getString("NAME", "");
			index_name = (TextView) findViewById(R.id.index_name);
			// A stored literal "null" is shown as an empty name.
			if (name != null && !name.equals("null")) {
				index_name.setText(name);
			} else {
				index_name.setText("");
			}
			// 版本更新
			version_update02 = (RelativeLayout) findViewById(R.id.version_update02);
			version_update02.setOnClickListener(this);
			version02 = (TextView) findViewById(R.id.version02);
			version02.setText("版本号：v_" + CustVer);
		} else {
			slide_weidenglu.setVisibility(View.VISIBLE);
			slide_yidenglu.setVisibility(View.GONE);
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);
			initView();
			index_login = (Button) findViewById(R.id.index_login);
			index_login.setOnClickListener(this);
			message_rl01 = (RelativeLayout) findViewById(R.id.message_rl01);
			message_rl01.setOnClickListener(this);
			help_rl01 = (RelativeLayout) findViewById(R.id.help_rl01);
			help_rl01.setOnClickListener(this);
			about_rl01 = (RelativeLayout) findViewById(R.id.about_rl01);
			about_rl01.setOnClickListener(this);
			index_head = (ImageView) findViewById(R.id.index_head);
			index_head.setOnClickListener(this);
			version_update01 = (RelativeLayout) findViewById(R.id.version_update01);
			version_update01.setOnClickListener(this);
			version01 = (TextView) findViewById(R.id.version01);
			version01.setText("版本号：v_" + CustVer);
		}
		// The last seen message id is kept in the UPDATE_NOTICE preferences and shared through
		// IndexActivity.Notice, which the message links also send as sawID.
		sharedPreferences = getSharedPreferences("UPDATE_NOTICE", Activity.MODE_PRIVATE);
		IndexActivity.Notice = sharedPreferences.getString("Notice", "");
		Notice();
	}

	// 消息轮询
	private void Notice() {
		// The last seen message id is sent on a new thread, and the count comes back to mHandler
		// as message 4.
		JSONObject rqData = new JSONObject();
		try {
			rqData.put("sawID", IndexActivity.Notice);// 系统定义消息ID
			rqData.put("bankCode", "3004");
			String rqStr = rqData.toString();
			Thread thread = new Thread(new NoticeNumberAction(rqStr));
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class NoticeNumberAction implements Runnable {
		String rqStr;

		public NoticeNumberAction(String rqStr) {
			this.rqStr = rqStr;
		}

		public void run() {
			// Looper.prepare may run only once per thread, so this runnable has to be started on a
			// new thread each time, as Notice does.
			Looper.prepare();
			try {
				String transURL = MBankURL.getTransPath("NOTICE_NUMBER");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(transURL);
				HttpEntity entity = new StringEntity(rqStr, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String rpstr = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject j = new JSONObject(rpstr);
					// A reply without noticeNum leaves the badges as they are.
					if (j.has("noticeNum")) {
						String noticeNo = j.getString("noticeNum");
						Message msg = new Message();
						msg.what = 4;
						msg.obj = noticeNo;
						mHandler.sendMessage(msg);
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

	/**
	 * 底部四个模块
	 */
	private void ButtomMenu() {
		index_iv = (ImageView) findViewById(R.id.index_iv);
		product_iv = (ImageView) findViewById(R.id.product_iv);
		found_iv = (ImageView) findViewById(R.id.found_iv);
		my_iv = (ImageView) findViewById(R.id.my_iv);
		index_tv = (TextView) findViewById(R.id.index_tv);
		product_tv = (TextView) findViewById(R.id.product_tv);
		found_tv = (TextView) findViewById(R.id.found_tv);
		my_tv = (TextView) findViewById(R.id.my_tv);

		index_menu = (RelativeLayout) findViewById(R.id.index_menu);
		index_menu.setOnClickListener(this);
		product_menu = (RelativeLayout) findViewById(R.id.product_menu);
		product_menu.setOnClickListener(this);
		found_menu = (RelativeLayout) findViewById(R.id.found_menu);
		found_menu.setOnClickListener(this);
		my_menu = (RelativeLayout) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(this);
		// Custom tab images are used only when at least four were loaded. Otherwise the packaged
		// drawables are set as backgrounds.
		if (lists1 != null && lists1.size() > 3) {
			index_iv.setImageBitmap(lists1.get(0));
			product_iv.setImageBitmap(lists1.get(1));
			found_iv.setImageBitmap(lists1.get(2));
			my_iv.setImageBitmap(lists1.get(3));
		} else {
			index_iv.setBackgroundResource(R.drawable.icon_home_wh);
			product_iv.setBackgroundResource(R.drawable.icon_meun_red);
			found_iv.setBackgroundResource(R.drawable.icon_serch_wh);
			my_iv.setBackgroundResource(R.drawable.icon_user_wh);
		}

		// 只有初始颜色有代码设置。
		index_tv.setTextColor(Color.rgb(153, 153, 153));
		// The product tab is this screen, so only its label gets the highlight colour.
		product_tv.setTextColor(Color.rgb(237, 111, 82));
		found_tv.setTextColor(Color.rgb(153, 153, 153));
		my_tv.setTextColor(Color.rgb(153, 153, 153));
	}

	/**
	 * 自定义标题
	 */
	private void initView() {
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setText("产品");
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setBackgroundResource(R.drawable.iconfont_use);
		bt_left.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		index_menu = (RelativeLayout) findViewById(R.id.index_menu);
		top_ll = (RelativeLayout) findViewById(R.id.top_ll);
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) top_ll
				.getLayoutParams();
		// LayoutParams.height is the value set in the layout. These are pixel sizes only when the
		// layout gives fixed heights; MATCH_PARENT or WRAP_CONTENT arrive as negative constants.
		// Both casts require top_ll and index_menu to sit directly in a LinearLayout.
		top_height = topParams.height;
		LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) index_menu
				.getLayoutParams();
		menu_height = menuParams.height;
		gridview = (MyGridView) findViewById(R.id.gridview);
	}

	/*
	 * 初始化类及初始化数据
	 */
	@Override
	protected void initData() {
	}

	/*
	 * 注册监听
	 */
	@Override
	protected void initAction() {
	}

	private View getview1() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.slide_menu,
				null);
		view.setLayoutParams(lp);
		return view;
	}

	private View getview2() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.login_slide_menu, null);
		view.setLayoutParams(lp);
		return view;
	}

	private View getview3() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.product_activity, null);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 自定义标题、侧滑栏及底部模块的监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			my_id_menu.toggle();
			break;
		case R.id.index_menu:// 首页
			// Each bottom tab starts its activity and finishes this one, so only one tab screen
			// stays on the back stack.
			Intent it0 = new Intent(ProductActivity.this, IndexActivity.class);
			startActivity(it0);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		case R.id.found_menu:// 发现
			Intent it1 = new Intent(ProductActivity.this, FoundActivity.class);
			startActivity(it1);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		case R.id.my_menu:// 我的
			Intent it2 = new Intent(ProductActivity.this, MyActivity.class);
			startActivity(it2);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;
		/** 侧滑栏未登录前 */
		case R.id.index_head:// 头像
			Intent intent;
			if (userPhoneLock) {
				intent = new Intent(ProductActivity.this,
						LockLoginActivity.class);
			} else {
				intent = new Intent(ProductActivity.this, LoginActivity.class);
			}
			intent.putExtra("flag", "2");
			startActivity(intent);
			break;
		case R.id.index_login:// 登录
			if (userPhoneLock) {
				intent = new Intent(ProductActivity.this,
						LockLoginActivity.class);
			} else {
				intent = new Intent(ProductActivity.this, LoginActivity.class);
			}
			intent.putExtra("flag", "2");
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			startActivity(intent);
			break;
		case R.id.message_rl01:// 消息
			MBankConstants.gd_pop_url = MBankURL.getTransPath("MESSAGE_URL")
					+ "?bankCode=3004&sawID=" + IndexActivity.Notice;
			Intent intent01 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent01);
			break;
		case R.id.help_rl01:// 帮助
			MBankConstants.gd_pop_url = MBankURL.getTransPath("HELP_URL");
			Intent intent02 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent02);
			break;
		case R.id.about_rl01:// 关于我们
			MBankConstants.gd_pop_url = MBankURL.getTransPath("ABOUTUS_URL");
			Intent intent03 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent03);
			break;
		case R.id.version_update01:
			Splash.listenNetStateService.setCheckVersion(true);
			Splash.listenNetStateService.update(this);
			break;

		/** 侧滑栏登录后 */
		case R.id.index_head02:// 头像
			showPopupWindow(tvTop);
			break;
		case R.id.index_loginexit:// 登出按钮
			ExitLogin();
			break;
		case R.id.setting_rl02:
			MBankConstants.gd_pop_url = MBankURL
					.getTransPath("GERENSHEZHI_URL");
			Intent intent04 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent04);
			break;
		case R.id.risk_rl01:
			// A missing or blank card number asks the user to bind a card before this page opens.
			if (card_no == null || "".equals(card_no.trim())) {
				alertMessage("您尚未绑定银行卡，是否去绑卡？");
			} else {
				MBankConstants.gd_pop_url = MBankURL
						.getTransPath("FENXIANPINGGU");
				Intent intent05 = new Intent(ProductActivity.this,
						BBarActivity.class);
				startActivity(intent05);
			}
			break;
		case R.id.message_rl02:// 消息
			MBankConstants.gd_pop_url = MBankURL.getTransPath("MESSAGE_URL")
					+ "?bankCode=3004&sawID=" + IndexActivity.Notice;
			Intent intent06 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent06);
			break;
		case R.id.version_update02:
			Splash.listenNetStateService.setCheckVersion(true);
			Splash.listenNetStateService.update(this);
			break;
		case R.id.help_tv02:// 帮助
			MBankConstants.gd_pop_url = MBankURL.getTransPath("HELP_URL");
			Intent intent07 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent07);
			break;
		case R.id.about_tv02:// 关于我们
			MBankConstants.gd_pop_url = MBankURL.getTransPath("ABOUTUS_URL");
			Intent intent08 = new Intent(ProductActivity.this,
					BBarActivity.class);
			startActivity(intent08);
			break;
		default:
			break;
		}
	}

	public static Bitmap getLoacalBitmap(String url) {
		// This returns null when the file cannot be opened. BitmapFactory also returns null for
		// data it cannot decode.
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void parseXMLDom() {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ "/SymeDor" + "/symeDorImg/" + "02" + "/" + "config.xml";
			File file = new File(path);
			if (file.exists()) {
				InputStream is = new FileInputStream(file);
				// 创建xml解析器
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();// 事件类型
				// listpage is replaced before parsing starts. After a failed parse it holds a
				// partial list rather than the previous one. When config.xml is absent it keeps
				// its earlier value, which is null on the first run.
				listpage = new ArrayList<Pages>();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.END_DOCUMENT:
						break;
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("icon".equals(parser.getName())) {
							Pages page = new Pages();
							// Attributes are read by position, not by name. Each icon element in
							// config.xml must carry at least nine attributes in this order: id,
							// picNormalPath, url, url1, url2, index, tag, flag, name (positions 0
							// to 8). An element with fewer attributes throws, the outer catch ends
							// the parse, and listpage keeps only the icons read before it.
							page.setName(parser.getAttributeValue(8));
							page.setFlag(parser.getAttributeValue(7));
							page.setTag(parser.getAttributeValue(6));
							page.setIndex(parser.getAttributeValue(5));
							page.setUrl2(parser.getAttributeValue(4));
							page.setUrl1(parser.getAttributeValue(3));
							page.setUrl(parser.getAttributeValue(2));
							page.setPicNormalPath(parser.getAttributeValue(1));
							page.setId(parser.getAttributeValue(0));
							listpage.add(page);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = parser.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获得本地图片
	public Bitmap getLoacalBitmap1(String url) {
		// url---加载的地址
		File file = new File(url);
		// A missing file starts a background download of the server avatar, which is saved as
		// init.png and followed by IMAGE_COMPLETE. The read below still runs at once, so the
		// caller gets null now and the image arrives later through mHandler.
		if (!file.exists()) {
			new Thread() {
				public void run() {
					try {
						String transURL = MBankURL
								.getTransPath("USER_IMG_GET");
						CookieStore localCookies = new BasicCookieStore();
						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost post = new HttpPost(transURL);
						HttpContext localContext = new BasicHttpContext();
						localContext.setAttribute(ClientContext.COOKIE_STORE,
								localCookies);
						HttpResponse response = httpClient.execute(post,
								localContext);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String rpstr = EntityUtils.toString(response
									.getEntity());
							JSONObject j = new JSONObject(rpstr);
							if (j.getString("STATUS").equals("1")) {
								String IMAGE_URL = j.getString("URL");
								drawable = loadImageFromNetwork(IMAGE_URL);
								Bitmap bitmap;
								bitmap = drawable2Bitmap(drawable);
								// The field is set before posting so that the handler shows this
								// image.
								ProductActivity.this.bitmap = bitmap;
								saveBitmap(ProductActivity.this.bitmap,
										"init.png");
								mHandler.sendEmptyMessage(IMAGE_COMPLETE);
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
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		try {
			// Any read failure is swallowed and yields null, which drawable2Bitmap passes through
			// as null.
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(),
					"image.jpg");
		} catch (IOException e) {
		}
		return drawable;
	}

	/**
	 * Only BitmapDrawable and NinePatchDrawable are converted. Null or any other drawable yields
	 * null.
	 */
	Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			// Opaque drawables use RGB_565 at 2 bytes per pixel, others ARGB_8888 at 4. For
			// example, a 100 x 50 nine-patch takes 10,000 bytes when opaque and 20,000 bytes
			// otherwise.
			Bitmap bitmap1 = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap1);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			bitmap = bitmap1;
		}
		return bitmap;
	}

	/**
	 * The handler is created on the main thread with the activity, so handleMessage runs there.
	 * The worker threads post here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_COMPLETE:
				index_head02.setImageBitmap(bitmap);
				break;
			case 4:
				notice_number = (TextView) findViewById(R.id.product_notice_number);
				// noticeNum must be an integer string. A value above 0 shows the unread badges; 0
				// or less hides them.
				int num = Integer.parseInt(msg.obj.toString());
				if (UserLoginInfo.getInstances().isLoginStatus()) {
					slide_notice02 = (TextView) findViewById(R.id.slide_notice02);
					if (num > 0) {
						// Nothing changes unless both the tab badge and the side-menu badge are
						// found in the current layout.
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
					if (num > 0) {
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
			}
		};
	};
	// 储存图片
	public void saveBitmap(Bitmap bm, String name) {
		// The image is written to <external storage>/hsHeadPhoto/cache/<phone>/<name>, replacing
		// any file of that name. The full path is stored under "<phone>imgPath" so the next resume
		// loads it.
		String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN",
				"");
		File file1 = new File(Environment.getExternalStorageDirectory()
				+ "/hsHeadPhoto/cache/" + mobile_phone);
		File f;
		if (!file1.exists()) {
			file1.mkdirs();
			f = new File(
					Environment.getExternalStorageDirectory()
							+ "/hsHeadPhoto/cache/" + mobile_phone, name);
		} else {
			f = new File(
					Environment.getExternalStorageDirectory()
							+ "/hsHeadPhoto/cache/" + mobile_phone, name);
			if (f.exists()) {
				f.delete();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			settingPreferences.edit()
					.putString(mobile_phone + "imgPath", f.toString()).commit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 内存溢出处理 **/
	@Override
	protected void onDestroy() {
		// Grid and tab bitmaps are recycled here, since nothing draws them after the activity is
		// gone.
		if (lists != null) {
			for (Bitmap bitmap : lists) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		if (lists1 != null) {
			for (Bitmap bitmap : lists1) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		System.gc();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		if (index_head02 != null) {
			Drawable db = index_head02.getDrawable();
			if (db != null) {
				// Clearing the callback detaches the avatar drawable from the view.
				db.setCallback(null);
				db = null;
				System.gc();
			}
		}
		super.onDestroy();
	}

	/**
	 * 关闭程序
	 */
	private void exit() {
		// DownloadService is stopped with flag "stop" before the process is killed.
		Intent it = new Intent(ProductActivity.this, DownloadService.class);
		it.putExtra("flag", "stop");
		stopService(it);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 返回
	 */
	private long clickTime = 0;

	public void Finish() {

		// Back must be pressed twice within 2000 ms to exit. clickTime starts at 0, so the first
		// press always shows the toast. A second press 1500 ms later exits; one 2500 ms later
		// shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - clickTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次  退出程序",
					Toast.LENGTH_SHORT).show();
			clickTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open side menu first, and it never reaches the default handling.
			if (my_id_menu.isOpen) {
				my_id_menu.toggle();
			} else {
				Finish();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 显示选择头像照片的弹出窗，选择结果在onActivityResult中处理
	 */
	private void showPopupWindow(View v) {
		layoutInflater = (LayoutInflater) act
				.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		File file = new File(Environment.getExternalStorageDirectory(),
				"hsHeadPhoto/cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory()
				+ "/hsHeadPhoto/cache/";
		photoSaveName = System.currentTimeMillis() + ".png";
		// The popup is built once and reused; later shows only reapply its settings.
		if (popWindow == null) {
			View view = layoutInflater
					.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public void initPop(View view) {

		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
				// onActivityResult rebuilds this file from photoSavePath + photoSaveName, so both
				// must stay unchanged until the camera returns.
				photoSaveName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				// 指定拍照后照片的存放路径
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to this file rather than returning it in the result
				// Intent.
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				act.startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});
		albums.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();

				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
				Intent openAlbumIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				act.startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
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
		// Only successful results are handled, and only these call super. The ClipActivity result
		// (IMAGE_COMPLETE) falls through to default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOTAKE:// 拍照修改头像
				path = photoSavePath + photoSaveName;
				Uri uri = Uri.fromFile(new File(path));
				Intent intent2 = new Intent(ProductActivity.this,
						ClipActivity.class);
				intent2.putExtra("path", path);
				intent2.putExtra("flag", "2");
				startActivityForResult(intent2, IMAGE_COMPLETE);
				break;
			case PHOTOZOOM:// 相册修改头像
				if (data == null) {
					return;
				}
				Uri imgUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// The DATA column gives a file path for media-store URIs. When it is absent or
				// empty, uri2filePath tries the document-URI form.
				Cursor cursor = managedQuery(imgUri, proj, null, null, null);
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String photoPath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (photoPath != null && !"".equals(photoPath)) {
					path = photoPath;
				} else {
					path = uri2filePath(imgUri, activity);
				}
				Intent intent3 = new Intent(ProductActivity.this,
						ClipActivity.class);
				intent3.putExtra("path", path);
				intent3.putExtra("flag", "2");
				startActivityForResult(intent3, IMAGE_COMPLETE);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static String uri2filePath(Uri uri, Activity activity) {
		String path = "";
		try {
			if (DocumentsContract.isDocumentUri(activity, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				// Document ids have the form "type:id", and the part after the colon is the
				// media-store _ID, so "image:42" gives "42". Any failure is caught and the path
				// found so far is returned.
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = activity.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			} else {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = activity.getContentResolver().query(uri,
						projection, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 注销用户
	 */
	public void ExitLogin() {
		// The window is dimmed to half alpha while the dialog is up, and both buttons restore it
		// to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		final QuitDialog quitDialog = new QuitDialog(activity,
				"是否确定退出登录?", "暂不", "确认");
		// 点击外部不dismiss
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
				// The logout request uses the application's HttpClient, so it must run before that
				// client is cleared. init then redraws the side menu as logged out.
				loginOutRequest(((DBankApplication) act
						.getApplicationContext()).getHttpClient());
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

}
