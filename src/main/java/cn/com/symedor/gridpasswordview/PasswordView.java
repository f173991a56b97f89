/*
 * Contract for a password input: its type, text, clearing, visibility and a change listener.
 */
package cn.com.symedor.gridpasswordview;

public interface PasswordView {
    void setPasswordType(PasswordType type);
    String getPassWord();
    void setPassword(String passWord);
    void clearPassword();
    void setPasswordVisibility(boolean visible);
    void togglePasswordVisibility();
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
}
