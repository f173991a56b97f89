/*
 * Shows the user's total holdings as a number that counts up, plus a swipeable row of cards for
 * either wealth products or funds. onResume shows a loading dialog and then sends two POST
 * requests. One runs on a plain thread through sendLoginClient: it parses the lists into fields
 * and ends with message 4 to mHandler, which closes the dialog and builds the product cards. The
 * other is getProductInfoTask, which fetches the total and starts the handler/mRunnable loop that
 * counts the amount up. The two tabs rebuild the pager from the stored lists. Scroll callbacks
 * zoom the cards through the static position-to-view map, and detail clicks store a URL in
 * MBankConstants.gd_pop_url before opening BBarActivity.
 */
package cn.com.symedor.activity.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.bean.AllJsonObjectData;
import cn.com.symedor.bean.FundListDataBean;
import cn.com.symedor.bean.JsonDataObject;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;

import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 摇钱树
 * */
public class ShakeMoneyTreeActivity  extends BasicActivity implements
ViewPager.OnPageChangeListener{

	/**
	 * Static map from page position to card view, so it is shared by every instance of this
	 * activity. The init*ViewPager methods and setObjectForPosition write to it, and
	 * findViewFromObject reads it during scrolling. put replaces a view by position, and nothing
	 * in this class clears the map.
	 */
	private static HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();

	/**
	 * Scale given to cards that are not the current page.
	 */
	private static final float ZOOM_MAX = 0.9f;
	/**
	 * setLayerType exists only from API 11, so manageLayer checks this flag first.
	 */
	private static final boolean API_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	private Button bt_back, bt_right_backindex;
	
	// 摇钱树中的变量声明
	private LinearLayout fuyin, huichang;
	private TextView fuyin_tv, huichang_tv;
	private LinearLayout.LayoutParams fuyin_tv1, huichang_tv1;
	/**
	 * Height of the selected tab label. The other tab gets 80% of it.
	 */
	private int shake_ll_height;//摇钱树内部线行布局的高度
	/**
	 * When "1", the product pager gets one extra trailing card that shows historyPro.
	 */
	private String fuyin_flag;//判断是否有已到期理财产品详情
	private TextView zanwu;
	List<FundListDataBean> fundList ;
	/**
	 * Same role as fuyin_flag for the fund pager; funHistoryPro is the text on that trailing card.
	 */
	private String funHFlag;
	private String funHistoryPro;
	private StringBuffer info;  
    private TextView have_money;
	
	AllJsonObjectData newJsonAllDataObject;
	/**
	 * J_AMT from the ZIYOUZIJIN response, divided by 100. It is shown on the gold card.
	 */
	private double j_amt;
	/**
	 * Target value that the counting animation stops at. It is G_AMT/100 + J_AMT/100.
	 */
	private double mGalValue;
	
	private LinearLayout layoutDots, container;
	private ViewPager mViewpager;
	/**
	 * width is the screen width in pixels; newWidth and padding are the dot size and margin scaled
	 * from it in initGui.
	 */
	private int width, newWidth, padding;
	private ViewPagerAdapter1 mViewPagerAdp;
	/**
	 * Static reference to the running instance, set in initGui and used as the Intent context in
	 * the click handlers.
	 */
	public static Activity act = null;
	private ImageView[] mDots;
	private Context mContext;
	JSONObject rpJson;
	private View view;
	private View mLeft, mLeft1, mRight, mRight1;
	private float  mScale, mScale1;
	private boolean mIsChanged = false;
	private String historyPro;//已到期理财产品信息
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Amount added to mCurValue on each tick: 1% of mGalValue, rounded to 4 decimals, so the count
	 * reaches the target in about 100 ticks.
	 */
	private double mRate;//每次涨幅度
	private int currentItem = 0;
	private List<JsonDataObject>  fuyin_list = null;
	/**
	 * Pages of the adapter currently set. setCurrentDot loops over its size.
	 */
	private ArrayList<View> views;
	@Override
	protected int getContentLayout() {
		return R.layout.shake_money_tree;
	}
	
	/**
	 * Runs on every resume, including after returning from BBarActivity, so both requests reload
	 * each time. The dialog shown here is closed by mHandler's case 4.
	 */
	@Override
	protected void onResume() {
        showDialog();//显示loading框
		// The request runs on its own thread because sendLoginClient does blocking network I/O.
		new Thread(loadDataRunnable).start();	
		new getProductInfoTask().execute();//请求黄金存管产品信息
		super.onResume();
   }
	@Override
	protected void initGui() {
		mContext = this;
		act = this;
		bt_back = (Button)this.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClick);
		bt_right_backindex = (Button)this.findViewById(R.id.bt_right_backindex);
		bt_right_backindex.setOnClickListener(onClick);
		have_money = (TextView) this.findViewById(R.id.have_money);
		fuyin = (LinearLayout) this.findViewById(R.id.fuyin);
		huichang = (LinearLayout) this.findViewById(R.id.huichang);
		zanwu = (TextView) this.findViewById(R.id.zanwu);
		//获取分辨率
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Example: a 1920-pixel-high display gives 176 (from 176.064). The other tab then gets
		// (int)(176 × 0.8) = 140.
		shake_ll_height = (int) (height * 0.0917);
		fuyin_tv = (TextView) this.findViewById(R.id.fuyin_tv);
		huichang_tv = (TextView)this.findViewById(R.id.huichang_tv);
		//（）强转为Margin的子类LinearLayout
		fuyin_tv1 = (LinearLayout.LayoutParams)fuyin_tv.getLayoutParams();
		huichang_tv1 = (LinearLayout.LayoutParams)huichang_tv.getLayoutParams();
		//动态设置TextView的高度
		fuyin_tv1.height = shake_ll_height;
		huichang_tv1.height = (int) (shake_ll_height*0.8);
		fuyin.setOnClickListener(onClick);
		huichang.setOnClickListener(onClick);

		/**********************动态计算各个对象宽高的值******************************/
		width = getResources().getDisplayMetrics().widthPixels;
		
		// The dot size and margin are scaled against a 1080-pixel design width. At 1080 the ratio
		// is 1.0, giving 17 and 9. At 720 the ratio is 0.666667, giving (int)11.33 = 11 and
		// (int)6.00 = 6.
		newWidth = (int) (divideWidth(width, 1080, 6) * 17);
		padding = (int) (divideWidth(width, 1080, 6) * 9);
		
		/**********************动态计算各个对象宽高的值结束******************************/
		mViewpager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps up to three pages on each side attached, so the neighbours that onPageScrolled
		// scales are still in the view tree.
		mViewpager.setOffscreenPageLimit(3);
		mViewpager.setPageMargin(30); //设置页间距
		layoutDots = (LinearLayout) findViewById(R.id.dotLayout);
		container = (LinearLayout) findViewById(R.id.container);
		// Any touch on the container is passed to the pager, so swipes that start in the container
		// area also scroll the cards.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewpager.dispatchTouchEvent(event);
			}
		});
		mViewpager.setOnPageChangeListener(this);
		
		
		
	}
	
	@Override
	protected void initAction() {}

	@Override
	protected void initData() {}

	//加载数据线程
	Runnable loadDataRunnable = new Runnable() {
		
		// The request body is empty and the returned JSON is ignored. The results reach the UI
		// only through the fields that sendLoginClient fills and mHandler later reads.
		@Override
		public void run() {
			try {
				sendLoginClient("","SHARK_MONEY_DATA");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 解析json
	 * */
	public JSONObject sendLoginClient(String rqStr,String url){
		// Builds a UTF-8 POST to the path MBankURL maps the key to. It copies the shared login
		// cookies into a fresh store for this request. If the reply's MSG is the session-timeout
		// text, it logs out, drops the shared client and cookies, and finishes. Any other 200
		// reply is parsed with Gson into the list and flag fields. The parsed JSON is returned
		// only on that path; every other path returns null.
		try{
			
			String transURL = MBankURL.getTransPath(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(transURL);
			HttpEntity entity =  new StringEntity(rqStr,"UTF-8");
			post.setEntity(entity);
			
			CookieStore localCookies = new BasicCookieStore();
			// cookieList is set to null on session timeout. A later call then throws here, and the
			// catch below reports that through runOpertionByMainThread.
			for (Cookie cookie : MBankConstants.cookieList) {
				localCookies.addCookie(cookie);
			}
			
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE,
					localCookies);
			HttpResponse response =  httpClient.execute(post, localContext);
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity responseEntity = response.getEntity();
				 String rpstr = EntityUtils.toString(responseEntity);
				 // This local rpJson is separate from the field of the same name; the field is not
				 // written here.
				 JSONObject rpJson = new JSONObject(rpstr);
				 
				if (rpJson.has("MSG") && rpJson.getString("MSG").equals("会话超时，请重新登录"))
					//超时处理跳转登陆
					{
						loginOutRequest(((DBankApplication)ShakeMoneyTreeActivity.this.getApplicationContext()).getHttpClient());
    					((DBankApplication)ShakeMoneyTreeActivity.this.getApplicationContext()).setHttpClient(null);
    					MBankConstants.cookieList = null;
    					UserLoginInfo.getInstances().setLoginStatus(false);
    					finish();
					}
				 else{
					 // These fields are written on the worker thread and read on the main thread
					 // by mHandler once message 4 arrives.
					 fuyin_list = new ArrayList<JsonDataObject>();
					 fundList = new ArrayList<FundListDataBean>();
					 Gson gson = new Gson();
					 newJsonAllDataObject = gson.fromJson(rpstr, AllJsonObjectData.class);
					 fuyin_list = newJsonAllDataObject.getList();
					 fundList = newJsonAllDataObject.getFundList();
					 fuyin_flag = newJsonAllDataObject.getHistoryProFlag();
					 historyPro = newJsonAllDataObject.getHistoryPro();
					 funHFlag = newJsonAllDataObject.getFunHFlag();
					 funHistoryPro = newJsonAllDataObject.getFunHistoryPro();
					return rpJson;
				 }
			}
		}catch(Exception e){
			e.printStackTrace();
			runOpertionByMainThread(getResources().getString(R.string.system_exception_please_login_agin));
		}finally{
			// The finally block runs on success, on a non-200 reply, on timeout and on exception.
			// So message 4 is sent on every one of these paths and the loading dialog can close.
			success = true;
			mHandler.sendEmptyMessage(4);
		}		
		return null;
	}	
	
	private boolean success = false;
	
	/**
	 * Rebuilds the page-indicator row with one grey dot per page, each newWidth square with
	 * padding on all four sides. The first dot is made red. With mSize 0 the row is left empty and
	 * no dot turns red.
	 */
	private void initDots(int mSize) {
		layoutDots.removeAllViews();
		mDots = new ImageView[mSize];
		for (int i = 0; i < mSize; i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, newWidth);
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			lp.topMargin = padding;
			lp.bottomMargin = padding;
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.banner_geryponit);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		if(mSize > 0){
			mDots[0].setImageResource(R.drawable.banner_redponit);
		}

	}
	
	/**
	 * 持有金额递增显示
	 * */
	Handler handler = new Handler(){
		
		// One tick of the counting display. Each message adds mRate × rate to mCurValue and shows
		// it. It then posts mRunnable, which sends the next message, and so forms a loop. Once
		// rate × mCurValue reaches mGalValue, the exact target is shown and the post just made is
		// removed again on the same thread, which ends the loop. Example: a target of 2500 gives
		// mRate 25, so after 100 ticks the text reads 2,500.00. A target of 0 stops on the first
		// tick and shows 0.00.
		@Override
		public void handleMessage(Message msg) {
			// what is overwritten to 1, so every message sent to this handler takes the counting
			// branch.
			msg.what=1;
			
			switch (msg.what) {
			case 1:
				mCurValue+=mRate*rate;
				if((rate*mCurValue) >= mGalValue){
					info = new StringBuffer(nf.format(mGalValue));
					have_money.setText(info);
					handler.post(mRunnable);
					handler.removeCallbacks(mRunnable);
				}else{
					info = new StringBuffer(nf.format(mCurValue));
					have_money.setText(info);
					handler.post(mRunnable);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Running value of the count. Nothing here resets it, so on a later resume a reached target is
	 * shown again at the next tick.
	 */
	private double mCurValue = 0;
	private int rate = 1;
	public static int num;
	
	/**
	 * nf groups thousands with two decimals, so 1234567.891 becomes 1,234,567.89. def keeps four
	 * decimals. df does not group, so 1234.5 becomes 1234.50.
	 */
	private DecimalFormat nf = new DecimalFormat("###,##0.00");
	private DecimalFormat def = new DecimalFormat("###,##0.0000");
	DecimalFormat df = new DecimalFormat("#0.00");  

	/**
	 *加载页面以后加载这个任务
	 * 金条持有数据显示
	 * */
	class getProductInfoTask extends
			AsyncTask<Void, Integer, Integer> {
	
		/**
		 * doInBackground posts {"PINFLAG":"0"} to ZIYOUZIJIN with the shared cookies. It reads
		 * G_AMT and J_AMT as strings in hundredths and sets mGalValue and mRate. Example: G_AMT
		 * "150000" and J_AMT "25050" give 1500.00 + 250.50 = 1750.50, and mRate 17.505. The task
		 * then starts the count. On any exception, including a non-string amount failing the cast,
		 * it returns null and nothing is shown.
		 */
		private JSONObject rpJson;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// 创建JSON变量
				JSONObject logindata = new JSONObject();
				logindata.put("PINFLAG", "0");
				String transURL = MBankURL.getTransPath("ZIYOUZIJIN");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(transURL);
				HttpEntity entity = new StringEntity(logindata.toString(),
						"UTF-8");
				post.setEntity(entity);

				CookieStore localCookies = new BasicCookieStore();
				for (Cookie cookie : MBankConstants.cookieList) {
					localCookies.addCookie(cookie);
				}

				HttpContext localContext = new BasicHttpContext();
				localContext.setAttribute(ClientContext.COOKIE_STORE,
						localCookies);
				HttpResponse response = httpClient.execute(post, localContext);
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity responseEntity = response.getEntity();
					String rpstr = EntityUtils.toString(responseEntity);
					rpJson = new JSONObject(rpstr);
					//获取黄金存管参数
		        			 Double g_amt=Double.valueOf(rpJson.has("G_AMT")?(String)rpJson.get("G_AMT"):"0");
		        			 j_amt=Double.valueOf(rpJson.has("J_AMT")?(String)rpJson.get("J_AMT"):"0")/100;
		        			 mGalValue = g_amt/100+j_amt;
		     				 mRate = mGalValue/100;//每次涨幅度
		     				 // new BigDecimal(double) keeps the exact binary value, and HALF_UP
		     				 // then rounds it to 4 places.
		     				 mRate = new BigDecimal(mRate).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();  
		     				 // handler was created on the main thread, so posting from this worker
		     				 // thread runs the tick on the main thread.
		     				 handler.post(mRunnable);
				}

				return null;
			} catch (HttpHostConnectException e) {
				return null;
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Integer integer) {}

		@Override
		protected void onProgressUpdate(Integer... values) {}
	}
	
	/**
	 * 黄金持有数据刷新
	 * */
	Runnable mRunnable = new Runnable() {  
        // The tick loop posts this Runnable rather than sending messages directly, so
        // handler.removeCallbacks(mRunnable) can remove a pending tick.
        @Override  
		 public void run() {  
			 Message msg = new Message();
			 msg.what = 1;// 消息(一个整型值)  
			 handler.sendMessage(msg);// 发送一个msg给handler  
        }  
	};

	/**
	 * The two buttons leave the screen: one to IndexActivity, one back to OwnFunds. Both finish
	 * this activity. The two tab layouts restyle the tabs and rebuild the pager and dots from the
	 * lists sendLoginClient stored. Each shows the "zanwu" text instead when there is nothing to
	 * page through.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_right_backindex:
				Intent intent = new Intent(act, IndexActivity.class);
				startActivity(intent);
			    finish();
				break;
			case R.id.bt_back:
				Intent it = new Intent(act, OwnFunds.class);
				startActivity(it);
				ShakeMoneyTreeActivity.this.finish();
				break;
			case R.id.fuyin:
				// Selected tab: filled 237,111,82 with white text. The other tab is drawn
				// inverted.
				fuyin_tv.setBackgroundColor(Color.rgb(237, 111, 82));
				fuyin_tv.setTextColor(Color.rgb(255, 255, 255));
				huichang_tv.setBackgroundColor(Color.rgb(255, 255, 255));
				huichang_tv.setTextColor(Color.rgb(237, 111, 82));
				//清除图片指示的红点和灰点
				layoutDots.removeAllViews();
				//动态改变TextView的高度
				fuyin_tv1.height = shake_ll_height;
				huichang_tv1.height = (int) (shake_ll_height*0.8);
				fuyin_tv.setLayoutParams(fuyin_tv1);
				huichang_tv.setLayoutParams(huichang_tv1);
				//判断已到期理财产品信息详情是否有数据

				if(fuyin_list != null){
					// An empty list still shows the pager when the flag is "1". Example: 0
					// products with the flag "1" gives one page (the trailing card) and one dot.
					if(fuyin_list.size() <= 0 && !"1".equals(fuyin_flag)){
						zanwu.setVisibility(View.VISIBLE);
						mViewpager.setVisibility(View.GONE);
					}else{
						zanwu.setVisibility(View.GONE);
						mViewpager.setVisibility(View.VISIBLE);
						initViewPager(fuyin_list);
						// The dot count matches the page count that initViewPager builds, which
						// setCurrentDot relies on.
						if(fuyin_flag != null && fuyin_flag.equals("1")){
							//生成小红点
							initDots(fuyin_list.size() + 1);
						}else{
							initDots(fuyin_list.size());
						}
					}
				}else{
					zanwu.setVisibility(View.VISIBLE);
					mViewpager.setVisibility(View.GONE);
				}
			
				break;
			case R.id.huichang:
				fuyin_tv.setBackgroundColor(Color.rgb(255, 255, 255));
				fuyin_tv.setTextColor(Color.rgb(237, 111, 82));
				huichang_tv.setBackgroundColor(Color.rgb(237, 111, 82));
				huichang_tv.setTextColor(Color.rgb(255, 255, 255));
				//清除图片指示的红点和灰点
				layoutDots.removeAllViews();
				//动态改变TextView的高度
				fuyin_tv1.height = (int) (shake_ll_height*0.8);
				huichang_tv1.height = shake_ll_height;
				fuyin_tv.setLayoutParams(fuyin_tv1);
				huichang_tv.setLayoutParams(huichang_tv1);
				//判断有没有基金产品
				//判断基金信息详情是否有数据
				if(fundList == null){
					zanwu.setVisibility(View.VISIBLE);
					mViewpager.setVisibility(View.GONE);
				}else{
					// Same rule as the product tab: an empty fund list shows the pager only when
					// funHFlag is "1".
					if(fundList.size() <= 0 && !funHFlag.equals("1")){
						zanwu.setVisibility(View.VISIBLE);
						mViewpager.setVisibility(View.GONE);
					}else{
						zanwu.setVisibility(View.GONE);
						mViewpager.setVisibility(View.VISIBLE);
						initFundViewPager(fundList);
						if(funHFlag != null && funHFlag.equals("1")){
							//生成小红点
							initDots(fundList.size() + 1);
						}else{
							initDots(fundList.size());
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
	 * Divides the two widths to mRetainValue decimals, rounding half up. Going through
	 * Double.toString gives BigDecimal the short decimal form of each int. Example: 720 / 1080
	 * with 6 decimals gives 0.666667.
	 */
	public double divideWidth(int mScreenWidth, int mPicWidth, int mRetainValue) {
		BigDecimal bdScreenWidth = new BigDecimal(Double.toString(mScreenWidth));
		BigDecimal bdPicWidth = new BigDecimal(Double.toString(mPicWidth));
		return bdScreenWidth.divide(bdPicWidth, mRetainValue, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Inflates one product card and appends it to views. It also leaves it in the field view,
	 * which initViewPager reads straight after the call to store it in mChildrenViews. Marker "0"
	 * fills the card from list[pIndex]. Any other marker shows the trailing card with historyPro
	 * and never touches the list, so pIndex may equal list.size() there.
	 */
	private void addTextView(int pIndex, List<JsonDataObject>  list, String marker) {
		    LayoutInflater inflater = LayoutInflater.from(this);
		    view = inflater.inflate(R.layout.fuyinrensheng_item, null);
		    //判断是否有已到期的数据信息
		    LinearLayout fuyin_prematurity = (LinearLayout) view.findViewById(R.id.fuyin_prematurity);
		    LinearLayout fuyin_expire = (LinearLayout) view.findViewById(R.id.fuyin_expire);
			//获取系统当前时间
			Date dt = new Date();
			SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
			matter1.format(dt);
			if(marker.equals("0")){
				fuyin_prematurity.setVisibility(View.VISIBLE);
				fuyin_expire.setVisibility(View.GONE);
				TextView product_number =  (TextView) view.findViewById(R.id.product_number);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView expected_annual = (TextView) view.findViewById(R.id.expected_annual);
				TextView hold_principal = (TextView) view.findViewById(R.id.hold_principal);
				TextView remaining_days = (TextView) view.findViewById(R.id.remaining_days);
				TextView total= (TextView)view.findViewById(R.id.tv07);//总天数
				TextView interest_bearing_day= (TextView)view.findViewById(R.id.interest_bearing_day);//计息日
				
				product_number.setText(list.get(pIndex).getCONPROD());
				name.setText(list.get(pIndex).getFINAME());
				// YIELDDISPLAY is divided by 100000 and shown with four decimals. Example:
				// "450000" becomes 4.5000%.
				expected_annual.setText(new StringBuilder().append(def.format(Double.parseDouble(list.get(pIndex).getYIELDDISPLAY())/100000)).append("%").toString());
				//持有本金
				double holdPrincipal = Double.parseDouble(list.get(pIndex).getAMOUNT())/100;
				hold_principal.setText(df.format(holdPrincipal));
				//剩余天数
				remaining_days.setText(new StringBuilder(String.valueOf(list.get(pIndex).getENDDATE())).append("天").toString());
				total.setText(new StringBuilder("/").append(list.get(pIndex).getINCOMEDATE()).append("天").toString());
				interest_bearing_day.setText(list.get(pIndex).getINTDATE());
				/********详情********/
				RelativeLayout look = (RelativeLayout) view.findViewById(R.id.look);
				look.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Builds the detail page URL from WEB_ROOT and this item's fields, and
							// stores it in the static gd_pop_url just before BBarActivity starts.
							MBankConstants.gd_pop_url = new StringBuilder(String.valueOf(MBankConstants.WEB_ROOT)).append("mpage/PP07012_22.do?product=")
				    		.append(list.get(pIndex).getPRODUCT()).append("&holdmoney= ")
				    		.append(list.get(pIndex).getAMOUNT()).append("&seqno=")
				    		.append(list.get(pIndex).getSEQNO()).append("&state=")
				    		.append(list.get(pIndex).getSTATE()).append("&fuissuer=")
				    		.append(list.get(pIndex).getFUISSUER()).append("&title=")
				    		.append(new String(list.get(pIndex).getFINAME().getBytes(), "UTF-8")).toString();
							// flag1 true lets mHandler rebuild the product pager when the reload
							// after returning finishes.
							flag1 = true;
							flag2 = false;
							Log.v("MBankConstants.gd_pop_url ", MBankConstants.gd_pop_url);
							Intent intent = new Intent(ShakeMoneyTreeActivity.this, BBarActivity.class);
							startActivity(intent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				fuyin_prematurity.setVisibility(View.GONE);
				fuyin_expire.setVisibility(View.VISIBLE);
				TextView overdue =  (TextView) view.findViewById(R.id.overdue);
				overdue.setText(historyPro);
				RelativeLayout view_details = (RelativeLayout) view.findViewById(R.id.view_details);
				view_details.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The trailing card opens the transaction path mapped to PERIOD_OF_PRODUCT
						// instead of a per-item page.
						MBankConstants.gd_pop_url = MBankURL.getTransPath("PERIOD_OF_PRODUCT");
						Intent intent = new Intent(ShakeMoneyTreeActivity.this, BBarActivity.class);
						ShakeMoneyTreeActivity.this.startActivity(intent);
					
					}
				});
				
			}
			views.add(view);
		

	}
	
	/**
	 * Fund version of addTextView, with the same contract: it appends to views and leaves the card
	 * in the field view. Marker "0" shows AMOUNT and VALUE divided by 100 and SHARE and FUNDS_NPV
	 * as received. Other markers show funHistoryPro.
	 */
	private void addFundTextView(int pIndex, List<FundListDataBean>  list, String marker) {
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.fund_item, null);
		//判断是否有已到期的数据信息
		LinearLayout fuyin_prematurity = (LinearLayout) view.findViewById(R.id.fuyin_prematurity);
		LinearLayout fuyin_expire = (LinearLayout) view.findViewById(R.id.fuyin_expire);
		//获取系统当前时间
		Date dt = new Date();
		SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
		matter1.format(dt);
		if(marker.equals("0")){
			fuyin_prematurity.setVisibility(View.VISIBLE);
			fuyin_expire.setVisibility(View.GONE);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(list.get(pIndex).getFINAME());
			/**投资金额**/
			TextView product_number =  (TextView) view.findViewById(R.id.product_number);
			//投资金额
			double investmentAmount = Double.parseDouble(list.get(pIndex).getAMOUNT())/100;
			product_number.setText(df.format(investmentAmount));
			/**持有份额**/
			TextView have_amount = (TextView) view.findViewById(R.id.have_amount);
			have_amount.setText(list.get(pIndex).getSHARE());
			/**市值**/
			TextView market_value=(TextView)view.findViewById(R.id.market_value);
			double value = Double.parseDouble(list.get(pIndex).getVALUE())/100;
			market_value.setText(df.format(value));
			/**权益**/
			TextView equity=(TextView)view.findViewById(R.id.equity);
			equity.setText(list.get(pIndex).getFUNDS_NPV());
			/********详情********/
			RelativeLayout look = (RelativeLayout) view.findViewById(R.id.look);
			look.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						MBankConstants.gd_pop_url = new StringBuilder(String.valueOf(MBankConstants.WEB_ROOT)).append("mpage/PP07012_23.do?SEQNO=")
			    		.append(list.get(pIndex).getSEQNO()).append("&FUNDS_NPV= ")
			    		.append(list.get(pIndex).getFUNDS_NPV()).append("&SHARE=")
			    		.append(list.get(pIndex).getSHARE()).append("&FINAME=")
			    		.append(new String(list.get(pIndex).getFINAME().getBytes(), "UTF-8")).append("&VALUE=")
			    		.append(list.get(pIndex).getVALUE()).append("&PRODUCT=")
			    		.append(list.get(pIndex).getPRODUCT()).append("&AMOUNT=")
			    		.append(list.get(pIndex).getAMOUNT()).append("&FUISSUER=")
			    		.append(list.get(pIndex).getFUISSUER()).append("&STATE=")
			    		.append(list.get(pIndex).getSTATE()).toString();
						// flag1 false keeps mHandler from replacing the fund cards with product
						// cards when the reload after returning finishes.
						flag1 = false;
						flag2 = true;
						Intent intent = new Intent(ShakeMoneyTreeActivity.this, BBarActivity.class);
						Log.v("MBankConstants.gd_pop_url ", MBankConstants.gd_pop_url);
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			
		}else{
			fuyin_prematurity.setVisibility(View.GONE);
			fuyin_expire.setVisibility(View.VISIBLE);
			TextView overdue =  (TextView) view.findViewById(R.id.overdue);
			overdue.setText(funHistoryPro);
			//查看基金信息记录
			RelativeLayout view_details = (RelativeLayout) view.findViewById(R.id.view_details);
			view_details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MBankConstants.gd_pop_url = MBankURL.getTransPath("FUND_OF_PRODUCT");
					Intent intent = new Intent(ShakeMoneyTreeActivity.this, BBarActivity.class);
					ShakeMoneyTreeActivity.this.startActivity(intent);
					flag1 = false;
					flag2 = true;
				}

			});
		}
		views.add(view);
	}

	/**
	 * 加载黄金存管产品数据
	 * @param pIndex 索引，也就是第几个页卡
	 * @param list 黄金存管信息列表 
	 */
	private void addTextViewGold(int pIndex, List<JsonDataObject>  list) {
		    LayoutInflater inflater = LayoutInflater.from(this);
		    view = inflater.inflate(R.layout.golden_point_item, null);
		    /**赋值**/
		    //累计收益
		    TextView golden_expected_annual =  (TextView) view.findViewById(R.id.golden_expected_annual);
		    TextView accumulated_income = (TextView) view.findViewById(R.id.accumulated_income);
			golden_expected_annual.setText(new StringBuilder().append(def.format(Double.parseDouble(list.get(pIndex).getYIELDDISPLAY()))).append("%").toString());
			accumulated_income.setText(df.format(Double.parseDouble(list.get(pIndex).getAMOUNT())));
			//持有资产
			TextView holding_assets = (TextView) view.findViewById(R.id.holding_assets);
			holding_assets.setText(df.format(j_amt));
			/********详情********/
			RelativeLayout look = (RelativeLayout) view.findViewById(R.id.look);
			look.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MBankConstants.gd_pop_url = new StringBuilder(String.valueOf(MBankConstants.WEB_ROOT)).append("mpage/PP07012_04.do").toString();
					Intent intent = new Intent(ShakeMoneyTreeActivity.this,BBarActivity.class);
					// Both flags false: the reload after returning leaves the pager unchanged.
					flag1 = false;
					flag2 = false;
					startActivity(intent);
				}
			});
			views.add(view);
	}	
	
	/**
	 * 计算两个日期之间差几天
	 * @param smdate 起始时间（购买时间）
	 * @param bdate 结束时间（最新系统时间）
	 */
	public static int daysBetween(String smdate,String bdate)  
    {  
        // Both strings are parsed as yyyy-MM-dd, and the millisecond difference is divided by
        // 86,400,000 and truncated. A negative result, or a parse failure (between_days is still
        // 0), returns 0. Example: an end one day before the start gives -1, which returns 0.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
        Calendar cal = Calendar.getInstance();
        long between_days = 0;
        try {  
            cal.setTime(sdf.parse(smdate));  
            long time1 = cal.getTimeInMillis();               
            cal.setTime(sdf.parse(bdate));  
            long time2 = cal.getTimeInMillis();       
             between_days = (time2 - time1) / (1000 * 3600 * 24);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
         return between_days>=0?Integer.parseInt(String.valueOf(between_days)):0;  
    }  
	/**
	 * 理财产品信息界面的加载数据的方法
	 * @param list 理财产品信息列表 
	 */
	private void initViewPager(List<JsonDataObject>  list) {
		// views is replaced before the cards are added, because the add methods append to it. With
		// fuyin_flag "1" the loop runs list.size() + 1 times. The last index gets the trailing
		// card, which goes into views but not into mChildrenViews.
		views = new ArrayList<View>();
		if(fuyin_flag != null && fuyin_flag.equals("1")){
			for (int i = 0; i < list.size()+1; i++) {
				if(i == list.size()){
					addTextView(i, list, "1");
				}else{
					addTextView(i, list, "0");
					mChildrenViews.put(i, view);
				}
			}
		}else{
			for (int i = 0; i < list.size(); i++) {
				addTextView(i, list, "0");
				mChildrenViews.put(i, view);
			}
		}
		// Page 0 is selected and page 1 is pre-shrunk to ZOOM_MAX with the grey block background,
		// so the neighbour looks smaller before any scroll callback runs. The pivot is at half the
		// screen width on both axes.
		mViewPagerAdp = new ViewPagerAdapter1(views, mViewpager);
		mViewpager.setAdapter(mViewPagerAdp);
		mViewpager.setCurrentItem(0);

		if (views.size() > 1) {
			mRight1 = views.get(1);

			if (null != mRight1) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				manageLayer(mRight1, true);
				mScale = ZOOM_MAX;
				ViewHelper.setPivotX(mRight1, width * 0.5f);
				ViewHelper.setPivotY(mRight1, width * 0.5f);
				ViewHelper.setScaleX(mRight1, mScale);
				ViewHelper.setScaleY(mRight1, mScale);
				mRight1.setBackgroundResource(R.drawable.slider_gery_block);
			}
		}

	}
	

	/**
	 * 基金信息界面的加载数据的方法
	 * @param list 基金信息列表 
	 */
	private void initFundViewPager(List<FundListDataBean>  list) {
		// Same page building as initViewPager, but from the fund list, with funHFlag controlling
		// the trailing card.
		views = new ArrayList<View>();
		if(funHFlag != null && funHFlag.equals("1")){
			for (int i = 0; i < list.size()+1; i++) {
				if(i == list.size()){
					addFundTextView(i, list, "1");
				}else{
					addFundTextView(i, list, "0");
					mChildrenViews.put(i, view);
				}
			}
		}else{
			for (int i = 0; i < list.size(); i++) {
				addFundTextView(i, list, "0");
				mChildrenViews.put(i, view);
			}
		}
		mViewPagerAdp = new ViewPagerAdapter1(views, mViewpager);
		mViewpager.setAdapter(mViewPagerAdp);
		mViewpager.setCurrentItem(0);

		if (views.size() > 1) {
			mRight1 = views.get(1);

			if (null != mRight1) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				manageLayer(mRight1, true);
				mScale = ZOOM_MAX;
				ViewHelper.setPivotX(mRight1, width * 0.5f);
				ViewHelper.setPivotY(mRight1, width * 0.5f);
				ViewHelper.setScaleX(mRight1, mScale);
				ViewHelper.setScaleY(mRight1, mScale);
				mRight1.setBackgroundResource(R.drawable.slider_gery_block);
			}
		}

	}
	
	/**
	 * 加载黄金存管产品数据的方法
	 * @param list 黄金存管信息列表 
	 */
	private void initViewPagerGold(List<JsonDataObject>  list) {
		// Builds one gold card per item and has no trailing card. The pager setup and page-1
		// shrink are the same as in initViewPager.
		views = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			addTextViewGold(i, list);
			mChildrenViews.put(i, view);
		}
		mViewPagerAdp = new ViewPagerAdapter1(views, mViewpager);
		mViewpager.setAdapter(mViewPagerAdp);
		mViewpager.setCurrentItem(0);

		if (views.size() > 1) {
			mRight1 = views.get(1);

			if (null != mRight1) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				manageLayer(mRight1, true);
				mScale = ZOOM_MAX;
				ViewHelper.setPivotX(mRight1, width * 0.5f);
				ViewHelper.setPivotY(mRight1, width * 0.5f);
				ViewHelper.setScaleX(mRight1, mScale);
				ViewHelper.setScaleY(mRight1, mScale);
				mRight1.setBackgroundResource(R.drawable.slider_gery_block);
			}
		}

	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	
	}

	/**
	 * position is the page at the left edge and percent is how far it has moved toward the next
	 * page. Offsets under 0.0001 become 0, so a page at rest gets exact scales. Views for
	 * positions -1 to +2 come from the static map, and positions with no entry give null.
	 */
	@Override
	public void onPageScrolled(int position, float percent, int offSet) {
		float positionOffset = percent;
		if (isSmall(positionOffset)) {
			positionOffset = 0.0f;
		}
		final float realOffset = positionOffset;
		mLeft = findViewFromObject(position);
		mLeft1 = findViewFromObject(position - 1);
		mRight = findViewFromObject(position + 1);
		mRight1 = findViewFromObject(position + 2);

		animateZoom(mLeft1, mLeft, mRight, mRight1, realOffset, true);

	}

	/**
	 * Lets other code put a page view into the shared map used for zooming.
	 */
	public static void setObjectForPosition(View view, int position) {
		mChildrenViews.put(position, view);
	}

	@Override
	public void onPageSelected(int position) {

		mIsChanged = true;
		mViewpager.setCurrentItem(position, false);
		//小红点跟着切换
		setCurrentDot(position);

	}

	private boolean isSmall(float positionOffset) {
		// Threshold that counts a scroll offset as zero.
		return Math.abs(positionOffset) < 0.0001;
	}

	//滚动动画
	private void animateZoom(View mLeft1, View mleft, View mRight, View mRight1, float positionOffset,
		boolean isPlus) {
	
		//判断添加该布局前面的布局是否为空
		if (null != mLeft1) {
			// animateZoom keeps cards one behind and two ahead at 0.9. The current card shrinks
			// from 1.0 to 0.9 and the next grows from 0.9 to 1.0 as the offset goes from 0 to 1.
			// Example: an offset of 0.25 gives 0.975 and 0.925. Only the isPlus=true formulas are
			// used from onPageScrolled. Near the end, when nothing lies two ahead, the last block
			// re-scales the current card and the one behind it.
			manageLayer(mLeft1, true);
			mScale = isPlus ? (0.9f) : (1.9f - (1 - positionOffset) * 0.9f);
			ViewHelper.setPivotX(mLeft1, mLeft1.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mLeft1, mLeft1.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(mLeft1, mScale);
			ViewHelper.setScaleY(mLeft1, mScale);
		}

		//判断添加该布局后面的布局是否为空
		if (null != mRight1) {
			manageLayer(mRight1, true);
			mScale = isPlus ? (0.9f) : (1.9f - (1 - positionOffset) * 0.9f);
			ViewHelper.setPivotX(mRight1, mRight1.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mRight1, mRight1.getMeasuredHeight() * 0.5f);
			
			ViewHelper.setScaleX(mRight1, mScale);
			ViewHelper.setScaleY(mRight1, mScale);
		}
		//判断添加该布局
		if(null != mleft){
			manageLayer(mleft, true);
			mScale = isPlus ? (0.9f + (1.0f - 0.9f) * (1 - positionOffset)) : (1.9f - (1 - positionOffset) * 0.9f);
			ViewHelper.setPivotX(mleft, mleft.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mleft, mleft.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(mleft, mScale);
			ViewHelper.setScaleY(mleft, mScale);
			mleft.setBackgroundResource(R.drawable.slider_block);
		}
		
		if (null != mRight) {
			manageLayer(mRight, true);
			mScale = isPlus ? (0.9f + (1.0f - 0.9f) * positionOffset) : (1.9f - 0.9f * positionOffset);
		
			mScale1 = isPlus ? (0.9f + (1.0f - 0.9f) * (1 - positionOffset)) : (1.9f - (1 - positionOffset) * 0.9f);
			ViewHelper.setPivotX(mRight, mRight.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mRight, mRight.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(mRight, mScale);
			ViewHelper.setScaleY(mRight, mScale);
			mRight.setBackgroundResource(R.drawable.slider_gery_block);
			if(null != mLeft1){
				mLeft1.setBackgroundResource(R.drawable.slider_gery_block);
			}
			mleft.setBackgroundResource(R.drawable.slider_block);
			
		}

		//滑动到第2个就守一个子view的动画执行以下代码
		if (mRight1 == null && null != mLeft1) {
			manageLayer(mleft, true);
			mScale1 = isPlus ? (0.9f + (1.0f - 0.9f) * positionOffset) : (1.9f - 0.9f * positionOffset);
						
			mScale = isPlus ? (0.9f + (1.0f - 0.9f) * (1 - positionOffset)) : (1.9f - (1 - positionOffset) * 0.9f);
		
			ViewHelper.setPivotX(mleft, mleft.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mleft, mleft.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(mleft, mScale);
			ViewHelper.setScaleY(mleft, mScale);
			mleft.setBackgroundResource(R.drawable.slider_block);
			  
			ViewHelper.setPivotX(mLeft1, mLeft1.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(mLeft1, mLeft1.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(mLeft1, mScale1);
			ViewHelper.setScaleY(mLeft1, mScale1);
			mLeft1.setBackgroundResource(R.drawable.slider_gery_block);
			
		}
	}
	

	/**
	 * Uses a hardware layer while cards are scaled. setLayerType is called only when the type
	 * changes, so a layer already in place is kept.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void manageLayer(View v, boolean enableHardware) {
		if (API_11) {
			int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
			if (layerType != v.getLayerType()) {
				v.setLayerType(layerType, null);
			}
		}
	}
	
	/**
	 * 小红点的滚动变换颜色
	 * @param mCurrentPosition  当前页的位置
	 */
	private void setCurrentDot(int mCurrentPosition) {
		// mDots must have at least views.size() entries. The tab handlers and mHandler keep this
		// by calling initDots with the same count they build pages for.
		for (int i = 0; i < views.size(); i++) {
			if (i == mCurrentPosition) {
				mDots[i].setImageResource(R.drawable.banner_redponit);
			} else {
				mDots[i].setImageResource(R.drawable.banner_geryponit);
			}
		}
	}
		
	/**
	 * Returns null for a position with no stored view, such as -1.
	 */
	public View findViewFromObject(int position) {
		return mChildrenViews.get(position);
	}

	/**
	 * flag1 starts true, so the first load builds the product cards. The detail clicks set it to
	 * choose what the reload builds after returning.
	 */
	private boolean flag1 = true;//控制摇钱树里面请求详情时，返回时读到哪一个标志
	private boolean flag2 = false;// 控制摇钱树里面点击基金详情请求的标志
	/**
	 * Back opens OwnFunds and finishes. The event is then still passed on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
              Intent intent = new Intent(act, OwnFunds.class);
              startActivity(intent);
              ShakeMoneyTreeActivity.this.finish();
             }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This handler overrides dispatchMessage, so messages skip handleMessage. Case 4 arrives from
	 * sendLoginClient's finally block. success is already true by then, so the dialog always
	 * closes. When flag1 is set, the product pager is rebuilt with the same empty and flag rules
	 * as the product tab. The tab colours and heights are left as they are.
	 */
	private  Handler  mHandler   =  new   Handler()  {  
	    
	    @Override   
	    public   void   dispatchMessage(Message msg)  { 
	    	
	    	switch(msg.what){
	    	
		     	case 4:
		     		if(success){
		     			//关闭提示框
		     			closeDialog();
		     		}
		     		if(flag1){
		     			if(fuyin_list != null){
							if(fuyin_list.size() <= 0 && !"1".equals(fuyin_flag)){
								zanwu.setVisibility(View.VISIBLE);
								mViewpager.setVisibility(View.GONE);
							}else{
								zanwu.setVisibility(View.GONE);
								mViewpager.setVisibility(View.VISIBLE);
								initViewPager(fuyin_list);
								if(fuyin_flag != null && fuyin_flag.equals("1")){
									//生成小红点
									initDots(fuyin_list.size() + 1);
								}else{
									initDots(fuyin_list.size());
								}
							}
						}else{
							zanwu.setVisibility(View.VISIBLE);
							mViewpager.setVisibility(View.GONE);
						}
		     		
		     		}
		     		
					
		     		break;
		     		default:
		     			break;
	     	}}  
	};

}
