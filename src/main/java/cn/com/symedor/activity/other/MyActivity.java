/*
 * Drives the personal-center screen. Each onResume rebuilds the view through init, which branches
 * on the UserLoginInfo login flag and the stored card number, then loads icon bitmaps and an
 * optional config.xml from external storage to fill the grid. Grid and menu clicks set the shared
 * MBankConstants.gd_pop_url and open BBarActivity, OwnFunds or a login screen. Background threads
 * post to server endpoints for the card number, the notice count and the avatar, and hand results
 * to mHandler, which updates views on the main thread under message codes 2, 3 and 4. A popup
 * picks an avatar from the camera or the gallery and passes it to ClipActivity; a non-null
 * userImgPath is applied and uploaded on the next onResume.
 */
package cn.com.symedor.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.os.Bundle;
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
import cn.com.symedor.adapter.MyAdapter;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/** 我的 */
public class MyActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Bound and given this activity as click listener only in the logged-in branch of init, so it
	 * stays null for a user who has never logged in here.
	 */
	private Button index_loginexit; // 退出登录
	private RelativeLayout index_menu; // 首页
	private ImageView index_iv;
	private TextView index_tv;
	private RelativeLayout product_menu; // 产品

	private ImageView product_iv;
	private TextView product_tv;
	private RelativeLayout found_menu; // 发现

	private ImageView found_iv;
	private TextView found_tv;

	private RelativeLayout my_menu; // 我的

	private ImageView my_iv;
	private TextView my_tv;

	/**
	 * Not read by the shown methods; each request builds its own DefaultHttpClient locally
	 * instead.
	 */
	private HttpClient httpClient;
	
	/** 侧滑菜单按钮 */
	private Button bt_left;

	/** SlidingMenu */
	private SlidingMenuView my_id_menu;

	/** 标题 */
	private TextView tvTop;

	private RelativeLayout top_ll;

	private ImageView index_head;
	private TextView index_name;

	/**
	 * Re-looked up by mHandler case 2 before each write, because the card number arrives from a
	 * worker thread after init has run.
	 */
	private TextView yinhangka1;
	private TextView yinhangka2;
	private TextView youcaika1;
	private TextView youcaika2;
	
	/**
	 * Badge views for the two sliding-menu layouts; mHandler case 4 picks one by login state and
	 * re-binds it each time.
	 */
	private TextView slide_notice01;
	private TextView slide_notice02;
	
	/** 登陆 */
	private Button index_login;
	private Button my_login; // 未登录
	/** 头像 */
	private ImageView index_head02;
	private RelativeLayout my_rl;

	private LayoutInflater layoutInflater;
	/** 弹出窗口 */
	private PopupWindow popWindow;
	/** 弹出窗口-拍照选择 */
	private TextView photograph;
	/** 弹出窗口- 从相册中选择 */
	private TextView albums;
	/** 弹出窗口-弹出窗口的取消框 */
	private LinearLayout cancel;

	/** 存放图片的路径 */
	public static String photoSavePath;
	/** 存放图片的名字 */
	public static String photoSaveName;

	/** 图片路径 */
	public static String userImgPath = null;
	/**
	 * Request code used when starting ClipActivity; onActivityResult has no case for it, so such a
	 * result passes through the switch untouched.
	 */
	public static final int IMAGE_COMPLETE = 2;
	/** 拍照 */
	public static final int PHOTOTAKE = 1;
	/** 从相册中选择 */
	public static final int PHOTOZOOM = 0;
	/** 裁切 */
	public static final int CROPREQCODE = 3;

	/** 银行卡号 */
	private String card_no;
	/** 界面变量 */
	public static Activity act;

	/**
	 * Directory handles for the icon folders: filename for folder 04 (grid icons, read in
	 * onResume) and filename1 for folder 02 (bottom menu icons, read in initGui).
	 */
	File filename = null;
	File filename1 = null;

	/** 积分布局处理 */
	private LinearLayout title_weidenglu; // 未登陆布局
	private LinearLayout title_wujifen; // 有积分布局
	private LinearLayout my_weibangka; // 未绑卡布局

	/**
	 * Latest avatar bitmap; written by the download threads and by getLoacalBitmap1, read by
	 * mHandler case 3 and recycled in onDestroy.
	 */
	private Bitmap bitmap = null;
	/**
	 * Grid icons decoded from folder 04; lists1 holds bottom-menu icons from folder 02. Both stay
	 * null when their folder is missing and are recycled in onDestroy.
	 */
	List<Bitmap> lists;
	List<Bitmap> lists1;

	private TextView jifen; // 总积分

	private MyGridView my_gridview;
	private LinearLayout title_container;

	private SharedPreferences sharedPreferences;
	private RelativeLayout version_update01; // 版本更新
	private TextView version01;
	private RelativeLayout version_update02;
	private TextView version02;
	private LinearLayout my; // 我的底部

	private RelativeLayout risk_rl01;
	private RelativeLayout message_rl01;

	private RelativeLayout help_rl01;
	private RelativeLayout about_rl01;
	private RelativeLayout setting_rl02;
	private RelativeLayout message_rl02;
	private TextView notice_number;

	private RelativeLayout help_tv02;

	private ImageView head_portrait1;
	private ImageView head_portrait2;
	private RelativeLayout slide_weidenglu;
	private RelativeLayout slide_yidenglu;
	private RelativeLayout about_tv02;
	private Button setting;
	private String mobile_phone;

	private RelativeLayout score_rl01;
	private RelativeLayout score_rl02;

	/**
	 * Written by the avatar download threads from the network image; only used to produce the
	 * bitmap field.
	 */
	public Drawable drawable;
	/**
	 * Stored avatar file path for the current phone number, read from preferences in onResume;
	 * empty string means no cached avatar.
	 */
	public String mpath;

	/**
	 * Pixel heights copied from layout params in initView and passed to every MyAdapter; a layout
	 * that uses MATCH_PARENT or WRAP_CONTENT would put -1 or -2 here instead of a size.
	 */
	private int top_height;
	private int menu_height;
	private int title_height;
	/**
	 * Grid entries parsed from config.xml; stays null until parseXMLDom finds that file, and its
	 * presence switches the grid click listener to data-driven routing.
	 */
	List<Pages> listpage = null;
	/**
	 * Only assigned at declaration, so the download check in onResume depends solely on mpath
	 * being empty.
	 */
	private boolean downicon = false;

	/**
	 * Created in a field initializer on the main thread, so it runs on the main looper; worker
	 * threads post here because they may not touch views. Code 2 carries a card number in the
	 * Bundle, 3 means the bitmap field holds a new avatar, 4 carries the unread notice count as
	 * msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data;
			switch (msg.what) {
			case 2:
				data = msg.getData();
				// Masks the account as first four digits, a fixed run of stars and last four:
				// "6222020012345678" becomes "6222 ******** 5678". The value needs at least four
				// characters for both substrings to work.
				String conAcctNo = data.getString("conAcctNo").substring(0, 4)
						+ " ******** "
						+ (data.getString("conAcctNo")).substring((data.getString("conAcctNo")).length() - 4, ((data.getString("conAcctNo")).length()));
				// The reply may arrive after a logout, so the view is written only while the login
				// flag is still set.
				if (UserLoginInfo.getInstances().isLoginStatus()) {
					yinhangka1 = (TextView) findViewById(R.id.yinhangka1);
					if (yinhangka1 != null && conAcctNo != null) {
						yinhangka1.setText(conAcctNo);
					}
				}
				break;

			case 3:
				// Shows the downloaded avatar in both the sliding-menu header and the top header
				// view; assumes init has bound both through the logged-in branch.
				head_portrait1.setImageBitmap(bitmap);
				index_head02.setImageBitmap(bitmap);
				break;

			case 4:
				notice_number = (TextView) findViewById(R.id.my_notice_number);
				// The count comes as the server's string from NoticeNumberAction; Integer.parseInt
				// needs plain digits such as "3", and any value above zero shows the badges.
				int num =  Integer.parseInt(msg.obj.toString());
				// The logged-in and logged-out sliding menus have separate badge views, so the
				// login flag chooses which one is toggled together with notice_number.
				if (UserLoginInfo.getInstances().isLoginStatus()) {
					slide_notice02 = (TextView) findViewById(R.id.slide_notice02);
					if(num >0){
						if (notice_number != null && slide_notice02 != null) {
							notice_number.setVisibility(View.VISIBLE);
							slide_notice02.setVisibility(View.VISIBLE);
						}
					}else{
						if (notice_number != null && slide_notice02 != null) {
							notice_number.setVisibility(View.GONE);
							slide_notice02.setVisibility(View.GONE);
						}
					}
				}else{
					slide_notice01 = (TextView) findViewById(R.id.slide_notice01);
					if(num >0){
						if (notice_number != null && slide_notice01 != null) {
							notice_number.setVisibility(View.VISIBLE);
							slide_notice01.setVisibility(View.VISIBLE);
						}
					}else{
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

	
	/**
	 * Layout resource handed to BasicActivity; every findViewById in this class resolves against
	 * it.
	 */
	@Override
	protected int getContentLayout() {
		return R.layout.my_new_activity;
	}

	/**
	 * Decodes the bottom-menu icons once into lists1 so ButtomMenu, called from init on each
	 * resume, can swap them in without touching storage again.
	 */
	@Override
	protected void initGui() {

		/** 界面变量 */
		act = this;
		String imgDir02 = Environment.getExternalStorageDirectory() + "/SymeDor/symeDorImg/02";
		filename1 = new File(imgDir02);
		List<Bitmap> bitmapList1 = new ArrayList<Bitmap>();
		// listFiles returns null when the folder does not exist or cannot be read, which leaves
		// lists1 null and makes ButtomMenu use the built-in drawables.
		File files1[] = filename1.listFiles();
		if (files1 != null) {
			for (File file1 : files1) {
				int length = file1.getName().length();
				// Takes the last three characters as the extension: "home.png" gives "png". The
				// match is case sensitive, so "HOME.PNG" is skipped.
				String imgSuffix = (file1.getName()).substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					Bitmap loacalBitmap = getLoacalBitmap(imgDir02 + "/" + file1.getName());
					bitmapList1.add(loacalBitmap);
				}
			}
			lists1 = bitmapList1;
		}

	}

	/**
	 * Left empty; wiring happens in init because the listener set depends on login state, which
	 * can change between resumes.
	 */
	@Override
	protected void initAction() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Rebuilds the whole screen on every resume, so returning from login, card binding or
	 * ClipActivity shows the new state.
	 */
	@Override
	protected void onResume() {
		// Must come first: init binds my_gridview and reads the heights that the adapters below
		// need.
		init();
		String imgDir04 = Environment.getExternalStorageDirectory()+"/SymeDor/symeDorImg/04";
		filename = new File(imgDir04);
		List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		// Grid icons are re-read on every resume, so files dropped into folder 04 appear without
		// restarting the activity.
		File files[] = filename.listFiles();
		if (files != null) {
			for (File file2 : files) {
				int length = file2.getName().length();
				String imgSuffix = (file2.getName()).substring(length - 3, length);
				if (imgSuffix.equals("png") || imgSuffix.equals("jpg")) {
					Bitmap loacalBitmap = getLoacalBitmap(imgDir04 + "/" + file2.getName());
					bitmapList.add(loacalBitmap);
				}
			}
			lists = bitmapList;
			// config.xml lives in the same folder, so it is parsed only when the folder could be
			// listed; otherwise listpage keeps whatever an earlier resume produced.
			parseXMLDom();
		}
		
		
		// Uses the stored icons with the config entries when any were decoded, else a default
		// adapter; either way this replaces the adapter init may have set in the no-card branch.
		if (lists != null && lists.size() > 0) {
			my_gridview.setAdapter(new MyAdapter(act, top_height, menu_height,title_height,listpage, lists));
		} else {
			my_gridview.setAdapter(new MyAdapter(act, top_height, menu_height,title_height,listpage,7));
		}
		my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With config entries present, routing comes from each entry's id, come, index and
				// flag fields; without them the fixed positions in the else branch decide.
				if(listpage != null && listpage.size() > 0){
					// The entry with id "xiaoxi" always opens its URL with the bank code and the
					// stored notice id appended, regardless of login state.
					if (listpage.get(position).getId().equals("xiaoxi")) {
						MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT +listpage.get(position) .getUrl()+"?bankCode=3004&sawID="+ IndexActivity.Notice;
						Intent intent = new Intent(act, BBarActivity.class);
						startActivity(intent);
					} else {
						// come "1" behaves like fixed position 0: logged in with a card opens
						// OwnFunds, logged in without one opens card binding, logged out opens a
						// login screen.
						if (listpage.get(position).getCome().equals("1")) {
							if (UserLoginInfo.getInstances().isLoginStatus()) {
								if (!"".equals(card_no.trim())) {
									Intent intent = new Intent(MyActivity.this, OwnFunds.class);
									intent.putExtra("flag", "1");
									startActivity(intent);
								} else {
									MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
									Intent intent = new Intent(MyActivity.this, BBarActivity.class);
									startActivity(intent);
								}
							} else {
								Intent intent;
								// userPhoneLock comes from BasicActivity and chooses the
								// lock-screen login over the password login; flag "1" is passed to
								// whichever starts.
								if (userPhoneLock) {
									intent = new Intent(MyActivity.this, LockLoginActivity.class);
								} else {
									intent = new Intent(MyActivity.this, LoginActivity.class);
								}
								intent.putExtra("flag", "1");
								overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
								startActivity(intent);
							}
						} else {
							// index "1" or flag "0" marks an entry that reacts to no click; the
							// empty block is what lets the remaining flag checks skip it.
							if(listpage.get(position).getIndex().equals("1") || listpage.get(position).getFlag().equals("0")){
								

							}else if (listpage.get(position).getFlag().equals("1")) {
								if (UserLoginInfo.getInstances().isLoginStatus()) {
									if (!"".equals(card_no.trim())) {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT +listpage.get(position) .getUrl();
										Intent intent = new Intent(MyActivity.act, BBarActivity.class);
										startActivity(intent);
									} else {
										MBankConstants.gd_pop_url = MBankURL	.getTransPath("BANGKA");
										Intent intent = new Intent(MyActivity.this, BBarActivity.class);
										startActivity(intent);
									}
								} else {
									Intent intent;
									if (userPhoneLock) {
										intent = new Intent(MyActivity.this, LockLoginActivity.class);
									} else {
										intent = new Intent(MyActivity.this, LoginActivity.class);
									}
									intent.putExtra("flag", "1");
									overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
									startActivity(intent);
								}
							} else if (listpage.get(position).getFlag().equals("2")) {
								if (UserLoginInfo.getInstances().isLoginStatus()) {
									if ("".equals(card_no.trim())) {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(position).getUrl1();
										Intent intent = new Intent(MyActivity.act, BBarActivity.class);
										startActivity(intent);
									} else {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT +listpage.get(position) .getUrl();
										Intent intent = new Intent(MyActivity.act, BBarActivity.class);
										startActivity(intent);
									}
								} else {
									Intent intent;
									if (userPhoneLock) {
										intent = new Intent(MyActivity.this, LockLoginActivity.class);
									} else {
										intent = new Intent(MyActivity.this, LoginActivity.class);
									}
									intent.putExtra("flag", "1");
									overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
									startActivity(intent);
								}
							}else if(listpage.get(position).getFlag().equals("3")){
								if (UserLoginInfo.getInstances().isLoginStatus()) {
									if ("".equals(card_no.trim())) {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(position).getUrl1();
										Intent intent = new Intent(MyActivity.act, BBarActivity.class);
										startActivity(intent);
									} else {
										MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT +listpage.get(position) .getUrl();
										Intent intent = new Intent(MyActivity.act, BBarActivity.class);
										startActivity(intent);
									}
								} else {
									MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + listpage.get(position).getUrl2();
									Intent intent = new Intent(MyActivity.act, BBarActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				}else{
					
					// Fixed layout of the default grid: positions 0, 1, 5 and 6 need login and a
					// card, 4 opens a page for anyone, 2 and 3 do nothing.
					if (position == 0) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							if (!"".equals(card_no.trim())) {
								Intent intent = new Intent(MyActivity.this, OwnFunds.class);
								intent.putExtra("flag", "1");
								startActivity(intent);
							} else {
								MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent ;
							if (userPhoneLock) {
								intent = new Intent(MyActivity.this, LockLoginActivity.class);
							}else {
								intent = new Intent(MyActivity.this, LoginActivity.class);
							}
							intent.putExtra("flag", "1");
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							startActivity(intent);
						}
					} else if (position == 1) {
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							if (!"".equals(card_no.trim())) {
								MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+"mpage/checkCancellation.do";
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							} else {
								MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent ;
							if (userPhoneLock) {
								intent = new Intent(MyActivity.this, LockLoginActivity.class);
							}else {
								intent = new Intent(MyActivity.this, LoginActivity.class);
							}
							intent.putExtra("flag", "1");
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							startActivity(intent);
						}
					}else if(position == 2){
						
					}else if(position == 3){
						
					} else if (position == 4) {
						MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+"login/mpage/PP01013.do"+"?bankCode=3004&sawID="+ IndexActivity.Notice;
						Intent intent = new Intent(MyActivity.this, BBarActivity.class);
						startActivity(intent);
					}else if(position == 5){
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							if (!"".equals(card_no.trim())) {
								MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+"mpage/PP07022.do";
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							} else {
								MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent ;
							if (userPhoneLock) {
								intent = new Intent(MyActivity.this, LockLoginActivity.class);
							}else {
								intent = new Intent(MyActivity.this, LoginActivity.class);
							}
							intent.putExtra("flag", "1");
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							startActivity(intent);
						}
					}else if(position == 6){
						if (UserLoginInfo.getInstances().isLoginStatus()) {
							if (!"".equals(card_no.trim())) {
								MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+"mpage/PP07030.do";
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							} else {
								MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
								Intent intent = new Intent(MyActivity.this, BBarActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent ;
							if (userPhoneLock) {
								intent = new Intent(MyActivity.this, LockLoginActivity.class);
							}else {
								intent = new Intent(MyActivity.this, LoginActivity.class);
							}
							intent.putExtra("flag", "1");
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							startActivity(intent);
						}
					}
				}
			}
		});
		// Avatar handling runs only for a logged-in user, because the phone number that keys the
		// cached path exists only then.
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			// Local copy that shadows the mobile_phone field; init has also set the field from the
			// same preference key.
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN","");
			// Avatar path key is the phone number followed by "imgPath": phone "123" reads key
			// "123imgPath", and an empty result means no cached file.
			mpath = settingPreferences.getString(mobile_phone+"imgPath","");
			if(downicon == false){
				if(mpath.equals("")){
					// No cached avatar, so a worker thread asks the server for the image URL,
					// downloads it, shows it through message 3 and saves it as init.png.
					new Thread() { 
						public void run() {
							try {
								String transURL = MBankURL.getTransPath("USER_IMG_GET");
								CookieStore localCookies = new BasicCookieStore();
								// 新增Cookie 进Cookie 存储对象中

								for (Cookie cookie : MBankConstants.cookieList) {
									localCookies.addCookie(cookie);
								}

								HttpClient httpClient = new DefaultHttpClient();
								HttpPost post = new HttpPost(transURL);
								// 设置客户端Cookie
								HttpContext localContext = new BasicHttpContext();
								// 向客户端发送Cookie 数据
								localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);

								HttpResponse response = httpClient.execute(post, localContext);
								String rpstr = null;
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									rpstr = EntityUtils.toString(response.getEntity());
									JSONObject j = new JSONObject(rpstr);
									// STATUS "1" means the reply carries a URL; any other status
									// or a non-200 reply ends the thread with no change.
									if (j.getString("STATUS").equals("1")) {
										String IMAGE_URL = j.getString("URL");
										drawable = loadImageFromNetwork(IMAGE_URL);
										bitmap = drawable2Bitmap(drawable);
										// Posted before saveBitmap, so the view can show the image
										// while the file and its preference entry are still being
										// written.
										mHandler.sendEmptyMessage(3);
										saveBitmap(bitmap, "init.png");
										return;
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
			// Shows the cached file at once; getLoacalBitmap1 also starts a fresh download when
			// the stored file no longer exists.
			if (mpath!=null&&!mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap1(mpath));
				head_portrait1.setImageBitmap(getLoacalBitmap1(mpath));
			}

			// A pending new avatar replaces the cached one: the old file is deleted, both headers
			// show the new one, its path is stored and the slot is cleared before the upload.
			if (userImgPath != null) {
				if(mpath!=null&&!mpath.equals("")){
					File file = new File(mpath);
					file.delete();
				}
				// userImgPath is cleared a few steps later, so the upload thread reads this copy
				// instead.
				Copy_imagepath = userImgPath;
				index_head02.setImageBitmap(getLoacalBitmap1(userImgPath));
				head_portrait1.setImageBitmap(getLoacalBitmap1(userImgPath));
				// Stored under the same phone-based key as saveBitmap writes, so the next resume
				// loads this file.
				settingPreferences.edit().putString(mobile_phone+"imgPath", userImgPath).commit();
				userImgPath = null;
				new Thread() { 
					public void run() {
						try {

							File file = new File(Copy_imagepath);
							FileInputStream fis = new FileInputStream(file);

							userImgPath = null;

							String transURL = MBankURL.getTransPath("USER_IMG_PUT");
							CookieStore localCookies = new BasicCookieStore();
							// 新增Cookie 进Cookie 存储对象中

							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}

							HttpClient httpClient = new DefaultHttpClient();
							HttpPost post = new HttpPost(transURL);
							// 设置客户端Cookie
							HttpContext localContext = new BasicHttpContext();
							// 向客户端发送Cookie 数据
							localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);

							// Streams the image file as the raw request body; the length comes
							// from available() on the freshly opened stream and the type is fixed
							// to image/png.
							BasicHttpEntity basicHttpEntity = new BasicHttpEntity();

							basicHttpEntity.setContent(fis);

							basicHttpEntity.setContentLength(fis.available());
							basicHttpEntity.setContentType("image/png");
							post.setEntity(basicHttpEntity);
							HttpResponse response = httpClient.execute(post, localContext);
							String rpstr = null;
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								rpstr = EntityUtils.toString(response.getEntity());
								System.out.println("");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			} 
		}
		// Called last, after the grid and avatars are set up.
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	protected void init() {
		// Bottom-menu binding comes first because it also binds index_menu, whose height initView
		// reads.
		ButtomMenu();

		slide_weidenglu = (RelativeLayout) findViewById(R.id.slide_weidenglu);
		slide_yidenglu = (RelativeLayout) findViewById(R.id.slide_yidenglu);

		my = (LinearLayout) findViewById(R.id.my);

		setting = (Button) findViewById(R.id.setting);
		
		// Two listener sets: logged-in views get settings, risk, message, help, about, version and
		// logout, logged-out views get login, message, help, about and version.
		if(UserLoginInfo.getInstances().isLoginStatus()) {
			
			/** 退出登录 */
			index_loginexit = (Button) findViewById(R.id.index_loginexit);
			index_loginexit.setOnClickListener(this);

			setting.setVisibility(View.VISIBLE);
			setting.setOnClickListener(this);
			slide_weidenglu.setVisibility(View.GONE);
			slide_yidenglu.setVisibility(View.VISIBLE);
			
			// Missing key yields an empty string, which every card check below treats as no bound
			// card.
			card_no = settingPreferences.getString("CARD_NO", "");
			
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);
			// initView binds title_weidenglu, title_wujifen, my_weibangka and my_gridview, so it
			// must run before the visibility switches and adapter setup that follow.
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

			// Runs on a worker thread; its result reaches the screen later through message 2.
			getBankCardNO();
			mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN","");

			// 头像

			head_portrait1 = (ImageView) findViewById(R.id.head_portrait1);
			
			index_head02 = (ImageView) findViewById(R.id.index_head02);
			index_head02.setOnClickListener(this);
			
			//顶部头像默认图
			index_head02.setImageResource(R.drawable.head_portrait);
			
			// A bound card shows the points layout and the card number; without one the binding
			// prompt and a plain MyAdapter are shown.
			if (card_no != null && !card_no.equals("")) {

				title_weidenglu.setVisibility(View.GONE);
				title_wujifen.setVisibility(View.VISIBLE);
				my_weibangka.setVisibility(View.GONE);

				youcaika1 = (TextView) findViewById(R.id.youcaika1);

				youcaika1.setText(card_no);

				// 顶部头像默认图
				head_portrait1.setImageResource(R.drawable.head_portrait);
				
				String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
				String mpath = settingPreferences.getString(mobile_phone+"imgPath","");
				
				if (mpath!=null&&!mpath.equals("")) {
					head_portrait1.setImageBitmap(getLoacalBitmap1(mpath));
				}

				// 无绑卡的状态
			} else {
				title_weidenglu.setVisibility(View.GONE);
				title_wujifen.setVisibility(View.GONE);
				my_weibangka.setVisibility(View.VISIBLE);
				my_gridview.setAdapter(new MyAdapter(this, top_height, menu_height,title_height));
				Button my_bangka = (Button) findViewById(R.id.my_bangka);
				my_bangka.setOnClickListener(this);
			}

			// 用户名
			 String name = settingPreferences.getString("NAME", "");
			 index_name = (TextView) findViewById(R.id.index_name);
			 // The stored name can be the literal text "null", which is shown as an empty string.
			 if (name != null && !name.equals("null")) {
				index_name.setText(name);
			} else {
				index_name.setText("");
			}
			

			// 版本更新
			version_update02 = (RelativeLayout) findViewById(R.id.version_update02);
			version_update02.setOnClickListener(this);

			version02 = (TextView) findViewById(R.id.version02);
			// CustVer comes from BasicActivity; the label shows it after a fixed prefix.
			version02.setText("版本号：v_" + CustVer);

		} else {
			setting.setVisibility(View.GONE);
			slide_weidenglu.setVisibility(View.VISIBLE);
			slide_yidenglu.setVisibility(View.GONE);
			// Logged-out branch also needs initView, because the title layouts are switched here
			// as well.
			my_id_menu = (SlidingMenuView) findViewById(R.id.my_id_menu);
			initView();

			title_weidenglu.setVisibility(View.VISIBLE);
			title_wujifen.setVisibility(View.GONE);
			my_weibangka.setVisibility(View.GONE);

			// 未登录
			my_login = (Button) findViewById(R.id.my_login);
			my_login.setOnClickListener(this);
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
		// Reloads the stored notice id into IndexActivity.Notice so the notice request and the
		// message URLs use the latest value.
		sharedPreferences = getSharedPreferences("UPDATE_NOTICE", Context.MODE_PRIVATE);
		IndexActivity.Notice = sharedPreferences.getString("Notice", "");
		
		Notice();
	}

	/**
	 * Builds the request body from the stored notice id and the bank code and sends it on a
	 * separate thread; only the count reply, through message 4, touches the screen.
	 */
	private void Notice() {
		
		JSONObject rqData = new JSONObject();
		try {
			rqData.put("sawID", IndexActivity.Notice);
			rqData.put("bankCode", "3004");

			String rqStr = rqData.toString();
			Thread thread = new Thread(new NoticeNumberAction(rqStr));
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Posts the prepared JSON to the NOTICE_NUMBER endpoint without cookies and forwards the
	 * noticeNum field to mHandler.
	 */
	private class NoticeNumberAction implements Runnable {
		String rqStr;

		public NoticeNumberAction(String rqStr) {
			this.rqStr = rqStr;
		}

		public void run() {

			// Attaches a Looper to this worker thread; loop() is not called, so it only matters to
			// code that creates a Handler on this thread.
			Looper.prepare();

			try {

					String transURL = MBankURL.getTransPath("NOTICE_NUMBER");

					HttpClient client = new DefaultHttpClient();

					HttpPost request = new HttpPost(transURL);
					HttpEntity entity = new StringEntity(rqStr, HTTP.UTF_8);
					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String rpstr = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
						JSONObject j = new JSONObject(rpstr);
						// A reply without noticeNum sends nothing, leaving the badges as they
						// were.
						if (j.has("noticeNum")) {
						String noticeNo = j.getString("noticeNum");
						Message noticeMsg = new Message();
						noticeMsg.what = 4;
						noticeMsg.obj =  noticeNo;
						mHandler.sendMessage(noticeMsg);
						}
						return;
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
	 * Binds the four bottom tabs and marks this tab as current: its label takes the highlight
	 * colour while the other three labels turn grey.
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
		
		// Custom icons are used only when at least four were decoded; they are mapped by list
		// order, which follows the order listFiles returned.
		if (lists1 != null && lists1.size() > 3) {

			index_iv.setImageBitmap(lists1.get(0));
			product_iv.setImageBitmap(lists1.get(1));
			found_iv.setImageBitmap(lists1.get(2));
			my_iv.setImageBitmap(lists1.get(3));
		} else {
			index_iv.setBackgroundResource(R.drawable.icon_home_wh);

			product_iv.setBackgroundResource(R.drawable.icon_meun_wh);

			found_iv.setBackgroundResource(R.drawable.icon_serch_wh);

			my_iv.setBackgroundResource(R.drawable.icon_user_red);
		}
		index_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		product_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		found_tv.setTextColor(Color.rgb(0x99, 0x99, 0x99));

		my_tv.setTextColor(Color.rgb(0xed, 0x6f, 0x52));
	}

	/**
	 * Decodes a file into a bitmap; returns null when the file is missing or BitmapFactory cannot
	 * decode it.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fills listpage with one entry per icon element of config.xml; any error during parsing
	 * leaves the entries read so far.
	 */
	private void parseXMLDom() {
		try {
			String path = Environment.getExternalStorageDirectory()+"/SymeDor/symeDorImg/04/config.xml";
			File file = new File(path);
			if (file.exists()) {

				InputStream inputStream = new FileInputStream(file);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				int event = parser.getEventType();
				Pages pages = null;
				// Reset only when the file exists, so a missing file keeps listpage from an
				// earlier resume.
				listpage = new ArrayList<Pages>();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("icon".equals(parser.getName())) {
							pages = new Pages();
							// Attributes are read by position, not by name, so config.xml must
							// list the nine attributes in exactly this order, with id first and
							// name last.
							pages.setName(parser.getAttributeValue(8));
							pages.setCome(parser.getAttributeValue(7));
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
					event = parser.next(); // 进入下一个元素并触发相应事件
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches all clicks registered with this activity by view id; web pages go through
	 * gd_pop_url and BBarActivity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/** 侧滑菜单 */
		case R.id.bt_left:
			my_id_menu.toggle();
			break;
		/** 首页 */
		case R.id.index_menu:
			// Tab switches start the target screen and finish this one, so the tabs do not stack
			// up on the back stack.
			Intent homeIntent = new Intent(this, IndexActivity.class);
			startActivity(homeIntent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		/** 产品 */
		case R.id.product_menu:
			Intent productIntent = new Intent(this, ProductActivity.class);
			startActivity(productIntent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		/** 发现 */
		case R.id.found_menu:
			Intent foundIntent = new Intent(this, FoundActivity.class);
			startActivity(foundIntent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			finish();
			break;
		
		case R.id.setting:
			MBankConstants.gd_pop_url = MBankURL.getTransPath("GERENSHEZHI_URL");
			Intent intent = new Intent(this, BBarActivity.class);
			startActivity(intent);
			break;
			/** 系绑银行卡 */
		case R.id.my_bangka:
			MBankConstants.gd_pop_url = MBankURL.getTransPath("BANGKA");
			Intent bangkaIntent = new Intent(this, BBarActivity.class);
			startActivity(bangkaIntent);
			break;
		/** 去登陆 */
		case R.id.my_login:
			if (userPhoneLock) {
				Intent intent2 = new Intent(this, LockLoginActivity.class);
				intent2.putExtra("flag", "1");
				startActivity(intent2);
			} else {// 去登陆
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("flag", "1");
				startActivity(intent1);
			}
			break;
		
		/** 未登陆头像 */
		case R.id.index_head:
			if (userPhoneLock) {
				Intent intent2 = new Intent(this, LockLoginActivity.class);
				intent2.putExtra("flag", "1");
				startActivity(intent2);
			} else {// 去登陆
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("flag", "1");
				startActivity(intent1);
			}
			break;
		/** 去的登陆 */
		case R.id.index_login:
			if (userPhoneLock) {
				Intent intent2 = new Intent(this, LockLoginActivity.class);
				intent2.putExtra("flag", "1");
				startActivity(intent2);
			} else {// 去登陆
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("flag", "1");
				startActivity(intent1);
			}
			break;
		/** 消息 */
		case R.id.message_rl01:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("MESSAGE_URL")+"?bankCode=3004&sawID="+ IndexActivity.Notice;
			Intent messageIntent = new Intent(this, BBarActivity.class);
			startActivity(messageIntent);
			break;
		/** 帮助 */
		case R.id.help_rl01:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("HELP_URL");
			Intent helpIntent = new Intent(this, BBarActivity.class);
			startActivity(helpIntent);
			break;
		/** 关于 */
		case R.id.about_rl01:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("ABOUTUS_URL");
			Intent aboutIntent = new Intent(this, BBarActivity.class);
			startActivity(aboutIntent);
			break;

		
		/** 检查版本 */
		case R.id.version_update01:
			// Asks the shared service held by Splash for a version check with the check flag set.
			Splash.listenNetStateService.setCheckVersion(true);
			Splash.listenNetStateService.update(this);
			break;
	
		/** 图像 */
		case R.id.index_head02:
			// tvTop serves only as the anchor view; the popup is centred on screen.
			showPopupWindow(tvTop);
			break;
		/** 退出登录 */
		case R.id.index_loginexit:
			ExitLogin();
			break;
		case R.id.setting_rl02:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("GERENSHEZHI_URL");
			Intent settingIntent = new Intent(this, BBarActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.risk_rl01:
			// Without a bound card, a prompt offers binding instead of opening the risk page.
			if (card_no == null || "".equals(card_no.trim())) {
				alertMessage("您尚未绑定银行卡，是否去绑卡？");
			} else {
				MBankConstants.gd_pop_url =  MBankURL.getTransPath("FENXIANPINGGU");
				Intent riskIntent = new Intent(this, BBarActivity.class);
				startActivity(riskIntent);
			}
			break;
			
		case R.id.message_rl02:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("MESSAGE_URL")+"?bankCode=3004&sawID="+ IndexActivity.Notice;
			Intent mesIntent = new Intent(this, BBarActivity.class);
			startActivity(mesIntent);
			break;
			/** 检查版本 */
		case R.id.version_update02:
			Splash.listenNetStateService.setCheckVersion(true);
			Splash.listenNetStateService.update(this);
			break;
	
			/** 帮助 */
		case R.id.help_tv02:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("HELP_URL");
			Intent helpIntent01 = new Intent(this, BBarActivity.class);
			startActivity(helpIntent01);
			break;
		/** 关于 */
		case R.id.about_tv02:
			MBankConstants.gd_pop_url =  MBankURL.getTransPath("ABOUTUS_URL");
			Intent aboutIntent01 = new Intent(this, BBarActivity.class);
			startActivity(aboutIntent01);
			break;
		}
	}

	/**
	 * SlidingMenu顶部初始化
	 */
	private void initView() {

		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setText("我的");
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setBackgroundResource(R.drawable.iconfont_use);
		bt_left.setOnClickListener(this);

		title_weidenglu = (LinearLayout) findViewById(R.id.title_weidenglu);
		title_wujifen = (LinearLayout) findViewById(R.id.title_wujifen);
		my_weibangka = (LinearLayout) findViewById(R.id.my_weibangka);
		title_container = (LinearLayout)findViewById(R.id.title_container);

		LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) title_container.getLayoutParams();
		// LayoutParams.height holds the height set in the layout file, not a measured value, so it
		// is usable before the first layout pass.
		title_height = layoutParams5.height;
		
		index_menu = (RelativeLayout) findViewById(R.id.index_menu);
		top_ll = (RelativeLayout) findViewById(R.id.top_ll);
		my_gridview = (MyGridView) findViewById(R.id.my_gridview);
		
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) top_ll.getLayoutParams();
		top_height = layoutParams3.height;
		LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) index_menu.getLayoutParams();
		menu_height = layoutParams4.height;
	}

	/**
	 * 获取银行卡号
	 * */
	protected void getBankCardNO() {
		new Thread() {
			@Override
			public void run() {
				JSONObject rpJson = null;
				try {

					if (UserLoginInfo.getInstances().isLoginStatus()) {
						
						JSONObject actData = new JSONObject();
						
						actData.put("bankCode", "3004");

						
						rpJson = sendLoginClient(actData.toString(), "CARDNO_URL");

						if (rpJson != null && rpJson.has("conAcctNo")) {
							Message msg = new Message();
							msg.what = 2;
							Bundle data = new Bundle();
							data.putString("conAcctNo", rpJson.getString("conAcctNo"));
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 接口请求 */
	public JSONObject sendLoginClient(String rqStr, String url) {
		try {
			String transURL = MBankURL.getTransPath(url);
			// 发送Post,并返回一个HttpResponse对象

			CookieStore localCookies = new BasicCookieStore();
			// 新增Cookie 进Cookie 存储对象中
			for (Cookie cookie : MBankConstants.cookieList) {
				localCookies.addCookie(cookie);
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(transURL);
			post.setEntity(new StringEntity(rqStr, HTTP.UTF_8));
			// 设置客户端Cookie
			HttpContext localContext = new BasicHttpContext();
			// 向客户端发送Cookie 数据
			localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);

			HttpResponse response = httpClient.execute(post, localContext);
			String rpstr = null;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				rpstr = EntityUtils.toString(response.getEntity());
				JSONObject object = new JSONObject(rpstr);
				// The session-timeout reply clears the server client, the shared cookies and the
				// login flag, so later checks treat the user as logged out.
				if (object.has("MSG") && object.getString("MSG").equals("会话超时，请重新登录")) {
						// 会话超时，退出登录
						loginOutRequest(((DBankApplication) getApplicationContext()).getHttpClient());
						((DBankApplication) this.getApplicationContext()).setHttpClient(null);
						MBankConstants.cookieList = null;
						UserLoginInfo.getInstances().setLoginStatus(false);
				} else {
					return object;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the avatar at url, stores it in the bitmap field and shows it in the top header, so
	 * it must run on the main thread after init bound index_head02. A missing file starts a
	 * download that saves init.png and posts message 3, and this call returns null meanwhile.
	 */
	public Bitmap getLoacalBitmap1(String url) {
		File file = new File(url);
		if (!file.exists()) {
			new Thread() {
				@Override
				public void run() {
					try {

						String transURL = MBankURL.getTransPath("USER_IMG_GET");
						CookieStore localCookies = new BasicCookieStore();
						// 新增Cookie 进Cookie 存储对象中

						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}

						HttpClient httpClient = new DefaultHttpClient();
						HttpPost post = new HttpPost(transURL);
						// 设置客户端Cookie
						HttpContext localContext = new BasicHttpContext();
						// 向客户端发送Cookie 数据
						localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);

						HttpResponse response = httpClient.execute(post, localContext);
						String rpstr = null;
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							rpstr = EntityUtils.toString(response.getEntity());
							JSONObject j = new JSONObject(rpstr);
							if (j.getString("STATUS").equals("1")) {
								String IMAGE_URL = j.getString("URL");
								drawable = loadImageFromNetwork(IMAGE_URL);
								bitmap = drawable2Bitmap(drawable);
								// Here the file is saved before message 3 is posted, so the stored
								// path already points at init.png when the view updates.
								saveBitmap(bitmap, "init.png");
								mHandler.sendEmptyMessage(3);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			this.bitmap = bitmap;
			index_head02.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Downloads and decodes an image URL; any IOException is ignored and gives null, which
	 * drawable2Bitmap then turns into null.
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
		} catch (IOException e) {
		}
		return drawable;
	}

	/**
	 * BitmapDrawable returns its bitmap directly; a nine-patch is drawn into a new bitmap of its
	 * intrinsic size, using ARGB_8888 when it has transparency and RGB_565 when opaque. Any other
	 * type gives null.
	 */
	Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Writes the bitmap as PNG to hsHeadPhoto/cache/<phone>/<picName> on external storage and
	 * records that path under the phone-based imgPath key. PNG is lossless, so the quality value
	 * 90 has no effect.
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
		File f = null;
		File file = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache" + "/"+mobile_phone);
		// A new folder cannot hold an old file; in an existing folder a file with the same name is
		// deleted first.
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
			f = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache" + "/"+mobile_phone, picName);
		} else {
			f = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache" + "/"+mobile_phone, picName);
			if (f.exists()) {
				f.delete();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
			
			settingPreferences.edit().putString(mobile_phone+"imgPath", f.toString()).commit();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles every bitmap this screen decoded and detaches the header drawables' callbacks
	 * before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		if (lists != null) {
			for (Bitmap bitmap : lists) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		if (lists1 != null) {
			for (Bitmap bitmap : lists1) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		System.gc();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		if (head_portrait1 != null) {
			Drawable db = head_portrait1.getDrawable();
			if (db != null) {
				db.setCallback(null);
				System.gc();
			}
		}
		if (index_head02 != null) {
			Drawable db = index_head02.getDrawable();
			if (db != null) {
				db.setCallback(null);
				System.gc();
			}
		}
		super.onDestroy();
	}

	/**
	 * Stops the download service with flag "stop", then ends the whole process, not just this
	 * activity.
	 */
	private void exit() {

		// 停止更新服务
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", "stop");
		stopService(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * always shows it.
	 */
	private long clickTime = 0;

	/**
	 * A second press within 2000 ms exits. First press at 10000 ms sets clickTime; a press at
	 * 11500 gives 1500, not above 2000, so exit runs; a press at 13000 gives 3000 and only shows
	 * the toast again.
	 */
	public void Finish() {
		// 两次按键间隔大于2秒时只提示, 否则退出程序
		if (System.currentTimeMillis() - clickTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次  退出程序", Toast.LENGTH_SHORT).show();
			clickTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open sliding menu first; only with the menu closed does it count
			// towards exiting.
			if (my_id_menu.isOpen) {
				my_id_menu.toggle();
			} else {
				Finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Makes sure the cache folder exists, picks a time-based file name, and shows the photo-source
	 * popup; the window and its handlers are created on the first call and reused.
	 */
	private void showPopupWindow(View v) {
		layoutInflater = (LayoutInflater) act.getSystemService(LAYOUT_INFLATER_SERVICE);
		File file = new File(Environment.getExternalStorageDirectory(), "hsHeadPhoto/cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache" + "/";
		// The name is based on the current time in milliseconds, so each capture writes a new
		// file, e.g. 1700000000000.png.
		photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";

		if (popWindow == null) {

			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);

			popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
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
		// Camera choice: restores full window alpha, picks a new file name and asks the camera to
		// write there; onActivityResult rebuilds the same path from the static fields.
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);

				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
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
				// Gallery choice: requests any image type with request code PHOTOZOOM; the chosen
				// item comes back as a content Uri.
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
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

	/**
	 * Avatar path kept for the upload thread in onResume; path holds the image chosen or captured
	 * in onActivityResult.
	 */
	private String Copy_imagepath = null;
	private String path;

	/**
	 * Both sources end in ClipActivity with the image path and flag "4"; results other than
	 * RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOZOOM:// 相册

				if (data != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					// Tries the MediaStore DATA column first; when the cursor is null, lacks the
					// column or is empty, uri2filePath resolves the Uri another way.
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String photoPath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					if (photoPath != null && !"".equals(photoPath)) {
						path = photoPath;
					} else {
						path = uri2filePath(uri, activity);
					}
					Intent intent = new Intent(MyActivity.this, ClipActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("flag", "4");
					startActivityForResult(intent, IMAGE_COMPLETE);

				} else {
					return;
				}

				break;
			case PHOTOTAKE:// 照相

				// The camera wrote to the file named before it started, so the path is rebuilt
				// from the static save path and name.
				path = photoSavePath + photoSaveName;
				Uri uri1 = Uri.fromFile(new File(path));
				Intent intent1 = new Intent(MyActivity.this, ClipActivity.class);
				intent1.putExtra("path", path);
				intent1.putExtra("flag", "4");
				startActivityForResult(intent1, IMAGE_COMPLETE);

				break;

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns a content Uri into a file path. Document Uris carry an id like "image:42", whose part
	 * after the colon is looked up by _ID in external images; others are queried directly for the
	 * DATA column. Any failure returns an empty string.
	 */
	@SuppressLint("NewApi")
	public static String uri2filePath(Uri uri, Activity activity) {

		String path = "";

		try {

			if (DocumentsContract.isDocumentUri(activity, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);

				// Split at colon, use second item in the array
				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };

				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[] { id }, null);

				int columnIndex = cursor.getColumnIndex(column[0]);

				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();

			} else {

				String[] projection = { MediaStore.Images.Media.DATA };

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

	/** 退出登录 */
	public void ExitLogin() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		final QuitDialog quitDialog = new QuitDialog(activity, "是否确定退出登录?", "暂不", "确认");
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		quitDialog.setClicklistener(new QuitDialog.ClickListenerInterface() {
			public void doCancel() {
				quitDialog.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}

			// Confirm logs out on the server, drops the stored client and cookies, clears the
			// login flag, then reruns init so the logged-out layout and listeners replace the
			// logged-in ones.
			public void doResponse() {

				// 退出登录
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
}
