/*
 * Logs a user in with a drawn pattern. The pattern view reports the drawn point sequence. If it is
 * long enough, the sequence is RSA-encrypted and posted with stored customer identifiers on a
 * worker thread. The JSON reply decides what happens next. On STATUS "1" the returned fields are
 * saved in settingPreferences, the user is marked logged in, cookies are copied, and a destination
 * is chosen from the flag, toPage and toPage2 extras. STATUS "2" turns off a stored lock flag and
 * shows the server message. Any other status shows an error count. View updates from the worker go
 * through mHandler message codes 1, 5, 6 and 7.
 */
package cn.com.symedor.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.BindingEquipmentActivity;
import cn.com.symedor.activity.other.ForgetPasswordDialog;
import cn.com.symedor.activity.other.FoundActivity;
import cn.com.symedor.activity.other.LoginActivity;
import cn.com.symedor.activity.other.MyActivity;
import cn.com.symedor.activity.other.ProductActivity;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;
import cn.com.symedor.util.security.HttpTools;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.view.VersionConfirmationDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 手势密码登录界面
 */
public class LockLoginActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Frame that hosts the pattern grid; it is handed to ContentView in initGui.
     */
    private FrameLayout nine_con;
    /**
     * Shared HTTP client taken from mba in initData; sendLoginClient creates and registers one
     * when this is still null.
     */
    private HttpClient httpClient;
    /**
     * Last parsed login reply, written and read only by the worker thread in sendLockLogin.
     */
    private JSONObject rpJson;
    private Button bt_left;
    private Button bt_right;
    private static final String UPDATE_LOCK_ACTION = "cn.com.symedor.lock";
    /**
     * Routing extras read from the launching intent. They are passed unchanged to LoginActivity,
     * and after a successful login they choose the destination screen; any of them may be null
     * when the extra is absent.
     */
    private String flag, toPage, toPage2;
    private String cardNo;
    private TextView tvTop;
    private TextView txtForgetPwd;
    private LinearLayout locklogin_ll;
    private String mobile_phone = "";
    /**
     * Status line under the pattern: it shows the too-short hint and the error count from message
     * 5, and message 1 clears it.
     */
    private static TextView translation;
    private TextView zhanghao_login;
    @SuppressWarnings("unused")
    private ContentView content;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the pattern view held by content before the superclass teardown runs.
        content.getDrawl().close();
        System.gc();
        super.onDestroy();
    }

    /**
     * Runs on the main thread and carries out view work posted by the login thread: 5 shows a
     * failed attempt, 6 clears the error highlight, 7 shows a server message dialog, and 1 empties
     * the status line.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // msg.obj is either the server's ERRTIME string or the Integer 0, so
                    // String.valueOf makes both parseable; one is added for display, so ERRTIME
                    // "2" is shown as 3.
                    int ERRTIME = Integer.parseInt(String.valueOf(msg.obj)) + 1;
                    translation.setText("绘制错误" + String.valueOf(ERRTIME) + "次(连续绘制错误6次需重新登录)");
                    content.getDrawl().errorDraw();
                    // The error highlight stays for one second before message 6 clears it.
                    mHandler.sendEmptyMessageDelayed(6, 1000);
                    break;
                case 6:
                    content.getDrawl().clearErrorDraw();
                    break;
                case 7:
                    newRunOpertionByMainThread(msg.getData().getString("data"));
                    break;
                case 1:
                    translation.setText("");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentLayout() {
        return R.layout.locklogin;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initGui() {
        // Extras may be null when the caller did not supply them; a null flag sends a successful
        // login to IndexActivity.
        flag = getIntent().getStringExtra("flag");
        toPage = getIntent().getStringExtra("toPage");
        toPage2 = getIntent().getStringExtra("toPage2");
        // CARD_NO and the phone number are read from whatever preferences object is current at
        // this point; initData later replaces settingPreferences with the USER_MOBILEPHOEN_SETTING
        // file.
        cardNo = settingPreferences.getString("CARD_NO", "");
        mobile_phone = settingPreferences.getString("USER_MOBILEPHOEN", "");
        locklogin_ll = (LinearLayout) findViewById(R.id.locklogin_ll);
        RelativeLayout top_ll = (RelativeLayout) findViewById(R.id.top_ll);
        top_ll.setBackgroundResource(0);
        tvTop = (TextView) findViewById(R.id.tvTop);
        tvTop.setText("手势密码登录");

        nine_con = (FrameLayout) findViewById(R.id.nine_con);
        // bt_right is looked up twice for the same view; the later GONE replaces this INVISIBLE,
        // so the button takes no space.
        Button btRight = (Button) findViewById(R.id.bt_right);
        btRight.setVisibility(View.INVISIBLE);
        bt_left = (Button) findViewById(R.id.bt_left);
        // The left button acts as the close button; its click finishes the activity.
        bt_left.setBackgroundResource(R.drawable.iconfont_right03);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.GONE);
        translation = (TextView) findViewById(R.id.translation);
        txtForgetPwd = (TextView) findViewById(R.id.txtForgetPwd);
        // The pattern view must exist here because initAction and onDestroy both reach it through
        // content.getDrawl().
        content = new ContentView(this);
        content.setParentView(nine_con);

        zhanghao_login = (TextView) findViewById(R.id.zhanghao_login);
        zhanghao_login.setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        bt_left.setOnClickListener(this);
        txtForgetPwd.setOnClickListener(this);

        content.getDrawl().setOnCompleteListener(new Drawl.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // A drawing of 1 to 3 points only gets a hint, for example 3 points leads to the
                // retry text, while 4 or more starts a request; an empty string also falls through
                // to the request branch.
                if (password.length() > 0 && password.length() < 4) {
                    translation.setText("您需要连接至少4个点，请重试");
                } else {
                    // The progress dialog opened here is closed in sendLoginClient's finally
                    // block, whatever the outcome.
                    showDialog();
                    sendLockLogin(LockLoginActivity.this, password);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Picks up the application-wide client so that the login cookies land in the same cookie
        // store other requests use.
        httpClient = mba.getHttpClient();
        this.settingPreferences = getSharedPreferences("USER_MOBILEPHOEN_SETTING", MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        // Only the account-login branch builds an intent; finish only schedules the close, so the
        // startActivity after the switch still opens LoginActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bt_left:
                finish();
                break;
            case R.id.zhanghao_login:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("toPage", toPage);
                intent.putExtra("toPage2", toPage2);
                finish();
                break;
            case R.id.txtForgetPwd:
                alertMessage();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Dims the window to half opacity while the forget-pattern dialog is up; cancelling restores
     * full opacity, and confirming opens password login with the routing extras and closes this
     * screen.
     */
    private void alertMessage() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        final ForgetPasswordDialog quitDialog = new ForgetPasswordDialog(
                LockLoginActivity.this, "忘记手势密码需要重新登录", "并重新设置手势密码", "暂不", "重新登录");
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.show();

        quitDialog.setClicklistener(new ForgetPasswordDialog.ClickListenerInterface() {
            @Override
            public void doCancel() {
                quitDialog.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

            @Override
            public void doResponse() {
                Intent intent = new Intent(LockLoginActivity.this, LoginActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("toPage", toPage);
                intent.putExtra("toPage2", toPage2);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The whole request and reply handling runs off the main thread, so view changes are posted to
     * mHandler. If the request fails, rpJson is null, and reading it throws into the catch block
     * after sendLoginClient has already shown the failure message.
     */
    private void sendLockLogin(final Activity act, final String psw) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject logindata = new JSONObject();
                    // Missing identifiers are sent as empty strings; they come from the
                    // preferences file set in initData.
                    logindata.put("CUSTNO", LockLoginActivity.this.settingPreferences.getString("USER_CARDNO", ""));
                    logindata.put("IDNO", LockLoginActivity.this.settingPreferences.getString("USER_IDNO", ""));
                    logindata.put("DeviceModel", "android");
                    logindata.put("CHANNELTYPE", "02");
                    logindata.put("CustVer", DBankApplication.getVersion());
                    logindata.put("DEVICENO", LockLoginActivity.this.settingPreferences.getString("DEVICENO", ""));
                    // The drawn point sequence is never sent in clear; RSASecurity.encryptPsw
                    // produces the SIGNPWD value.
                    logindata.put("SIGNPWD", RSASecurity.encryptPsw(psw, act));
                    LockLoginActivity.this.rpJson = LockLoginActivity.this.sendLoginClient(logindata.toString(), "LOCK_LOGIN");
                    if ("1".equals(LockLoginActivity.this.rpJson.getString("STATUS"))) {
                        MBankConstants.user_phone = LockLoginActivity.this.rpJson.getString("mobileNo");
                        // Missing reply keys become empty strings, so the commits below overwrite
                        // stored values with "" instead of keeping the old ones; this local cardNo
                        // hides the field, and the flag "4" check uses the server's value.
                        String cardNo = LockLoginActivity.this.rpJson.has("cardNo") ? LockLoginActivity.this.rpJson.getString("cardNo") : "";
                        String custNo = LockLoginActivity.this.rpJson.has("custNo") ? LockLoginActivity.this.rpJson.getString("custNo") : "";
                        String idNo = LockLoginActivity.this.rpJson.has("idNo") ? LockLoginActivity.this.rpJson.getString("idNo") : "";
                        String name = LockLoginActivity.this.rpJson.has("name") ? LockLoginActivity.this.rpJson.getString("name") : "";
                        LockLoginActivity.this.settingPreferences.edit().putString("CARD_NO", cardNo).commit();
                        LockLoginActivity.this.settingPreferences.edit().putString("USER_CARDNO", custNo).commit();
                        LockLoginActivity.this.settingPreferences.edit().putString("USER_IDNO", idNo).commit();
                        LockLoginActivity.this.settingPreferences.edit().putString("NAME", name).commit();
                        // The login state and cookies are recorded before any navigation, so the
                        // next screen already sees a logged-in session.
                        UserLoginInfo.getInstances().setLoginStatus(true);
                        saveCookie();
                        // needSmsValidation "1" leads to normal routing; any other value sends the
                        // user to BindingEquipmentActivity with the flag.
                        if ("1".equals(LockLoginActivity.this.rpJson.getString("needSmsValidation"))) {
                            Intent intent = null;
                            // A pending web URL in gd_pop_url takes priority: BBarActivity is
                            // opened and this activity is not finished on this path.
                            if (!"".equals(MBankConstants.gd_pop_url)) {
                                intent = new Intent(LockLoginActivity.this, BBarActivity.class);
                                LockLoginActivity.this.mHandler.sendEmptyMessage(1);
                                LockLoginActivity.this.startActivity(intent);
                            } else if (LockLoginActivity.this.flag != null) {
                                if (LockLoginActivity.this.flag.equals("0")) {
                                    intent = new Intent(LockLoginActivity.this, IndexActivity.class);
                                } else if (LockLoginActivity.this.flag.equals("1")) {
                                    intent = new Intent(LockLoginActivity.this, MyActivity.class);
                                } else if (LockLoginActivity.this.flag.equals("2")) {
                                    intent = new Intent(LockLoginActivity.this, ProductActivity.class);
                                } else if (LockLoginActivity.this.flag.equals("3")) {
                                    intent = new Intent(LockLoginActivity.this, FoundActivity.class);
                                } else if (LockLoginActivity.this.flag.equals("4")) {
                                    // For flag "4", an empty server card number or an empty toPage
                                    // falls back to toPage2, and then to IndexActivity; otherwise
                                    // toPage is used, so cardNo "x" with toPage "a.html" sets
                                    // gd_pop_url to WEB_ROOT plus "a.html".
                                    if ((cardNo == null || cardNo.equals("")) || LockLoginActivity.this.toPage.equals("")) {
                                        if (!LockLoginActivity.this.toPage2.equals("")) {
                                            MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + LockLoginActivity.this.toPage2;
                                            intent = new Intent(LockLoginActivity.this, BBarActivity.class);
                                        } else {
                                            intent = new Intent(LockLoginActivity.this, IndexActivity.class);
                                        }
                                    } else {
                                        MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT + LockLoginActivity.this.toPage;
                                        intent = new Intent(LockLoginActivity.this, BBarActivity.class);
                                    }
                                } else {
                                    intent = new Intent(LockLoginActivity.this, IndexActivity.class);
                                }
                                LockLoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                LockLoginActivity.this.startActivity(intent);
                                LockLoginActivity.this.finish();
                            } else {
                                intent = new Intent(LockLoginActivity.this, IndexActivity.class);
                                LockLoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                LockLoginActivity.this.startActivity(intent);
                                LockLoginActivity.this.finish();
                            }
                        } else {
                            Intent intent = new Intent(LockLoginActivity.this, BindingEquipmentActivity.class);
                            intent.putExtra("flag", LockLoginActivity.this.flag);
                            LockLoginActivity.this.mHandler.sendEmptyMessage(1);
                            LockLoginActivity.this.startActivity(intent);
                            LockLoginActivity.this.finish();
                        }
                    } else if ("2".equals(LockLoginActivity.this.rpJson.getString("STATUS"))) {
                        // STATUS "2" switches off the stored USER_LOCK2 setting and hands the
                        // server's MSG to message 7 for a dialog on the main thread.
                        LockLoginActivity.this.settingPreferences.edit().putBoolean("USER_LOCK2", false).commit();
                        Message msg = new Message();
                        msg.what = 7;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", LockLoginActivity.this.rpJson.getString("MSG"));
                        msg.setData(bundle);
                        LockLoginActivity.this.mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        // A reply without ERRTIME sends the Integer 0, which the handler displays
                        // as 1.
                        msg.obj = LockLoginActivity.this.rpJson.has("ERRTIME") ? LockLoginActivity.this.rpJson.getString("ERRTIME") : 0;
                        LockLoginActivity.this.mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Publishes the client's current cookies in the shared MBankConstants.cookieList; the cast
     * requires httpClient to be an AbstractHttpClient.
     */
    private void saveCookie() {
        MBankConstants.cookieList = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        for (Cookie c : MBankConstants.cookieList) {
            String cookieStr = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();

        }
    }

    /**
     * Posts rqStr as a UTF-8 body to the path MBankURL.getTransPath builds from url. It returns
     * the parsed reply, or null after a non-200 status or any exception, and in those cases it has
     * already shown the matching message.
     */
    private JSONObject sendLoginClient(String rqStr, String url) {
        boolean failed = false;
        String msg = null;
        JSONObject rpJson = null;
        try {
            String transURL = MBankURL.getTransPath(url);
            HttpPost request = new HttpPost(transURL);

            HttpEntity entity = new StringEntity(rqStr, "UTF-8");
            request.setEntity(entity);

            HttpResponse response = null;
            if (httpClient == null) {
                // A lazily created client is also stored on mba so later callers share it.
                httpClient = HttpTools.getInstence().getHttpClient(this);
                mba.setHttpClient(httpClient);
                response = httpClient.execute(request);
            } else {
                response = httpClient.execute(request);
            }

            // Only status 200 is parsed. Any other status leaves rpJson null and sets failed, so
            // the failure message is shown in finally.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String rpstr = EntityUtils.toString(response.getEntity());
                rpJson = new JSONObject(rpstr);
            } else {
                msg = getResources().getString(R.string.login_faill_services_erroecode);
                failed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = getResources().getString(R.string.system_exception_please_login_agin);
            failed = true;
        } finally {
            // Runs on the login worker thread, so a Looper is prepared for it before the dialog is
            // closed and any failure message is shown from here.
            Looper.prepare();
            closeDialog();
            if (failed) {
                runOpertionByMainThread(msg);
            }
        }
        return rpJson;
    }

    /**
     * Shows status_msg in a dimmed confirm dialog. Confirming restores full opacity and opens
     * LoginActivity with the same routing extras, without finishing this activity.
     */
    public void newRunOpertionByMainThread(String status_msg) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        final VersionConfirmationDialog confirmDialog = new VersionConfirmationDialog(activity, status_msg, "确定");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setClicklistener(new VersionConfirmationDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                Intent intent = new Intent(LockLoginActivity.this, LoginActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("toPage", toPage);
                intent.putExtra("toPage2", toPage2);
                startActivity(intent);
            }
        });
    }

}
