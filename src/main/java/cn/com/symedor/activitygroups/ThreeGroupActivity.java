/*
 * Runs BBarActivity as the child of a tab group: after the group layout is set and this group is
 * stored in the static instance field, the BBarActivity intent is added to the llMain container
 * that getMainView supplies. onActivityResult forwards each result to the current child as an
 * OnTabActivityResultListener, then to the superclass.
 */
package cn.com.symedor.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.ActivityStack;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.inter.OnTabActivityResultListener;

/**
 * B吧
 * 
 */
public class ThreeGroupActivity extends ActivityStack {
    
    public static ThreeGroupActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main);
		
		// The static field holds the most recently created group; nothing here clears it.
		instance = this;
		
		Intent intent = new Intent(this,BBarActivity.class);
		addView(intent);
		
	}

	@Override
	protected LinearLayout getMainView() {
		return (LinearLayout)findViewById(R.id.llMain);
	}
	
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
