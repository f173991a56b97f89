package cn.com.symedor.gridpasswordview;

/**
 * Input modes a password view can switch between via setPasswordType.
 */
public enum PasswordType {
    //数字密码
    NUMBER,
    //文本密码
    TEXT,
    //文本密码明码显示
    TEXTVISIBLE,
    TEXTWEB
}
