/*
 * Hosts one web page in a YTWebView wrapped by WebKitView and serves requests that reach it
 * through public methods: date and single-choice dialogs, a bank picker, photo pick or capture
 * passed on to ClipActivity, and back-key handling. Results go back to the page by loading
 * "javascript:" URLs. Static fields (instance, QRCallBack, qr_code, CPCallBack, userImgPath) let
 * other classes leave results that onResume later delivers. onResume also downloads the user's
 * avatar when none is cached and uploads a newly clipped one. Both run on plain background threads
 * that copy the session cookies from MBankConstants.cookieList.
 */
package cn.com.symedor.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.userImg.ClipActivity;
import cn.com.symedor.common.CommonUtil;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.common.MBankWebViewClient;
import cn.com.symedor.inter.OnTabActivityResultListener;
import cn.com.symedor.view.WebKitView;
import cn.com.symedor.view.YTWebView;
import cn.com.symedor.view.key.AllKeyBoard;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import com.chinapay.authplugin.util.CPGlobaInfo;
import com.chinapay.authplugin.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 承载网页内容的页面，处理日期/选项对话框、头像同步及扫码、银联回调
 */
public class BBarActivity extends BasicActivity implements View.OnClickListener,OnTabActivityResultListener{
	
	/**
	 * onActivityResult handles PHOTOZOOM (gallery pick) and PHOTOTAKE (camera capture);
	 * IMAGE_COMPLETE is the request code used to start ClipActivity.
	 */
	public static final int PHOTOZOOM = 0; 
	public static final int PHOTOTAKE = 1; 
	public static final int IMAGE_COMPLETE = 2;
	public static final int CROPREQCODE = 3;
	/**
	 * Set in initGui and cleared in onDestroy, so it is non-null only while a page is alive.
	 */
	public static BBarActivity instance = null;
	/**
	 * Script loaded through loadPage once ChinaPayResultTask gets STATUS "1" from the server.
	 */
	public static String CPCallBack = "";
	/**
	 * Name of the JS function that onResume calls with the scanned code as its single quoted
	 * argument.
	 */
	public static String QRCallBack = "";
	public static String path11 = "";
	/**
	 * onResume delivers a scan result only when qr_type is 1 and qr_code is non-empty.
	 */
	public static int qr_type = 0;
	public static String qr_code = "";
	/**
	 * When non-empty at onResume, this path is saved to preferences, cleared, and the file is
	 * uploaded.
	 */
	public static String userImgPath = "";
	private LinearLayout shwebclint_contentLayout;
	private WebKitView contentWebView;
	private View contentView;
	private AllKeyBoard allKeyBoard;
	
	private String urlStr;
    private String  flag;
    private String titlename;
    private String desc;
    private String cardNo;
    private String path;
    /**
     * drawable holds the avatar fetched by the download thread; mpath is the cached avatar path
     * read from preferences in onResume, empty when none is stored.
     */
    public Drawable drawable;
    public String mpath;
	private AlertDialog.Builder openBankpicker;
	private AlertDialog openBankalert;
	/**
	 * Used both to format the picked date and to parse minDate and maxDate, so the bounds must use
	 * the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Picked date in yyyy-MM-dd form wrapped in single quotes, so that it can be pasted into
	 * script as a string literal.
	 */
	private String selectdata; 
	private String selectTitle;
	private String[] selectItems;
	private String[] actions;
	/**
	 * Initial values for the date dialog when it is first built; mMonth is 0-based, as DatePicker
	 * reports it.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    private String minDate;// 最小日期 为yyyy-MM-dd
    private String maxDate;// 最大日期 为yyyy-MM-dd
    private String minErrMsg;// 最小日期错误提示
    private String maxErrMsg;// 最大日期错误提示
    private String excutFun;// 日期选择后需要执行的方法
    /**
     * Null until onCreateDialog(0) builds it; after that, pushDatePick updates it in place
     * instead.
     */
    private DatePickerDialog datapicker;
	/**
	 * Built once in showDateDialogMsg and reused for every range message.
	 */
	private AlertDialog.Builder builder;  
	/**
	 * The avatar download starts only while this is false and no cached path exists.
	 */
	private boolean downicon = false;
	/**
	 * Keeps userImgPath for the upload thread, because the static is cleared right after it is
	 * copied.
	 */
	private String Copy_imagepath = null;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	@Override
	protected void onDestroy() {
		if (MBankWebViewClient.timer != null) {
			MBankWebViewClient.timer.cancel();
			MBankWebViewClient.timer = null;
		}
		// 把软键盘隐藏掉
		if(SysClientJsImpl.getInstance().getAllKeyBoard() != null){
			SysClientJsImpl.getInstance().getAllKeyBoard().hideKeyboard();
			SysClientJsImpl.getInstance().setAllKeyBoard(null);
		}
		instance=null;
		qr_code="";
		qr_type=1;
		super.onDestroy();
	}

