/*
 * Renders a numeric keypad that types masked password digits into a given EditText while keeping
 * the real digits in a private list. The constructor inflates the keypad layout and lets xUtils
 * bind the key fields and the click handlers. Every key press is routed through onClick to
 * parseActionType, which dispatches on the KeyBoardEnum1 action type. Each digit is stored in
 * mList, and a "●" is inserted into the EditText at the caret, so the field only ever shows masks.
 * getPsw rebuilds the real password from mList.
 */
package cn.com.symedor.activity.keybord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.view.key.AllKeyBoard2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PasswordView {

	@ViewInject(R.id.keyboard_eight)
	private ImageView eight;
	@ViewInject(R.id.keyboard_nine)
	private ImageView nine;

	@ViewInject(R.id.keyboard_sex)
	private ImageView sex;
	@ViewInject(R.id.keyboard_seven)
	private ImageView seven;

	@ViewInject(R.id.keyboard_five)
	private ImageView five;
	@ViewInject(R.id.keyboard_four)
	private ImageView four;

	@ViewInject(R.id.keyboard_three)
	private ImageView three;
	@ViewInject(R.id.keyboard_two)
	private ImageView two;

	@ViewInject(R.id.keyboard_zero)
	private ImageView zero;
	@ViewInject(R.id.keyboard_one)
	private ImageView one;

	@ViewInject(R.id.confim)
	private TextView confim;
	@ViewInject(R.id.keyboard_del)
	private ImageView del;

	/**
	 * Root of the inflated keypad layout; the host obtains it through getView to place the keypad
	 * on screen.
	 */
	private View mView;
	/**
	 * Field that receives only mask characters; the real digits never reach it.
	 */
	private EditText ed;
	private Activity mActivity;
	private OnPayListener listener;
	@ViewInject(R.id.keyboard_abc)
	private ImageView abc;
	/**
	 * Real key values in the order they were entered; parseActionType caps the list at 12 entries.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private	StringBuilder sber= new StringBuilder();
	
	protected AllKeyBoard2 allKeyBoardname2;

	public PasswordView(Activity mActivity, OnPayListener listener,EditText ed) {
		getDecorView(mActivity, listener,ed);
	}

	public static PasswordView getInstance(Activity mActivity,
			OnPayListener listener,EditText ed) {

		return new PasswordView(mActivity, listener,ed);
	}

	public void getDecorView(Activity mActivity, OnPayListener listener,EditText ed) {
		this.listener = listener;
		this.mActivity = mActivity;
		this.ed = ed;
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.item_password, null);
		ViewUtils.inject(this, mView);
	}

	/**
	 * Returns false, so the long press is not reported as consumed.
	 */
	@OnLongClick(R.id.keyboard_del)
	public boolean onLongClick(View v) {
		parseActionType(KeyBoardEnum1.longdel);
		return false;
	}

	@OnClick({ R.id.keyboard_zero, R.id.keyboard_one, R.id.keyboard_two,
		R.id.keyboard_three, R.id.keyboard_four, R.id.keyboard_five,
		R.id.keyboard_sex, R.id.keyboard_seven, R.id.keyboard_eight,
		R.id.keyboard_nine,R.id.confim,R.id.keyboard_del,R.id.keyboard_abc })
    private void onClick(View view) {
		// Compares identity against the injected fields; a view that matches none of them is
		// ignored.
		if (view == zero) {
			parseActionType(KeyBoardEnum1.zero);
		} else if (view == one) {
			parseActionType(KeyBoardEnum1.one);
		} else if (view == two) {
			parseActionType(KeyBoardEnum1.two);
		} else if (view == three) {
			parseActionType(KeyBoardEnum1.three);
		} else if (view == four) {
			parseActionType(KeyBoardEnum1.four);
		} else if (view == five) {
			parseActionType(KeyBoardEnum1.five);
		} else if (view == sex) {
			parseActionType(KeyBoardEnum1.sex);
		} else if (view == seven) {
			parseActionType(KeyBoardEnum1.seven);
		} else if (view == eight) {
			parseActionType(KeyBoardEnum1.eight);
		} else if (view == nine) {
			parseActionType(KeyBoardEnum1.nine);
		}else if (view == confim) {
			parseActionType(KeyBoardEnum1.confim);
		}else if (view == del) {
			parseActionType(KeyBoardEnum1.del);
		}else if (view == abc) {
			parseActionType(KeyBoardEnum1.abc);
		}
	}


	/**
	 * Joins the digits with no separator, so keys 1, 2, 3 yield "123".
	 */
	public String getPsw(){
		return TextUtils.join("", mList);
	}

	public void clearPsw(){
		// Empties the builder and the digit list in place, so later getPsw calls return "".
		sber.delete(0, sber.toString().length());
		mList.clear();
	}

	private void parseActionType(KeyBoardEnum1 action) {
		if (action.getType() == KeyBoardEnum1.ActionEnum.add) {
			// Past 12 digits a key press is dropped from both mList and the field, which keeps the
			// mask count in step with the list.
			if (mList.size() < 12) {
				mList.add(action.getValue());
				Editable eable = ed.getText();
				int cursor = ed.getSelectionStart();
				// The mask goes at the caret position, while the digit is always appended to the
				// end of mList.
				eable.insert(cursor, "●");
			}
		} else if (action.getType() == KeyBoardEnum1.ActionEnum.delete) {
			// Removes the last stored digit, then the character just before the caret. With 3
			// masks and the caret at 3, that clears range 2..3. If the field is empty or the caret
			// is at 0, only the list shrinks.
			if (mList.size() > 0) {
				mList.remove(mList.size() - 1);
				Editable eable = ed.getText();
				int cursor = ed.getSelectionStart();
				if (!TextUtils.isEmpty(eable) && cursor > 0) {
					eable.delete(cursor - 1, cursor);
					// When sber holds more than one character, this loop removes one character per
					// pass for its original length, leaving it empty.
					if(sber.toString().length()>1){
						for(int i = sber.toString().length() ; i > 0; i--){
							sber.delete(sber.toString().length()-1, sber.toString().length());
						}
					}
					
				}
			}
		} else if (action.getType() == KeyBoardEnum1.ActionEnum.confim) {
				// The confirm key notifies the listener through onCancelPay and passes no
				// password; the digits remain readable through getPsw.
				listener.onCancelPay();
		}else if (action.getType() == KeyBoardEnum1.ActionEnum.abc) {
			// Each press builds a new AllKeyBoard2 bound to the same EditText and shows it,
			// replacing the reference held in the field.
			allKeyBoardname2 = new AllKeyBoard2(mActivity, ed, false, 2);
			allKeyBoardname2.showKeyboard();
		}else if (action.getType() == KeyBoardEnum1.ActionEnum.longClick) {
			// Clears only the stored digits; the masks already in the EditText are left untouched.
			mList.clear();
		}
	}

	public View getView() {
		return mView;
	}

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}

}
