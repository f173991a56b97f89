/*
 * Shows a product detail image under a logo title bar, with a "立即购买" button in the top right. The
 * button stores the fund transfer-in path in MBankConstants.gd_pop_url, then opens BBarActivity
 * when the user is logged in. Otherwise it opens LockLoginActivity or LoginActivity, depending on
 * userPhoneLock. onDestroy releases the bitmap and the inherited stream.
 */
package cn.com.symedor.activity.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.lock.LockLoginActivity;
import cn.com.symedor.activity.main.BasicActivity;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.common.MBankURL;
import cn.com.symedor.userinfo.UserLoginInfo;

import java.io.IOException;

public class DetailActivity extends BasicActivity implements View.OnClickListener {

	private TextView tvTop;
	private Button bt_left, bt_right;
	private Bitmap bitmap;
	private ImageView detail_iv;
	
	@Override
	protected int getContentLayout() {
		// 设置内容
		return R.layout.detail;
	}

	/**
	 * 清除Bitmap,Inputstream对象
	 */
	private void clearBitmap() {
		// The isRecycled check stops the same bitmap from being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		
		// is comes from BasicActivity. Close errors are only printed.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap and stream before the superclass teardown.
		clearBitmap();
		super.onDestroy();
	}
	
	@Override
	protected void initGui() {
		tvTop = (TextView) findViewById(R.id.tvTop);
		tvTop.setHeight((int) getResources().getDimension(
				R.dimen.home_top_tv_height));
		tvTop.setText("");
		//设置标题的整体背景
		tvTop.setBackgroundResource(R.drawable.title_mid_log);
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		// The right button is resized to fit its text and shown as white text with no background.
		ViewGroup.LayoutParams layoutParams = bt_right.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bt_right.setLayoutParams(layoutParams);
		bt_right.setText("立即购买");
		bt_right.setBackgroundResource(0);
		bt_right.setTextColor(getResources().getColor(R.color.white));
		//图片
		detail_iv = (ImageView) findViewById(R.id.detail_iv);
		detail_iv.setImageBitmap(bitmap);
	}

	@Override
	protected void initAction() {
		bt_left.setOnClickListener(this);
		bt_right.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.bt_left:
			DetailActivity.this.finish();
			break;
		case R.id.bt_right:
			// Set before the login check, so the target path is still there after the login
			// screen.
			MBankConstants.gd_pop_url = MBankURL.getTransPath("ZIJINZHUANRU_URL");
			if(UserLoginInfo.getInstances().isLoginStatus()) {
				intent = new Intent(DetailActivity.this,
						BBarActivity.class);
				DetailActivity.this
						.startActivity(intent);
			} else {
				if (userPhoneLock) {
					intent = new Intent(DetailActivity.this,
							LockLoginActivity.class);
					
				} else {
					intent = new Intent(DetailActivity.this,LoginActivity.class);
						
				}
				DetailActivity.this.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