	@Override
	protected int getContentLayout() {
		
		return 0;
	}

	@Override
	protected void initGui() {
		contentView = LayoutInflater.from(this).inflate(R.layout.shwebclint, null);
		setContentView(contentView);
		instance=this;
		activity=this;
		shwebclint_contentLayout= (LinearLayout)findViewById(R.id.shwebclint_contentLayout);
		
		Bundle bun = getIntent().getExtras();
		
		// Clears the container so only the newly built web view sits in it.
		shwebclint_contentLayout.removeAllViews();
		YTWebView webView = new YTWebView(activity,null);
		ViewGroup.LayoutParams params = shwebclint_contentLayout.getLayoutParams();
		webView.setLayoutParams(params);
		if (bun != null) {
			urlStr = bun.getString("url");
			flag = bun.getString("flag");
			titlename = bun.getString("titlename");
			if(bun.getString("desc")!=null)
				desc = bun.getString("desc");
			
			
		} else if(!"".equalsIgnoreCase(MBankConstants.gd_pop_url)){
			urlStr = MBankConstants.gd_pop_url;
			flag="0";
		}
		if (flag==null||flag.equals("2")) {
			contentWebView = new WebKitView(this, this, webView,flag,titlename, desc);
		}
		else
		{
			contentWebView = new WebKitView(this, this, webView,flag);
		}
		shwebclint_contentLayout.addView(contentWebView.setup(),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		contentWebView.loadPage(urlStr, "",flag);
		// Cleared after use so a later launch without extras does not reopen the same popup URL.
		MBankConstants.gd_pop_url = "";
		MBankConstants.lcLogin = false;
		
		
	}

	@Override
	protected void initAction() {
		
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	public void onClick(View view) {
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {  
		// Cancelled picks or captures are ignored.
		if (resultCode == Activity.RESULT_OK) {  
            switch (requestCode) {  
            // Tries the DATA column of the returned URI first. When that yields nothing,
            // uri2filePath resolves document-provider URIs. A pick with no data returns without
            // reaching super.
            case PHOTOZOOM:  
                if (data != null) {
                    Uri uri = data.getData();
                    
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // managedQuery ties the cursor to this activity's lifecycle.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);  
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
                    String ph = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    if(ph!=null && !"".equals(ph))
                    {
                    	path=ph;
                    }
                    else{
                    	path=uri2filePath(uri,activity);
                    }
                            
                    
                    
                    Intent intent3 = new Intent(BBarActivity.this, ClipActivity.class);
                    intent3.putExtra("path", path);
                    intent3.putExtra("flag", "0");
                    startActivityForResult(intent3, IMAGE_COMPLETE);       
                    break;
                }
                return;
            case PHOTOTAKE:  
            	// The camera wrote to the location SysClientJsImpl chose, so the path is rebuilt
            	// from photoSavePath and photoSaveName rather than read from the result intent.
            	path=SysClientJsImpl.photoSavePath+SysClientJsImpl.photoSaveName;
            	Uri uri = Uri.fromFile(new File(path));
                Intent intent2 = new Intent(BBarActivity.this,ClipActivity.class);  
                intent2.putExtra("path", path);
                intent2.putExtra("flag", "0");
                startActivityForResult(intent2, IMAGE_COMPLETE);
                break;
            } 
            
            // Reached after either case's break and for any other request code, such as
            // IMAGE_COMPLETE results coming back from ClipActivity.
            super.onActivityResult(requestCode, resultCode, data);  
        } 
	}

    /**
     * For a document URI, the document id has the form "type:number". The part after the colon is
     * looked up as _ID in the external images table to read DATA, so "image:42" queries _ID 42.
     * Any other URI is queried directly. Any exception is printed and "" is returned; "" is also
     * returned when no row matches.
     */
    public static String uri2filePath(Uri uri,Activity activity) {
    	 String path = "";
    	 try {		
    		 if (DocumentsContract.isDocumentUri(activity, uri)) {
    			 
    			 String wholeID = DocumentsContract.getDocumentId(uri);
    			 
    			// 使用':'分割  
    			 String id = wholeID.split(":")[1];
    			 
    			 String[] column = { MediaStore.Images.Media.DATA };     
    			 
    			// where id为 ? 
    			 String sel = MediaStore.Images.Media._ID + "=?"; 
    			
    	    	 Cursor cursor = activity.getContentResolver().
    	  		                   query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
    	  		                         column, sel, new String[] { id }, null);   
    	  		int columnIndex = cursor.getColumnIndex(column[0]);
    	  		if (cursor.moveToFirst()) {   
					path = cursor.getString(columnIndex);
    	  		}  
    	  		cursor.close();
    	  
    	     } else { 
		    	 String[] projection = {MediaStore.Images.Media.DATA};
		         Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		         cursor.moveToFirst();
		         path = cursor.getString(column_index);
    	     }  
    	 }  catch (Exception e){
    		 e.printStackTrace();
    	 }
    	  
    	 return path;
    }
	
	/**
	 * The stored script must contain "@" where the picked date goes, and must be set before a date
	 * is confirmed, because onDateSet calls replace on it.
	 */
	public void setexcutFun(String excutFun) {
		this.excutFun=excutFun;
		
		
	}
	
	
	
    /**
     * Labels come from each entry's "text"; entries that fail to parse leave a null slot at the
     * same index. The dialog uses the parent activity as its context and has no preselected item
     * (-1).
     */
    public void pushOpenBankPick(JSONArray openBankList) {
    	String[] openBankArray = new String[openBankList.length()];
    	for (int i = 0; i <openBankList.length(); i++) {
    		JSONObject obj = new JSONObject();
    		try {
    			obj =(JSONObject) openBankList.get(i);
    			openBankArray[i]=obj.get("text").toString();
    		} catch (JSONException e1) {
    			
			}
	   	}  
    	openBankpicker = new AlertDialog.Builder(activity.getParent()); 
		openBankpicker.setTitle(R.string.openBankSelect);
		openBankpicker.setSingleChoiceItems(openBankArray, -1, new DialogInterface.OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int item) {
	    		// The chosen index is handed back to the page's JS bridge; it matches the order of
	    		// openBankList, with null for entries whose text failed to parse.
	    		contentWebView.sysClientJs.setOpenBankCallBack(item);
	    		openBankalert.dismiss();
			}  
		});
		openBankalert = openBankpicker.create();
		openBankalert.show();
    }
	
