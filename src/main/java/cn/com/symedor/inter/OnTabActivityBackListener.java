/*
 * Single no-argument callback for a tab activity's back event.
 */
package cn.com.symedor.inter;

public interface OnTabActivityBackListener {
    public abstract void onTabActivityBack();
}
