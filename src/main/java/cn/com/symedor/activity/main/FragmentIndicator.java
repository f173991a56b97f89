/*
 * Builds a horizontal bar of four tab cells, each an icon above a label, and tracks which cell is
 * selected. A click reads the cell's Integer tag, notifies the OnIndicateListener and restyles the
 * cells. setIndicator gives the previous cell its white icon and grey text and the new cell its
 * red icon and highlight color. Icon and label views are found by string tags, so the tags given
 * in createIndicator must match those looked up in setIndicator.
 */
package cn.com.symedor.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.symedor.R;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
	/**
	 * findViewWithTag searches inside a single cell, and these string tags pick the icon or the
	 * label within it.
	 */
	private static final String TAG_ICON_0 = "icon_tag_0";
	private static final String TAG_TEXT_0 = "text_tag_0";
	private static final String TAG_ICON_1 = "icon_tag_1";
	private static final String TAG_TEXT_1 = "text_tag_1";
	private static final String TAG_ICON_2 = "icon_tag_2";
	private static final String TAG_TEXT_2 = "text_tag_2";
	private static final String TAG_ICON_3 = "icon_tag_3";
	private static final String TAG_TEXT_3 = "text_tag_3";

	private static final int COLOR_SELECT = Color.rgb(237, 111, 82);
	private static final int COLOR_UNSELECT = Color.rgb(153, 153, 153);

	/**
	 * Indexed by tab number, the same integer stored as each cell's tag and passed to
	 * setIndicator.
	 */
	private View[] mIndicators = null;
	private int mDefaultIndicator = 0;
	/**
	 * Holds the last selected tab, which setIndicator reads to restore that cell before
	 * highlighting the new one.
	 */
	private int mCurIndicator = 0;

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}

	private OnIndicateListener mOnIndicateListener;

	/**
	 * Only the AttributeSet constructor is public, so outside code creates this view through
	 * layout inflation.
	 */
	private FragmentIndicator(Context context) {
		super(context);
	}

	public FragmentIndicator(Context context, AttributeSet attrs) {
		// Each inflation sets the selection to tab 0, which matches init drawing tab 0 as
		// selected.
		super(context, attrs);
		// Each inflation sets the selection to tab 0, which matches init drawing tab 0 as
		// selected.
		mCurIndicator = mDefaultIndicator;
		this.setOrientation(HORIZONTAL);
		init();
	}

	private View createIndicator(int iconResID, int stringResID, int StringColor,String textTag,String iconTag) {
		LinearLayout indicator = new LinearLayout(getContext());
		indicator.setOrientation(LinearLayout.VERTICAL);
		// A weight of 1.0 on every cell splits the bar's width equally among the four cells.
		indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		indicator.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams ip = (LinearLayout.LayoutParams) indicator
				.getLayoutParams();
		WindowManager wm = (WindowManager)getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// setMargins takes pixels, so each cell gets 15 px above and below regardless of screen
		// density.
		ip.setMargins(0, 15, 0, 15);
		indicator.setLayoutParams(ip);

		ImageView icon = new ImageView(getContext());
		icon.setTag(iconTag);
		icon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f));
		icon.setImageResource(iconResID);

		TextView text = new TextView(getContext());
		text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f));
		text.setTextColor(StringColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		text.setText(stringResID);
		text.setTag(textTag);

		indicator.addView(icon);
		indicator.addView(text);
		return indicator;
	}

	private void init() {
		mIndicators = new View[5];
		mIndicators[0] = createIndicator(R.drawable.icon_home_red,
				R.string.tab_0, COLOR_SELECT,TAG_TEXT_0,TAG_ICON_0);
		// The cell holds an Integer tag for onClick, while its children hold string tags for
		// setIndicator.
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);
		mIndicators[1] = createIndicator(R.drawable.icon_meun_wh,
				R.string.tab_1, COLOR_UNSELECT,TAG_TEXT_1,TAG_ICON_1);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);
		mIndicators[2] = createIndicator(R.drawable.icon_serch_wh,
				R.string.tab_2, COLOR_UNSELECT,TAG_TEXT_2,TAG_ICON_2);
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);
		mIndicators[3] = createIndicator(R.drawable.icon_user_wh,
				R.string.tab_3, COLOR_UNSELECT,TAG_TEXT_3,TAG_ICON_3);
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);
	}

	/**
	 * Example: with mCurIndicator 0 and which 2, cell 0 gets icon_home_wh and grey text, cell 2
	 * gets icon_serch_red and COLOR_SELECT, and 2 is stored. A value outside 0 to 3 changes no
	 * styling but is still stored.
	 */
	public void setIndicator(int which) {
		switch (mCurIndicator) {
		case 0:
			((ImageView) mIndicators[0].findViewWithTag(TAG_ICON_0))
					.setImageResource(R.drawable.icon_home_wh);
			TextView preText = (TextView) mIndicators[0].findViewWithTag(TAG_TEXT_0);
			preText.setTextColor(COLOR_UNSELECT);
			break;
		case 1:
			((ImageView) mIndicators[1].findViewWithTag(TAG_ICON_1))
			.setImageResource(R.drawable.icon_meun_wh);
			preText = (TextView) mIndicators[1].findViewWithTag(TAG_TEXT_1);
			preText.setTextColor(COLOR_UNSELECT);
			break;
		case 2:
			((ImageView) mIndicators[2].findViewWithTag(TAG_ICON_2))
			.setImageResource(R.drawable.icon_serch_wh);
			preText = (TextView) mIndicators[2].findViewWithTag(TAG_TEXT_2);
			preText.setTextColor(COLOR_UNSELECT);
			break;
		case 3:
			((ImageView) mIndicators[3].findViewWithTag(TAG_ICON_3))
			.setImageResource(R.drawable.icon_user_wh);
			preText = (TextView) mIndicators[3].findViewWithTag(TAG_TEXT_3);
			preText.setTextColor(COLOR_UNSELECT);
			break;
		}
		
		switch (which) {
		case 0:
			((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_0))
			.setImageResource(R.drawable.icon_home_red);
			TextView currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 1:
			((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_1))
			.setImageResource(R.drawable.icon_meun_red);
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 2:
			((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_2))
			.setImageResource(R.drawable.icon_serch_red);
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 3:
			((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_3))
			.setImageResource(R.drawable.icon_user_red);
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_3);
			currText.setTextColor(COLOR_SELECT);
			break;
		}
		mCurIndicator = which;

	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mOnIndicateListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks neither notify nor restyle the cells.
		if (mOnIndicateListener != null) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				// Tabs 0 and 1 notify the listener before restyling, while tabs 2 and 3 restyle
				// first.
				mOnIndicateListener.onIndicate(v, 0);
				setIndicator(0);
				break;
			case 1:
				mOnIndicateListener.onIndicate(v, 1);
				setIndicator(1);
				break;
			case 2:
				setIndicator(2);
				mOnIndicateListener.onIndicate(v, 2);
				break;
			case 3:
				setIndicator(3);
				mOnIndicateListener.onIndicate(v, 3);
				break;
			}
		}
	}
}