	 /**
     * 创建日期选择对象
     */
	public void pushDatePick(int Y,int M,int D,String min,String max,String minErrmsg,String maxErrmsg) {
		// The bounds and error messages are replaced on every call. Before the first dialog is
		// built, the date is stored for onCreateDialog. After that, the existing dialog is updated
		// instead, because managed dialogs are created once per id. Showing the dialog is left to
		// the caller.
		minDate=min;
		maxDate=max;
		minErrMsg = minErrmsg;
		maxErrMsg = maxErrmsg;
		//如果没有定义过，把传过来的参数赋值
		if (datapicker==null) {
			mYear=Y;
			mMonth=M;
			mDay=D;
		}
		else{//如果已经定义过，直接修改日期
			datapicker.updateDate(Y, M, D);
		}
		
	}
	
	/**
	 * actions must line up with selectItems index for index: picking item i runs actions[i] as
	 * JavaScript.
	 */
	public void initSelectData(String selectTitle,String[] selectItems,final String[] actions) {
		this.selectTitle = selectTitle;
		this.selectItems = selectItems;
		this.actions = actions;
		removeDialog(1); // the next list is built with these items
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

    	switch (id) {
    	
		case 0:
			datapicker = new DatePickerDialog(getParent(), mDateSetListener, mYear, mMonth, mDay);
    	
			// The dialog is its own listener for the confirm button, which reports the date to
			// mDateSetListener. Cancel has a null listener, so it only dismisses.
			datapicker.setButton(getResources().getString(R.string.datapickershure), datapicker);
			datapicker.setButton2(getResources().getString(R.string.datapickercancle), (DialogInterface.OnClickListener)null);
			
			return datapicker;
		case 1:
			AlertDialog dialog = new AlertDialog.Builder(getParent())
			.setTitle(selectTitle)
			.setSingleChoiceItems(selectItems, 0, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
					String actionstr = actions[whichButton];//参数有可能是字符串
					contentWebView.getWebkit().loadUrl("javascript:"+actionstr);
					dialog.dismiss();
				}
			})
			.create();  
	    return dialog;

