/*
 * Extends ViewPager with a zoom effect while swiping. On each scroll callback it looks up the
 * registered pages at position-1, position, position+1 and position+2 and rescales them around
 * their centers before ViewPager runs its own scroll handling. Pages take part only after
 * setObjectForPosition has stored them in mChildrenViews; unregistered positions come back null
 * and are skipped. The left page of the scrolling pair shrinks from 1.0 toward 0.9 as the right
 * one grows from 0.9 toward 1.0, and the outer neighbours stay at 0.9. manageLayer puts each
 * animated page on a hardware layer.
 */
package cn.com.symedor.activity.other;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.symedor.R;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyJazzyViewPager extends ViewPager{

	private static final String TAG = "MyJazzyViewPager";
	/**
	 * True from API 11 on, where View layer types exist; manageLayer checks it before touching
	 * them.
	 */
	private static final boolean API_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	private View mLeft, mRight, mLeft1, mRight1;

	/**
	 * This pager's pages keyed by position. Pages are only animated after setObjectForPosition
	 * has registered them.
	 */
	public HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();
	private float mTrans; // 翻页左右偏移缩放参数
	private float mScale, mScale1; // 翻页上下缩放参数

	private static final float SCALE_MAX = 0.5f;
	/**
	 * Smallest scale in the zoom effect: outer neighbours sit at 0.9 and the scrolling pair move
	 * between 0.9 and 1.0.
	 */
	private static final float ZOOM_MAX = 0.9f;

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
		// Offsets below 0.0001 count as 0, so a settled page ends at exactly 1.0 and its right
		// neighbour at 0.9.
		float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;

		// position is the left page of the pair being scrolled; the four fields hold the latest
		// lookup and are null for unregistered positions.
		mLeft = findViewFromObject(position);
		mLeft1 = findViewFromObject(position - 1);
		mRight = findViewFromObject(position + 1);
		mRight1 = findViewFromObject(position + 2);

		// 缩放特效
		animateZoom(mLeft1, mLeft, mRight, mRight1, effectOffset, true);
		// Called after the effect, so ViewPager's own scroll handling and listeners still run on
		// every callback.
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * Registering a position again replaces the view stored earlier for it.
	 */
	public void setObjectForPosition(View obj, int position) {
		mChildrenViews.put(position, obj);
	}

	/**
	 * Returns null for any position never registered, including -1 and positions past the last
	 * page.
	 */
	public View findViewFromObject(int position) {
		return mChildrenViews.get(position);
	}

	private boolean isSmall(float positionOffset) {
		return Math.abs(positionOffset) < 0.0001;
	}

	protected void animateStack(View left, View right, float effectOffset,
								int positionOffsetPixels) {
		if (right != null) {
			mScale = 0.5f + (0.5f * effectOffset);
			mTrans = (-getWidth() - getPageMargin() + positionOffsetPixels);

			ViewHelper.setScaleX(right, mScale);
			ViewHelper.setScaleY(right, mScale);

			ViewHelper.setTranslationX(right, mTrans);
		}

		if (left != null) {

			left.bringToFront();
		}
		
	}

	private void animateZoom(View left1, View left, View right, View right1,
							 float positionOffset, boolean in) {
		if (left1 != null) {
			manageLayer(left1, true);
			// Every shown call passes in as true, so the outer pages take ZOOM_MAX, 0.9, whatever
			// the offset.
			mScale = in ? ZOOM_MAX
					: (ZOOM_MAX + 1.0f) - ((1.0f - positionOffset) * ZOOM_MAX);

			ViewHelper.setPivotX(left1, left1.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(left1, left1.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(left1, mScale);
			ViewHelper.setScaleY(left1, mScale);

		}
		if (right1 != null) {
			manageLayer(right1, true);
			mScale = in ? ZOOM_MAX
					: (ZOOM_MAX + 1.0f) - ((1.0f - positionOffset) * ZOOM_MAX);

			ViewHelper.setPivotX(right1, right1.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(right1, right1.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(right1, mScale);
			ViewHelper.setScaleY(right1, mScale);

		}

		if (left != null) {
			manageLayer(left, true);
			// E.g. at offset 0.25 the left page gets 0.9 + 0.75 * 0.1 = 0.975 and the right page
			// 0.9 + 0.25 * 0.1 = 0.925; the two scales always add up to 1.9.
			mScale = in ? (ZOOM_MAX + (1.0f - positionOffset)
					* (1.0f - ZOOM_MAX)) : ((ZOOM_MAX + 1.0f) - (1.0f - positionOffset)
					* ZOOM_MAX);
			mScale1 = in ? ZOOM_MAX + (positionOffset * (1.0f - ZOOM_MAX))
					: ((ZOOM_MAX + 1.0f) - positionOffset * ZOOM_MAX);

			ViewHelper.setPivotX(left, left.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(left, left.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(left, mScale);
			ViewHelper.setScaleY(left, mScale);
			// The left page of the pair gets slider_block and the right page slider_gery_block
			// below.
			left.setBackgroundResource(R.drawable.slider_block);
		}

		if (right != null) {
			manageLayer(right, true);
			mScale = in ? ZOOM_MAX + (positionOffset * (1.0f - ZOOM_MAX))
					: ((ZOOM_MAX + 1.0f) - positionOffset * ZOOM_MAX);
			mScale1 = in ? (ZOOM_MAX + (1.0f - positionOffset)
					* (1.0f - ZOOM_MAX)) : ((ZOOM_MAX + 1.0f) - (1.0f - positionOffset)
					* ZOOM_MAX);

			ViewHelper.setPivotX(right, right.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(right, right.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(right, mScale);
			ViewHelper.setScaleY(right, mScale);
			right.setBackgroundResource(R.drawable.slider_gery_block);
			// The page before the pair is greyed only when a right page exists.
			if (left1 != null) {
				left1.setBackgroundResource(R.drawable.slider_gery_block);
			}
		}

	}

	// 按需开启硬件加速层
	@TargetApi(11)
	private void manageLayer(View v, boolean enableHardware) {
		// Only the hardware layer is ever requested here, and setLayerType runs only when the
		// view's layer type differs, so repeated scroll callbacks do not reset it.
		if (API_11) {
			final int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE
					: View.LAYER_TYPE_NONE;
			if (layerType != v.getLayerType()) {
				v.setLayerType(layerType, null);
			}
		}
	}

}
