/*
 * Builds product tiles for a grid sized to three rows of the space left under the top and menu
 * bars. Each tile takes its id, name and hot badge from listpage when that list is non-empty, or
 * from the built-in arrays otherwise, and its picture from the bitmaps in lists or the built-in
 * drawables, the two choices being made separately.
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

public class MyGridAdapter extends BaseAdapter {

	/**
	 * Built-in tile data read by position: the labels and icons hold four entries and hot_text
	 * six, where "1" marks a tile that shows the hot badge.
	 */
	public String[] img_text = { "活期投资", "中短投资", "增值存款", "资金归集" };

	public String[] text = { "聚宝盆", "摇钱树", "存钱罐", "存工资" };
	
	public  String[] hot_text = { "0", "1", "0", "0", "0", "0" };

	public int[] imgs = { R.drawable.content_icon01, R.drawable.content_icon02,
			R.drawable.content_icon03,
			R.drawable.content_icon05 };

	private Context mContext;
	private int top_height;
	private int menu_height;
	private List<Pages> listpage;
	private List<Bitmap> lists;
	private int size;

	/**
	 * Leaves lists null and size 0, so an adapter built this way reports no tiles.
	 */
	public MyGridAdapter(Context mContext, int top_height, int menu_height) {
		this.mContext = mContext;
		this.top_height = top_height;
		this.menu_height = menu_height;
	}

	public MyGridAdapter(Context mContext, int top_height, int menu_height,
			List<Pages> listpage, int size) {
		this.mContext = mContext;
		this.top_height = top_height;
		this.menu_height = menu_height;
		this.listpage = listpage;
		this.size = size;
	}

	public MyGridAdapter(Context mContext, int top_height, int menu_height,
			List<Pages> listpage, List<Bitmap> lists) {
		this.mContext = mContext;
		this.top_height = top_height;
		this.menu_height = menu_height;
		this.listpage = listpage;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// Non-empty bitmaps set the count; otherwise the size passed in does, e.g. size 4 gives
		// four tiles.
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
					R.layout.grid_item, parent, false);
		}
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		// Example: height 1920, top 300, menu 150 gives (1920-300-150-52)/3 = 472 px, the 1418
		// remaining pixels split over three rows with the remainder dropped.
		params.height = (height - top_height - menu_height - 52) / 3;
		convertView.setLayoutParams(params);
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		TextView name = BaseViewHolder.get(convertView, R.id.tv_name);
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		ImageView product_hot = BaseViewHolder.get(convertView, R.id.product_hot);
		String tag = "";
		if(listpage != null && listpage.size()>0){
			tag = listpage.get(position).getTag();
			// Tag "1" shows the hot badge.
			if(tag != null && tag.equals("1")){
				product_hot.setVisibility(View.VISIBLE);
			}else{
				product_hot.setVisibility(View.GONE);
			}
			// The page's id, not its name, fills the upper text view; the name goes to tv_name.
			tv.setText(listpage.get(position).getId());
			name.setText(listpage.get(position).getName());
		}else{
			// With the built-in data only position 1 holds "1", so only the second tile shows the
			// badge.
			if(hot_text[position].equals("1")){
				product_hot.setVisibility(View.VISIBLE);
			}else{
				product_hot.setVisibility(View.GONE);
			}
			tv.setText(img_text[position]);
			name.setText(text[position]);
		}
		
		if(lists != null && lists.size() > 0){
			iv.setImageBitmap(lists.get(position));
		}else{
			iv.setBackgroundResource(imgs[position]);
		}
		return convertView ;
	}
}
