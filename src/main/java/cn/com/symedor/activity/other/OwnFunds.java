/*
 * Shows the user's fund amounts in a two-page pager and three tappable rows, with a toggle that
 * hides or shows them. Each onResume starts a worker thread that posts a JSON request through
 * sendLoginClient, turns four amounts from hundredths into formatted strings and shares, and
 * stores the returned jump addresses. It then sends message 2 to mHandler, which writes these
 * values into the views on the main thread. A scheduled executor advances the pager every ten
 * seconds through handler, and the dot row follows both swipes and dot taps. The show/hide state
 * lives in the OPEN_FLAG preferences and in openFlag, which mHandler reads on each refresh.
 */
package cn.com.symedor.activity.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.adapter.ViewPageAdapter;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnFunds extends BasicActivity implements OnClickListener,
		OnPageChangeListener {
	private ViewPageAdapter vpAdapter;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private ImageView[] points;
	private RoundProgressBar mRoundProgressBar;// 进度条
	private TextView ziyou_jubaopeng;// 聚宝盆
	private TextView ziyou_yaoqianshu;// 摇钱树
	private TextView ziyou_chuqianguan;// 储钱罐
	private Button bt_right_open;// 打开
	private Button bt_right_close;// 关闭
	private Button bt_back; // 返回
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Next page index for the slideshow; SlideShowTask writes it on the executor thread under a
	 * lock on viewPager, and handler reads it on the main thread.
	 */
	private int currentItem = 0;
	/**
	 * Index of the dot currently drawn as selected; setCurDot compares against it to ignore
	 * repeated selections.
	 */
	private int currentIndex;
	/**
	 * The four formatted amounts are empty strings until the first successful refresh, so showing
	 * amounts before then displays blank text.
	 */
	private String myMoney = "";
	private String juMoney = "";
	private String yaoMoney = "";
	private String cunMoney = "";
	private RelativeLayout ziyou_ju_rl;// 聚宝盆
	private RelativeLayout ziyou_yao_rl;// 摇钱树
	private RelativeLayout ziyou_cun_rl;// 储钱罐
	/**
	 * Percent strings built by getMyMone and parsed again in mHandler; they stay null until a
	 * refresh succeeds.
	 */
	private String yaoMoneyPercent;
	private String cunMoneyPercent;
	private String juMoneyPercent;
	/**
	 * Amounts in whole currency units after dividing the server values by 100; each is reset to 0
	 * when its key is absent.
	 */
	private double k_amt;
	private double d_amt;
	private double g_amt;
	private double j_amt;
	/**
	 * The four jump addresses stay null until a response arrives, and a later response without a
	 * key leaves the earlier value in place.
	 */
	private String addressArray1;// 储钱罐"跳转地址"
	private String addressArray2;// 聚宝盆"跳转地址"
	private String addressArray3;// 摇钱树"跳转地址"
	private String addressArray4;// 交易明细记录"跳转地址"
	private Button mingxi;// 交易明细记录
	/**
	 * Intent extra read in initData; the back button uses it to pick its target screen.
	 */
	private String flag;
	/**
	 * view1 and view are the pager's two pages; view2 is only passed to updateViewPagerItem for
	 * slot 0 while amounts are hidden.
	 */
	private View view1;
	private View view2;
	private View view;
	private ImageView iv_jubaopeng;
	private ImageView iv_yaoqianshu;
	private ImageView iv_cunqianguan;
	/**
	 * True means amounts are visible; it defaults to true when nothing has been saved yet.
	 */
	private boolean openFlag;
	private SharedPreferences preference;

	@Override
	protected int getContentLayout() {
		return R.layout.ziyouzijin;
	}

	@Override
	protected void initGui() {

	}

	@Override
	protected void initAction() {

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");

		bt_right_open = (Button) findViewById(R.id.bt_right_open);
		bt_right_close = (Button) findViewById(R.id.bt_right_close);
		bt_back = (Button) findViewById(R.id.bt_back);

		ziyou_jubaopeng = (TextView) findViewById(R.id.ziyou_jubaopeng);
		ziyou_yaoqianshu = (TextView) findViewById(R.id.ziyou_yaoqianshu);
		ziyou_chuqianguan = (TextView) findViewById(R.id.ziyou_chuqianguan);

		// 资金明细
		iv_jubaopeng = (ImageView) findViewById(R.id.iv_jubaopeng);
		iv_yaoqianshu = (ImageView) findViewById(R.id.iv_yaoqianshu);
		iv_cunqianguan = (ImageView) findViewById(R.id.iv_cunqianguan);

		ziyou_ju_rl = (RelativeLayout) findViewById(R.id.ziyou_ju_rl);
		ziyou_yao_rl = (RelativeLayout) findViewById(R.id.ziyou_yao_rl);
		ziyou_cun_rl = (RelativeLayout) findViewById(R.id.ziyou_cun_rl);

		// 交易明细记录按钮
		mingxi = (Button) findViewById(R.id.mingxi);

		ziyou_ju_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row hands its target to BBarActivity through the shared static gd_pop_url.
				// addressArray2 is filled from the response key addressArray1.
				MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
						+ addressArray2;
				Intent intent = new Intent(OwnFunds.this, BBarActivity.class);
				startActivity(intent);

			}
		});

		ziyou_yao_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other rows, this one uses no server address and finishes this
				// activity after starting ShakeMoneyTreeActivity.
				Intent intent = new Intent(OwnFunds.this,
						ShakeMoneyTreeActivity.class);
				startActivity(intent);
				finish();

			}
		});

		ziyou_cun_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
						+ addressArray1;
				Intent intent = new Intent(OwnFunds.this, BBarActivity.class);
				startActivity(intent);

			}
		});

		mingxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
						+ addressArray4;
				Intent intent = new Intent(OwnFunds.this, BBarActivity.class);
				startActivity(intent);

			}
		});

		// viewPager must be found before init_open attaches the adapter to it, and init_open must
		// run before the block below, which calls vpAdapter.
		viewPager = (ViewPager) findViewById(R.id.ziyou_viewpager);
		init_open();

		preference = getSharedPreferences("OPEN_FLAG", MODE_PRIVATE);
		openFlag = preference.getBoolean("openFlag", true);
		// Applies the saved state before any data arrives. On first launch the amount strings are
		// still empty, so real values appear only once mHandler runs.
		if (openFlag) {
			bt_right_open.setVisibility(View.VISIBLE);
			bt_right_close.setVisibility(View.GONE);

			// 资金显示
			ziyou_jubaopeng.setText(juMoney);
			ziyou_yaoqianshu.setText(yaoMoney);
			ziyou_chuqianguan.setText(cunMoney);
			// 隐藏小眼睛
			iv_jubaopeng.setVisibility(View.GONE);
			iv_yaoqianshu.setVisibility(View.GONE);
			iv_cunqianguan.setVisibility(View.GONE);
			vpAdapter.updateViewPagerItem(view1, 0, myMoney);
		} else {
			bt_right_open.setVisibility(View.GONE);
			bt_right_close.setVisibility(View.VISIBLE);
			// 显示小眼睛
			iv_jubaopeng.setVisibility(View.VISIBLE);
			iv_yaoqianshu.setVisibility(View.VISIBLE);
			iv_cunqianguan.setVisibility(View.VISIBLE);
			// 资金隐藏
			ziyou_jubaopeng.setText("");
			ziyou_yaoqianshu.setText("");
			ziyou_chuqianguan.setText("");

			vpAdapter.updateViewPagerItem(view2, 0, "");

		}

		// The open button hides the amounts, and the close button shows them again. Each one
		// writes the new state to preferences so it survives a restart, and to openFlag for the
		// next refresh.
		bt_right_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_right_open.setVisibility(View.GONE);
				bt_right_close.setVisibility(View.VISIBLE);
				// 显示小眼睛
				iv_jubaopeng.setVisibility(View.VISIBLE);
				iv_yaoqianshu.setVisibility(View.VISIBLE);
				iv_cunqianguan.setVisibility(View.VISIBLE);
				// 资金隐藏
				ziyou_jubaopeng.setText("");
				ziyou_yaoqianshu.setText("");
				ziyou_chuqianguan.setText("");
				preference.edit().putBoolean("openFlag", false).commit();
				openFlag = false;

				vpAdapter.updateViewPagerItem(view2, 0, "");

			}
		});
		bt_right_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_right_open.setVisibility(View.VISIBLE);
				bt_right_close.setVisibility(View.GONE);

				// 资金显示
				ziyou_jubaopeng.setText(juMoney);
				ziyou_yaoqianshu.setText(yaoMoney);
				ziyou_chuqianguan.setText(cunMoney);

				// 隐藏小眼睛
				iv_jubaopeng.setVisibility(View.GONE);
				iv_yaoqianshu.setVisibility(View.GONE);
				iv_cunqianguan.setVisibility(View.GONE);
				preference.edit().putBoolean("openFlag", true).commit();
				openFlag = true;

				vpAdapter.updateViewPagerItem(view1, 0, myMoney);

			}
		});

		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null flag or "0" leads to IndexActivity and any other value to MyActivity;
				// this activity is not finished in either case.
				if (flag != null) {
					if (flag.equals("0")) {
						Intent in2 = new Intent(OwnFunds.this,
								IndexActivity.class);
						startActivity(in2);

					} else {
						Intent front_intent = new Intent(OwnFunds.this,
								MyActivity.class);
						startActivity(front_intent);

					}
				} else {
					Intent in2 = new Intent(OwnFunds.this, IndexActivity.class);
					startActivity(in2);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		// Refreshing here instead of once in initData reloads the amounts each time the screen
		// comes back to the foreground.
		getMyMone();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Shuts down the slideshow executor so no further ticks post to handler; shutdown lets a
		// task that is already running finish.
		stopPlay();
		super.onDestroy();
	}

	// 初始化浏览对象
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.ziyou_viewpager);

		vpAdapter = new ViewPageAdapter(views, viewPager);

	}

	@SuppressWarnings("deprecation")
	private void init_open() {
		// The pager list holds view1 at index 0 and the progress-ring page view at index 1; view2
		// is inflated but not added.
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LayoutInflater inflater = LayoutInflater.from(this);
		// 进度条
		view = inflater.inflate(R.layout.ziyou_viewpager03, null);
		// 隐藏眼睛
		view1 = inflater.inflate(R.layout.ziyou_viewpager2, null);
		// 显示眼睛
		view2 = inflater.inflate(R.layout.ziyou_viewpager1, null);
		views.add(view1);
		views.add(view);

		mRoundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.ziyou_progressbar);

		// The adapter is built only after the list is filled. startPlay comes last because
		// SlideShowTask divides by views.size().
		vpAdapter = new ViewPageAdapter(views, viewPager);

		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		initPoint();
		startPlay();
	}

	private void initPoint() {
		// R.id.ll must have at least views.size() ImageView children. Each dot gets its index as a
		// tag, which onClick reads back as the page to show.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[views.size()];
		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			// 得到一个LinearLayout下面的每一个子元素
			points[i] = (ImageView) linearLayout.getChildAt(i);
			// 给每个小点设置监听
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			points[i].setTag(i);
		}

		// 设置当面默认的位置
		currentIndex = 0;
		// 设置为选中状态
		points[currentIndex].setEnabled(false);
		// A disabled dot means selected; setCurDot re-enables the old one when the selection
		// moves.
		points[0].setBackgroundResource(R.drawable.banner_redponit);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	// 实现OnClickListener接口重写的方法
	@Override
	public void onClick(View v) {
		// Only the dots register this activity as their click listener, so the tag is always the
		// Integer index set in initPoint.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
		// 循环比较，position与i不相等，还原图片
		for (int i = 0; i < views.size(); i++) {
			if (i == position) {
				points[i].setBackgroundResource(R.drawable.banner_redponit);
			} else {
				points[i].setBackgroundResource(R.drawable.banner_geryponit);
			}
		}
	}

	/**
	 * 设置当前的引导页
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Out-of-range positions leave both the pager and the dots unchanged.
		if (position < 0 || position >= views.size()) {
			return;
		}
		viewPager.setCurrentItem(position);
		// 循环比较，position与i不相等，还原图片
		for (int i = 0; i < views.size(); i++) {
			if (i == position) {
				points[i].setBackgroundResource(R.drawable.banner_redponit);
			} else {
				points[i].setBackgroundResource(R.drawable.banner_geryponit);
			}
		}
	}

	/**
	 * 这只当前引导小点的选中
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Returning early when positon equals currentIndex matters, because otherwise the two
		// lines below would disable and then re-enable the same dot, leaving no dot selected.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
		// 循环比较，position与i不相等，还原图片
		for (int i = 0; i < views.size(); i++) {
			if (i == positon) {
				points[i].setBackgroundResource(R.drawable.banner_redponit);
			} else {
				points[i].setBackgroundResource(R.drawable.banner_geryponit);
			}
		}
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// With two pages, currentItem goes 1, 0, 1, 0; the first tick comes one second
				// after startPlay and later ones every ten seconds.
				currentItem = (currentItem + 1) % views.size();
				// The pager may only be changed on the main thread, so the task sends an empty
				// message and handler calls setCurrentItem.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 启动轮播，每10秒切换一次
	 */
	public void startPlay() {
		// Each call creates a new executor and replaces the field, and stopPlay shuts down only
		// the most recent one.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 10,
				TimeUnit.SECONDS);
	}

	/**
	 * 销毁ScheduledExecutorService
	 */
	public void stopPlay() {
		scheduledExecutorService.shutdown();
	}

	/**
	 * 切换图片
	 */
	private Handler handler = new Handler() {
		// This Handler is created as a field while the activity is constructed on the main thread,
		// so its messages are handled there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		};
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 is the only one handled; getMyMone sends it after all amount and percent
			// fields are written.
			case 2:
				// When amounts are hidden, page 0 is left as the toggle last set it, and only the
				// three row texts are cleared.
				if (openFlag) {
					vpAdapter.updateViewPagerItem(view1, 0, myMoney);
					// 资金显示小眼睛
					ziyou_jubaopeng.setText(juMoney);
					ziyou_yaoqianshu.setText(yaoMoney);
					ziyou_chuqianguan.setText(cunMoney);
				} else {
					ziyou_jubaopeng.setText("");
					ziyou_yaoqianshu.setText("");
					ziyou_chuqianguan.setText("");
				}

				// The progress page at index 1 is updated whatever the show/hide state, so the
				// shares stay visible even when amounts are hidden.
				vpAdapter.updateViewPagerItem(view, 1, yaoMoneyPercent,
						cunMoneyPercent, juMoneyPercent);
				// 动画显示
				DecimalFormat df2 = new DecimalFormat("###,##0.00");

				// Formatting to two decimals and parsing back rounds each share before it reaches
				// the ring. For example, juMoneyPercent "25.0" becomes 25.0 and "33.333" would
				// become 33.33.
				mRoundProgressBar.setProgress(
						Double.parseDouble(df2.format(Double
								.parseDouble(yaoMoneyPercent))),
						Double.parseDouble(df2.format(Double
								.parseDouble(cunMoneyPercent))),
						Double.parseDouble(df2.format(Double
								.parseDouble(juMoneyPercent))), OwnFunds.this);

				break;
			}
		}
	};

	/**
	 * This runs on a new thread on every onResume. If the user is not logged in, or the request
	 * fails, the fields keep their previous values. A JSONException or a bad number stops the update.
	 * The NumberFormatException thrown by parseDouble is not caught here and would end the thread.
	 */
	protected void getMyMone() {
		new Thread() {
			public void run() {

				try {
					// When not logged in, no request is sent and no message reaches mHandler, so
					// the views keep what they showed before.
					if (UserLoginInfo.getInstances().isLoginStatus()) {
						JSONObject logindata = new JSONObject();
						logindata.put("PINFLAG", "0");// PINFLAG
						logindata.put("RESOURCE", "mobile");
						JSONObject rpJson = sendLoginClient(
								logindata.toString(), "ZIYOUZIJIN");
						// A null response, whether from a timeout or an error, leaves the
						// addresses and amounts unchanged. The server keys are numbered one lower
						// than the fields they fill.
						if (rpJson == null) {
							return;
						}
						if (rpJson != null && rpJson.has("addressArray0")) {// 储钱罐跳转地址
							addressArray1 = rpJson
									.getString("addressArray0");
						}
						if (rpJson != null && rpJson.has("addressArray1")) {// 聚宝盆跳转地址
							addressArray2 = rpJson
									.getString("addressArray1");
						}
						if (rpJson != null && rpJson.has("addressArray2")) {// 摇钱树跳转地址
							addressArray3 = rpJson
									.getString("addressArray2");
						}
						if (rpJson != null && rpJson.has("addressArray3")) {// 交易明细记录跳转地址
							addressArray4 = rpJson
									.getString("addressArray3");
						}
						if (rpJson != null && rpJson.has("K_AMT")) {
							// The server sends hundredths, so "12345" becomes 123.45.
							k_amt = Double.parseDouble(rpJson
									.getString("K_AMT")) / 100;
						} else {
							k_amt = 0;
						}
						if (rpJson != null && rpJson.has("D_AMT")) {
							d_amt = Double.parseDouble(rpJson
									.getString("D_AMT")) / 100;
						} else {
							d_amt = 0;
						}
						if (rpJson != null && rpJson.has("G_AMT")) {
							g_amt = Double.parseDouble(rpJson
									.getString("G_AMT")) / 100;
						} else {
							g_amt = 0;
						}
						if (rpJson != null && rpJson.has("J_AMT")) {
							j_amt = Double.parseDouble(rpJson
									.getString("J_AMT")) / 100;
						} else {
							j_amt = 0;
						}

						// Example: K_AMT "10000", D_AMT "5000", G_AMT "3000" and J_AMT "2000" give
						// 100, 50, 30 and 20. amt is then 200, myMoney "200.00", juMoney "50.00",
						// yaoMoney "50.00" and cunMoney "100.00".
						double amt = (k_amt + d_amt + g_amt + j_amt);
						DecimalFormat df = new DecimalFormat("###,##0.00");
						myMoney = df.format(amt);
						juMoney = df.format(d_amt);
						yaoMoney = df.format(g_amt + j_amt);
						cunMoney = df.format(k_amt);

						// A zero total would make the shares below divide by zero, so all three
						// are set to "0" and the ring shows nothing.
						if (amt == 0) {
							yaoMoneyPercent = "0";// 动态金额百分比
							cunMoneyPercent = "0";
							juMoneyPercent = "0";
						} else {
							// With the numbers above, yao is "25.00" and cun "50.00", while ju is
							// the remainder 100 - 25 - 50 = 25.0. Because ju is the remainder, the
							// three shares add up to 100 even after the first two are rounded.
							yaoMoneyPercent = df
									.format(((g_amt + j_amt) / amt) * 100);
							cunMoneyPercent = df.format((k_amt / amt) * 100);
							juMoneyPercent = String.valueOf(100
									- Double.parseDouble(yaoMoneyPercent)
									- Double.parseDouble(cunMoneyPercent));
						}

						// The message is sent only after every field is set, so mHandler never
						// sees a half-built result from this run.
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 
	 * @param rqStr
	 *            String 请求数据
	 * @param url
	 *            String 交易名
	 * @return JSONObject 返回json数据obj
	 */

	public JSONObject sendLoginClient(String rqStr, String url) {

		try {
			// getTransPath maps the transaction name to the URL, and the request body is the raw
			// JSON string encoded as UTF-8.
			String transURL = MBankURL.getTransPath(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(transURL);
			/** post方法设置参数 */
			StringEntity entity = new StringEntity(rqStr, "UTF-8");
			post.setEntity(entity);
			// Copies the shared session cookies into a new store, so a client created fresh on
			// each call still sends the logged-in session.
			CookieStore localCookies = new BasicCookieStore();

			Iterator<Cookie> iter = MBankConstants.cookieList.iterator();
			while (iter.hasNext()) {
				Cookie cookie = iter.next();
				localCookies.addCookie(cookie);
			}

			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);

			HttpResponse response = httpClient.execute(post, localContext);
			// Any status other than 200 falls through to the message and null return at the end.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// 会话超时则注销登录状态并返回null
				String rpstr = EntityUtils.toString(response.getEntity());
				JSONObject object = new JSONObject(rpstr);
				// Only a MSG equal to the session-timeout text triggers logout; any other MSG, or
				// none, returns the parsed object to the caller unchanged.
				if (object.has("MSG")) {
					String m = object.getString("MSG");
					if (m.equals("会话超时，请重新登录")) {
						// Logs out and clears the shared client, cookies and login status, so the
						// next getMyMone stops at its login check and sends nothing.
						loginOutRequest(((DBankApplication) getApplicationContext())
								.getHttpClient());
						((DBankApplication) getApplicationContext())
								.setHttpClient(null);
						MBankConstants.cookieList = null;
						UserLoginInfo.getInstances().setLoginStatus(false);
						return null;
					} else {
						return object;
					}

				} else {
					return object;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a response body that is not valid JSON, shows the
			// please-log-in-again message and returns null.
			runOpertionByMainThread(getResources().getString(R.string.system_exception_please_login_agin));
			return null;
		}
		runOpertionByMainThread(getResources().getString(R.string.login_faill_services_erroecode));
		return null;
	}

}
