/*
 * Bridges JavaScript in a WebView to native Android UI. Pages call the annotated methods to show
 * and hide a shared loading dialog, open alerts whose buttons run a JavaScript snippet back in the
 * same WebView, pick a year and month, or end the session. Calls from JavaScript do not arrive on
 * the UI thread, so each method that shows or dismisses a dialog posts its work through
 * act.runOnUiThread. The loading dialog is built once in the constructor and reused, while the
 * alert builder field is replaced for each alert. Both session-end paths clear the static login
 * state, then start a login screen chosen by a stored preference and finish the current activity.
 */
package cn.com.symedor.webkitjsimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankWebViewClient;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.view.YearMonthDataPick;

import org.json.JSONObject;

public class MsgClientJsImpl{
    /**
     * Set from the constructor, but alertinfo, setAlertInfo and sessionTimeOut2 each overwrite it
     * with a new builder before use.
     */
    private AlertDialog.Builder builder;//alert弹框 
    /**
     * Rebuilt on every showSelectYearMonthPick call, so only the picker view in ymdp persists
     * between picks.
     */
    private AlertDialog.Builder yearmPick;
	private  WebView webView;
	private Context ctx;
	private Activity act;
	/**
	 * The single loading dialog that both showWaitPanel and closeWaitPanel act on.
	 */
	private Dialog dialog;
	private  WebView loadingWebView;
	/**
	 * Created lazily on the first year-month pick and reused for later ones.
	 */
	private YearMonthDataPick ymdp;
	AnimationDrawable animationDrawable;

	public MsgClientJsImpl(AlertDialog.Builder builder,Context ctx,WebView webView,Activity act){
		this.builder = builder;
		this.ctx = ctx;
		this.webView = webView;
		this.act = act;
		// The loading dialog is built eagerly, so act must already be non-null here.
		dialog = createLoadingDialog();
	}

	private Dialog createLoadingDialog(){
		LayoutInflater inflater = LayoutInflater.from(act);
		View v = inflater.inflate(R.layout.loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view111);
		
		
		loadingWebView = (WebView) v.findViewById(R.id.webview);
		loadingWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		// A colour of 0 is fully transparent, so only the page content shows over the dialog.
		loadingWebView.setBackgroundColor(0);// 设置颜色 
		loadingWebView.setHorizontalScrollBarEnabled(false);// 水平不显示 
		loadingWebView.setVerticalScrollBarEnabled(false); // 垂直不显示 
		loadingWebView.setOverScrollMode(View.OVER_SCROLL_NEVER); 
		WebSettings settings = loadingWebView.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// The page is loaded once. Every later show reuses it without reloading.
		loadingWebView.loadUrl("file:///android_asset/index.html");
		
		Dialog loadingDialog = new Dialog(act, R.style.loading_dialog1);// 创建自定义样式dialog
		// Back can close this dialog without calling closeWaitPanel, and in that case the timer in
		// MBankWebViewClient is left untouched.
		loadingDialog.setCancelable(true);
		// The content is the inner LinearLayout found by id, not the inflated root, and it is
		// stretched to fill the dialog window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.MATCH_PARENT));
	    return loadingDialog;
	}
	 
