/*
 * Shows a swipeable guide built from png or jpg pictures found in a fixed folder on external
 * storage, with a row of dots that follows and selects the page, and a jump button that leaves for
 * IndexActivity. onCreate decodes the pictures into lists before initView creates the page list
 * and adapter and initData turns each bitmap into a page. initPoint then takes one dot per page
 * from the children of the ll layout. currentIndex is shared by the page listener and dot taps:
 * setCurDot keeps the dot at currentIndex disabled and the others enabled.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.adapter.ViewPageAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:引导页面
 */
public class LoadingGuideActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * ViewPager 适配器
	 */
	private ViewPageAdapter vpAdapter;
	/**
	 * ViewPager
	 */
	private ViewPager viewPager;

	/**
	 * 引导界面
	 */
	private ArrayList<View> views;
	/**
	 * 指示点
	 */
	private ImageView[] points;
	/**
	 * 当前页面
	 */
	private int currentIndex;
	/**
	 * 保存引导页图片
	 */
	// pics 图片数组
	private static final int[] pics = { R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03 };
	
	  /**
	   * Folder the guide pictures are read from; assigned in onCreate.
	   */
	  File folder=null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_yindao);
		
		// The path hangs off the external storage root, so the guide depends on that storage being
		// present.
		String folderPath = Environment.getExternalStorageDirectory()
					+ "/SymeDor/symeDorImg/01";
		folder =   new File(folderPath);	
		List<Bitmap> listbit=new ArrayList<Bitmap>();
		  // 遍历查找文件夹中指定文件   
			File[] files = folder.listFiles();
			// listFiles returns null when the folder is missing or not a directory; then lists
			// stays empty and no pages or dots are built.
			if(files!=null){
			for(File file : files){   
				int length=file.getName().length();
				// Only the last three characters are compared, case-sensitively: a.png and b.jpg
				// pass, c.PNG and d.jpeg do not.
				String  imgSuffix=file.getName().substring(length-3,length);
				if(imgSuffix.equals("png")||imgSuffix.equals("jpg")){
					// May be null when the file cannot be opened or decoded; it is added anyway
					// and becomes a page with no image.
					Bitmap loacalBitmap = getLoacalBitmap(folderPath+"/"+file.getName());
				    listbit.add(loacalBitmap);
				}
					}   
			      // lists is replaced only when the folder could be listed; else it stays empty.
			      lists=listbit;
				}
		
		// initView must run first: initData adds pages to the views list and sets the adapter on
		// the pager that initView creates, and both read lists filled above.
		initView();
		initData();
		
		findViewById(R.id.jump).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingGuideActivity.this,
						IndexActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from the index screen
				// does not return here.
				finish();
			}
		});
	}
		
	/**
	 * The initializer runs when the activity is constructed, before onCreate, despite its place in
	 * the file.
	 */
	List<Bitmap> lists = new ArrayList<Bitmap>();
	/**
	 * 初始化页面
	 */
	private void initView() {
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		// The adapter gets the views list while it is still empty; initData adds the pages before
		// the adapter is set on the pager.
		vpAdapter = new ViewPageAdapter(views);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		  LayoutInflater inflater = LayoutInflater.from(this);
		  // One page per bitmap, in the order listFiles returned the files, which Java does not
		  // promise to be sorted.
		  for (int i = 0; i < lists.size(); i++) {
			  views.add(getView(lists, i));
			    }

		viewPager.setAdapter(vpAdapter);
		
		viewPager.setOnPageChangeListener(this);

		initPoint();

	}

	/**
	 * 描述:初始化点
	 */
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);

		// Dot i is the i-th child of ll, so the layout must hold at least as many children as
		// there are pages; the tag i lets onClick map a dot back to its page.
		points = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {

			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);

			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}
		currentIndex = 0;
		// The disabled dot marks the current page. setCurDot relies on this when it swaps the
		// enabled state. With no guide pictures there is no page and no dot to mark.
		if (points.length > 0) {
			points[currentIndex].setEnabled(false);
			points[0].setBackgroundResource(R.drawable.dot);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot's page index set in initPoint.
		int position = (Integer) v.getTag();
		// If the pager reports the move through onPageSelected first, the setCurDot call below
		// returns early because currentIndex already matches.
		setCurView(position);
		setCurDot(position);
		for (int i = 0; i < views.size(); i++) {
			if (i == position) {
				points[i].setBackgroundResource(R.drawable.dot);
			} else {
				points[i].setBackgroundResource(R.drawable.dot02);
			}
		}
	}

	/**
	 * 描述:设置当前页面的位置
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored, leaving the pager and dots as they were.
		if (position < 0 || position >= views.size()) {
			return;
		}
		viewPager.setCurrentItem(position);
		for (int i = 0; i < views.size(); i++) {
			if (i == position) {
				points[i].setBackgroundResource(R.drawable.dot);
			} else {
				points[i].setBackgroundResource(R.drawable.dot02);
			}
		}
	}

	private void setCurDot(int positon) {
		// E.g. with currentIndex 0 and positon 2: dot 2 is disabled, dot 0 re-enabled,
		// currentIndex becomes 2, and dot 2 gets the dot drawable while all others get dot02.
		// positon 0 again would return here.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;

		for (int i = 0; i < views.size(); i++) {
			if (i == positon) {
				points[i].setBackgroundResource(R.drawable.dot);
			} else {
				points[i].setBackgroundResource(R.drawable.dot02);
			}
		}

	}

	
	
	/**
	 * Inflates one guide_one page, puts the i-th bitmap into its iv image view, and gives it full
	 * width with wrapped height.
	 */
	private View getView(List<Bitmap> list, int i) {
		LinearLayout.LayoutParams lp = new
				LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		View view = LayoutInflater.from(this).inflate(
				R.layout.guide_one, null);

		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		iv.setImageBitmap(list.get(i));
		view.setLayoutParams(lp);
		return view;
	}
	
	
	
	/**
	 * Returns null when the file cannot be opened; BitmapFactory.decodeStream also returns null
	 * for data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	
	
}
