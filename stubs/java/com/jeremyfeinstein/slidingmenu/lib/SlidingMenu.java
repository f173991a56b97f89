/*
 * Stand-in for jfeinstein10's SlidingMenu library class com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
 * (not served by any registry): a small working replacement of the members the app calls. It wraps
 * the activity's content (attachToActivity), keeps the menu layout behind it, and shows the menu by
 * moving the content aside (left or right) down to the behind offset, with a shadow at the content's
 * edge. The menu opens by showMenu()/toggle() or a horizontal swipe (TOUCHMODE_FULLSCREEN); a tap on
 * the visible part of the content closes it again. No animation: it moves at once.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, whose content follows the finger while it is dragged and can be dragged shut
 * again, this stub leaves the content in place during a swipe and opens the menu only when the
 * finger lifts. By touch it closes the menu only from a gesture that starts on the visible
 * content.
 */
public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private boolean menuShowing;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/** Puts the menu between the activity and its content (SLIDING_CONTENT: below the title/decor). */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (content != null) {
			setContent(content);
			if (content.getBackground() == null) {
				TypedArray a = activity.getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.windowBackground });
				content.setBackgroundResource(a.getResourceId(0, 0));
				a.recycle();
			}
		}
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, behind, false));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		applyBehindMargins();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int pixels) {
		this.shadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable drawable) {
		this.shadowDrawable = drawable;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int pixels) {
		this.behindOffset = pixels;
		applyBehindMargins();
	}

	/**
	 * The degree is only checked and stored: nothing in this stub reads fadeDegree, while the
	 * library darkens the menu by up to this degree as the content slides.
	 */
	public void setFadeDegree(float degree) {
		if (degree > 1.0f || degree < 0.0f) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		this.fadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		applyAboveOffset();
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		applyAboveOffset();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void applyBehindMargins() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == LEFT ? behindOffset : 0;
		behind.setLayoutParams(lp);
		applyAboveOffset();
	}

	/** Open: the content moves aside so that behindOffset pixels of it stay visible. */
	private void applyAboveOffset() {
		float x = 0;
		if (menuShowing) {
			int shift = Math.max(0, getWidth() - behindOffset);
			x = mode == RIGHT ? -shift : shift;
		}
		above.setTranslationX(x);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyAboveOffset();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable == null || shadowWidth <= 0 || !menuShowing) {
			return;
		}
		int edge;
		if (mode == RIGHT) {
			edge = (int) (above.getRight() + above.getTranslationX());
			shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
		} else {
			edge = (int) (above.getLeft() + above.getTranslationX());
			shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
		}
		shadowDrawable.draw(canvas);
	}

	private boolean onVisibleContent(float x) {
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x < left + above.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// A touch on the part of the content left visible beside the open menu closes it.
			return menuShowing && onVisibleContent(downX);
		case MotionEvent.ACTION_MOVE:
			// With TOUCHMODE_MARGIN no swipe opens the menu in this stub, whereas the library
			// opens it from a drag that starts in a margin at the content's edge.
			if (!menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN && isOpeningSwipe(ev)) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean isOpeningSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		return mode == RIGHT ? dx < 0 : dx > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return menuShowing && onVisibleContent(downX);
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				showMenu();
			} else if (menuShowing) {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
