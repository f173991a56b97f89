/*
 * Home screen that switches between logged-out and logged-in layouts and shows product data,
 * downloaded module pages, notices, balance and avatar. initData and init start background threads
 * that store results in fields (indexData, noticeData, myMoney, bitmap) and send a code to
 * mHandler, which applies them on the main thread: 1 avatar, 2 balance, 3 product block, 4
 * notices. Each onResume rebuilds the header, menu and index_ll from the current login state. A
 * new avatar goes from camera or album to ClipActivity, and headImage then picks it up from
 * userImgPath, stores it and uploads it.
 */
package cn.com.symedor.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.FoundActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.OwnFunds;
import cn.com.symedor.activity.other.Pages;
import cn.com.symedor.activity.other.ProductActivity;
import cn.com.symedor.activity.splash.Splash;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.adapter.IndexAdapter;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.bean.AdvertisingBean;
import cn.com.symedor.bean.IndexJsonDataObject;
import cn.com.symedor.bean.NoticeBean;
import cn.com.symedor.bean.NoticeJsonObjectData;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.service.DownloadService;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.SlidingMenuView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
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
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 首页
 */
public class IndexActivity extends BasicActivity {

	/** 已看过的公告ID（sawID） */
	public static String Notice;
	/** ClipActivity 剪切后的头像路径 */
	public static String userImgPath = null;
	/** 广告本次运行只弹出一次 */
	private static boolean advertShown = false;

	/**
	 * Request codes for onActivityResult; a result with IMAGE_COMPLETE matches no case there, so
	 * path stays null and nothing further runs.
	 */
	public static final int PHOTOZOOM = 0; // 相册
	public static final int PHOTOTAKE = 1; // 相机
	public static final int IMAGE_COMPLETE = 2;// 结果

	private SlidingMenuView id_menu;
	private ImageView index_head02;
	private TextView index_myMoney;
	private LinearLayout index_ll;
	/** 聚宝盆区块（数据到达与onResume都会显示它，只保留一个） */
	private View indexView;
	private PopupWindow popWindow;
	private String photoSavePath, photoSaveName;
	/**
	 * Read in init for logged-in users; an empty or blank value makes the risk-assessment button
	 * prompt for card binding first.
	 */
	private String card_no;
	private Bitmap bitmap;
	/**
	 * Formatted balance written by getMyMoney's thread, then read by handler case 2 and by init on
	 * later resumes.
	 */
	private String myMoney;
	private IndexJsonDataObject indexData;
	private NoticeJsonObjectData noticeData;
	private List<Bitmap> lists;
	private List<Pages> listpage;
	/** 单击退出时间 */
	private long clickTime = 0;

	@Override
	protected int getContentLayout() {
		return R.layout.index_new_activity;
	}

	@Override
	protected void initGui() {
		activity = this;
		id_menu = (SlidingMenuView) findViewById(R.id.id_menu);
		index_ll = (LinearLayout) findViewById(R.id.index_ll);
		((TextView) findViewById(R.id.tvTop)).setText("首页");
		Button bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setBackgroundResource(R.drawable.iconfont_use);
		bt_left.setOnClickListener(onclick);
		findViewById(R.id.bt_right).setVisibility(View.GONE);
		ButtomMenu();
	}

	@Override
	protected void initAction() {
	}

