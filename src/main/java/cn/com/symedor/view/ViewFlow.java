/*
 * Pages through adapter views horizontally with at most three attached, the current one and its
 * neighbours, laid out side by side at full width; the scroll offset picks which one shows. A drag
 * moves the scroll directly. On release, a fast fling or the nearest page picks the target,
 * snapToScreen animates there, and the settle runnable drives computeScroll until it arrives.
 * postViewSwitched then shifts the buffer one position, recycles the view that fell off, rescrolls
 * so the same view stays put, and notifies the indicator and listener.
 */
package cn.com.symedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import cn.com.symedor.R;
import cn.com.symedor.inter.FlowIndicator;

import java.util.LinkedList;

/**
 * Horizontally paging banner fed by an Adapter. It keeps the current view and one on each side,
 * snaps to a page after a swipe and, once startAutoFlowTimer has run, moves on one page every
 * time span. The side buffer (styleable ViewFlow_sidebuffer, or setmSideBuffer) is the number of
 * real pictures behind an endless adapter; the flow indicator shows that many dots.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int MSG_AUTO_FLOW = 0;

	/**
	 * Attached pages in adapter order, at most three; the child order in the view group matches
	 * this list.
	 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	/**
	 * Index in mLoadedViews of the view for mCurrentAdapterIndex; as setSelection, resetFocus and
	 * postViewSwitched build the buffer, it is 0 at adapter position 0 and 1 elsewhere.
	 */
	private int mCurrentBufferIndex;
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * Child index now shown; at rest the scroll offset equals this index times the width.
	 */
	private int mCurrentScreen;
	/**
	 * Target child of a running snap, or INVALID_SCREEN when none is pending; computeScroll
	 * commits it, and settle stops once it is cleared.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private boolean mFirstLayout = true;
	private ViewSwitchListener mViewSwitchListener;
	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	/**
	 * Requested target minus mCurrentScreen, passed to postViewSwitched: positive shifts the
	 * buffer right, negative left, zero leaves it.
	 */
	private int mLastScrollDirection;
	private long timeSpan = 3000;
	/**
	 * While false the handler stops rescheduling itself.
	 */
	private boolean autoFlow = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AUTO_FLOW && autoFlow) {
				// Skips the move during a drag or with fewer than two items but keeps
				// rescheduling, so the timer carries on after the touch ends. The handler uses the
				// main looper, so the snap runs on the UI thread.
				if (mTouchState == TOUCH_STATE_REST && mAdapter != null && mAdapter.getCount() > 1) {
					snapToScreen(mCurrentScreen + 1);
				}
				sendEmptyMessageDelayed(MSG_AUTO_FLOW, timeSpan);
			}
		}
	};

	/**
	 * Receives the view and adapter position each time the flow settles on a new page.
	 */
	public static interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** Sets the number of real pictures, which the indicator shows as dots. */
	public void setmSideBuffer(int sideBuffer) {
		// The indicator reads the new count the next time it draws.
		mSideBuffer = sideBuffer;
	}

	/** Number of real pictures (the side buffer). */
	public int getViewsCount() {
		return mSideBuffer;
	}

	/** Milliseconds between two automatic page moves. */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Clearing pending messages first keeps repeated calls from running two timers; the first
		// move comes one time span later.
		handler.removeMessages(MSG_AUTO_FLOW);
		handler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeMessages(MSG_AUTO_FLOW);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A timer that was running before detaching resumes with a full time span.
		if (autoFlow) {
			handler.removeMessages(MSG_AUTO_FLOW);
			handler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer pauses while the view is off the window and resumes when it is attached again.
		handler.removeMessages(MSG_AUTO_FLOW);
		super.onDetachedFromWindow();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator gets this flow so it can ask for the dot count; flowIndicator must not be
		// null.
		mIndicator.setViewFlow(this);
	}

	public int getChildWidth() {
		return getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Children are as wide as this view. With a bounded height they fill it exactly; otherwise
		// they choose their own height and this view takes the tallest.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
		if (mFirstLayout) {
			// On the first measure, the scroller jumps with zero duration to the current screen,
			// now that the width is known.
			mScroller.startScroll(0, 0, mCurrentScreen * width, 0, 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the current page in place after a size change.
		if (changed && !mScroller.computeScrollOffset()) {
			// computeScrollOffset is false when no snap is animating, so a running snap is left to
			// finish; e.g. screen 1 at a new width of 400 scrolls to 400.
			scrollTo(mCurrentScreen * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch landing during an animated snap is intercepted at once, so the children
			// never see it.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Horizontal movement beyond the system touch slop takes the gesture away from the
			// children.
			if ((int) Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Aborts a running snap so the finger takes over; the state is then rest until the
				// movement passes the slop.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// deltaX is positive when the finger moves left, which scrolls toward later pages.
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int scrollX = getScrollX();
				if (deltaX < 0) {
					if (scrollX > 0) {
						// Stops at the first child's left edge: with scrollX 30 and deltaX -50 it
						// moves only 30.
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// Room left before the last child's right edge reaches the view's right side;
					// the drag stops there.
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Pixels per second, capped at the system's maximum fling velocity; positive means
				// the finger moved right.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A fling faster than 1000 px/s turns one page in its direction when a page exists
				// there; otherwise the nearest page wins.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles on the nearest page.
			snapToDestination();
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Converts the scroll from buffer to adapter coordinates so the indicator sees
			// positions across the whole adapter: adapter index 5, buffer index 1 and width 300
			// turn h = 300 into 1500.
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getChildWidth();
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Width is 0 before the first layout; returning avoids a division by zero.
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest page: with width 300, scrollX 440 gives 1 and 460 gives 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		mLastScrollDirection = whichScreen - mCurrentScreen;
		if (!mScroller.isFinished()) {
			// A snap that is still animating is not replaced by a new target.
			return;
		}
		// Clamped to the attached children, so a request past the last loaded page stays on it.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Two milliseconds per pixel: a full 300-pixel page takes 600 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// Drives the scroll to its end even while nothing draws the view.
		removeCallbacks(settle);
		post(settle);
	}

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			computeScroll();
			// Repeats about every 16 ms until computeScroll has committed the target and cleared
			// mNextScreen.
			if (mNextScreen != INVALID_SCREEN) {
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public void computeScroll() {
		// While the scroller runs, each call moves to its current x. The first call after it ends
		// commits mNextScreen, clamped to the children, and shifts the buffer.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
		}
	}

	/** Scrolls to the current screen of the buffer without animation. */
	private void setVisibleView(int indexInBuffer, boolean uiThread) {
		mCurrentScreen = Math.max(0, Math.min(indexInBuffer, getChildCount() - 1));
		int dx = (mCurrentScreen * getWidth()) - mScroller.getCurrX();
		// Measured from the scroller's x and started with zero duration, so computeScrollOffset
		// jumps straight to the target.
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), dx, 0, 0);
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		}
		// scrollTo to the same spot fires no onScrollChanged, so it is called by hand to give the
		// indicator its position anyway.
		if (dx == 0) {
			onScrollChanged(mScroller.getCurrX() + dx, mScroller.getCurrY(), mScroller.getCurrX() + dx,
					mScroller.getCurrY());
		}
		// invalidate must run on the UI thread, while postInvalidate may be called from any
		// thread.
		if (uiThread) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter stops notifying this view before the new one is watched; later data
		// changes rebuild the pages through resetFocus.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A null or empty adapter builds no pages.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return (mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		// Drops any pending snap so computeScroll will not shift the buffer afterwards.
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null) {
			return;
		}
		position = Math.max(position, 0);
		position = Math.min(position, mAdapter.getCount() - 1);
		// With an empty adapter the clamp yields -1 and nothing is built.
		if (position < 0) {
			return;
		}

		LinkedList<View> recycle = new LinkedList<View>();
		View currentView;
		// Every loaded view is detached and offered back to the adapter as a convertView; any not
		// reused are removed below.
		while (!mLoadedViews.isEmpty()) {
			recycle.add(currentView = mLoadedViews.remove());
			detachViewFromParent(currentView);
		}
		// The current view goes in first, then the previous at the front and the next at the end,
		// so child order matches adapter order. Position 4 of 10 gives 3, 4, 5 with buffer index
		// 1; position 0 gives 0, 1 with buffer index 0.
		currentView = makeAndAddView(position, true, (recycle.isEmpty() ? null : recycle.poll()));
		mLoadedViews.addLast(currentView);

		if (position > 0) {
			View view = makeAndAddView(position - 1, false, (recycle.isEmpty() ? null : recycle.poll()));
			mLoadedViews.addFirst(view);
		}
		if (position < mAdapter.getCount() - 1) {
			View view = makeAndAddView(position + 1, true, (recycle.isEmpty() ? null : recycle.poll()));
			mLoadedViews.addLast(view);
		}
		mCurrentBufferIndex = mLoadedViews.indexOf(currentView);
		mCurrentAdapterIndex = position;

		for (View view : recycle) {
			removeDetachedView(view, false);
		}
		requestLayout();
		// Jumps to the current view without animation.
		setVisibleView(mCurrentBufferIndex, false);
		// Both the indicator and the listener learn the new position, as after a swipe.
		if (mIndicator != null) {
			mIndicator.onSwitched(currentView, mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(currentView, mCurrentAdapterIndex);
		}
	}

	/**
	 * Rebuilds up to three fresh views around the unchanged adapter position after a data change.
	 * No view is recycled, and neither the indicator nor the listener is told.
	 */
	private void resetFocus() {
		mLoadedViews.clear();
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = Math.max(0, mCurrentAdapterIndex - 1); i < Math.min(mAdapter.getCount(),
				mCurrentAdapterIndex + 2); i++) {
			mLoadedViews.addLast(makeAndAddView(i, true, null));
			if (i == mCurrentAdapterIndex) {
				mCurrentBufferIndex = mLoadedViews.size() - 1;
			}
		}
		requestLayout();
		setVisibleView(mCurrentBufferIndex, true);
	}

	/**
	 * Moves the buffer one page in the given direction after the flow settled there, reusing the
	 * view that fell off the other side.
	 */
	private void postViewSwitched(int direction) {
		// A snap that ended on the same screen changes nothing.
		if (direction == 0 || mAdapter == null) {
			return;
		}
		if (direction > 0) { // to the right
			// With pages 3, 4, 5 and 4 current, moving right makes 5 current, drops 3 and reuses
			// its view for 6, leaving 4, 5, 6 at buffer index 1. Going from 0 to 1 drops nothing,
			// since 0 stays as the left neighbour.
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;
			View recycleView = null;
			// Drops the leftmost view once more than one view lies left of the current one.
			if (mCurrentAdapterIndex > 1) {
				recycleView = mLoadedViews.removeFirst();
				detachViewFromParent(recycleView);
				mCurrentBufferIndex--;
			}
			// newBufferIndex holds an adapter position. No view is added past the last item, and
			// the dropped view is then discarded.
			int newBufferIndex = mCurrentAdapterIndex + 1;
			if (newBufferIndex < mAdapter.getCount()) {
				mLoadedViews.addLast(makeAndAddView(newBufferIndex, true, recycleView));
			} else if (recycleView != null) {
				removeDetachedView(recycleView, false);
			}
		} else { // to the left
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;
			View recycleView = null;
			// Drops the rightmost view only when at least two items follow the new current one.
			// With 10 items and pages 4, 5, 6 with 5 current, moving left makes 4 current, drops 6
			// and reuses it for 3.
			if (mAdapter.getCount() - 1 - mCurrentAdapterIndex > 1) {
				recycleView = mLoadedViews.removeLast();
				detachViewFromParent(recycleView);
			}
			int newBufferIndex = mCurrentAdapterIndex - 1;
			if (newBufferIndex > -1) {
				mLoadedViews.addFirst(makeAndAddView(newBufferIndex, false, recycleView));
				// Adding at the front moves the current view one place right in the buffer.
				mCurrentBufferIndex++;
			} else if (recycleView != null) {
				removeDetachedView(recycleView, false);
			}
		}
		requestLayout();
		// Jumps the scroll to the current view's new child index so it stays where it was on
		// screen while its neighbours change; after a move right from 3, 4, 5, the scroll goes
		// from two widths to one.
		setVisibleView(mCurrentBufferIndex, true);
		View current = mLoadedViews.get(mCurrentBufferIndex);
		if (mIndicator != null) {
			mIndicator.onSwitched(current, mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(current, mCurrentAdapterIndex);
		}
	}

	private View setupChild(View child, boolean addToEnd, boolean recycle) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// Children without layout params fill the width and wrap their height.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A recycled view is still a detached child, so it is reattached; a new view is added
		// without requesting another layout.
		if (recycle) {
			attachViewToParent(child, (addToEnd ? -1 : 0), p);
		} else {
			addViewInLayout(child, (addToEnd ? -1 : 0), p, true);
		}
		return child;
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		View view = mAdapter.getView(position, convertView, this);
		// The view counts as recycled only when the adapter hands back the same convertView.
		return setupChild(view, addToEnd, convertView != null && view == convertView);
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			resetFocus();
		}

		/**
		 * Invalidation is ignored, so the loaded views stay as they are.
		 */
		@Override
		public void onInvalidated() {
		}
	}
}
