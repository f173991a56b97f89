/*
 * Supplies cells for a grid whose rows each take a third of the screen height left after the top,
 * menu and title bars. Each cell shows a bitmap from lists when that list is non-empty, otherwise
 * a built-in drawable, and a page name from listpage when non-empty, otherwise a built-in label.
 */
package cn.com.symedor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.activity.other.BaseViewHolder;
import cn.com.symedor.activity.other.Pages;

import java.util.List;

public class MyAdapter extends BaseAdapter {

	/**
	 * Fallback icons and labels read by position; both arrays hold seven entries.
	 */
	public int[] imgs = { R.drawable.icon_001, R.drawable.icon_003,
			R.drawable.icon_004, R.drawable.icon_005, R.drawable.icon_006,
			R.drawable.icon_007,R.drawable.icon_008 };

	public String[] text = { "自有资金", "卡券", "体验金", "我的归集", "消息", "推荐人", "资金存管" };

	private Context mContext;
	private List<Pages> listpage;
	private List<Bitmap> lists;
	private int top_height;
	private int menu_height;
	private int size;
	private int title_height;

	/**
	 * This constructor leaves lists null and size 0, so getCount reports no cells.
	 */
	public MyAdapter(Context mContext, int top_height, int menu_height,
			int title_height) {
		this.mContext = mContext;
		this.top_height = top_height;
		this.menu_height = menu_height;
		this.title_height = title_height;
	}

	public MyAdapter(Context mContext, int top_height, int menu_height,
			int title_height, List<Pages> listpage, int size) {
		this.mContext = mContext;
		this.title_height = title_height;
		this.top_height = top_height;
		this.menu_height = menu_height;
		this.listpage = listpage;
		this.size = size;
	}

	public MyAdapter(Context mContext, int top_height, int menu_height,
			int title_height, List<Pages> listpage, List<Bitmap> lists) {
		this.mContext = mContext;
		this.title_height = title_height;
		this.top_height = top_height;
		this.menu_height = menu_height;
		this.listpage = listpage;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// Example: lists null and size 7 give 7 cells; five bitmaps give 5 cells whatever size is.
		return lists != null && lists.size() > 0 ? lists.size() : size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_grid_item, parent, false);
		}
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Inflating against parent gives the view the grid's AbsListView.LayoutParams, which this
		// cast expects.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		// Example: height 1920, top 300, menu 150, title 120 gives (1920-300-150-120-52)/3 = 432
		// px after integer division.
		params.height = (height - top_height - menu_height - title_height - 52) / 3;
		convertView.setLayoutParams(params);
		ImageView iv = BaseViewHolder.get(convertView, R.id.my_iv_item);
		TextView tv = (TextView) convertView.findViewById(R.id.my_tv_item);
		if(lists != null && lists.size() > 0){
			iv.setImageBitmap(lists.get(position));
		}else{
			iv.setBackgroundResource(imgs[position]);
		}
		
		// Labels choose their source independently of images, so bitmaps can pair with the
		// fallback text.
		if(listpage != null && listpage.size()>0){
			tv.setText(listpage.get(position).getName());
		}else{
			tv.setText(text[position]);
		}
		return convertView;
	}
}