	@JavascriptInterface
	public void showWaitPanel(final String msg) {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (act != null) {
					try {
						// Failures from show are printed rather than rethrown, so they do not
						// crash the UI thread.
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	} 
	 
	@JavascriptInterface
	public void closeWaitPanel() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog!=null)
				{
					try {
						dialog.dismiss();
						// The timer is a static shared with MBankWebViewClient. Setting it to null
						// after cancelling means later null checks see no timer.
						if (MBankWebViewClient.timer != null) {
							MBankWebViewClient.timer.cancel();
							MBankWebViewClient.timer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	} 
	
	@JavascriptInterface
	public Dialog ChangeSuccessDialog()
	{
		LayoutInflater inflater = LayoutInflater.from( act );
		View v = inflater.inflate( R.layout.change_success, null);
		LinearLayout layout = (LinearLayout) v.findViewById( R.id.changesuccess );
		Dialog loadingDialog = new Dialog( act, R.style.loading_dialog); // 创建自定义样式dialog
	    loadingDialog.setCancelable( false );
	    loadingDialog.setContentView( layout,new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
	    		LayoutParams.MATCH_PARENT));
	    return loadingDialog;
	}
	
	/**
	 * Same construction as ChangeSuccessDialog, using the network layout. It lacks the annotation,
	 * so pages cannot reach it.
	 */
	public Dialog NetworkAnomalyDialog()
	{
		LayoutInflater inflater = LayoutInflater.from( act );
		View v = inflater.inflate( R.layout.network_anomaly, null);
		LinearLayout layout = (LinearLayout) v.findViewById( R.id.network );
		Dialog loadingDialog = new Dialog( act, R.style.loading_dialog); // 创建自定义样式dialog
	    loadingDialog.setCancelable( false );
	    loadingDialog.setContentView( layout, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
	    		LayoutParams.MATCH_PARENT));
	    return loadingDialog;
	}

	@JavascriptInterface
	public void alertinfo(final String confirmStr, final String callbackFun)
	{
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
    				// A fresh builder replaces the shared one, so a button of an earlier alert (such
    				// as setAlertInfo's cancel button) does not carry over into this one.
    				MsgClientJsImpl.this.builder = new AlertDialog.Builder( act );
    				MsgClientJsImpl.this.builder.setMessage( confirmStr );
    				MsgClientJsImpl.this.builder.setTitle( ctx.getResources().getString(R.string.alertMsg ));
    				MsgClientJsImpl.this.builder.setPositiveButton(ctx.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener(){
    					@Override
    					public void onClick( DialogInterface dialog, int which ){
        					try
        					{
        						// callbackFun is run verbatim as a javascript: URL. For example,
        						// "done()" loads "javascript:done()". With null or an empty string
        						// the button only closes the alert.
        						if( callbackFun!=null && !"".equals( callbackFun ))
        						{
            				         webView.loadUrl("javascript:"+callbackFun);
        						}
        					}
        					catch( Exception ex )
        					{
        						ex.printStackTrace();
        					}
    					}
    				});
        			AlertDialog dialog = MsgClientJsImpl.this.builder.create();
        			// Back events with a repeat count of 0, which covers the first press and its
        			// release, are consumed. So back does not close the alert even though it is
        			// cancelable, and only the button does.
        			dialog.setOnKeyListener( new OnKeyListener(){
        				@Override
            			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
        					if( keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 )
                			{
        						return true;
                			}
            				return false;
            			}
        			});
        			dialog.setCancelable( true );
        			// Touches outside the alert are ignored too.
        			dialog.setCanceledOnTouchOutside( false );
        			dialog.show();
				}
            	catch( Exception ex )
            	{
            		ex.printStackTrace();
            	}
			}
		});
    }
	
	@JavascriptInterface
	public void setAlertInfo(final String alertjsonstr ) 
	{
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// Invalid JSON throws here and is caught below, so no alert appears. A missing
					// msg or title becomes an empty string through optString.
					final JSONObject alert = new JSONObject( alertjsonstr );
					// A fresh builder replaces the shared one, so buttons from an earlier alert do
					// not carry over into this one.
					MsgClientJsImpl.this.builder = new AlertDialog.Builder( act );
					MsgClientJsImpl.this.builder.setMessage(alert.optString( "msg" ));
					MsgClientJsImpl.this.builder.setTitle( alert.optString( "title" ));
					// A button appears only when its flag is true; optBoolean also accepts the
					// string "true". For example,
					// {"ok_btn":true,"ok_text":"OK","ok_func":"next()"} gives one button that
					// loads javascript:next(). With neither flag set, the alert has no buttons.
					if(alert.has( "ok_btn" ) && alert.optBoolean( "ok_btn" ))
					{
						MsgClientJsImpl.this.builder.setPositiveButton(alert.optString( "ok_text" ), new DialogInterface.OnClickListener(){
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								if( alert.has( "ok_func" ) && !"".equalsIgnoreCase( alert.optString( "ok_func" )) )
								{
			         				webView.loadUrl("javascript:"+alert.optString( "ok_func" ));
								}
								dialog.dismiss();
							}
						});
					}
					// The keys are spelled "cancle_…" and must match that spelling in the page's
					// JSON.
					if(alert.has( "cancle_btn" )  && alert.optBoolean( "cancle_btn" ) )
					{
						MsgClientJsImpl.this.builder.setNegativeButton(alert.optString( "cancle_text" ), new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								if( alert.has( "cancle_func" ) && !"".equalsIgnoreCase( alert.optString( "cancle_func" )) )
								{
				         			webView.loadUrl("javascript:"+alert.optString( "cancle_func" ));
								}
								dialog.dismiss();
							}
						});
					}
					
					final AlertDialog dialog = MsgClientJsImpl.this.builder.create();
					// If the activity is finishing, the dialog is created but never shown.
					if(!act.isFinishing())
					{
						dialog.setOnKeyListener( new OnKeyListener(){
                			@Override
                			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
                				if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
                    			{
                    				return true;
                    			}
                				return false;
                			}
                		});
	        			dialog.setCancelable( true );
						dialog.setCanceledOnTouchOutside( false );
						dialog.show();
					}
		        	
				}catch( Exception e ){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void showSelectYearMonthPick(String selectJsonStr) 
	{
		final String initdata;
		final String callback;
		try {
			// The JSON is parsed on the calling thread. getString throws when "text" or "callback"
			// is missing, and the catch below then drops the request before anything is posted.
			final JSONObject json = new JSONObject(selectJsonStr);
			initdata = json.getString("text");
			callback = json.getString("callback");
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if( ymdp==null)
					{
						ymdp = new YearMonthDataPick(act);
					}
					 yearmPick = new AlertDialog.Builder(act);
					 yearmPick.setTitle(ctx.getResources().getString(R.string.year_mounth_select));
     				 // The picker supplies its view through setup on each show. initData then
     				 // seeds it from "text" before the dialog appears.
     				 yearmPick.setView(ymdp.setup());
     				 yearmPick.setPositiveButton(ctx.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 							// The selection is passed as a single-quoted string argument. For
 							// example, callback "setMonth" yields javascript:setMonth('<selected
 							// text>').
 							webView.loadUrl("javascript:"+callback+"('"+ymdp.getSelectText()+"')");
 						}
 					});
     				 // A null listener means cancel only closes the picker, and no callback runs.
     				 yearmPick.setNegativeButton(ctx.getResources().getString(R.string.alert_dialog_cancel), null);
     				 ymdp.initData(initdata);
     				 yearmPick.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@JavascriptInterface
	public void sessionTimeOut()
	{
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This already runs on the UI thread, so the runOnUiThread inside closeWaitPanel
				// executes immediately and dismisses the loading dialog before the activity
				// finishes.
				closeWaitPanel();
				MBankConstants.cookieList = null;
				UserLoginInfo.getInstances().setLoginStatus(false);
				((DBankApplication)((BasicActivity)act).getApplication()).setHttpClient(null);
				MBankConstants.gd_pop_url = "";
				// act is cast to BasicActivity here, so this bridge must be attached to one. The
				// stored flag chooses the lock login screen, and it defaults to false, which gives
				// the plain login screen.
				boolean userPhoneLock = ((BasicActivity)act).settingPreferences.getBoolean("USER_LOCK2", false);
				Intent intent;
        		if(userPhoneLock)
        		{
        			intent = new Intent(act,LockLoginActivity.class);
        		}
        		else
        		{
        			intent = new Intent(act,LoginActivity.class);
        		}
        		act.startActivity(intent);
        		// Finishing after starting the login screen removes this activity from the back
        		// stack.
        		act.finish();
			}
		});
		
	}
	
	@JavascriptInterface
	public void sessionTimeOut2()
	{
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					builder = new AlertDialog.Builder(act);
					builder.setCancelable(false);
					builder.setMessage( ctx.getResources().getString(R.string.session_timeout));
					builder.setTitle( ctx.getResources().getString(R.string.systemMSG) );
					builder.setNegativeButton(null, null);
					AlertDialog dialog = builder.setPositiveButton(ctx.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeWaitPanel();
							MBankConstants.cookieList = null;
							UserLoginInfo.getInstances().setLoginStatus(false);
							((DBankApplication)((BasicActivity)act).getApplication()).setHttpClient(null);
							MBankConstants.gd_pop_url = "";
							boolean userPhoneLock = ((BasicActivity)act).settingPreferences.getBoolean("USER_LOCK2", false);
							Intent intent;
	                		if(userPhoneLock)
	                		{
	                			intent = new Intent(act,LockLoginActivity.class);
	                		}
	                		else
	                		{
	                			intent = new Intent(act,LoginActivity.class);
	                		}
	                		act.startActivity(intent);
	                		act.finish();
						}
					}).create();
					
					dialog.setOnKeyListener( new OnKeyListener(){
						@Override
            			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
							if( keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 )
	            			{
                				return true;
	            			}
            				return false;
            			}
        			});
					// The key listener below consumes back and outside touches are ignored, so the
					// OK button is the only way to close the dialog, despite setCancelable(true).
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
	
	/**
	 * Returns null for any argument. Because it takes a parameter, it overloads Object.getClass()
	 * rather than overriding it.
	 */
	public Object getClass(Object object) {
		return null;
	}
}
