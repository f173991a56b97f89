/*
 * Feeds a ViewFlow with a practically endless row count: every position maps to one of three
 * banner pictures in turn, and rows are recycled when offered.
 */
package cn.com.symedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.symedor.R;

/**
 * Endless adapter of the banner pictures for a ViewFlow (layout image_item): position p shows
 * picture p % 3, so the flow can keep moving on.
 */
public class ImageAdapter extends BaseAdapter {

	private static final int[] ids = { R.drawable.banner_bg01, R.drawable.banner_block, R.drawable.banner_block02 };

	private Context mContext;
	private Activity activity;

	public ImageAdapter(Context context, Activity activity) {
		this.mContext = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE rows means the flow practically never reaches an end.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// There is no backing data, so the position itself serves as both item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The activity supplies the inflater, and mContext is used only to load drawables.
			convertView = activity.getLayoutInflater().inflate(R.layout.image_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
		// For example, position 7 gives 7 % 3 = 1, which is banner_block.
		imageView.setImageDrawable(mContext.getResources().getDrawable(ids[position % ids.length]));
		return convertView;
	}
}
