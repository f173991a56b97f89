package cn.com.symedor.adapter;

import android.content.Context;

import cn.com.symedor.R;
import cn.com.symedor.bean.MenuBean;

import java.util.List;

/**
 * Rows of a list of web pages to open (layout webview_listview_item): the item's title and an
 * arrow.
 */
public class WebAdapter extends CSAdapter {

	/**
	 * Only the layout differs from CSAdapter; it must still contain lv_item_tv and lv_item_iv.
	 */
	public WebAdapter(Context context, List<MenuBean> listData) {
		super(context, listData, R.layout.webview_listview_item);
	}
}
