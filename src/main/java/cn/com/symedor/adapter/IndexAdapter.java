/*
 * Feeds a list of image rows, one per bitmap in lists, each acting as a press button: touching
 * down swaps in the pressed bitmap from lists1, and lifting restores the normal bitmap, stores a
 * page URL in MBankConstants.gd_pop_url and opens BBarActivity. The three lists are read by the
 * same position, so lists1 and listpage need at least as many entries as lists.
 */
package cn.com.symedor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.symedor.R;
import cn.com.symedor.activity.other.BBarActivity;
import cn.com.symedor.activity.other.Pages;
import cn.com.symedor.common.MBankConstants;

import java.util.List;

public class IndexAdapter extends BaseAdapter {

	private Activity act;
	private List<Bitmap> lists;
	LayoutInflater inflater = null; 
	ViewHolder mHolder = null; 
	List<Pages> listpage;
	private List<Bitmap> lists1;
	
	/**
	 * The inflater is built once from the activity and reused for every new row.
	 */
	public IndexAdapter(List<Bitmap> lists,List<Bitmap> lists1,Activity act,List<Pages> listpage) {
		this.act = act;
		this.lists = lists;
		this.listpage = listpage;
		this.lists1 = lists1;
		inflater = LayoutInflater.from(act);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a bitmap or page.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			
			mHolder = new ViewHolder();
			 
            convertView = inflater.inflate(R.layout.index_adapter_item, null); 
            mHolder.index_iv_item = (ImageView)convertView.findViewById(R.id.index_iv_item);
            convertView.setTag(mHolder);
            
		}else{
			  mHolder = (ViewHolder)convertView.getTag(); 
		}
		
		// The bitmap is set on every bind, so a recycled row shows its new position's image.
		// mHolder is one field shared by all rows, so the touch handler below changes the touched
		// view, not the holder bound last.
		if(mHolder.index_iv_item != null){
            mHolder.index_iv_item.setImageBitmap(lists.get(position));
            mHolder.index_iv_item.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN: 
						((ImageView) v).setImageBitmap(lists1.get(position));
						break;
					case MotionEvent.ACTION_UP:
						((ImageView) v).setImageBitmap(lists.get(position));
						// The target URL is WEB_ROOT plus the page's url2, written to a shared
						// static field before BBarActivity starts.
						MBankConstants.gd_pop_url = MBankConstants.WEB_ROOT
								+ listpage.get(position).getUrl2();
						
						Intent intent = new Intent(act, BBarActivity.class);
						act.startActivity(intent);
						break;

					default:
						break;
					}
					// Returning false does not consume the event, so the view's own touch handling
					// still runs.
					return false;
				}
			});
		}

		return convertView;
	}
	
	static   class ViewHolder {
		ImageView index_iv_item;
	}
}
