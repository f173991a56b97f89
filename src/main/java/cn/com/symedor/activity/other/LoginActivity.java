/*
 * Runs the login screen, from credential entry through the server call to the page the user lands
 * on next. initGui reads the intent extras flag, toPage and toPage2 and prefills a masked saved
 * phone number. initAction attaches custom on-screen keyboards to the two fields, and the password
 * itself is kept in the AllKeyBoard2 buffer. onClick checks the input and starts loginAction on a
 * worker thread, which encrypts and posts the request through sendLoginClient and then routes on
 * the response flags. The worker thread and the UI share rpJson, settingPreferences keys, static
 * MBankConstants fields and the handler message codes 1, 3, 4 and 2001.
 */
package cn.com.symedor.activity.other;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.symedor.R;
import cn.com.symedor.activity.keybord.DialogWidget;
import cn.com.symedor.activity.keybord.PasswordView;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.lock.LockResetActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.view.QuitDialog;
import cn.com.symedor.view.key.AllKeyBoard;
import cn.com.symedor.view.key.AllKeyBoard2;

import com.obderia.mbank.util.security.CryptoUtil;
import com.obderia.utils.common.AndroidUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick switch, keyed on view id, serves the submit,
 * back, remember, forgot-password, register and gesture-reset controls.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener{

    private TextView tvTop;
    private Button bt_left, bt_right, login_btn_submit, regist_btn_submit;
    private TextView forget_psw;
    /**
     * Destination selector from the intent: "0" IndexActivity, "1" MyActivity, "2"
     * ProductActivity, "3" FoundActivity, "4" go back per toPage or finish; null or any other
     * value falls to IndexActivity.
     */
    private String flag;
    private Dialog dialog;
    private EditText pwd_username_tv,pwd_pwd_tv,nomrl_coder_tv;
    /**
     * Full phone number read from the preference "USER_MOBILEPHOEN". It replaces the masked text
     * in the username field when the user submits that masked text.
     */
    private String mobile_phone;
    /**
     * Mirrors the preference "rember" and drives the remember icon; onClick toggles it and writes
     * it back immediately.
     */
    private boolean rember = false;
    private boolean setGesture = true;
    private ImageView rember_name_iv;
    protected String loginName;//登录用户名
    /**
     * Relative page paths appended to MBankConstants.WEB_ROOT by GoPage when flag is "4"; toPage2
     * is the fallback when there is no card number or toPage is empty.
     */
    private String toPage;
    private String toPage2;
    private LinearLayout loginLayout;

    protected AllKeyBoard allKeyBoardname;// 用户名键盘
    protected AllKeyBoard2 allKeyBoardname2;// 登录密码键盘
    private ImageView imagecoder;
    private LinearLayout imageCodeLina;
    public Bitmap bitmap;
    /**
     * Shared with mba. initData takes mba's client, sendLoginClient creates and stores one when it
     * is still null, and saveCookie reads its cookie store.
     */
    private HttpClient httpClient;
    /**
     * Last parsed login response. It is written on the worker thread and later read by the gesture
     * dialog callbacks on the UI thread.
     */
    protected JSONObject rpJson;
    /**
     * Hidden by handler message 2001.
     */
    private ProgressBar login_wait;
    /**
     * Dismissed and set to null by both PasswordView callbacks in getDecorViewDialog.
     */
    private DialogWidget mDialogWidget;
    private TextView lockreset;//重设手势密码
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Clears the password held in the keyboard buffer before hiding and dropping both
        // keyboards, so the secret does not outlive the screen.
        if(allKeyBoardname2!=null)
        {
            allKeyBoardname2.clearPsw();
        }
        if (allKeyBoardname2 != null) {
            allKeyBoardname2.hideKeyboard();
            allKeyBoardname2 = null;
        }
        if (allKeyBoardname != null) {
            allKeyBoardname.hideKeyboard();
            allKeyBoardname = null;
        }
        super.onDestroy();
    }
    @Override
    protected int getContentLayout() {
        return R.layout.loginactivity;
    }

    @Override
    protected void initGui() {
        // Extras are read once here; getStringExtra yields null for a missing key, which GoPage
        // and the back button treat as the IndexActivity case.
        flag = getIntent().getStringExtra("flag");
        toPage = getIntent().getStringExtra("toPage");
        toPage2 = getIntent().getStringExtra("toPage2");
        tvTop = (TextView) findViewById(R.id.tvTop);
        // Fixes the title height from a dimension resource so it matches the other top bars that
        // use the same dimen.
        tvTop.setHeight((int) getResources().getDimension(
                R.dimen.home_top_tv_height));
        tvTop.setText("登录");
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.GONE);
        login_btn_submit = (Button) findViewById(R.id.login_btn_submit);
        pwd_username_tv =(EditText) findViewById(R.id.pwd_username_tv1);
        pwd_pwd_tv = (EditText) findViewById(R.id.pwd_pwd_tv);
        regist_btn_submit = (Button) findViewById(R.id.regist_btn_submit);
        forget_psw = (TextView) findViewById(R.id.forget_psw);
        // Colours the forgot-password link through its Paint and turns on antialiasing for the
        // text.
        forget_psw.getPaint().setColor(getResources().getColor(R.color.red));
        forget_psw.getPaint().setAntiAlias(true); // 设置画笔的锯齿效果

        forget_psw.setOnClickListener(this);
        regist_btn_submit.setOnClickListener(this);
        rember_name_iv = (ImageView) findViewById(R.id.rember_name_iv);
        rember_name_iv.setOnClickListener(this);

        // The saved number is prefilled only when "rember" is true; here the read defaults to
        // false when the key is absent.
        if (settingPreferences.getBoolean("rember", false)) {

            // 读取保存的手机号
            if (settingPreferences.contains("USER_MOBILEPHOEN")) {
                mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN",
                        "");
            }
            // Only a non-empty number posts message 1, which shows it in masked form; the handler
            // is a field, so it already exists at this point.
            if (mobile_phone != null && !"".equalsIgnoreCase(mobile_phone)) {
                handler.sendEmptyMessage(1);
            }
        }
        lockreset =(TextView) findViewById(R.id.lockreset);
        lockreset.setOnClickListener(this);

        // When the foreground activity is not this screen, only a long toast warns the user; the
        // screen stays open and works normally.
        if(!isTopActivity()){
            Toast.makeText(this,"登录页面可能已被劫持，请确保手机环境安全后重试",Toast.LENGTH_LONG).show();
        }

    }

    @SuppressWarnings("deprecation")
    private boolean isTopActivity(){
        boolean isTop = false;
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentName = manager.getRunningTasks(1).get(0).topActivity;
        if(componentName.getClassName().contains("LoginActivity")){
            isTop = true;
        }
        return isTop;
    }

    /**
     * Handler bound to the thread that creates the activity; the worker thread posts UI changes
     * through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Posts to the main thread. It expands the form to show the image-code row only when isShow is
     * true and the row is currently GONE, then sets MBankConstants.isshow, which the login-success
     * paths reset to false.
     */
    public void showImageCode(final boolean isShow) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isShow) {
                    if (imageCodeLina.getVisibility() == View.GONE) {
                        imageCodeLina.setVisibility(View.VISIBLE);
                        loginLayout.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.login_input_bg03));
                        ViewGroup.LayoutParams formlp = loginLayout
                                .getLayoutParams();
                        formlp.height = (int) getResources().getDimension(
                                R.dimen.login_layout_bg_height3);
                        loginLayout.setLayoutParams(formlp);
                        MBankConstants.isshow = true;
                    }
                }
            }
        });
    }

    /**
     * Copies the client's cookies into the static MBankConstants.cookieList so that later screens
     * can reuse the session. The cast requires the client to be an AbstractHttpClient, otherwise a
     * ClassCastException is thrown.
     */
    private void saveCookie() {
        AbstractHttpClient httpClient = (AbstractHttpClient) this.httpClient;
        MBankConstants.cookieList = httpClient.getCookieStore().getCookies();
        for (Cookie cookie : MBankConstants.cookieList) {
            String cookieString = cookie.getName() + "=" + cookie.getValue()
                    + "; " + "domain=" + cookie.getDomain();
        }
    }

    @Override
    protected void initAction() {

        bt_left.setOnClickListener(this);
        login_btn_submit.setOnClickListener(this);

        // Reacts to every motion event, not only ACTION_DOWN, so one tap can build and show a
        // fresh AllKeyBoard more than once. Returning false lets the EditText still handle the
        // touch itself.
        pwd_username_tv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pwd_username_tv.requestFocus();

                // Suppresses the system IME for this field; hideSoftInputFromWindow below also
                // dismisses any IME that is already open, so only the custom keyboard shows.
                hideSoftInputMethod(pwd_username_tv);

                allKeyBoardname = new AllKeyBoard(LoginActivity.this, pwd_username_tv,
                        false, 5);
                allKeyBoardname.showKeyboard();
                // Puts the caret at the end of the existing text so the custom keyboard appends to
                // it.
                pwd_username_tv.setSelection(pwd_username_tv.getText().toString()
                        .length());
                InputMethodManager im = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });
        // Runs only on ACTION_DOWN. It empties the field so that the new keyboard starts with a
        // blank password. loginAction reads the real password from allKeyBoardname2.getPsw(),
        // while onClick only checks the field's text length.
        pwd_pwd_tv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    pwd_pwd_tv.requestFocus();

                    pwd_pwd_tv.setText("");

                    hideSoftInputMethod(pwd_pwd_tv);

                    // The activity reference comes from BasicActivity; each touch replaces the
                    // previous AllKeyBoard2 instance together with its buffer.
                    allKeyBoardname2 = new AllKeyBoard2(activity, pwd_pwd_tv,
                            false, 1);
                    allKeyBoardname2.showKeyboard();
                    pwd_pwd_tv.setSelection(pwd_pwd_tv.getText().toString().length());
                    InputMethodManager im = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return false;
            }
        });
    }

    /*
     * 键盘弹出
     */
    protected View getDecorViewDialog(EditText mClearEditText) {

        // Builds a PasswordView whose callbacks both dismiss and clear mDialogWidget. Only
        // onSurePay also shows a success toast, and the entered password argument is not passed
        // on.
        return PasswordView.getInstance(this, new PasswordView.OnPayListener() {

            @Override
            public void onSurePay(String password) {
                mDialogWidget.dismiss();
                mDialogWidget = null;
                Toast.makeText(getApplicationContext(), "交易成功",
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelPay() {
                mDialogWidget.dismiss();

                mDialogWidget = null;

            }
        }, mClearEditText).getView();
    }

    @Override
    protected void initData() {
        // Defaults to true and writes the value back, so the "rember" key exists after the first
        // run; the icon then reflects it.
        rember = settingPreferences.getBoolean("rember", true);
        settingPreferences.edit().putBoolean("rember", rember).commit();
        rember_name_iv.setBackgroundResource(rember ? R.drawable.rember_psw_on : R.drawable.rember_psw_off);
        // This may be null; sendLoginClient then creates a client and stores it in mba.
        httpClient = mba.getHttpClient();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn_submit:
                // Checks run in order: empty username, username under 11 characters, empty
                // password, password under 6 characters. The first failing check shows its message
                // and stops, so "1381234" (7 chars) gets the under-11 message.
                if ("".equalsIgnoreCase(pwd_username_tv.getText().toString())) {
                    runOpertionByMainThread("用户名或者密码不能为空");
                } else if (pwd_username_tv.getText().toString().length() < 11) {
                    runOpertionByMainThread("用户名不能少于11位");
                } else if ("".equalsIgnoreCase(pwd_pwd_tv.getText().toString())) {
                    runOpertionByMainThread("用户名或者密码不能为空");
                } else if (pwd_pwd_tv.getText().toString().length() < 6) {
                    runOpertionByMainThread("密码不足6位");
                } else {
                    loginName = pwd_username_tv.getText().toString();

                    // 显示的是掩码手机号时使用保存的号码
                    if (loginName.substring(3, 7).equals("****")) {
                        loginName = mobile_phone;
                    }
                    // The progress dialog is shown before the thread starts; loginAction's finally
                    // block closes it on every exit path.
                    showDialog();
                    loginAction();
                }

                break;
            case R.id.bt_left:
                //隐藏左下右出的键盘
                if(allKeyBoardname2!=null)
                {
                    allKeyBoardname2.hideKeyboard();
                    allKeyBoardname2=null;
                }
                if(allKeyBoardname!=null){
                    allKeyBoardname.hideKeyboard();
                    allKeyBoardname=null;
                }
                if (flag != null) {
                    if (flag.equals("0")) {
                        Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                        startActivity(intent);
                    } else if (flag.equals("1")) {
                        Intent intent = new Intent(LoginActivity.this, MyActivity.class);
                        startActivity(intent);
                    } else if (flag.equals("2")) {
                        Intent intent = new Intent(LoginActivity.this, ProductActivity.class);
                        startActivity(intent);
                    } else if (flag.equals("3")) {
                        Intent intent = new Intent(LoginActivity.this, FoundActivity.class);
                        startActivity(intent);
                    } else if (flag.equals("4")) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rember_name_iv:
                // Switching on also blanks the saved phone number, so a later login saves a fresh
                // one; switching off keeps what was stored.
                if (rember) {
                    rember_name_iv
                            .setBackgroundResource(R.drawable.rember_psw_off);
                    rember = false;
                } else {
                    rember_name_iv
                            .setBackgroundResource(R.drawable.rember_psw_on);
                    settingPreferences.edit().putString("USER_MOBILEPHOEN", "").commit();
                    rember = true;
                }
                settingPreferences.edit().putBoolean("rember", rember).commit();
                break;
            case R.id.forget_psw:
                // The target URL goes into the static MBankConstants.gd_pop_url before
                // BBarActivity is started. It is the configured path plus the bank code.
                MBankConstants.gd_pop_url = MBankURL.getTransPath("WANGJIMIMA_URL") + "&bankCode=" + DBankApplication.getBankCode();
                Intent intent2 = new Intent(LoginActivity.this,
                        BBarActivity.class);
                startActivity(intent2);
                break;
            case R.id.regist_btn_submit:
                // Replaces the "@deviceNo" placeholder in the configured path with the Wi‑Fi MAC
                // address from AndroidUtil, then appends the bank code.
                MBankConstants.gd_pop_url = MBankURL.getTransPath("ZIZHUZHUCE_URL").replace("@deviceNo", AndroidUtil.getLocalMacAddressFromWifiInfo(this)) + "&bankCode=" + DBankApplication.getBankCode();
                Intent intent3 = new Intent(LoginActivity.this,
                        BBarActivity.class);
                startActivity(intent3);
                break;

            case R.id.lockreset:
                // userPhoneLock comes from BasicActivity; when it is false only a toast is shown.
                // Otherwise flag is passed on so the gesture screen can route the user the same
                // way.
                if(userPhoneLock){
                    Intent intent = new Intent(LoginActivity.this, LockLoginActivity.class);
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                }else {
                    Toast.makeText(LoginActivity.this, "您还未开通手势密码功能", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Marks the user logged in and stores the full login name rather than the masked one. It then
     * saves cookies and records "mobileNo"; if that key is missing, the earlier steps have already
     * run and only the exception is logged.
     */
    private void LoginSussess(JSONObject rpJson) {
        try {
            MBankConstants.isshow = false;
            UserLoginInfo.getInstances().setLoginStatus(true);
            settingPreferences.edit()
                    .putString("USER_MOBILEPHOEN", loginName).commit();
            saveCookie();

            MBankConstants.user_phone = rpJson.getString("mobileNo");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as LoginSussess except that UserLoginInfo's login status is not set, so the
     * account-opening path does not count as logged in here.
     */
    private void LoginSussessOpenAccount(JSONObject rpJson) {
        try {
            MBankConstants.isshow = false;

            settingPreferences.edit()
                    .putString("USER_MOBILEPHOEN", loginName).commit();
            saveCookie();

            MBankConstants.user_phone = rpJson.getString("mobileNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 登录
    public void loginAction() {
        // Network and crypto run off the main thread; UI changes go back through handler, mHandler
        // or runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject logindata = new JSONObject();
                    logindata.put("BANKCODE", DBankApplication.getBankCode());
                    logindata.put("LOGONID", loginName);
                    logindata.put("CHANNELTYPE", "02");
                    logindata.put("versionId",DBankApplication.getVersion());
                    logindata.put("DeviceModel","android");
                    logindata.put("CustVer", DBankApplication.getVersion());
                    //处理密码
                    logindata.put( "loginPwd", RSASecurity.encryptPsw(allKeyBoardname2.getPsw(), LoginActivity.this));
                    logindata.put("DEVICENO", settingPreferences.getString("DEVICENO", ""));
                    // The whole JSON payload, including the already encrypted password, is
                    // encrypted again with CryptoUtil using mba before it is sent.
                    String loginStr = CryptoUtil.encryptData(mba,
                            logindata.toString());
                    rpJson = sendLoginClient(loginStr, "LOGIN_URL");

                    // 请求完成后清除密码信息
                    if(allKeyBoardname2!=null)
                    {
                        allKeyBoardname2.clearPsw();
                    }


                    // A null response means sendLoginClient has already posted an error message
                    // (code 4), so the thread just exits.
                    if (rpJson == null || rpJson.equals("")) {
                        return;
                    }

                    String custNo="";
                    if(rpJson.has("custNo")){
                        custNo =  rpJson.getString("custNo");
                    }
                    String idNo="";
                    if(rpJson.has("idNo")){
                        idNo =  rpJson.getString("idNo");
                    }

                    // STATUS "1" is success. Message 3 clears the visible password field on the UI
                    // thread before routing starts.
                    if ("1".equals(rpJson.getString("STATUS"))) {
                        handler.sendEmptyMessage(3);

                        String cardNo = "";
                        if (rpJson.has("cardNo")) {
                            cardNo = rpJson.getString("cardNo");
                        }

                        String name = "";
                        if (rpJson.has("name")) {
                            name = rpJson.getString("name");
                        }

                        // needResetPassword "1" leads to the account-opening flow: gd_pop_url is
                        // set to the configured path, and the user is sent either to device
                        // binding or straight to BBarActivity.
                        if(rpJson.has("needResetPassword")&&"1".equals(rpJson.getString("needResetPassword"))){

                            // needSmsValidation "0" means the device must be bound first, so the
                            // SMS check comes before the account-opening page.
                            if("0".equals(rpJson.getString("needSmsValidation"))){
                                Intent i = new Intent(LoginActivity.this,BindingEquipmentActivity.class);
                                i.putExtra("flag",flag);
                                startActivity(i);
                                LoginSussessOpenAccount(rpJson);
                                MBankConstants.gd_pop_url = MBankURL.getTransPath("PILIANGKAIHU_URL");
                            }else{
                                // Without SMS binding, the session is recorded and BBarActivity
                                // opens; this screen finishes, whereas in the binding branch above
                                // it stays on the back stack.
                                LoginSussessOpenAccount(rpJson);
                                MBankConstants.gd_pop_url = MBankURL.getTransPath("PILIANGKAIHU_URL");
                                Intent i = new Intent(LoginActivity.this,BBarActivity.class);
                                startActivity(i);
                                LoginActivity.this.finish();
                            }

                        }else{
                            // Each value is committed separately, and a key missing from the
                            // response is stored as an empty string.
                            settingPreferences.edit()
                                    .putString("CARD_NO", cardNo)
                                    .commit();
                            settingPreferences.edit()
                                    .putString("USER_CARDNO", custNo)
                                    .commit();
                            settingPreferences.edit()
                                    .putString("USER_IDNO", idNo)
                                    .commit();
                            settingPreferences.edit()
                                    .putString("NAME", name)
                                    .commit();

                            LoginSussess(rpJson);

                            // USER_LOCK2 becomes true whenever the response contains
                            // "HaveHandSignal", whatever its value, and false otherwise.
                            if (rpJson.has("HaveHandSignal")) {
                                String HaveHandSignal = rpJson.getString("HaveHandSignal");
                                settingPreferences.edit().putBoolean("USER_LOCK2", true).commit();
                            }else
                            {
                                settingPreferences.edit().putBoolean("USER_LOCK2", false).commit();
                            }

                            // needHandSignal "1": SMS "0" means binding first. Otherwise a pending
                            // gd_pop_url opens BBarActivity, or this screen finishes when
                            // MBankConstants.lcLogin is true; with no pending URL, GoPage routes
                            // by flag.
                            if(rpJson.has("needHandSignal")&&"1".equals(rpJson.getString("needHandSignal")))
                            {
                                if("0".equals(rpJson.getString("needSmsValidation")))
                                {
                                    Intent intent = new Intent(LoginActivity.this, BindingEquipmentActivity.class);
                                    intent.putExtra("flag", flag);
                                    startActivity(intent);
                                }
                                else {
                                    // Only an empty string counts as no pending page; a null
                                    // gd_pop_url is treated as pending.
                                    if (!"".equals(MBankConstants.gd_pop_url )){
                                        if(MBankConstants.lcLogin==false){
                                            Intent intent = new Intent(LoginActivity.this, BBarActivity.class);
                                            startActivity(intent);
                                        }else{
                                            LoginActivity.this.finish();
                                        }
                                    }else{
                                        GoPage(cardNo);
                                    }

                                }
                            }
                            else if(rpJson.has("needHandSignal")&&"0".equals(rpJson.getString("needHandSignal")))
                            {
                                LoginSussess(rpJson);

                                if (cardNo==null||"".equals(cardNo)){
                                    try {
                                        if("0".equalsIgnoreCase(rpJson.getString("needSmsValidation"))){
                                            Intent intent = new Intent(LoginActivity.this, BindingEquipmentActivity.class);
                                            intent.putExtra("flag", flag);
                                            startActivity(intent);
                                        }else{
                                            GoPage(cardNo);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // Copies to effectively final locals so the dialog's anonymous
                                    // listeners can read them after this method moves on.
                                    final String  savedCardNo = cardNo;
                                    final String savedCustNo = custNo;
                                    final String savedIdNo = idNo;
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            // Dims the window to half opacity while the question
                                            // is shown; both dialog callbacks restore alpha to 1.
                                            WindowManager.LayoutParams lp = getWindow()
                                                    .getAttributes();
                                            lp.alpha = 0.5f;
                                            getWindow().setAttributes(lp);
                                            final QuitDialog quitDialog = new QuitDialog(
                                                    LoginActivity.this, "是否设置手势密码?", "否",
                                                    "是");

                                            // Outside touches cannot dismiss the dialog, so one of
                                            // the two buttons must be pressed to continue.
                                            quitDialog
                                                    .setCanceledOnTouchOutside(false);
                                            quitDialog.show();

                                            quitDialog
                                                    .setClicklistener(new QuitDialog.ClickListenerInterface() {

                                                        @Override
                                                        public void doCancel() {
                                                            quitDialog.dismiss();
                                                            WindowManager.LayoutParams lp = getWindow()
                                                                    .getAttributes();
                                                            lp.alpha = 1f;
                                                            getWindow()
                                                                    .setAttributes(lp);

                                                            try {
                                                                if("0".equalsIgnoreCase(rpJson.getString("needSmsValidation"))){
                                                                    Intent intent = new Intent(LoginActivity.this, BindingEquipmentActivity.class);
                                                                    intent.putExtra("flag", flag);
                                                                    startActivity(intent);
                                                                }else{
                                                                    GoPage(savedCardNo);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        @Override
                                                        public void doResponse() {
                                                            quitDialog.dismiss();
                                                            WindowManager.LayoutParams lp = getWindow()
                                                                    .getAttributes();
                                                            lp.alpha = 1f;
                                                            getWindow()
                                                                    .setAttributes(lp);
                                                            // 跳转到手势密码
                                                            Intent intent = new Intent(
                                                                    LoginActivity.this,
                                                                    LockResetActivity.class);
                                                            intent.putExtra("custNo", savedCustNo);
                                                            intent.putExtra("idNo",savedIdNo);
                                                            intent.putExtra("flag", flag);
                                                            intent.putExtra(
                                                                    "toPage",
                                                                    toPage);
                                                            intent.putExtra(
                                                                    "toPage2",
                                                                    toPage2);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });

                                        }

                                    });

                                    // Returns while the dialog is still open; the finally block
                                    // still closes the progress dialog, and the dialog callbacks
                                    // carry the navigation from here.
                                    return;
                                }
                            }

                        }


                    } else {
                        // Failure: message 4 shows the server's "MSG" text and the password field
                        // is emptied; a response without "MSG" throws, which the outer catch logs.
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = rpJson.getString("MSG");
                        handler.sendMessage(msg);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                pwd_pwd_tv.setText("");

                            }
                        });

                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // Runs on every exit, including the early returns and exceptions, so the
                    // progress dialog never stays open.
                    closeDialog();
                }
            }
        }.start();
    }

    /**
     * Message codes: 1 shows the saved number masked unless the intent's "otherPhone" extra is
     * true, for example "13812345678" becomes "138****5678". 3 empties the password field, 4 shows
     * msg.obj as text, and 2001 hides login_wait.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!getIntent().getBooleanExtra("otherPhone", false)) {
                        pwd_username_tv.setText(mobile_phone.substring(0, 3)
                                + "****"
                                + mobile_phone.substring(mobile_phone.length() - 4,
                                mobile_phone.length()));
                        return;
                    }
                    pwd_username_tv.setText("");
                    return;
                case 3:
                    pwd_pwd_tv.setText("");
                    return;
                case 4:
                    runOpertionByMainThread(String.valueOf(msg.obj));
                    return;
                case 2001:
                    login_wait.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 发送登录请求的方法
     *
     * @param rqStr
     *            请求报文
     * @param url
     *            请求URL的配置名
     * @return 响应的JSON对象
     */
    public JSONObject sendLoginClient(String rqStr, String url) {
        // Resolves the configured URL name with MBankURL.getTransPath and posts rqStr as a UTF‑8
        // body. It returns the parsed JSON only on HTTP 200 and null otherwise.
        String msg = null;
        JSONObject rpJson = null;
        HttpResponse response;
        HttpEntity entity;
        try {
            String transURL = MBankURL.getTransPath(url);
            HttpPost request = new HttpPost(transURL);
            entity = new StringEntity(rqStr, "UTF-8");
            request.setEntity(entity);

            // A lazily created client is stored in mba so that later requests share its cookie
            // store, which saveCookie then copies.
            if (null == httpClient) {
                httpClient = HttpTools.getInstence().getHttpClient(this);
                mba.setHttpClient(httpClient);
                response = httpClient.execute(request);
            }else{
                response = httpClient.execute(request);
            }

            // A non-200 status sets the server-error text. A 200 body that is not valid JSON
            // throws, so it is reported with the system-exception text instead.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String rpstr = EntityUtils.toString(response
                        .getEntity());
                rpJson = new JSONObject(rpstr);
            } else {
                msg = getResources().getString(
                        R.string.login_faill_services_erroecode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = getResources().getString(
                    R.string.system_exception_please_login_agin);
            // Returning from the catch block still runs the finally block, so the error is posted
            // as message 4 before null reaches the caller.
            return rpJson;
        } finally {
            if (msg != null) {
                Message message = new Message();
                message.what = 4;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }
        return rpJson;
    }

    /**
     * Hides and drops both keyboards. super is not called, so this override does not close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        //隐藏左下右出的键盘

        if(allKeyBoardname2!=null)
        {
            allKeyBoardname2.hideKeyboard();
            allKeyBoardname2=null;
        }
        if(allKeyBoardname!=null){
            allKeyBoardname.hideKeyboard();
            allKeyBoardname=null;
        }
    }
    /*
     * 重写onKeyDown()方法，监听返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is reported as consumed (true); any other key
        // goes to the superclass.
        boolean isBack = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                isBack = super.onKeyDown(keyCode, event);
                break;
        }
        return isBack;
    }

    /**
     * Final navigation after login: picks the target by flag, requests a fade transition, starts
     * it and finishes this screen. Flag "4" uses toPage and toPage2, so callers passing "4" must
     * supply those extras whenever their branch is reached.
     */
    public void GoPage(String cardNo){
        if (flag != null) {
            Intent intent = null;
            if (flag.equals("0")) {
                intent = new Intent(LoginActivity.this, IndexActivity.class);
            } else if (flag.equals("1")) {
                intent = new Intent(LoginActivity.this, MyActivity.class);
            } else if (flag.equals("2")) {
                intent = new Intent(LoginActivity.this, ProductActivity.class);
            } else if (flag.equals("3")) {
                intent = new Intent(LoginActivity.this, FoundActivity.class);
            } else if (flag.equals("4")) {// 跳回原页面 具体哪个页面根据toPage确定

                // The fallback applies when there is no card number or toPage is empty. For
                // example, flag "4", cardNo "6222…" and toPage "a.html" go to BBarActivity with
                // gd_pop_url set to WEB_ROOT + "a.html".
                if (cardNo == null||"".equals(cardNo)||toPage.equals("")) {
                        // Fallback: with a non-empty toPage2, BBarActivity opens WEB_ROOT +
                        // toPage2; otherwise the user lands on IndexActivity.
                        if(!toPage2.equals("")) {
                            MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+toPage2;
                            intent = new Intent(LoginActivity.this,
                                    BBarActivity.class);// 跳转到网点
                        }else{
                            intent = new Intent(LoginActivity.this, IndexActivity.class);
                        }
                } else {
                    MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT+toPage;
                    intent = new Intent(LoginActivity.this,
                            BBarActivity.class);// 跳转到网点
                }

            } else {
                intent = new Intent(LoginActivity.this, IndexActivity.class);
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);

            finish();
        } else {
            // A null flag takes the same IndexActivity path as an unknown value, with the same
            // fade and finish.
            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }
    }

}
