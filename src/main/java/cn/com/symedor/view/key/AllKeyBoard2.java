/*
 * Drives an in-app soft keyboard shown in a KeyboardView that the host activity's layout provides,
 * together with a title bar and an OK button. The first constructor ties it to an EditText:
 * `listener` masks each typed character with "·" in the field and keeps the real text in psw,
 * which getPsw reads. The second constructor serves a web page: `webListener` builds inputValue,
 * capped at inputLength, and reports changes through SysClientJsImpl, formatted by keyFlag as a
 * money amount, a JSON record holding an RSA-encrypted password, or plain text. The OK button
 * sends the value to the JavaScript function registered by setCallBackFun and hides the keyboard.
 * The Keyboard objects are shared state: shuffling and case changes edit their keys in place.
 */
package cn.com.symedor.view.key;

import android.app.Activity;
import android.app.Service;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.symedor.R;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.webkitjsimpl.SysClientJsImpl;

import com.obderia.utils.StringTools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AllKeyBoard2 {
	    /**
	     * Name of the page's JavaScript function that the OK button calls. It is set together with
	     * webView by setCallBackFun, and both are reset to null after each call.
	     */
	    private String callBackFun;
	    private WebView webView;
	    private Activity activity;
	    private EditText ed;
	    RelativeLayout relativeLayoutBoardTitle;
		Button ritht_ok_btn;
	    private KeyboardView keyboardView;
	    DBankApplication application;
	    private Keyboard keyAbc;
	    private Keyboard keyNum;
	    private Keyboard keySign;
	    private Keyboard keynumb;
	    private Keyboard keymoney;
	    private Keyboard onlynum;
	    /**
	     * Page bridge for the web mode. Only the second constructor sets it, and every webListener
	     * update goes through it.
	     */
	    private SysClientJsImpl jsimpl;
	    /**
	     * When true, randomKeyNum shuffles the digit keys each time it runs. It is fixed for the
	     * life of the instance.
	     */
	    private boolean isPwd;
	    EditText usernameEditText;
	    /**
	     * Tracks whether keyAbc's letter keys currently carry upper-case labels and codes;
	     * changeKey flips it.
	     */
	    public boolean isupper = false;
	    private int keyFlag = 1; //1:键盘 2:数字 3:字符 4:纯数字 5:身份证键盘 888:金额 999:纯数字密码
	    
	    /** 最大输入值 默认 16 **/
	    private int inputLength = 16;
	    /** 输入值 **/
	    private String inputValue;

	    /**
	     * Editor-bound mode, where input goes through `listener` into ed and psw. Only a keyFlag
	     * of 1 picks the digit keyboard and switches ed to a masked password input type; every
	     * other value shows onlynum.
	     */
	    public AllKeyBoard2(Activity mActivity, EditText edit, boolean ispwd,int keytype) {
	        this.activity = mActivity;
	        this.ed = edit;
	        this.isPwd = ispwd;
	        application = (DBankApplication) activity.getApplication();
	        keyAbc = new Keyboard(activity, R.xml.qwerty);
	        keyNum = new Keyboard(activity, R.xml.symbols);
	        keySign = new Keyboard(activity, R.xml.sign);
	        keynumb = new Keyboard(activity, R.xml.idnumber_xml);
	        onlynum = new Keyboard(activity, R.xml.onlynumber_xml);
	        	// Inside a TabActivity the keyboard views belong to the grandparent activity's
	        	// layout. A missing parent or grandparent falls back to this activity's own layout.
	        	if(mActivity.getParent()==null||mActivity.getParent().getParent()==null){
	            keyboardView = (KeyboardView) mActivity.findViewById(R.id.keyboard_view);
	            relativeLayoutBoardTitle = (RelativeLayout) mActivity.findViewById(R.id.relativeLayoutBoardTitle);
	            ritht_ok_btn = (Button)mActivity.findViewById(R.id.ritht_ok_btn);
	        }else{  // 当A运行在TabActivity中时要这么写
	            keyboardView = (KeyboardView)((mActivity.getParent()).getParent()).findViewById(R.id.keyboard_view);
	            relativeLayoutBoardTitle = (RelativeLayout)((mActivity.getParent()).getParent()).findViewById(R.id.relativeLayoutBoardTitle);
	            ritht_ok_btn = (Button)((mActivity.getParent()).getParent()).findViewById(R.id.ritht_ok_btn);
	        }
	        keyFlag = keytype;
	        if(keyFlag==1){
	            randomKeyNum();
	            // 设置为密码输入类型
	            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        }else{
	        	 // 显示纯数字键盘
	              keyboardView.setKeyboard(onlynum);
	        }
	       
	        // Key previews start off. `listener`'s onPress turns them on for letter keys;
	        // webListener never does.
	        keyboardView.setEnabled(true);
	        keyboardView.setPreviewEnabled(false);
	        keyboardView.setOnKeyboardActionListener(listener);
	        
	        //确定button将值返回web页面
	        ritht_ok_btn.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  // "".equalsIgnoreCase(null) is false, so a null name passes the first test
	            	  // and is stopped by the second. Only a non-empty name triggers the callback.
	            	  if(  !( "".equalsIgnoreCase( callBackFun ) ) &&  callBackFun!=null ) {
	      	              callBackAction(callBackFun,webView);
	      	              // Because both are cleared after the call, the next OK press only hides
	      	              // the keyboard until setCallBackFun is called again.
	      	              callBackFun = null;
	      	              webView = null;
	                    }
	            	  hideKeyboard();
	              }
	        });
	    }

	    /**
	     * Web mode, where keys go through webListener into inputValue and out to the page through
	     * jsimpl. Unlike the first constructor it also loads keymoney and binds no EditText.
	     */
	    public AllKeyBoard2(Activity mActivity, boolean ispwd,int keytype ,SysClientJsImpl jsimpl) {
	        this.activity = mActivity;
	        this.isPwd = ispwd;
	        this.jsimpl = jsimpl;
	        application = DBankApplication.getInstance();
	        keyAbc = new Keyboard(activity, R.xml.qwerty);
	        keyNum = new Keyboard(activity, R.xml.symbols);
	        keySign = new Keyboard(activity, R.xml.sign);
	        keynumb = new Keyboard(activity, R.xml.idnumber_xml);
	        onlynum = new Keyboard(activity, R.xml.onlynumber_xml);
	        keymoney = new Keyboard(activity, R.xml.money_xml);

	        keyFlag = keytype;
	        // Same view lookup as the other constructor: when the activity is nested two levels
	        // deep, the keyboard views are taken from the grandparent's layout.
	        if((activity.getParent() == null)||(activity.getParent().getParent() == null)){ 

	        	keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
	            relativeLayoutBoardTitle = (RelativeLayout) activity.findViewById(R.id.relativeLayoutBoardTitle);
	            ritht_ok_btn = (Button)activity.findViewById(R.id.ritht_ok_btn);
	        }else{  // 当A运行在TabActivity中时要这么写
	        	keyboardView = (KeyboardView)((activity.getParent()).getParent()).findViewById(R.id.keyboard_view);
	            relativeLayoutBoardTitle = (RelativeLayout)((activity.getParent()).getParent()).findViewById(R.id.relativeLayoutBoardTitle);
	            ritht_ok_btn = (Button)mActivity.getParent().getParent().findViewById(R.id.ritht_ok_btn);
	        }
	        
	        //确定button将值返回web页面
	        ritht_ok_btn.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  if(  !( "".equalsIgnoreCase( callBackFun ) ) &&  callBackFun!=null ) {
	      	              callBackAction(callBackFun,webView);
	      	              callBackFun = null;
	      	              webView = null;
	                   }
	            	  hideKeyboard();
	              }
	        });

	        //activity执行完初始化
	        activity.runOnUiThread(new Runnable() {
	            // Keyboard choice and listener wiring are posted to the UI thread, so they may
	            // take effect after the constructor returns. Here keyFlag 1 shows letters, 4 and
	            // 999 show onlynum, and any other value, 888 included, falls back to letters until
	            // showKeyboard(int, String) picks keymoney.
	            @Override
	            public void run() {
	                // 根据keyFlag值判断展示的键盘类型:
	                // keyFlag:1键盘 2：数字（密码键盘）
	                    if (keyFlag == 1) {
	                        randomKeyAbc();
	                    } else if(keyFlag == 2){
	                        randomKeyNum();
	                    }else if(keyFlag == 3){
	                        randomKeySign();
	                    }else if(keyFlag==4){
	                        keyboardView.setKeyboard(onlynum);
	                    }else if(keyFlag==999){
	                        keyboardView.setKeyboard(onlynum);
	                    }else{
	                    	randomKeyAbc();
	                    }
	                    keyboardView.setEnabled(true);
	                    keyboardView.setPreviewEnabled(false);
	                    keyboardView.setOnKeyboardActionListener(webListener);
	                
	            }
	        });

	    }

	    
	    /**
	     * Returns the real characters typed through `listener`; the EditText holds only the
	     * masking dots.
	     */
	    public String getPsw() {
	        return psw.toString();
	    }
	    public void clearPsw() {
	        // Empties psw in place and leaves the dots in ed untouched.
	        psw.delete(0, psw.toString().length());
	    }
	    /**
	     * 大小写切换
	     */
	    private void changeKey() {
	        // Toggles case on keyAbc in place. A key counts as a letter when isword accepts its
	        // label, and its primary code moves by 32, the ASCII gap between cases: 'a' 97 becomes
	        // 'A' 65 and back again. The view is not redrawn here, so callers set keyAbc again
	        // afterwards.
	        List<Key> keylist = keyAbc.getKeys();
	        if (isupper) {// 大写切换小写
	            isupper = false;
	            for (Key key : keylist) {
	                if (key.label != null && isword(key.label.toString())) {
	                    key.label = key.label.toString().toLowerCase();
	                    key.codes[0] = key.codes[0] + 32;
	                }
	                // The shift key keeps its code, so it is found on every pass and its icon is
	                // swapped to show the new state.
	                if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
	                    key.icon = activity.getResources().getDrawable(R.drawable.sym_keyboard_shift);
	                }
	            }
	        } else {
	        	//切换为大写
	            isupper = true;
	            for (Key key : keylist) {
	                if (key.label != null && isword(key.label.toString())) {
	                    key.label = key.label.toString().toUpperCase();
	                    key.codes[0] = key.codes[0] - 32;
	                }
	                if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
	                    key.icon = activity.getResources().getDrawable(R.drawable.sym_keyboard_shift1);
	                }
	            }
	        }
	    }
	    
	   

	    /**
	     * 显示自定义键盘
	     *
	     * @param inputLength 最大输入长度
	     * @param defaultValue 默认输入值
	     */
	    public void showKeyboard(int inputLength, String defaultValue) {
	        // Stores the length cap and the starting text first, so webListener sees them once the
	        // keyboard appears. Here keyFlag 1 and 2 both show the digit keyboard, reshuffled on
	        // every show when isPwd is set. This is the only place that shows keymoney, for
	        // keyFlag 888.
	        this.inputLength = inputLength;
	        this.inputValue = defaultValue;
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                int visibility = keyboardView.getVisibility();
	                if (keyFlag == 1) {
	                    randomKeyNum();
	                }else if (keyFlag == 2) {
	                    randomKeyNum();
	                }
	                else if (keyFlag == 3) {
	                	randomKeySign();
	                }else if(keyFlag==4){
	                    keyboardView.setKeyboard(onlynum);
	                }else if(keyFlag==888){
	                	keyboardView.setKeyboard(keymoney);
	                }else if(keyFlag==999){
	                    keyboardView.setKeyboard(onlynum);
	                }else{
	                    randomKeyAbc();
	                }
	                // Only a hidden keyboard is faded in and rewired to webListener. Calling this
	                // while the keyboard is visible just swaps the layout.
	                if (visibility == ViewGroup.GONE || visibility == ViewGroup.INVISIBLE) {
	                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
	                    keyboardView.startAnimation(animation);
	                    keyboardView.setVisibility(View.VISIBLE);
	                    relativeLayoutBoardTitle.setAnimation(animation);
	                    relativeLayoutBoardTitle.setVisibility(View.VISIBLE);
	                    keyboardView.setOnKeyboardActionListener(webListener);
	                }
	            }
	        });
	    }

	    /**
	     * Runs on the calling thread, so it must be called from the UI thread. Unlike the
	     * overload, it handles keyFlag 5 with keynumb and sends 4 and 888 to the letter keyboard.
	     * It keeps inputValue and inputLength and does not change the listener.
	     */
	    public void showKeyboard() {
	    	if (keyFlag == 1) {
	             randomKeyNum();
	         }else if (keyFlag == 2) {
	             randomKeyNum();
	         }
	    	else if (keyFlag == 3) {
	         	randomKeySign();
	         }else if(keyFlag==999){
	             keyboardView.setKeyboard(onlynum);
	         }else if(keyFlag==5){
	        	 keyboardView.setKeyboard(keynumb);
	         }
	         else{
	        	 randomKeyAbc();
	         }
	    	int visibility = keyboardView.getVisibility();
	        if (visibility == ViewGroup.GONE || visibility == ViewGroup.INVISIBLE) {
	             Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
	             keyboardView.startAnimation(animation);
	             keyboardView.setVisibility(View.VISIBLE);
	             relativeLayoutBoardTitle.setAnimation(animation);
	             relativeLayoutBoardTitle.setVisibility(View.VISIBLE);
	        }
	    }
	    /**
	     * 隐藏自定义键盘
	     *
	     */
	    public void hideKeyboard() {
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // Sets INVISIBLE, not GONE, so the views keep their space; both show methods
	                // accept either state as hidden.
	                int visibility = keyboardView.getVisibility();
	                if (visibility == View.VISIBLE) {
	                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
	                    keyboardView.startAnimation(animation);
	                    keyboardView.setVisibility(View.INVISIBLE);
	                    relativeLayoutBoardTitle.setAnimation(animation);
	                    relativeLayoutBoardTitle.setVisibility(View.INVISIBLE);
	                }
	            }
	        });
	    }
	    
	    public boolean isKeyBoardShow() {
	        int visibility = keyboardView.getVisibility();
	        return visibility == View.VISIBLE;
	    }

	    /**
	     * True when str occurs anywhere in "0123456789". Single digits match, and so would a run
	     * such as "45".
	     */
	    private boolean isNumber(String str) {
	        String wordstr = "0123456789";
	        return wordstr.indexOf(str) > -1;
	    }

	    /**
	     * The label is lowered before the search, so "Q" and "q" both count as letters. Like
	     * isNumber, it also accepts any run of consecutive letters.
	     */
	    private boolean isword(String str) {
	        String wordstr = "abcdefghijklmnopqrstuvwxyz";
	        return wordstr.indexOf(str.toLowerCase()) > -1;
	    }

	    /**
	     * With isPwd set, reassigns the digits among keyNum's digit keys in place before showing
	     * the keyboard. Otherwise keyNum is shown without any reordering.
	     */
	    private void randomKeyNum() {
	        if (isPwd) {
	            List<Key> keyList = keyNum.getKeys();
	            List<Key> newkeyList = new ArrayList<Key>();
	            for (int i = 0; i < keyList.size(); i++) {
	                if (keyList.get(i).label != null && isNumber(keyList.get(i).label.toString()))
	                    newkeyList.add(keyList.get(i));
	            }
	            // Candidate codes start at 48, the ASCII '0'. With ten digit keys, temp holds the
	            // labels "0" to "9" with codes 48 to 57.
	            int count = newkeyList.size();
	            List<KeyModel> resultList = new ArrayList<KeyModel>(); // 随机展示的元素
	            LinkedList<KeyModel> temp = new LinkedList<KeyModel>(); // 存放从0开始的数字键
	            for (int i = 0; i < count; i++) {
	                temp.add(new KeyModel(48 + i, i + ""));
	            }
	            // Draws without replacement: step i picks one of the count - i entries still in
	            // temp and removes it, so each digit appears once. With ten keys the first draw is
	            // nextInt(10); a result of 3 gives "3"/51, and the next draw is nextInt(9) over
	            // the nine left.
	            Random rand = new SecureRandom();
	            for (int i = 0; i < count; i++) {
	                int num = rand.nextInt(count - i);
	                resultList.add(new KeyModel(temp.get(num).getCode(), temp.get(num).getLable()));
	                temp.remove(num);
	            }
	            // Writes the shuffled values back onto the original Key objects in their on-screen
	            // order. The labels stay digits, so a later call finds the same keys and shuffles
	            // them again.
	            for (int i = 0; i < newkeyList.size(); i++) {
	                newkeyList.get(i).label = resultList.get(i).getLable();
	                newkeyList.get(i).codes[0] = resultList.get(i).getCode();
	            }
	            keyboardView.setKeyboard(keyNum);
	        } else {
	            keyboardView.setKeyboard(keyNum);
	        }
	    }

	    /**
	     * Only swaps in keyAbc; this is also what makes case changes from changeKey visible.
	     */
	    private void randomKeyAbc() {
	        keyboardView.setKeyboard(keyAbc);
	    }


	    /**
	     * Real characters typed through `listener`. Each one is appended at the end wherever the
	     * cursor sits in ed; getPsw reads this buffer and clearPsw empties it.
	     */
	    private StringBuilder psw = new StringBuilder();
	    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
	        public void onKey(int primaryCode, int[] keyCodes) {  // 根据按键插入字符或切换键盘
	            Editable editable = ed.getText();
	            int start = ed.getSelectionStart();
	            switch (primaryCode) {
	                case Keyboard.KEYCODE_DELETE:
	                    break;
	                case Keyboard.KEYCODE_CANCEL:
	                    hideKeyboard();
	                    break;
	                case Keyboard.KEYCODE_MODE_CHANGE:
	                    break;
	                case 0:
	                    break;
	                // changeKey edits keyAbc's keys, and setting keyAbc again makes the view show
	                // the new labels and icon.
	                case Keyboard.KEYCODE_SHIFT:
	                    changeKey();
	                    randomKeyAbc();
	                    break;
	                // Custom negative codes switch layouts: -777 to digits (reshuffled when isPwd
	                // is set), -888 to letters and -999 to signs.
	                case -777:
	                    randomKeyNum();
	                    break;
	                case -888:
	                    randomKeyAbc();
	                    break;
	                case -999:
		                    randomKeySign();
		                    break;
	                default:
	                    editable.insert(start, "·");
	                    // The field shows only "·" while psw keeps the real characters, so
	                    // getPsw() reads psw, not the EditText.
	                    psw.append(Character.toString((char) primaryCode));
	                    break;
	            }
	        }

	        // Runs on every press before onKey. It vibrates, turns the key preview on only when
	        // the code cast to a char is an ASCII letter, and performs deletion.
	        public void onPress(int primaryCode) {    // 设置按键预览并处理删除
	        	Vibrator vibrator = (Vibrator)activity.getSystemService(Service.VIBRATOR_SERVICE);
	            // The pattern is read as a 100 ms delay, a 100 ms buzz, a 100 ms pause and a 0 ms
	            // buzz, so each press gives one short buzz.
	            long[] pattern = {100, 100, 100, 0};   // 停止 开启 停止 开启
	            vibrator.vibrate(pattern, -1);           // -1 表示不重复
	            // Negative codes such as the -5 delete code cast to a non-letter char, so control
	            // keys never get a preview.
	            String code = Character.toString((char) primaryCode);
	            Pattern p = Pattern.compile("[a-zA-Z]");
	            Matcher m = p.matcher(code);
	            if (m.matches()) {
	                keyboardView.setPreviewEnabled(true);
	            } else {
	                keyboardView.setPreviewEnabled(false);
	            }
	            Editable editable = ed.getText();
	            int start = ed.getSelectionStart();
	            // -5 为删除键
	            if (primaryCode == Keyboard.KEYCODE_DELETE && !TextUtils.isEmpty(editable) && start > 0) {
	                // Deletion is handled on press. The KEYCODE_DELETE case in onKey does nothing,
	                // so each press removes exactly one character from both the field and psw.
	                editable.delete(start - 1, start);// 删除前一个 可以多次删除
	                // psw can be shorter than the field, for example when ed held text before
	                // typing began, so it is trimmed only while non-empty.
	                if (psw.toString().length() > 0) {
	                    psw.delete(psw.toString().length() - 1, psw.toString().length());
	                }
	            }
	        }

	        public void onRelease(int primaryCode) {

	        }

	        public void onText(CharSequence text) {

	        }

	        public void swipeLeft() {

	        }

	        public void swipeRight() {

	        }

	        public void swipeDown() {

	        }

	        public void swipeUp() {

	        }
	    };
	    /**
	     * 回调web端方法
	     */
	    public void callBackAction(final String callbackFun,final WebView webView){
	    // For keyFlag 2 and 999, the raw text is replaced by a JSON string before sending:
	    // pwdlength, the value encrypted by RSASecurity.encryptPsw, and pwdDecide. Any exception,
	    // including one from a null inputValue, sends an empty string instead.
	    if(keyFlag==2||keyFlag==999){
	    	try {
				JSONObject logindata=new JSONObject();
	    	logindata.put("pwdlength", inputValue.toString().length());
	    	logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
			// pwdDecide is true only for a mix of letters and digits with nothing else. "abc123"
			// passes, "123456" and "abcdef" each fail a lookahead, and "abc12!" fails the
			// character class.
			String isAlphaBeticAndNumber = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$";
	    	logindata.put("pwdDecide", Pattern.matches(isAlphaBeticAndNumber, inputValue.toString()));
	    	inputValue = logindata.toString();
			} catch (Exception e) {
				inputValue = "";
			}
	    }
	    	// 转义后放入单引号字符串
	    	String safeValue = inputValue == null ? null : inputValue.replace("\\", "\\\\").replace("'", "\\'");
	    	// Backslashes are escaped before quotes; otherwise the backslash added for each quote
	    	// would itself be doubled. So it's becomes it\'s inside the quotes, and a null value
	    	// is concatenated as the text null.
	    	webView.loadUrl("javascript:" + callbackFun + "('" + safeValue + "')");
	}
	    /**
	     * 点击确定时需要回调的方法名传值
	     */
	    public void setCallBackFun(final String callbackFun,WebView webView){
	    	// Only records the target. The call happens when the OK button is pressed, and the
	    	// pair is cleared afterwards.
	    	callBackFun=callbackFun;
	    	this.webView = webView;
	    }

	    
	    /**
	     * web端的键盘监听事件 
	     */
	    private KeyboardView.OnKeyboardActionListener webListener = new KeyboardView.OnKeyboardActionListener() {

	        // Handles one key for the web page. Layout keys behave as in `listener`, and deletion
	        // is done in onPress. Every other code is treated as a character.
	        public void onKey(int keycode, int[] keyCodes) {
	            switch (keycode) {
	                case Keyboard.KEYCODE_DELETE:
	                	
	                    break;
	                case Keyboard.KEYCODE_CANCEL:
	                    hideKeyboard();
	                    break;
	                case Keyboard.KEYCODE_MODE_CHANGE:
	                    break;
	                case 0:
	                    break;
	                case Keyboard.KEYCODE_SHIFT:
	                    changeKey();
	                    randomKeyAbc();
	                    break;
	                case -777:
	                    randomKeyNum();
	                    break;
	                case -888:
	                    randomKeyAbc();
	                    break;
	                case -999:
		                    randomKeySign();
		                    break;
	                default:
	                	// Length is checked before the character is added. With the default of 16,
	                	// a 15-character value accepts one more key and a 16-character one ignores
	                	// it.
	                	if (inputValue.length() < inputLength) {
		                	// Non-money modes append at once; money mode appends only after
		                	// passing the checks below.
		                	if(keyFlag!=888){
		                		inputValue += Character.toString((char) keycode);//按键值追加到inputValue后面
		                	}
	                		
		                	if(keyFlag==888){
		                		// Money-mode rejection rules; break leaves before anything is
		                		// appended or sent. With a dot present, this rejects a value
		                		// starting with ".", a second '.', or a third decimal digit
		                		// ("12.34" has its dot at 2, and 2 <= 5 - 3). Without a dot, any
		                		// key but '.' is rejected after a leading "0", so "0" only becomes
		                		// "0."; an empty value accepts any key.
		                		if((inputValue.indexOf(".") != -1 ? 
		                				(new StringBuilder(String.valueOf(inputValue)).append(Character.toString((char) keycode)).toString()).indexOf(".") == 0||(char)keycode=='.' ||inputValue.indexOf(".")<=inputValue.length()-3
		                				: (inputValue.indexOf("0") == 0&&((inputValue.indexOf(".") != -1 ? (inputValue.indexOf(".") != 1):(char)keycode!='.'))) )){
		                			break;
				                }
		                		inputValue += Character.toString((char) keycode);
		                        // 以.开头则清空
		                        if (inputValue.startsWith(".", 0)) {
			                            // A '.' typed into an empty value is dropped here and the
			                            // page is not told, so it keeps its last amount.
			                            inputValue = "";
			                        }else{
			                        	jsimpl.updateMoney(inputValue);
			                        }
		                		
		                	}else{
		                	String pwdinfo = "";
		                	// Password modes 2 and 999 send the same JSON as callBackAction after
		                	// every key. An exception leaves pwdinfo empty, so the page receives
		                	// "".
		                	if(keyFlag==999||keyFlag==2){
		                		try {
		                			JSONObject logindata=new JSONObject();
		    	                	logindata.put("pwdlength", inputValue.toString().length());
		    	                	logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
		    	        			String isAlphaBeticAndNumber = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$";
		    	                	logindata.put("pwdDecide", Pattern.matches(isAlphaBeticAndNumber, inputValue.toString()));
		    	                	pwdinfo = logindata.toString();
		    	        			} catch (Exception e) {
		    	        			}
		                	}else{
		                		// Other modes send inputValue as plain text.
		                		pwdinfo = inputValue.toString();
		                	}
		                	
	                    jsimpl.updateNumPad(pwdinfo);
		                	}
		                }
	                    break;
	            }
	        }

	        public void onRelease(int primaryCode) {

	        }

	        public void onText(CharSequence text) {

	        }

	        public void swipeLeft() {
	        }

	        public void swipeRight() {
	        }

	        public void swipeDown() {
	        }

	        public void swipeUp() {
	        }

	        // Deletion is handled on press. The last character is dropped (an empty value stays
	        // empty), and the page is updated as for a typed key, except that modes other than
	        // 888, 2 and 999 use updatePwdValue rather than updateNumPad.
	        public void onPress(int keycode) {
	            if (keycode == Keyboard.KEYCODE_DELETE) {
	                int length = inputValue.length();
	                if (StringTools.isEmpty(inputValue)) {
	                    inputValue = "";
	                } else if (length > 1) {
	                    inputValue = inputValue.substring(0,length-1);
	                }else{
	                	inputValue = "";
	                }
	                if (keyFlag==888) {
	                    jsimpl.updateMoney(inputValue);
	                }else if(keyFlag==999||keyFlag==2){
	                	String pwdinfo = "";
	                		try {
	                			JSONObject logindata=new JSONObject();
	    	                	logindata.put("pwdlength", inputValue.toString().length());
	    	                	logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
	    	        			String isAlphaBeticAndNumber = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$";
	    	                	logindata.put("pwdDecide", Pattern.matches(isAlphaBeticAndNumber, inputValue.toString()));
	    	                	pwdinfo = logindata.toString();
	    	        			} catch (Exception e) {
	    	        			}
	                	jsimpl.updateNumPad(pwdinfo);
	                }else{
	                	jsimpl.updatePwdValue(inputValue);
	                }
	            }
	        }
	    };
	    /**
	     * Only swaps in keySign; no keys are reordered.
	     */
	    private void randomKeySign() {
	        keyboardView.setKeyboard(keySign);
	    }

}
