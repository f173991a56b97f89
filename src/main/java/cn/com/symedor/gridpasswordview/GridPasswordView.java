package cn.com.symedor.gridpasswordview;

/**
 * 格子密码输入框。只保留PasswordView接口用到的监听接口。
 */
public class GridPasswordView {

	/** 密码变化监听 */
	public interface OnPasswordChangedListener {
		/** 每次输入或删除后调用 */
		void onTextChanged(String psw);

		/** 输入满位数后调用 */
		void onInputFinish(String psw);
	}
}
