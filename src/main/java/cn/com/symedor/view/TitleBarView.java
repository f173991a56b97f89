/*
 * A ViewGroup that builds a title bar but never lays out children of its own. The constructor
 * inflates the top_title layout into the public view field and caches its buttons and title.
 * setup() resets these widgets and returns that layout for the caller to place. The setter
 * overloads then change the visibility, text, backgrounds and click listeners of the cached
 * widgets. One right-button overload can instead show a button that opens IndexActivity and
 * finishes the host Activity. The constructor swallows any exception, which leaves the widgets
 * null, and every setter dereferences them.
 */
package cn.com.symedor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressLint("ResourceAsColor")
public class TitleBarView extends ViewGroup {
	/*
	 * @memo 上下文变量
	 */
	private Context ctx = null;
	/*
	 * @memo 左侧按钮
	 */
	public Button leftButton = null;
	/*
	 * @memo 左侧按钮1
	 */
	public Button leftButton1 = null;

	/**
	 * @memo 右侧按钮
	 */
	public Button rightButton = null;
	
	/**
	 * @memo  返回主页面按钮
	 */
	public Button rightButtonBackIndex = null;

	/*
	 * @memo 标题
	 */
	public TextView titleTextView = null;
	/**
	 * @memo 标题栏布局view
	 */
	public View view = null;

