/*
 * Shows one row per MenuBean, setting the title text and a fixed arrow picture on a recycled or
 * newly inflated row. The layout is listview_item unless a subclass passes its own to the
 * protected constructor.
 */
package cn.com.symedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.symedor.R;
import cn.com.symedor.bean.MenuBean;

import java.util.List;

/**
 * Rows of a menu list (layout listview_item): the item's title and an arrow.
 */
public class CSAdapter extends BaseAdapter {

	private Context context;
	private List<MenuBean> listData;
	private int layout;

	public CSAdapter(Context context, List<MenuBean> listData) {
		this(context, listData, R.layout.listview_item);
	}

	/**
	 * Any layout passed here must contain lv_item_tv as a TextView and lv_item_iv as an ImageView.
	 */
	protected CSAdapter(Context context, List<MenuBean> listData, int layout) {
		this.context = context;
		this.listData = listData;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks for an item.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the bean's own id, not its position.
		return listData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, and its text and picture are set again below on
			// every call.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
		ImageView iv = (ImageView) convertView.findViewById(R.id.lv_item_iv);
		tv.setText(listData.get(position).getTitle());
		iv.setImageResource(R.drawable.lv_jiantou);
		return convertView;
	}
}
