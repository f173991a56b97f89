package cn.com.symedor.webkitjsimpl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.symedor.activity.lock.OpenOrCloseLockPSW;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.view.key.AllKeyBoard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page-to-app bridge, added to every WebKitView page as the JavaScript object "SysClientJs". Its
 * methods start what only a page can ask for: the web keyboard, BBarActivity's date picker,
 * select list and open-bank list, the gesture switch, a photo from the camera or the gallery, the
 * scan, the card check callback and the way back into the app. getInstance() is the bridge of the
 * page created last.
 */
public class SysClientJsImpl {

	/**
	 * Each public constructor call replaces this. Older pages keep calling their own bridge, but
	 * getInstance() returns only the newest.
	 */
	private static SysClientJsImpl instance;

	/** Folder (ending in "/") and file name the camera writes the photo to. */
	public static String photoSavePath = "";
	public static String photoSaveName = "";
	/** A link containing backApp loads WEB_ROOT + resource instead (MBankWebViewClient). */
	public static String backApp;
	public static String resource;
	/** Title bar of the page created last; hidden for pages on other hosts. */
	public static View titleBarLayout;

	public WebView webView;
	private Activity act;
	private AllKeyBoard allKeyBoard;
	private String openBankCallBack;

	private SysClientJsImpl() {
	}

	public SysClientJsImpl(Activity act, WebView webView) {
		this.act = act;
		this.webView = webView;
		instance = this;
	}

	/**
	 * Called before any page exists, this creates a bridge with no activity and no WebView.
	 */
	public static SysClientJsImpl getInstance() {
		if (instance == null) {
			instance = new SysClientJsImpl();
		}
		return instance;
	}

	public AllKeyBoard getAllKeyBoard() {
		return allKeyBoard;
	}

	public void setAllKeyBoard(AllKeyBoard allKeyBoard) {
		this.allKeyBoard = allKeyBoard;
	}

