/*
 * Shows the capture screen as the child of a tab group: onCreate sets the group layout, stores
 * this group in the static instance field and pushes a CaptureActivity intent through addView into
 * the llMain container that getMainView returns. Results delivered to the group are passed to the
 * current child activity, which has to implement OnTabActivityResultListener.
 */
package cn.com.symedor.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.ActivityStack;
import cn.com.symedor.camera.CaptureActivity;
import cn.com.symedor.inter.OnTabActivityResultListener;

/**
 * 扫一扫
 * 
 */
public class FourGroupActivity extends ActivityStack {
    
    public static FourGroupActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main);
		
		instance = this;
		
		Intent intent = new Intent(this,CaptureActivity.class);
		addView(intent);
	}

	@Override
	protected LinearLayout getMainView() {
		return (LinearLayout)findViewById(R.id.llMain);
	}
	
	/**
	 * Any exception, such as the cast failing, is caught silently, and the superclass call is then
	 * not reached.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Activity activity = getLocalActivityManager().getCurrentActivity();
            OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
            listener.onTabActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            
        }
    }
	
}
