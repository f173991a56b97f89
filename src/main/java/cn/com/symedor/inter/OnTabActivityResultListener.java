/*
 * Callback that passes an activity result's request code, result code and Intent.
 */
package cn.com.symedor.inter;

import android.content.Intent;

public interface OnTabActivityResultListener {
    public abstract void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
