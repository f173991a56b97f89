/*
 * Drives an on-screen Android KeyboardView that replaces the system keyboard. It either types into
 * an EditText or builds a value held in memory for a WebView page. The constructors build each
 * layout once, and keyFlag picks which one goes on the shared view; when isPwd is set, the digit
 * keys are shuffled with SecureRandom. Key presses reach one of two listeners: listener edits the
 * EditText at its cursor, while webListener appends to or trims inputValue and reports each change
 * to the page through SysClientJsImpl. The confirm button runs a stored JavaScript callback once,
 * wrapping the value as JSON with an RSA-encrypted copy for password flags, and then hides the
 * keyboard.
 */
package cn.com.symedor.view.key;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 自定义键盘
 */
public class AllKeyBoard {

	/**
	 * Hosting activity; resources, animations and UI-thread posting all go through it.
	 */
	private Activity activity;

	/**
	 * True while the letter layout shows upper case; changeKey flips it and rewrites the labels
	 * and codes to match.
	 */
	public boolean isupper = false;// 大小写判断
	/**
	 * Target field of the first constructor only; listener reads and writes its text at the
	 * cursor.
	 */
	private EditText ed;
	private Keyboard keyAbc;
	private Keyboard keyNum;
	private Keyboard keySign;
	/**
	 * Digit-only layout, used for flags 4 and 999 and by the first constructor for any flag other
	 * than 1.
	 */
	private Keyboard onlynum;
	/**
	 * Shown only by showKeyboard() for flag 5.
	 */
	private Keyboard keynumb;
	/**
	 * One view shared by every layout, so switching layouts is just setKeyboard on it.
	 */
	private KeyboardView keyboardView;
	
	/**
	 * Title bar that is shown and hidden together with keyboardView, using the same animation.
	 */
	RelativeLayout relativeLayoutBoardTitle;
	Button ritht_ok_btn;

	EditText usernameEditText;

	/**
	 * Name of the page function the confirm button calls; setCallBackFun sets it and the button
	 * clears it after one call.
	 */
	private String callBackFun;
	private WebView webView;

	/**
	 * When true, randomKeyNum reshuffles the digit keys each time the digit layout is shown.
	 */
	private boolean isPwd;// 是不是密码输入
	/**
	 * Selects the layout: 1, 2 and 3 pick digits, digits and symbols in showKeyboard; 888 picks
	 * money; 4 and 999 pick digit-only; other values fall back to letters. Flags 2 and 999 also
	 * make webListener send JSON-wrapped password data.
	 */
	private int keyFlag = 1;// 键盘控制标记

	/**
	 * webListener ignores character keys once inputValue reaches this length; showKeyboard(int,
	 * String) replaces the default of 16.
	 */
	private int inputLength = 16;// 进入时传入长度 输入长度限制

	DBankApplication application;

	/**
	 * 当前输入内容
	 */
	private String inputValue;

