package cn.com.symedor.activity.other;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a fixed list of views. When the pager is a MyJazzyViewPager each page is also
 * registered with it, so its zoom effect can find the page by position.
 */
public class ViewPagerAdapter1 extends PagerAdapter {

	private ArrayList<View> views;
	private ViewPager viewPager;

	public ViewPagerAdapter1(ArrayList<View> views, ViewPager viewPager) {
		this.views = views;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can sit in only one container at a time, so the same view listed twice fails
		// here.
		container.addView(view, 0);
		if (viewPager instanceof MyJazzyViewPager) {
			((MyJazzyViewPager) viewPager).setObjectForPosition(view, position);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
