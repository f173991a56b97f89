/*
 * Callback that receives a login status code, display message and JSON data.
 */
package cn.com.symedor.inter;

import org.json.JSONObject;

public interface LoginActionCommImpl {
	public void loginLogic(int loginStatus,String showMsg,JSONObject jsd);
}
