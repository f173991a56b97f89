/*
 * Shows one row per MenuBean in menu_listview_item, setting the bean's title and the menu_jiantou
 * arrow on a recycled or newly inflated row. It mirrors CSAdapter but has a fixed layout and a
 * different arrow picture.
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

import java.util.ArrayList;

/**
 * Rows of the side menu (layout menu_listview_item): the item's title and an arrow.
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuBean> menuList;

	public MenuAdapter(Context context, ArrayList<MenuBean> menuList) {
		this.context = context;
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the bean, not from its position.
		return menuList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused, and its title and arrow are set again on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_listview_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
		ImageView iv = (ImageView) convertView.findViewById(R.id.lv_item_iv);
		tv.setText(menuList.get(position).getTitle());
		iv.setImageResource(R.drawable.menu_jiantou);
		return convertView;
	}
}