	/**
	 * 系统键盘
	 * 
	 * @param mActivity
	 * @param edit
	 * @param isPassword
	 * @param keyFlag
	 */
	public AllKeyBoard(Activity mActivity, EditText edit, boolean isPassword, int keyFlag) {
		activity = mActivity;
		ed = edit;
		isPwd = isPassword;
		application = (DBankApplication) activity.getApplication();
		keyAbc = new Keyboard(activity, R.xml.qwerty);
		keyNum = new Keyboard(activity, R.xml.symbols);
		keySign = new Keyboard(activity, R.xml.sign);
		keynumb = new Keyboard(activity, R.xml.idnumber_xml);
		onlynum = new Keyboard(activity, R.xml.onlynumber_xml);
		// With no grandparent activity the views come from this activity; otherwise they come from
		// the grandparent's layout, so an activity nested two levels deep uses its top-level
		// host's keyboard.
		if (mActivity.getParent() == null || mActivity.getParent().getParent() == null) {
			keyboardView = (KeyboardView) mActivity.findViewById(R.id.keyboard_view);
			relativeLayoutBoardTitle = (RelativeLayout) mActivity.findViewById(R.id.relativeLayoutBoardTitle);
			ritht_ok_btn = (Button) mActivity.findViewById(R.id.ritht_ok_btn);
		} else {
			keyboardView = (KeyboardView) mActivity.getParent().getParent().findViewById(R.id.keyboard_view);
			relativeLayoutBoardTitle = (RelativeLayout) mActivity.getParent().getParent().findViewById(R.id.relativeLayoutBoardTitle);
			ritht_ok_btn = (Button) mActivity.getParent().getParent().findViewById(R.id.ritht_ok_btn);
		}

		this.keyFlag = keyFlag;
		// Flag 1 shows the shuffled digit layout and masks the EditText as password text; any
		// other flag shows the plain digit-only layout.
		if (keyFlag == 1) {
			randomKeyNum();
			ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 文本密码类型
		} else {
			keyboardView.setKeyboard(onlynum);
		}

		keyboardView.setEnabled(true);
	
		// Turns off the key preview popups.
		keyboardView.setPreviewEnabled(false);
		
		// 设置按键监听
		keyboardView.setOnKeyboardActionListener(listener);

		// Calls back only for a non-empty name; clearing both fields means a second tap just hides
		// the keyboard until setCallBackFun is called again.
		ritht_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equalsIgnoreCase(callBackFun) && callBackFun != null) {
					callBackAction(callBackFun, webView);
					callBackFun = null;
					webView = null;
				}
				hideKeyboard();
			}
		});
	}

	/**
	 * Set only by the WebView constructor; webListener pushes every change of inputValue through
	 * it.
	 */
	private SysClientJsImpl jsimpl;
	/**
	 * Built only by the WebView constructor, so flag 888 belongs to that mode.
	 */
	private Keyboard keymoney;

	/**
	 * webview 键盘
	 * 
	 * @param mActivity
	 * @param isPassword
	 * @param keyTypeFlag
	 * @param jsimpl
	 */
	public AllKeyBoard(Activity mActivity, boolean isPassword, int keyTypeFlag, SysClientJsImpl jsimpl) {
		activity = mActivity;
		isPwd = isPassword;
		this.jsimpl = jsimpl;
		application = DBankApplication.getInstance();
		keyAbc = new Keyboard(activity, R.xml.qwerty);
		keyNum = new Keyboard(activity, R.xml.symbols);
		keySign = new Keyboard(activity, R.xml.sign);
		keynumb = new Keyboard(activity, R.xml.idnumber_xml);
		onlynum = new Keyboard(activity, R.xml.onlynumber_xml);
		keymoney = new Keyboard(activity, R.xml.money_xml);
		keyFlag = keyTypeFlag;
		// Same lookup as the first constructor, with the branches in swapped order.
		if (activity.getParent() != null && activity.getParent().getParent() != null) {
			keyboardView = (KeyboardView) activity.getParent().getParent().findViewById(R.id.keyboard_view);
			relativeLayoutBoardTitle = (RelativeLayout) activity.getParent().getParent().findViewById(R.id.relativeLayoutBoardTitle);
			ritht_ok_btn = (Button) mActivity.getParent().getParent().findViewById(R.id.ritht_ok_btn);

		} else {
			keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
			relativeLayoutBoardTitle = (RelativeLayout) activity.findViewById(R.id.relativeLayoutBoardTitle);
			ritht_ok_btn = (Button) mActivity.findViewById(R.id.ritht_ok_btn);

		}

		ritht_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equalsIgnoreCase(callBackFun) && callBackFun != null) {
					callBackAction(callBackFun, webView);
					callBackFun = null;
					webView = null;
				}
				hideKeyboard();
			}
		});

		// Layout choice and listener setup are posted to the UI thread, because the views may only
		// be touched there. Here flag 1 shows letters, while showKeyboard shows digits for it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (keyFlag == 1) {
					randomKeyAbc();
				} else if (keyFlag == 2) {
					randomKeyNum();
				} else if (keyFlag == 3) {
					randomKeySign();
				} else if (keyFlag == 4) {
					keyboardView.setKeyboard(onlynum);
				} else if (keyFlag == 999) {
					keyboardView.setKeyboard(onlynum);
				} else {
					randomKeyAbc();
				}
				keyboardView.setEnabled(true);
				keyboardView.setPreviewEnabled(false);
				// Attaching webListener makes key presses update inputValue rather than an
				// EditText.
				keyboardView.setOnKeyboardActionListener(webListener);
			}
		});
	}

	/**
	 * 键盘大小写切换
	 */
	private void changeKey() {
		// Keys are changed in place on keyAbc; callers set keyAbc on the view again afterwards so
		// the new labels are drawn.
		List<Keyboard.Key> keylist = keyAbc.getKeys();

		// 查找大小写按键并更改
		if (isupper) {// 大写切换小写
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// Letter codes are character codes, and lower case is 32 above upper case,
					// e.g. 'A' 65 becomes 'a' 97.
					key.codes[0] = key.codes[0] + 32;
				}
				// The shift key's icon shows the current case.
				if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
					// The shift key's icon shows the current case.
					key.icon = activity.getResources().getDrawable(R.drawable.sym_keyboard_shift);
				}
			}
		} else {// 小写切换大写
			isupper = true;
			for (Keyboard.Key key : keylist) {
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
	 * 显示键盘
	 */
	public void showKeyboard(int inputLength, String defaultValue) {
		// In WebView mode this must run before any key press, because webListener reads
		// inputValue; defaultValue becomes the starting text.
		this.inputLength = inputLength;
		this.inputValue = defaultValue;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (keyFlag == 1) {
					randomKeyNum();
				} else if (keyFlag == 2) {
					randomKeyNum();
				} else if (keyFlag == 3) {
					randomKeySign();
				} else if (keyFlag == 4) {
					keyboardView.setKeyboard(onlynum);
				} else if (keyFlag == 888) {
					keyboardView.setKeyboard(keymoney);
				} else if (keyFlag == 999) {
					keyboardView.setKeyboard(onlynum);
				} else {
					randomKeyAbc();
				}

				int vis = keyboardView.getVisibility();
				// The fade-in and the listener reset happen only when the keyboard is hidden; a
				// call while it is visible only switches the layout.
				if (vis == View.GONE || vis == View.INVISIBLE) {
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
	 * Runs on the calling thread, so it must be called on the UI thread. Unlike the other overload
	 * it leaves inputValue and the listener alone, and it handles flag 5 but not 4 or 888.
	 */
	public void showKeyboard() {
		if (keyFlag == 1) {
			randomKeyNum();
		} else if (keyFlag == 2) {
			randomKeyNum();
		} else if (keyFlag == 3) {
			randomKeySign();
		} else if (keyFlag == 999) {
			keyboardView.setKeyboard(onlynum);
		} else if (keyFlag == 5) {
			keyboardView.setKeyboard(keynumb);
		} else {
			randomKeyAbc();
		}

		int vis = keyboardView.getVisibility();
		if (vis == View.GONE || vis == View.INVISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			keyboardView.startAnimation(animation);
			keyboardView.setVisibility(View.VISIBLE);
			relativeLayoutBoardTitle.setAnimation(animation);
			relativeLayoutBoardTitle.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Posted to the UI thread; INVISIBLE, unlike GONE, keeps the keyboard's space reserved in
		// the layout.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int vis = keyboardView.getVisibility();
				if (vis == View.VISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					keyboardView.startAnimation(animation);
					keyboardView.setVisibility(View.INVISIBLE);
					relativeLayoutBoardTitle.setAnimation(animation);
					relativeLayoutBoardTitle.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * Reads the visibility directly, without posting to the UI thread.
	 */
	public boolean isKeyBoardShow() {
		int vis = keyboardView.getVisibility();
		return vis == View.VISIBLE;
	}
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {

			// Delete is handled on press, because onKey ignores KEYCODE_DELETE. It removes the
			// character before the cursor, e.g. "abc" with the cursor at 2 becomes "ac"; empty
			// text or a cursor at 0 changes nothing.
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();
			// 删除事件
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (!TextUtils.isEmpty(editable) && start > 0) {
					editable.delete(start - 1, start);
				}
			}
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();
			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				break;
			case Keyboard.KEYCODE_SHIFT: // xml文件中配置

				changeKey();

				// Shows keyAbc again so the case flip just made by changeKey is drawn.
				randomKeyAbc();
				break;
			case Keyboard.KEYCODE_MODE_CHANGE: // xml文件中配置
				break;
			case Keyboard.KEYCODE_CANCEL: // xml文件中配置
				hideKeyboard();

				break;
			// Custom codes set in the layout XML switch between the digit, letter and symbol
			// layouts.
			case -777: // 切回number
				randomKeyNum();
				break;
			case -888: // 切换abc
				randomKeyAbc();
				break;
			case -999:// 切换sign
				randomKeySign();
				break;
			// Code 0 is ignored.
			case 0:
				break;
			default:
				// Inserts the key's code as one character at the cursor; inputLength is not
				// consulted in this listener.
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}

		}
	};

	private KeyboardView.OnKeyboardActionListener webListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {
			// 删除事件
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Drops the last character, and a value of length 1 or less becomes "", e.g.
				// "12.5" becomes "12.".
				int length = inputValue.length();
				if (!StringTools.isEmpty(inputValue) && length > 1) {
					inputValue = inputValue.substring(0, length - 1);
				} else {
					inputValue = "";
				}
				// Money and password flags report the new value as the key handler does; the other
				// flags report it through the page's updatePwdValue.
				if (keyFlag == 888) {
                    jsimpl.updateMoney(inputValue);
                } else if (keyFlag == 999 || keyFlag == 2) {
                    // pwdinfo stays "" if building or encrypting throws, so the page then receives
                    // an empty string.
                    String pwdinfo = "";
                    try {
                        JSONObject logindata = new JSONObject();
                        logindata.put("pwdlength", inputValue.toString().length());
                        logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
                        // pwdDecide is true only for letters and digits with at least one of each:
                        // "abc123" gives true, while "123456" and "abcdef" give false.
                        logindata.put("pwdDecide", Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$", inputValue.toString()));
                        pwdinfo = logindata.toString();
                    } catch (Exception e) {
                    }
                    jsimpl.updateNumPad(pwdinfo);
                } else {
                    jsimpl.updatePwdValue(inputValue);// 更新密码属性 （进行呈现）
                }

			}
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				break;
			case Keyboard.KEYCODE_CANCEL: // xml文件中配置
				hideKeyboard();
				break;
			case Keyboard.KEYCODE_SHIFT: // xml文件中配置
				changeKey();
				randomKeyAbc();
				break;
			case Keyboard.KEYCODE_MODE_CHANGE: // xml文件中配置
				break;
			case -777: // 切回number
				randomKeyNum();
				break;
			case -888: // 切换abc
				randomKeyAbc();
				break;
			case -999:// 切换sign
				randomKeySign();
				break;
			case 0:
				break;
			default:
				// At the length limit the key is dropped and nothing is reported.
				if (inputValue.length() < inputLength) {
					// Non-money flags append at once; money appends only after the checks below.
					if (keyFlag != 888)
						inputValue = inputValue + Character.toString((char) primaryCode);
					if (keyFlag == 888) {
						// 金额输入：小数点后最多两位，整数部分不允许以多余的0开头
						if (inputValue.indexOf(".") != -1) {
							// With a dot already present, a key is kept only if it is not a second
							// '.' and fewer than two digits follow the dot. For "12.5" the dot
							// index 2 exceeds 4-3, so '3' gives "12.53"; for "12.53", 2 > 5-3
							// fails, so later keys are dropped.
							String temp = inputValue + Character.toString((char) primaryCode);
							if (!((temp.indexOf(".") != 0 && (char) primaryCode != '.') && (inputValue.indexOf(".") > (inputValue.length() - 3)))) {
								return;
							}
						} else {
                            // Without a dot, a value starting with 0 accepts only '.': "0" plus
                            // '5' is dropped, while "0" plus '.' gives "0.".
                            if (inputValue.indexOf("0") == 0 && (inputValue.indexOf(".") != -1 ? inputValue.indexOf(".") != 1 : (char) primaryCode != '.'))
                                return;
                        }
						inputValue = inputValue + Character.toString((char) primaryCode);
						// A leading dot clears the value and sends no update, so '.' pressed on an
						// empty value leaves it empty.
						if (inputValue.startsWith(".", 0)) {
							inputValue = "";
						} else {
							jsimpl.updateMoney(inputValue);
						}
					} else {
                        String pwdinfo = "";
                        // Same JSON as the delete path: the length, the encryptPsw result and the
                        // letter-and-digit check.
                        if (keyFlag == 999 || keyFlag == 2) {
                            try {
                                JSONObject logindata = new JSONObject();
                                logindata.put("pwdlength", inputValue.toString().length());
                                logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
                                logindata.put("pwdDecide", Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$", inputValue.toString()));
                                pwdinfo = logindata.toString();
                            } catch (Exception e) {
                            }
                        } else {
                            // Other flags send the plain text.
                            pwdinfo = inputValue.toString();
                        }

                        jsimpl.updateNumPad(pwdinfo);// 更新密码属性 （进行呈现）
                    }
					break;
				}
				break;
			}
		}
	};

	/**
	 * 判断是不是数字
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumber(String str) {
		// True when str occurs in the digit string, so each single-digit label passes.
		String wordstr = "0123456789";
		if (wordstr.indexOf(str) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是不是字符
	 * 
	 * @param str
	 * @return
	 */
	private boolean isword(String str) {
		// Case-insensitive lookup in the alphabet, so "Q" and "q" both pass.
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 键盘数字随机
	 */
	private void randomKeyNum() {
		if (isPwd) {
			List<Keyboard.Key> keyList = keyNum.getKeys();
			List<Keyboard.Key> newkeyList = new ArrayList<Keyboard.Key>();
			int i;
			// Collects the digit-labelled keys in layout order.
			for (i = 0; i < keyList.size(); i++) {
				if (keyList.get(i).label != null && isNumber(keyList.get(i).label.toString())) {
					newkeyList.add(keyList.get(i));
				}
			}

			int count = newkeyList.size();
			List<KeyModel> resultList = new ArrayList<KeyModel>();
			LinkedList<KeyModel> temp = new LinkedList<KeyModel>();
			for (i = 0; i < count; i++) {
				// Pool codes start at 48, the code of '0', with labels "0", "1", and so on; ten
				// keys cover 0 to 9.
				temp.add(new KeyModel(48 + i, i + ""));
			}
			SecureRandom rand = new SecureRandom();
			// Draws without replacement: each round picks uniformly among the remaining entries
			// and removes the one picked, so each entry is used once. With 10 keys, a first draw
			// of 3 gives the first key label "3" and code 51, leaving 9 entries.
			for (i = 0; i < count; i++) {
				int num = rand.nextInt(count - i);
				resultList.add(new KeyModel(temp.get(num).getCode(), temp.get(num).getLable()));
				temp.remove(num);
			}

			// The i-th digit key takes the i-th drawn label and code, so its label and the
			// character it types always match.
			for (i = 0; i < newkeyList.size(); i++) {
				newkeyList.get(i).label = resultList.get(i).getLable();
				newkeyList.get(i).codes[0] = resultList.get(i).getCode();
			}

			keyboardView.setKeyboard(keyNum);

		} else {
			// Without isPwd the digit layout is shown in its XML order.
			keyboardView.setKeyboard(keyNum);
		}
	}

	/**
	 * 切换为字母键盘
	 */
	private void randomKeyAbc() {
		// Shows the letter layout in its current case, without shuffling.
		keyboardView.setKeyboard(keyAbc);
	}

	/**
	 * 回调前端JS方法并传入输入内容
	 */
	public void callBackAction(String callbackFun, WebView webView) {
		 // For flags 2 and 999, inputValue is replaced by the JSON object before sending; if
		 // building it fails, inputValue becomes "".
		 if (keyFlag == 2|| keyFlag == 999) {
	            //配置密码相关属性
	            try {
	                JSONObject logindata = new JSONObject();
	                logindata.put("pwdlength", inputValue.toString().length());
	                logindata.put("encryptionpwd", RSASecurity.encryptPsw(inputValue.toString(), activity));
	                logindata.put("pwdDecide", Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$", inputValue.toString()));
	                inputValue = logindata.toString();
	            } catch (Exception e) {
	                inputValue = "";
	            }
	        }
		// 转义反斜杠和单引号，避免破坏JS字符串
		String escapedValue = String.valueOf(inputValue).replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are escaped before quotes so that the backslash added for a quote is not
		// doubled: it's is sent as it\'s, and the result is a call like fn('...').
		webView.loadUrl("javascript:" + callbackFun + "('" + escapedValue + "')");


	}

	/**
	 * The stored pair is used by the confirm button's handler.
	 */
	public void setCallBackFun(String callbackFun, WebView webView) {
		this.callBackFun = callbackFun;
		this.webView = webView;
	
	}

	/**
	 * 符号键盘
	 */
	private void randomKeySign() {
		// Shows the symbol layout unchanged, without shuffling.
		keyboardView.setKeyboard(keySign);
	}
}
