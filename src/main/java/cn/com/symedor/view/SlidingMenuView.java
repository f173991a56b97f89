package cn.com.symedor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Left side menu of the tab screens. Its single child is a horizontal LinearLayout holding the
 * menu (first child) and the page content (second child). The content is one screen wide and the
 * menu a screen less MENU_OFFSET_DP; the view starts scrolled to the content (menu closed). The
 * menu stays put behind the content while the content slides over it.
 */
public class SlidingMenuView extends HorizontalScrollView {

	private static final int MENU_OFFSET_DP = 80;
	private static final long SLIDE_MILLIS = 250;

	/** True while the menu is shown. */
	public boolean isOpen = false;

	private int menuWidth;
	/**
	 * The widths are set only once, on the first measure that finds both children.
	 */
	private boolean measured = false;
	private boolean placed = false;
	private View menu;
	private ValueAnimator animator;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!measured && getChildCount() > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			if (wrapper.getChildCount() >= 2) {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MENU_OFFSET_DP,
						getResources().getDisplayMetrics());
				// A 1080 px screen at density 3 gives an offset of 240 px, so the menu is 840 px
				// wide.
				menuWidth = screenWidth - offset;
				menu = wrapper.getChildAt(0);
				// Written into the layout params before super.onMeasure, so this same pass already
				// uses them.
				menu.getLayoutParams().width = menuWidth;
				wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
				measured = true;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (measured && !placed) {
			// Done once, after the first layout, when child positions exist. Scroll menuWidth
			// shows the content; scroll 0 shows the menu.
			scrollTo(isOpen ? 0 : menuWidth, 0);
			placed = true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (menu != null) {
			// Keeps the menu at the left edge, so the content slides over it.
			menu.setTranslationX(l);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drags still scroll through HorizontalScrollView. Only the release is taken over, so
		// super never sees UP or CANCEL and never flings.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A drag ends opened when more than half the menu shows, otherwise closed.
			if (getScrollX() < menuWidth / 2) {
				slideTo(0);
				// isOpen changes when the slide starts, not when it ends.
				isOpen = true;
			} else {
				slideTo(menuWidth);
				isOpen = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle() {
		if (isOpen) {
			slideTo(menuWidth);
			isOpen = false;
		} else {
			slideTo(0);
			isOpen = true;
		}
	}

	private void slideTo(int x) {
		// Cancels a running slide so two animators never fight over the scroll position.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(SLIDE_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}
}