	/**
	 * Opens the app's keyboard for a page field. keyType is AllKeyBoard's flag (888 money, 2 and
	 * 999 digits sent encrypted, ...); every key is reported through updateMoney, updateNumPad or
	 * updatePwdValue, and the OK key runs callBackFun('value').
	 */
	@JavascriptInterface
	public void showKeyboard(final String callBackFun, final boolean isPassword, final int keyType,
			final int inputLength, final String defaultValue) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// There is one keyboard per bridge: an open one is hidden before the new one
				// replaces it.
				if (allKeyBoard != null) {
					allKeyBoard.hideKeyboard();
				}
				allKeyBoard = new AllKeyBoard(act, isPassword, keyType, SysClientJsImpl.this);
				allKeyBoard.setCallBackFun(callBackFun, webView);
				// A null default value is shown as empty.
				allKeyBoard.showKeyboard(inputLength, defaultValue == null ? "" : defaultValue);
			}
		});
	}

	/** Runs the page's updateMoney('value') with the amount typed so far. */
	public void updateMoney(String value) {
		callPage("updateMoney", value);
	}

	/** Runs the page's updateNumPad('value') with the digits (or their encrypted JSON) so far. */
	public void updateNumPad(String value) {
		callPage("updateNumPad", value);
	}

	/** Runs the page's updatePwdValue('value') with the text left after a delete. */
	public void updatePwdValue(String value) {
		callPage("updatePwdValue", value);
	}

	private void callPage(final String function, String value) {
		// Backslashes are doubled before quotes are escaped, so the value stays a single JS string
		// literal. For example, it's becomes it\'s and a\b becomes a\\b. Swapping the order would
		// double the backslash added for the quote. A null value is sent as "null".
		final String escaped = String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + function + "('" + escaped + "')");
			}
		});
	}

	/**
	 * Shows BBarActivity's date picker at date (yyyy-MM-dd; today when empty). A chosen date
	 * between minDate and maxDate runs excutFun with every "@" replaced by 'yyyy-MM-dd'.
	 */
	@JavascriptInterface
	public void showDatePick(String date, final String minDate, final String maxDate, final String minErrMsg,
			final String maxErrMsg, final String excutFun) {
		// Only a BBarActivity has these dialogs; on any other activity the call does nothing.
		if (!(act instanceof BBarActivity)) {
			return;
		}
		final BBarActivity bbar = (BBarActivity) act;
		final Calendar calendar = Calendar.getInstance();
		// The date is parsed on the calling thread. An unparsable date is logged and the picker
		// opens at today.
		if (date != null && date.length() > 0) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bbar.setexcutFun(excutFun);
				// Calendar.MONTH is 0-based, so January is passed as 0.
				bbar.pushDatePick(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), minDate, maxDate, minErrMsg, maxErrMsg);
				bbar.showDialog(0);
			}
		});
	}

	/**
	 * Shows BBarActivity's select list. json: {"title":"..","items":["..",..],"actions":["..",..]};
	 * picking item i runs actions[i].
	 */
	@JavascriptInterface
	public void showSelectData(String json) {
		if (!(act instanceof BBarActivity)) {
			return;
		}
		final BBarActivity bbar = (BBarActivity) act;
		try {
			JSONObject select = new JSONObject(json);
			final String title = select.optString("title");
			// "items" and "actions" are required and "title" is optional. Missing keys or bad JSON
			// are logged and nothing is shown.
			final String[] items = toArray(select.getJSONArray("items"));
			final String[] actions = toArray(select.getJSONArray("actions"));
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bbar.initSelectData(title, items, actions);
					bbar.showDialog(1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String[] toArray(JSONArray array) throws Exception {
		String[] result = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = array.getString(i);
		}
		return result;
	}

	/**
	 * Shows BBarActivity's open-bank list. openBankList: a JSON array of objects with "text"; the
	 * chosen index i is handed to callBack(i).
	 */
	@JavascriptInterface
	public void showOpenBankPick(String openBankList, String callBack) {
		if (!(act instanceof BBarActivity)) {
			return;
		}
		final BBarActivity bbar = (BBarActivity) act;
		try {
			final JSONArray list = new JSONArray(openBankList);
			// Only one callback is kept; a later call replaces it before the first choice arrives.
			openBankCallBack = callBack;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bbar.pushOpenBankPick(list);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hands the open-bank choice back to the page's callback. */
	public void setOpenBankCallBack(int item) {
		// With no callback, or an empty one, the choice is dropped.
		if (openBankCallBack != null && openBankCallBack.length() > 0) {
			// item is an int and goes in unquoted, e.g. cb(3).
			webView.loadUrl("javascript:" + openBankCallBack + "(" + item + ")");
		}
	}

	/**
	 * Opens the gesture password screen: a new gesture (reset empty) or a reset (reset set). On
	 * success it runs callback('').
	 */
	@JavascriptInterface
	public void openOrCloseLockPSW(String callback, String reset) {
		Intent intent = new Intent(act, OpenOrCloseLockPSW.class);
		intent.putExtra("callback", callback);
		intent.putExtra("reset", reset);
		act.startActivity(intent);
	}

	/** Takes a photo with the camera into photoSavePath + photoSaveName; BBarActivity then crops it. */
	@JavascriptInterface
	public void photoTake() {
		// The statics are overwritten on every call, so BBarActivity finds the latest photo. Each
		// photo gets a new millisecond-timestamp name.
		photoSavePath = Environment.getExternalStorageDirectory() + "/hsHeadPhoto/";
		photoSaveName = System.currentTimeMillis() + ".png";
		// The folder is created before the camera starts because the camera writes straight into
		// it.
		new File(photoSavePath).mkdirs();
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoSavePath, photoSaveName)));
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.startActivityForResult(intent, BBarActivity.PHOTOTAKE);
			}
		});
	}

	/** Picks a picture from the gallery; BBarActivity then crops it. */
	@JavascriptInterface
	public void photoZoom() {
		final Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.startActivityForResult(intent, BBarActivity.PHOTOZOOM);
			}
		});
	}

	/** Opens the scanner; back on the page, BBarActivity runs qrCallBack('scanned text'). */
	@JavascriptInterface
	public void capture(String qrCallBack) {
		// Static: one scan callback for all pages, and the latest call wins.
		BBarActivity.QRCallBack = qrCallBack;
		act.startActivity(new Intent(act, CaptureActivity.class));
	}

	/** The page function BBarActivity runs once the card plugin reports the card checked. */
	@JavascriptInterface
	public void setCPCallBack(String cpCallBack) {
		BBarActivity.CPCallBack = cpCallBack;
	}

	/** A link containing backApp then loads WEB_ROOT + resource, back into the app's pages. */
	@JavascriptInterface
	public void setBackApp(String backApp, String resource) {
		// Static: this holds for every page until it is set again.
		SysClientJsImpl.backApp = backApp;
		SysClientJsImpl.resource = resource;
	}
}