	@Override
	protected void initData() {
		// 首页数据
		new Thread() {
			@Override
			public void run() {
				try {
					// Sent as an empty JSON object without cookies, so it works logged out; the
					// parsed data reaches the main thread through message 3.
					String rpstr = post("INDEXDATA", "{}", false);
					if (rpstr != null) {
						indexData = new Gson().fromJson(rpstr, IndexJsonDataObject.class);
						mHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		// init runs first so the header, slide menu and click listeners match the current login
		// state before content is rebuilt.
		init();
		// index_ll is rebuilt on every resume; showIndexData inserts at index 0, so the product
		// block stays above the module pages even when message 3 adds it later.
		index_ll.removeAllViews();
		showIndexData();
		showPages();
		// Balance and avatar are only requested when logged in, since both requests send session
		// cookies.
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			getMyMoney();
			headImage();
		}
		super.onResume();
	}

	/****** 底部菜单 ******/
	private void ButtomMenu() {
		((ImageView) findViewById(R.id.index_iv)).setBackgroundResource(R.drawable.icon_home_red);
		((ImageView) findViewById(R.id.product_iv)).setBackgroundResource(R.drawable.icon_meun_wh);
		((ImageView) findViewById(R.id.found_iv)).setBackgroundResource(R.drawable.icon_serch_wh);
		((ImageView) findViewById(R.id.my_iv)).setBackgroundResource(R.drawable.icon_user_wh);
		((TextView) findViewById(R.id.index_tv)).setTextColor(Color.rgb(0xed, 0x6f, 0x52));
		((TextView) findViewById(R.id.product_tv)).setTextColor(Color.rgb(0x99, 0x99, 0x99));
		((TextView) findViewById(R.id.found_tv)).setTextColor(Color.rgb(0x99, 0x99, 0x99));
		((TextView) findViewById(R.id.my_tv)).setTextColor(Color.rgb(0x99, 0x99, 0x99));
		findViewById(R.id.index_menu).setOnClickListener(onclick);
		findViewById(R.id.product_menu).setOnClickListener(onclick);
		findViewById(R.id.found_menu).setOnClickListener(onclick);
		findViewById(R.id.my_menu).setOnClickListener(onclick);
	}

	/****** 侧滑菜单与头部 ******/
	private void init() {
		RelativeLayout slide_weidenglu = (RelativeLayout) findViewById(R.id.slide_weidenglu);
		RelativeLayout slide_yidenglu = (RelativeLayout) findViewById(R.id.slide_yidenglu);
		View index_title_weidenglu = findViewById(R.id.index_title_weidenglu);
		View index_title_yidenglu = findViewById(R.id.index_title_yidenglu);
		if (UserLoginInfo.getInstances().isLoginStatus()) {
			card_no = settingPreferences.getString("CARD_NO", "");
			slide_weidenglu.setVisibility(View.GONE);
			slide_yidenglu.setVisibility(View.VISIBLE);
			index_title_weidenglu.setVisibility(View.GONE);
			index_title_yidenglu.setVisibility(View.VISIBLE);
			// These ids exist only in the logged-in panel; the logged-out branch binds its own
			// set, and the single onclick switch handles both.
			int[] ids = { R.id.index_loginexit, R.id.setting_rl02, R.id.risk_rl01, R.id.message_rl02, R.id.help_tv02, R.id.about_tv02,
					R.id.index_head02, R.id.version_update02, R.id.own_funds, R.id.ziyou };
			for (int id : ids) {
				findViewById(id).setOnClickListener(onclick);
			}
			index_head02 = (ImageView) findViewById(R.id.index_head02);
			index_head02.setImageResource(R.drawable.head_portrait);
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
			// The avatar path key is the phone number plus "imgPath", so each phone number keeps
			// its own stored avatar.
			String mpath = settingPreferences.getString(mobile_phone + "imgPath", "");
			if (!mpath.equals("")) {
				index_head02.setImageBitmap(getLoacalBitmap(mpath));
			}
			String name = settingPreferences.getString("NAME", "");
			((TextView) findViewById(R.id.index_name)).setText(name != null && !name.equals("null") ? name : "");
			((TextView) findViewById(R.id.version02)).setText("版本号：v_" + CustVer);
			index_myMoney = (TextView) findViewById(R.id.index_myMoney);
			// Shows the last known balance until message 2 brings a new one.
			index_myMoney.setText(myMoney != null ? myMoney : "0.00");
		} else {
			slide_weidenglu.setVisibility(View.VISIBLE);
			slide_yidenglu.setVisibility(View.GONE);
			index_title_weidenglu.setVisibility(View.VISIBLE);
			index_title_yidenglu.setVisibility(View.GONE);
			int[] ids = { R.id.index_login, R.id.message_rl01, R.id.help_rl01, R.id.about_rl01, R.id.index_head, R.id.version_update01,
					R.id.touzi };
			for (int id : ids) {
				findViewById(id).setOnClickListener(onclick);
			}
			((TextView) findViewById(R.id.version01)).setText("版本号：v_" + CustVer);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("UPDATE_NOTICE", Activity.MODE_PRIVATE);
		// Id of the last notice the user confirmed; Notice() sends it as sawID and the message
		// page URL carries it too.
		Notice = sharedPreferences.getString("Notice", "");
		Notice();
	}

	/****** 消息通知、公告与广告 ******/
	private void Notice() {
		// JSONObject.quote escapes the id and adds the quotes, so quotes or backslashes in it
		// still give valid JSON.
		final String rqStr = "{\"sawID\":" + JSONObject.quote(Notice) + ",\"bankCode\":\"3004\"}";
		new Thread() {
			@Override
			public void run() {
				try {
					String rpstr = post("NOTICE_NUMBER", rqStr, false);
					if (rpstr != null) {
						noticeData = new Gson().fromJson(rpstr, NoticeJsonObjectData.class);
						mHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 首页产品：聚宝盆 */
	private void showIndexData() {
		// Nothing is shown until data with a YIELDNOW value exists; message 3 calls this again
		// once it arrives.
		if (indexData == null || indexData.getYIELDNOW() == null) {
			return;
		}
		// Removing the previous block first keeps only one when both onResume and message 3 build
		// it.
		index_ll.removeView(indexView);
		View view = LayoutInflater.from(this).inflate(R.layout.index_jubaopeng, null);
		indexView = view;
		((TextView) view.findViewById(R.id.cornucopia_name)).setText("聚宝盆");
		((TextView) view.findViewById(R.id.cornucopia_expected_interestrate)).setText(indexData.getYIELDNOW() + "%");
		if (indexData.getFUNDINCOME() != null) {
			((TextView) view.findViewById(R.id.cornucopia_million_copies)).setText("万份收益：" + indexData.getFUNDINCOME());
		}
		view.findViewById(R.id.buy_immediately02).setOnClickListener(onclick);
		index_ll.addView(view, 0);
	}

	/** 首页模块（下载的资源包） */
	private void showPages() {
		// Modules come from folder 02 under SymeDor/symeDorImg on external storage; a missing
		// folder makes listFiles return null and nothing is added.
		String op = Environment.getExternalStorageDirectory() + "/SymeDor/symeDorImg/02";
		File[] files = new File(op).listFiles();
		if (files == null) {
			return;
		}
		lists = new ArrayList<Bitmap>();
		for (File file : files) {
			String name = file.getName();
			// Only names ending in png or jpg become images, in listFiles order; a file that
			// cannot be read adds null.
			if (name.endsWith("png") || name.endsWith("jpg")) {
				lists.add(getLoacalBitmap(op + "/" + name));
			}
		}
		parseXMLDom(op + "/config.xml");
		// Modules are added only when at least one image exists and config.xml produced at least
		// as many pages as images.
		if (lists.size() > 0 && listpage != null && listpage.size() >= lists.size()) {
			IndexAdapter adapter = new IndexAdapter(lists, lists, this, listpage);
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each adapter view is added straight into index_ll, after the product block.
				index_ll.addView(adapter.getView(i, null, index_ll));
			}
		}
	}

	private void parseXMLDom(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				InputStream inputStream = new FileInputStream(file);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int event = parser.getEventType();
				// listpage is only replaced when config.xml exists; otherwise the list from an
				// earlier call stays.
				listpage = new ArrayList<Pages>();
				while (event != XmlPullParser.END_DOCUMENT) {
					// Attributes are read by position, so each icon element must list id, picture
					// path, url, url1, url2, index, tag, flag and name in exactly that order.
					if (event == XmlPullParser.START_TAG && "icon".equals(parser.getName())) {
						Pages page = new Pages();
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
					event = parser.next();
				}
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读本地图片，失败为null */
	private Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			// decodeStream gives null for data it cannot decode, so callers get null both for a
			// missing file and for a bad image.
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/** 自有资金总额 */
	private void getMyMoney() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Sends session cookies, so it needs a logged-in session; a non-200 reply
					// returns null and nothing is updated.
					String rpstr = post("ZIYOUZIJIN", "{\"PINFLAG\":\"0\",\"RESOURCE\":\"mobile\"}", true);
					if (rpstr == null) {
						return;
					}
					JSONObject json = new JSONObject(rpstr);
					// A session-timeout message clears the session the same way logout does, then
					// re-runs init on the main thread so the screen switches to the logged-out
					// layout.
					if (json.has("MSG") && "会话超时，请重新登录".equals(json.getString("MSG"))) {
						loginOutRequest(((DBankApplication) getApplicationContext()).getHttpClient());
						((DBankApplication) getApplicationContext()).setHttpClient(null);
						MBankConstants.cookieList = null;
						UserLoginInfo.getInstances().setLoginStatus(false);
						runOnUiThread(new Runnable() {
							public void run() {
								init();
							}
						});
						return;
					}
					double amt = 0;
					// Balance is the sum of the four amount fields, each divided by 100: K_AMT
					// "12345" and D_AMT "500" give 128.45, and 123456789 alone formats as
					// "1,234,567.89". Missing keys count as zero; a non-numeric value throws and
					// no update is sent.
					String[] keys = { "K_AMT", "D_AMT", "G_AMT", "J_AMT" };
					for (String key : keys) {
						if (json.has(key)) {
							amt += Double.parseDouble(json.getString(key)) / 100;
						}
					}
					myMoney = new DecimalFormat("###,##0.00").format(amt);
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * POST 到 MBankURL 的交易，返回应答文本（非200为null）
	 */
	private String post(String key, String body, boolean cookies) throws Exception {
		// Every call builds a new DefaultHttpClient; with cookies true, session cookies are copied
		// from MBankConstants.cookieList into a per-request store.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(MBankURL.getTransPath(key));
		post.setEntity(new StringEntity(body, "UTF-8"));
		HttpContext localContext = new BasicHttpContext();
		if (cookies) {
			CookieStore localCookies = new BasicCookieStore();
			// With cookies true, cookieList must be non-null; a null list throws here, and each
			// caller catches and logs the exception.
			for (Cookie cookie : MBankConstants.cookieList) {
				localCookies.addCookie(cookie);
			}
			localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
		}
		HttpResponse response = httpClient.execute(post, localContext);
		// Any status other than 200 returns null, which callers treat as no data.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return null;
	}

	/****** 头像：下载与上传 ******/
	private void headImage() {
		final String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
		String mpath = settingPreferences.getString(mobile_phone + "imgPath", "");
		// Downloads the server avatar only when none is stored for this phone and no freshly
		// clipped image is waiting.
		if (mpath.equals("") && userImgPath == null) {
			new Thread() {
				@Override
				public void run() {
					try {
						// The reply must be JSON with STATUS "1" and a URL for the image; a null
						// reply makes the JSONObject constructor throw, which is caught.
						String rpstr = post("USER_IMG_GET", "", true);
						JSONObject json = new JSONObject(rpstr);
						if (json.getString("STATUS").equals("1")) {
							InputStream in = new URL(json.getString("URL")).openStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
							if (bitmap != null) {
								// Saved as init.png in a per-phone cache folder and its path
								// stored, so later resumes load the avatar from disk instead of
								// downloading it.
								File dir = new File(Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/" + mobile_phone);
								dir.mkdirs();
								File f = new File(dir, "init.png");
								FileOutputStream out = new FileOutputStream(f);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.close();
								settingPreferences.edit().putString(mobile_phone + "imgPath", f.toString()).commit();
								mHandler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// A waiting clipped image replaces the stored avatar: the old file is deleted unless it is
		// the same path, the static field is cleared so the upload runs once, and the image shows
		// before the upload finishes.
		if (userImgPath != null) {
			if (!mpath.equals("") && !mpath.equals(userImgPath)) {
				new File(mpath).delete();
			}
			final String copyPath = userImgPath;
			userImgPath = null;
			settingPreferences.edit().putString(mobile_phone + "imgPath", copyPath).commit();
			index_head02.setImageBitmap(getLoacalBitmap(copyPath));
			new Thread() {
				@Override
				public void run() {
					try {
						FileInputStream fis = new FileInputStream(copyPath);
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost post = new HttpPost(MBankURL.getTransPath("USER_IMG_PUT"));
						CookieStore localCookies = new BasicCookieStore();
						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}
						HttpContext localContext = new BasicHttpContext();
						localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
						BasicHttpEntity entity = new BasicHttpEntity();
						entity.setContent(fis);
						// available() on the freshly opened FileInputStream serves as the content
						// length, the count of bytes left to read.
						entity.setContentLength(fis.available());
						entity.setContentType("image/png");
						post.setEntity(entity);
						HttpResponse response = httpClient.execute(post, localContext);
						// The response body is read only to finish the exchange; its content is
						// discarded.
						EntityUtils.toString(response.getEntity());
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there; cases 3 and 4
	 * skip a finishing activity because they build views and dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (index_head02 != null && bitmap != null) {
					index_head02.setImageBitmap(bitmap);
				}
				break;
			case 2:
				if (index_myMoney != null) {
					index_myMoney.setText(myMoney);
				}
				break;
			case 3:
				if (!isFinishing()) {
					showIndexData();
				}
				break;
			case 4:
				if (!isFinishing()) {
					showNotice();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 未读数、最新公告、广告 */
	private void showNotice() {
		int notices = 0;
		try {
			// A missing or non-numeric count stays 0 and hides both badges.
			notices = Integer.parseInt(noticeData.getNoticeNum());
		} catch (Exception e) {
		}
		TextView notice_number = (TextView) findViewById(R.id.index_notice_number);
		// The badge in the slide menu is chosen by login state, since each panel has its own.
		TextView slide_notice = (TextView) findViewById(UserLoginInfo.getInstances().isLoginStatus() ? R.id.slide_notice02 : R.id.slide_notice01);
		notice_number.setVisibility(notices > 0 ? View.VISIBLE : View.GONE);
		slide_notice.setVisibility(notices > 0 ? View.VISIBLE : View.GONE);
		if (notices > 0) {
			notice_number.setText(String.valueOf(notices));
		}

		final NoticeBean notice = noticeData.getList();
		// The dialog appears only for a notice id that differs from the saved one; confirming
		// saves it and calls Notice() again, which sends the new sawID and refreshes the count.
		if (notice != null && notice.getID() != null && !notice.getID().equals(Notice)) {
			new AlertDialog.Builder(this).setTitle(notice.getTITLE()).setMessage(notice.getCONTENT())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 记录已看过的公告
							Notice = notice.getID();
							getSharedPreferences("UPDATE_NOTICE", Activity.MODE_PRIVATE).edit().putString("Notice", Notice).commit();
							Notice();
						}
					}).setCancelable(false).show();
		}

		List<AdvertisingBean> adverts = noticeData.getList1();
		// advertShown is static, so the advert pops at most once per process, even across new
		// IndexActivity instances; only the first advert is used.
		if (!advertShown && adverts != null && adverts.size() > 0 && adverts.get(0).getIMAGESRC() != null) {
			advertShown = true;
			showAdvert(adverts.get(0));
		}
	}

	private void showAdvert(final AdvertisingBean advert) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.advertising_popups, null);
		final PopupWindow advertWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		final ImageView advertisement = (ImageView) contentView.findViewById(R.id.advertisement);
		advertisement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advertWindow.dismiss();
				if (advert.getURL() != null && !"".equals(advert.getURL())) {
					Intent intent = new Intent(IndexActivity.this, BBarActivity.class);
					intent.putExtra("url", advert.getURL());
					intent.putExtra("flag", "2");
					intent.putExtra("titlename", advert.getTITLE());
					intent.putExtra("desc", advert.getTITLE());
					startActivity(intent);
				}
			}
		});
		contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advertWindow.dismiss();
			}
		});
		advertWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		// The title view only supplies a window token for the popup, which is centered on screen.
		advertWindow.showAtLocation((View) findViewById(R.id.tvTop), Gravity.CENTER, 0, 0);
		// The popup is shown at once with an empty image; the picture is fetched on a thread and
		// set through advertisement.post so it lands on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(advert.getIMAGESRC()).openStream();
					final Bitmap image = BitmapFactory.decodeStream(in);
					in.close();
					advertisement.post(new Runnable() {
						@Override
						public void run() {
							advertisement.setImageBitmap(image);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void gotoPage(String url) {
		// The target address passes through the shared gd_pop_url field instead of an intent
		// extra.
		MBankConstants.gd_pop_url = url;
		startActivity(new Intent(IndexActivity.this, BBarActivity.class));
	}

	private void gotoLogin() {
		// Uses the gesture-lock login when the user has set a lock; userPhoneLock is refreshed in
		// BasicActivity.onResume.
		Intent intent = new Intent(IndexActivity.this, userPhoneLock ? LockLoginActivity.class : LoginActivity.class);
		intent.putExtra("flag", "0");
		startActivity(intent);
	}

	private void gotoTab(Class<?> cls) {
		startActivity(new Intent(IndexActivity.this, cls));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Bottom tabs replace one another: this screen finishes right after starting the next,
		// with a fade.
		finish();
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_left:// 左边
				id_menu.toggle();
				break;
			case R.id.product_menu:// 产品
				gotoTab(ProductActivity.class);
				break;
			case R.id.found_menu:// 发现
				gotoTab(FoundActivity.class);
				break;
			case R.id.my_menu:// 我
				gotoTab(MyActivity.class);
				break;
			case R.id.index_head:// 头像
			case R.id.index_login:// 立即登录
			case R.id.touzi:
				gotoLogin();
				break;
			case R.id.message_rl01:// 消息
			case R.id.message_rl02:
				gotoPage(MBankURL.getTransPath("MESSAGE_URL") + "?" + "bankCode=3004&sawID=" + Notice);
				break;
			case R.id.help_rl01:// 帮助
			case R.id.help_tv02:
				gotoPage(MBankURL.getTransPath("HELP_URL"));
				break;
			case R.id.about_rl01:// 关于
			case R.id.about_tv02:
				gotoPage(MBankURL.getTransPath("ABOUTUS_URL"));
				break;
			case R.id.version_update01:// 版本检测
			case R.id.version_update02:
				Splash.listenNetStateService.setCheckVersion(true);
				Splash.listenNetStateService.update(IndexActivity.this);
				break;
			case R.id.index_head02:// 头像
				showPopupWindow(v);
				break;
			case R.id.index_loginexit:// 退出登录
				ExitLogin();
				break;
			case R.id.setting_rl02:// 设置
				gotoPage(MBankURL.getTransPath("GERENSHEZHI_URL"));
				break;
			case R.id.risk_rl01:// 风险测评
				// A null, empty or blank card number prompts for card binding instead of opening
				// the assessment.
				if (card_no == null || "".equals(card_no.trim())) {
					alertMessage("您尚未绑定银行卡，是否去绑卡？");
				} else {
					gotoPage(MBankURL.getTransPath("FENXIANPINGGU"));
				}
				break;
			case R.id.own_funds:// 自有资金
			case R.id.ziyou:
				Intent intent = new Intent(IndexActivity.this, OwnFunds.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
				break;
			case R.id.buy_immediately02:// 聚宝盆
				if (UserLoginInfo.getInstances().isLoginStatus()) {
					gotoPage(MBankConstants.WEB_ROOT + "mpage/forwardLogin.do?fundType=2");
				} else {
					gotoPage(MBankConstants.WEB_ROOT + "mlogin/forwardUnlogin.do?fundType=2");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 退出登录
	 */
	public void ExitLogin() {
		final QuitDialog quitDialog = new QuitDialog(activity, "是否确定退出登录?", "暂不", "确认");
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		quitDialog.setClicklistener(new QuitDialog.ClickListenerInterface() {
			@Override
			public void doCancel() {
				quitDialog.dismiss();
			}

			@Override
			public void doResponse() {
				// Same clearing sequence as BasicActivity.dialog but without dimming; init() then
				// redraws the logged-out layout at once.
				loginOutRequest(((DBankApplication) getApplicationContext()).getHttpClient());
				((DBankApplication) getApplicationContext()).setHttpClient(null);
				MBankConstants.cookieList = null;
				UserLoginInfo.getInstances().setLoginStatus(false);
				quitDialog.dismiss();
				init();
			}
		});
	}

	/*********************** 图像修改 ************************/
	private void showPopupWindow(View view) {
		File file = new File(Environment.getExternalStorageDirectory(), "hsHeadPhoto/cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory() + "/hsHeadPhoto/cache/";
		// The popup is built once and reused; photoSaveName is set on each camera choice so
		// onActivityResult can rebuild the same path.
		if (popWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			contentView.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拍照
					popWindow.dismiss();
					// Timestamped name; the camera writes to this file through EXTRA_OUTPUT, and
					// the PHOTOTAKE result joins the same two fields into the path.
					photoSaveName = System.currentTimeMillis() + ".png";
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					openCameraIntent.putExtra("orientation", 0);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoSavePath, photoSaveName)));
					startActivityForResult(openCameraIntent, PHOTOTAKE);
				}
			});
			contentView.findViewById(R.id.albums).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 相册
					popWindow.dismiss();
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(openAlbumIntent, PHOTOZOOM);
				}
			});
			contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results such as a cancel skip everything, including the super call.
		if (resultCode == Activity.RESULT_OK) {
			String path = null;
			switch (requestCode) {
			case PHOTOZOOM:// 相册
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Tries the media DATA column first; if the column or row is missing or the value
				// is empty, FoundActivity.uri2filePath resolves the path instead.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index != -1 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				if (path == null || "".equals(path)) {
					path = FoundActivity.uri2filePath(uri, activity);
				}
				break;
			case PHOTOTAKE:// 相机
				path = photoSavePath + photoSaveName;
				break;
			}
			if (path != null) {
				Intent intent = new Intent(IndexActivity.this, ClipActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("flag", "1");
				// Both sources go to ClipActivity with flag "1"; headImage reads the clipped path
				// from userImgPath on the next onResume.
				startActivityForResult(intent, IMAGE_COMPLETE);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 返回：关闭菜单，或再按一次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open slide menu.
			if (id_menu.isOpen) {
				id_menu.toggle();
			} else if (System.currentTimeMillis() - clickTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次  退出程序", Toast.LENGTH_SHORT).show();
				clickTime = System.currentTimeMillis();
			} else {
				// Stops DownloadService and then kills the process, so no later lifecycle
				// callbacks run.
				Intent intent = new Intent(this, DownloadService.class);
				intent.putExtra("flag", "stop");
				stopService(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
