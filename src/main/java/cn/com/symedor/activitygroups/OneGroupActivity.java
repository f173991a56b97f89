/*
 * Hosts the Financial screen as the child of a tab group built on ActivityStack. onCreate keeps
 * the application as DBankApplication, sets the group layout, publishes this group through the
 * static instance field and adds the Financial intent to the llMain container from getMainView.
 * Incoming activity results go to the current child's onTabActivityResult before the group's own
 * handler runs.
 */
package cn.com.symedor.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.ActivityStack;
import cn.com.symedor.activity.other.Financial;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.inter.OnTabActivityResultListener;

/**
 * 金融
 * 
 */
public class OneGroupActivity extends ActivityStack {
    
    public static OneGroupActivity instance = null;
    private DBankApplication mba;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mba = (DBankApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main);
		
		instance = this;
		
		Intent intent = new Intent(this,Financial.class);
		addView(intent);
	}

	@Override
	protected LinearLayout getMainView() {
		return (LinearLayout)findViewById(R.id.llMain);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The child on top of the local activity manager receives the result; an exception
            // from the cast or the callback is swallowed.
            Activity activity = getLocalActivityManager().getCurrentActivity();
            OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
            listener.onTabActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            
        }
    }
}
