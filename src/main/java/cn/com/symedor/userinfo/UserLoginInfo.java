/*
 * Holds one process-wide login flag, created lazily on the first getInstances call; it stays false
 * until setLoginStatus changes it.
 */
package cn.com.symedor.userinfo;

public class UserLoginInfo {
	
	private static UserLoginInfo userinfo ;
	
	//true代表已登录，false反之
	private boolean loginStatus = false;
	
	public static UserLoginInfo getInstances() {
		if (userinfo == null) {
			userinfo = new UserLoginInfo();
		}
		return userinfo;
	}
	
	private UserLoginInfo() {}
	
	public boolean isLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}
}
