/*
 * Builds a three-page ViewPager from parallel arrays of page layouts and pictures, with one dot
 * per page that jumps to its page when tapped. Page changes repaint the dots through
 * onPageSelected. Only the last page carries a button, which opens IndexActivity and closes this
 * one.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.com.symedor.R;
import cn.com.symedor.activity.main.IndexActivity;
import cn.com.symedor.adapter.ViewPageAdapter;

/**
 * 关于e钱庄：三页介绍图，最后一页"立即体验"进入首页。
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Index i of layouts pairs with index i of pics, so both arrays must keep the same length and
	 * order.
	 */
	private static final int[] layouts = { R.layout.guide_one, R.layout.guide_two, R.layout.guide_three };
	private static final int[] pics = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };

	private ViewPager viewPager;
	private ImageView[] points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < layouts.length; i++) {
			View view = inflater.inflate(layouts[i], null);
			((ImageView) view.findViewById(R.id.iv)).setImageResource(pics[i]);
			views.add(view);
		}
		// With three layouts this is index 2, the last page. It is the only page whose tiyan view
		// gets a click handler.
		views.get(layouts.length - 1).findViewById(R.id.tiyan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, IndexActivity.class));
				// Finishing here means pressing back on IndexActivity does not return to the
				// guide.
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.guide_view);
		viewPager.setAdapter(new ViewPageAdapter(views));
		viewPager.setOnPageChangeListener(this);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// The dots are taken from the first children of ll, so ll must hold at least one ImageView
		// child per page.
		points = new ImageView[views.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = (ImageView) ll.getChildAt(i);
			final int position = i;
			points[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}
		// Called by hand because setting the adapter does not report the first page as selected,
		// and without this call no dot would be highlighted.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < points.length; i++) {
			// Only the current page's dot gets dot and every other dot gets dot02. For example,
			// position 1 highlights points[1].
			points[i].setBackgroundResource(i == position ? R.drawable.dot : R.drawable.dot02);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