    	default:
    		return null;
    	}
	}
	
	/**
     * 日期监听函数
     */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            selectdata = "'"+dateFormat.format(new Date(year - 1900, monthOfYear, dayOfMonth))+"'";
			// Range checks run only when minDate is exactly yyyy-MM-dd (10 chars); maxDate is
			// parsed in the same block, so when present it must be well formed or the check is
			// skipped by the exception. Without a maxDate only the minimum is checked.
			if (minDate != null && minDate.length() == 10) {
				try {
					// Re-parsing the quote-stripped string gives a midnight time like the parsed
					// bounds, so equal days compare equal.
					Date dt1 = dateFormat.parse(selectdata.replaceAll("'", ""));
					Date dt2 = dateFormat.parse(minDate);
					Date dt3 = maxDate == null ? null : dateFormat.parse(maxDate);
					if (dt1.getTime() < dt2.getTime()) {
						if (CommonUtil.isStringNotEmpty(minErrMsg)) {
							showDateDialogMsg(minErrMsg);
						}
						// An out-of-range pick stops here, so the page script is not run; a
						// message appears only if one was supplied.
						return;
					} else if (dt3 != null && dt1.getTime() > dt3.getTime()) {
						if (CommonUtil.isStringNotEmpty(maxErrMsg)) {
							showDateDialogMsg(maxErrMsg);
						}
						return;
					}
				} catch (ParseException e) {
					
					e.printStackTrace();
				}

			}
			// Every "@" becomes the quoted date, so a script of setDate(@) turns into
			// setDate('yyyy-MM-dd').
			excutFun=excutFun.replace("@", selectdata);//参数有可能是字符串
			contentWebView.getWebkit().loadUrl("javascript:"+excutFun);
        }
	 };
	 
	 /**
	  * The first call builds the builder with a title and an OK button that does nothing. Each
	  * call sets the message and shows a new dialog from that builder.
	  */
	 private void showDateDialogMsg(String msg) {
	    	if(builder == null)
	    		builder=new AlertDialog.Builder(getParent()).setTitle(R.string.messagealert)
	    		.setPositiveButton(R.string.btn_submit, new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				
	    				
	    			}
	    		});
	    	builder.setMessage(msg).show();
	    }
	 
	 
	 @Override
	public void onBackPressed() {
		if(SysClientJsImpl.getInstance().getAllKeyBoard()!=null){
			SysClientJsImpl.getInstance().getAllKeyBoard().hideKeyboard();
			SysClientJsImpl.getInstance().setAllKeyBoard(null);
		}else{
        	this.finish();// 退出此Activity
		}
	}
	 
	 @Override
	protected void onResume() {
		// Cancels the shared timer, as onDestroy and the back key do.
		if (MBankWebViewClient.timer != null) {
			MBankWebViewClient.timer.cancel();
			MBankWebViewClient.timer = null;
		}
		//扫码成功后的回调
		if (qr_type==1&&!"".equals(qr_code)) {
			contentWebView.loadPage("javascript:"+QRCallBack+"("+jsStringLiteral(qr_code.trim())+")", "ss", "");
			qr_code = ""; // delivered once
		}
		
		//银联成功后回调
		if(Utils.getPayResult()!=null&&!Utils.getPayResult().equals("")&&Utils.getPayResult().indexOf("0000")>-1)
		{
			cardNo = Utils.getCardNo();
			new ChinaPayResultTask().execute();
		}
		// Runs on every resume, after the pay result check above.
		CPGlobaInfo.init();
		String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");  	
	   	// Preference keys are the stored phone number followed by "imgPath", so each user has a
	   	// separate cached avatar.
	   	mpath =	settingPreferences.getString(mobile_phone+"imgPath", "");
	   	// The download posts to USER_IMG_GET with the session cookies. On STATUS "1" it fetches
	   	// the returned URL and saves the image as init.png; saveBitmap then records its path. It
	   	// is skipped when cookieList is null.
	   	if(!downicon&&mpath.equals("")){
	   		new Thread()
	   		{
	   			public void run() {
	   				try {
	   					String transURL = MBankURL.getTransPath("USER_IMG_GET");
							
						// A fresh cookie store is filled from the shared list so this request
						// carries the current session.
						CookieStore localCookies = new BasicCookieStore();
						
						if (MBankConstants.cookieList != null) {
							for (Cookie cookie : MBankConstants.cookieList) {
								localCookies.addCookie(cookie);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
			   				
							HttpPost post = new HttpPost(transURL);
							
							HttpContext localContext = new BasicHttpContext();
							
							localContext.setAttribute(ClientContext.COOKIE_STORE,localCookies);
	   						
	   						HttpResponse response = httpClient.execute(post,localContext);
	   						
	   						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	   							String rpstr = EntityUtils.toString(response.getEntity());
	   							
	   							JSONObject j = new JSONObject(rpstr);
								if(j.getString("STATUS").equals("1")){
									String IMAGE_URL=j.getString("URL");
									
									drawable = loadImageFromNetwork(IMAGE_URL);
									
									Bitmap bitmap = drawable2Bitmap(drawable);
									
									saveBitmap(bitmap,"init.png");
								}
							}
						}
	   					
	   				} catch (Exception e) {
	   					
	   					e.printStackTrace();
	   				}
	   			}
	   		}.start();
	   		}
	
	   	// The previous cached file is deleted and the new path stored before upload. Clearing
	   	// userImgPath makes this block run once per new image.
	   	if( userImgPath!=null && !userImgPath.equals("")){
            if(mpath!=null && !mpath.equals("")){
		    	File file=new File(mpath);
		    	file.delete();
		    }
	   		Copy_imagepath=userImgPath;
	   		settingPreferences.edit().putString(mobile_phone+"imgPath", userImgPath).commit();
	   		userImgPath = null;
	   		
	   		new Thread()
	   		{
	   			public void run() {
	   				try {
	   					
	   					File file=new File(Copy_imagepath);
	   					FileInputStream fis = new FileInputStream(file);
						//向服务器发送图片
	   					
	   					userImgPath = null;
	   					
	   					String transURL = MBankURL.getTransPath("USER_IMG_PUT");
							
						CookieStore localCookies = new BasicCookieStore();
						
						for (Cookie cookie : MBankConstants.cookieList) {
							localCookies.addCookie(cookie);
						}
						
						DefaultHttpClient httpClient = new DefaultHttpClient();
		   				
						HttpPost post = new HttpPost(transURL);
						
						HttpContext localContext = new BasicHttpContext();
						
						localContext.setAttribute(ClientContext.COOKIE_STORE,localCookies);
						
						// The body is the raw file stream sent as image/png, with its length taken
						// from available() before any bytes are read.
						BasicHttpEntity entity = new BasicHttpEntity();
			    		
			    		entity.setContent(fis);
			    		
			    		entity.setContentLength(fis.available());
			    		
			    		entity.setContentType("image/png");
			    		
			    		post.setEntity(entity);
	   						
	   						HttpResponse response = httpClient.execute(post,localContext);
	   						
	   						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	   							String rpstr = EntityUtils.toString(response.getEntity());
	   							//强制刷新页面
	   						contentWebView.loadPage(MBankConstants.WEB_ROOT+"login/mpage/PP05000.do", "", flag);
							}			
	   				} catch (Exception e) {
	   					
	   					e.printStackTrace();
	   				}
	   			}
	   		}.start();}
		super.onResume();
	 }
	 
	 private static String jsStringLiteral(String value) {
		 StringBuilder sb = new StringBuilder(value.length() + 2);
		 sb.append('\'');
		 for (int i = 0; i < value.length(); i++) {
			 char c = value.charAt(i);
			 if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				 sb.append(c);
			 } else {
				 String hex = Integer.toHexString(c);
				 sb.append("\\u");
				 for (int p = hex.length(); p < 4; p++) {
					 sb.append('0');
				 }
				 sb.append(hex);
			 }
		 }
		 sb.append('\'');
		 return sb.toString();
	 }
	 
	 /**
	  * Decodes straight from the URL's stream; an IOException yields null. "image.jpg" is only the
	  * source name given to the decoder.
	  */
	 private Drawable loadImageFromNetwork(String imageUrl) {  
	        Drawable drawable = null;  
	        try {  
	            drawable = Drawable.createFromStream(  
	                    new URL(imageUrl).openStream(), "image.jpg");  
	        } catch (IOException e) {  
	            
	        }  
	        return drawable;  
	    }  
	 
	 /**
	  * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn into a new bitmap of
	  * its intrinsic size, using ARGB_8888 unless it is opaque, in which case RGB_565. Any other
	  * type, or null, gives null.
	  */
	 Bitmap drawable2Bitmap(Drawable drawable) {
		   
		    Bitmap bitmap=null;
		    
		    if (drawable instanceof BitmapDrawable) {
		        bitmap= ((BitmapDrawable) drawable).getBitmap();}
		    else if (drawable instanceof NinePatchDrawable) {
		        bitmap = Bitmap.createBitmap(
		                drawable.getIntrinsicWidth(),
		                drawable.getIntrinsicHeight(),
		                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
		                        : Bitmap.Config.RGB_565);
		        Canvas canvas = new Canvas(bitmap);
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
		                drawable.getIntrinsicHeight());
		        drawable.draw(canvas); }
		    return bitmap;
		}
		/**
		 * Writes to <external storage>/hsHeadPhoto/cache/<phone>/name, creating the folder when
		 * missing and deleting an older file of the same name. After a successful write the path
		 * goes into preferences, so the next onResume finds mpath set and skips the download. The
		 * quality argument has no effect for PNG.
		 */
		public void saveBitmap(Bitmap bm, String name) {
			String mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");	
			File file=new File(Environment.getExternalStorageDirectory()+"/hsHeadPhoto/cache/"+mobile_phone);
			
			File f;
			if (!file.exists()) {
				file.mkdirs();
				f = new File(Environment.getExternalStorageDirectory()+"/hsHeadPhoto/cache/"+mobile_phone, name);
			}else{
				f = new File(Environment.getExternalStorageDirectory()+"/hsHeadPhoto/cache/"+mobile_phone, name);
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
	    
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first closes a shown custom keyboard (onBackPressed); else it walks the web
			// history first and cancels the shared timer before leaving the current page.
			if (keyCode == KeyEvent.KEYCODE_BACK && SysClientJsImpl.getInstance().getAllKeyBoard() != null
					&& SysClientJsImpl.getInstance().getAllKeyBoard().isKeyBoardShow()) {
				onBackPressed();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& contentWebView.getWebkit()
							.canGoBack()) {
				if (MBankWebViewClient.timer != null) {
					MBankWebViewClient.timer.cancel();
					MBankWebViewClient.timer = null;
				}
				contentWebView.getWebkit().goBack();
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_BACK){
				// With no page history left, Back leaves the activity.
				finish();
				return true;
			}
			// Keys other than Back go to the default handling.
			return super.onKeyDown(keyCode, event);
		}

	    /**
	     * Posts {"ACCNO": cardNo} as UTF-8 JSON with the session cookies to the CHINAPAY path.
	     * Only STATUS "1" loads CPCallBack; a missing STATUS counts as "". Every exception is
	     * swallowed, and the task returns null with no post-execute step, so nothing else reaches
	     * the UI.
	     */
	    class ChinaPayResultTask extends AsyncTask<Void, Integer, Integer>{
			private JSONObject rpJson;
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					JSONObject logindata = new JSONObject();
					logindata.put("ACCNO",cardNo);
					String transURL = MBankURL.getTransPath("CHINAPAY");
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost post = new HttpPost(transURL);
					HttpEntity entity = new StringEntity(logindata.toString(), "UTF-8");
			        post.setEntity(entity);
			        
			        CookieStore localCookies = new BasicCookieStore();
			        //传输cookie
			        for (Cookie cookie : MBankConstants.cookieList) {
			        	localCookies.addCookie(cookie);
			        }
			        HttpContext localContext = new BasicHttpContext();
					localContext.setAttribute(ClientContext.COOKIE_STORE,localCookies);
					HttpResponse response = httpClient.execute(post,localContext);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String rpstr = EntityUtils.toString(response.getEntity());
						JSONObject json = new JSONObject(rpstr);
						String resultCode = "";
						if (json.has("STATUS")) {
							resultCode = json.getString("STATUS");
						}
						if(resultCode.equals("1")){
							contentWebView.loadPage("javascript:"+CPCallBack, "aaa", "");
						}
					}
				} catch (HttpHostConnectException httpexp) {
					
				} catch (Exception exp) {
					
				}
				return null;
			}
	    }
}