	/*
	 * @memo 构造函数 @param context
	 */
	public TitleBarView(Context context) {
		super(context);
		ctx = context;
		// 取得在一般layout当中不能使用的LayoutInflater
		LayoutInflater lif = LayoutInflater.from(ctx);
		try {
			// The field initializer has just set view to null, so this branch always runs.
			if (view == null) {
				view = lif.inflate(R.layout.top_title, null);
				leftButton = (Button) view.findViewById(R.id.bt_back);
				leftButton1 = (Button) view.findViewById(R.id.bt_left);
				// The second left button starts hidden, and the String overload of setLeftButton
				// keeps it hidden.
				leftButton1.setVisibility(View.GONE);
				rightButton = (Button) view.findViewById(R.id.bt_right);
				rightButtonBackIndex = (Button) view.findViewById(R.id.bt_right_backindex);
				rightButton.setTextColor(Color.rgb(58, 127, 252));
				titleTextView = (TextView) view.findViewById(R.id.tvTop);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Nothing is added as a child; setup() hands the inflated layout to the caller, so nothing
	 * needs positioning here.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	/*
	 * @memo 设置 @return
	 */
	public View setup() {
		// With these null arguments the back button ends up visible and the right button is hidden
		// with GONE.
		setTitle("");
		setLeftButton(null, null);
		setRightButton(null, null);
		return view;
	}
	
	/**
	 * @memo 设置返回按钮是否可见
	 */
	public void setLeftButton(String bon, String text){
		// Only the exact string "false" hides the back button; null or any other value, such as
		// "true", shows it.
		if(bon != null && bon.equals("false")){
			leftButton.setVisibility(View.INVISIBLE);
			leftButton1.setVisibility(View.GONE);
		}else{
			leftButton1.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * @memo 左侧按钮 @param drawableId
	 * 样式 @param text 文字
	 */
	public void setLeftButton(int drawableId, String text) {
		// Only whether text is null matters; the text itself never appears on the button.
		if (text == null) {
			leftButton.setVisibility(View.INVISIBLE);
		} else {
			leftButton.setBackgroundResource(drawableId);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @memo 左侧按钮
	 */
	public void setLeftButton(int drawableId, String text, String aa) {
		// Behaves the same as the two-argument version; aa is ignored.
		if (text == null) {
			leftButton.setVisibility(View.INVISIBLE);
		} else {
			leftButton.setBackgroundResource(drawableId);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @memo 左侧按钮
	 */
	public void setLeftButton(Drawable drawable, String text, int aa) {
		if (text == null) {
			leftButton.setVisibility(View.INVISIBLE);
		} else {
			leftButton.setBackgroundDrawable(drawable);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @memo 右侧按钮
	 */
	public void setRightButton(Drawable drawable, String text, int aa) {
		// The background is applied even when text is null; a null text leaves the current
		// visibility unchanged.
		rightButton.setBackgroundDrawable(drawable);
		if (text != null) {
			rightButton.setVisibility(View.VISIBLE);
		}
	}
	  
	/**
	 * @memo  将分享button设为可视
	 */
	public void setRightButton(String resId, String text){
		// Apart from both being null, only the pair "FoundShare"/"FoundShare" changes the button,
		// which then shows 分享.
		if(resId==null && text==null){
			rightButton.setVisibility(View.GONE);
		}else if(resId.equals("FoundShare") && text.equals("FoundShare")){
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("分享");
		}
		
	}

	/**
	 * @memo 右侧按钮
	 */
	public void setRightButton(boolean bon,
			int resId, String text) {
		// When bon is false, the right button is hidden and the return-to-index button replaces
		// it.
		if(bon){
			// A resId of 0 means the label or image comes from text. For example, "txt保存" shows 保存
			// at size 14, and "img" followed by a file name loads that file as the background.
			if (resId == 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButtonBackIndex.setVisibility(View.GONE);
				// text is a prefix code: "txt" followed by label text, or "img" followed by a file
				// name under the external SymeDor/symeDorImg/02 folder. Text shorter than 3 characters throws
				// from substring.
				if (text != null && "txt".equals(text.substring(0, 3))) {
					rightButton.setText(text.substring(3, text.length()));
					rightButton.setTextSize(14);
				}else if(text != null && "img".equals(text.substring(0, 3))){
					String filePath = Environment.getExternalStorageDirectory()+"/SymeDor/symeDorImg/02/";
					// A file that cannot be opened makes the helper return null.
					Bitmap bitmap = getLoacalBitmap(filePath +  text.substring(3, text.length()));
					rightButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				
			} else {
				// With a nonzero resId the resource becomes the background and text is ignored.
				rightButton.setBackgroundResource(resId);
	
				rightButton.setVisibility(View.VISIBLE);
			}
		}else{
			rightButton.setVisibility(View.GONE);
			rightButtonBackIndex.setVisibility(View.VISIBLE);
			rightButtonBackIndex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The cast that follows requires ctx to be an Activity. IndexActivity starts
					// before the current screen finishes.
					Intent intent = new Intent(ctx,
							IndexActivity.class);
					ctx.startActivity(intent);
					((Activity) ctx).finish();

				}
			});
			
		}
		
	}
	
	   /**
		 * @param url URL <p>
		 * @return Bitmap <p>
		 * 加载本地图片
		 */
		public static Bitmap getLoacalBitmap(String url) {
			 try {
				  // Returns the decoded image, or null when the file is missing; decodeStream
				  // itself returns null for data it cannot decode.
				  FileInputStream fis = new FileInputStream(url);
				  return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
	
				 } catch (FileNotFoundException e) {
					  e.printStackTrace();
					  return null;
			   }
			}

	/*
	 * @memo 标题 @param title 标题
	 */
	public void setTitle(String title) {
		titleTextView.setText(title);
		// Every title is shown at a fixed size of 18.
		titleTextView.setTextSize(18);
	}

	/*
	 * @memo 返回按钮的行为定义 @param l
	 * activity当中的函数
	 */
	public void setLeftButtonAction(View.OnClickListener l) {
		leftButton.setOnClickListener(l);
	}

	/**
	 * @memo 右侧按钮点击事件
	 */
	public void setRightAction(View.OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	/*
	 * @memo 返回 @return
	 */
	public boolean isLeftButtonVisible() {
		// The button counts as visible only when its text is exactly 返回 and it is VISIBLE; a null
		// button counts as not visible.
		return leftButton != null && leftButton.getText().equals("返回")
				&& leftButton.getVisibility() == View.VISIBLE;
	}

	/*
	 * @memo 返回按钮点击事件
	 */
	public void clickLeftButton() {
		if (isLeftButtonVisible()) {
			// This runs whatever listener setLeftButtonAction installed.
			leftButton.performClick();
		}
	}

}
