/*
 * Pages a fixed list of views and lets one page be swapped in place. instantiateItem tags each
 * view with its position; an update call records the index in curUpdatePager, replaces the view at
 * that index and notifies the pager, and getItemPosition then reports only the page whose tag
 * matches as changed, so only that page is destroyed and rebuilt.
 */
package cn.com.symedor.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.symedor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ViewPageAdapter extends PagerAdapter {

	//界面列表
	private ArrayList<View> views;
	private ViewPager viewPager;
    //当前需要更新的pager
    private int curUpdatePager;
	
	public ViewPageAdapter(ArrayList<View> views,ViewPager viewPager) {
		this.views = views;
		this.viewPager = viewPager;
	}
	
	public ViewPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		if(views != null)
			return views.size();
		else
			return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, since instantiateItem returns the view it adds.
		return view == (object);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	@SuppressLint("NewApi") @Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0); 
		// The tag is the Integer that getItemPosition compares with curUpdatePager.
		views.get(position).setTag(position);
		return views.get(position);
	}
	
	@SuppressLint("NewApi") 
    @Override 
    public int getItemPosition(Object object){
		View view = (View) object;
        // curUpdatePager starts at 0, so before any update the first page is already reported as
        // changed.
        return curUpdatePager == ((Integer)view.getTag()) ? POSITION_NONE : POSITION_UNCHANGED;
    }

	// 更新ViewPage的内容
	@SuppressLint({ "NewApi", "NewApi" }) 
	public void updateViewPagerItem(View view,int index,String money){
		// Only works on an adapter built with the ViewPager, which the last line uses; the money
		// text is set only when the new view has a visible total_assets view.
		curUpdatePager = index;
		views.remove(index);
		views.add(index, view);
		TextView total_assets = (TextView)view.findViewById(R.id.total_assets);
		if(total_assets != null && total_assets.getVisibility() == View.VISIBLE){
			total_assets.setText(money);
		}
		viewPager.getAdapter().notifyDataSetChanged();
	}
	
	@SuppressLint({ "NewApi", "NewApi" }) 
	public void updateViewPagerItem(View view,int index,String yaoMoneyPercent,String cunMoneyPercent,String juMoneyPercent){
		curUpdatePager = index;
		views.remove(index);
		views.add(index, view);
		TextView ziyou_ju = (TextView)view.findViewById(R.id.ziyou_ju);
		TextView ziyou_yao = (TextView)view.findViewById(R.id.ziyou_yao);
		TextView ziyou_cun = (TextView)view.findViewById(R.id.ziyou_cun);
		if(ziyou_ju != null && ziyou_yao != null && ziyou_cun != null){
			// Each percentage string is parsed as a double, so non-numeric input throws; e.g.
			// "1234.567" shows as "1,234.57%" and "5" as "5.00%".
			DecimalFormat df = new DecimalFormat("###,##0.00");
			ziyou_ju.setText(df.format(Double.parseDouble(juMoneyPercent))+"%");
			ziyou_yao.setText(df.format(Double.parseDouble(yaoMoneyPercent))+"%");
			ziyou_cun.setText(df.format(Double.parseDouble(cunMoneyPercent))+"%");
		}
		
		viewPager.getAdapter().notifyDataSetChanged();
	}
	
}
