/*
 * Draws a row of circles, one for each count the attached ViewFlow reports, then draws the active
 * circle over the one at the current position modulo that count. ViewFlow drives it through
 * setViewFlow, onSwitched and onScrolled, and each of these only stores state and invalidates.
 * With a positive fadeOutTime, each switch restarts a timer that fades the whole view out; the
 * next switch clears that animation. Measuring fits the circles plus padding unless the parent
 * fixes the size.
 */
package cn.com.symedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.com.symedor.R;
import cn.com.symedor.inter.FlowIndicator;

/**
 * Row of dots under a ViewFlow: one dot per real picture (the flow's side buffer), the dot of the
 * shown picture drawn in the active colour. Attributes (styleable CircleFlowIndicator):
 * activeColor, inactiveColor, radius, activeRadius, circleSeparation, centered, activeType and
 * inactiveType (stroke or fill), fadeOut (milliseconds after a switch before the dots fade; 0
 * keeps them).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius = 4;
	private float activeRadius = 4;
	/**
	 * Centre-to-centre distance; the default of three radii leaves a gap of one radius between
	 * neighbouring circles, e.g. 12 px with radius 4.
	 */
	private float circleSeparation = 2 * radius + radius;
	private boolean centered = false;
	/**
	 * Zero or less turns fading off.
	 */
	private int fadeOutTime = 0;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentPosition = 0;

	/**
	 * Fades to invisible over 500 ms and stays invisible after it ends (fill after) until
	 * clearAnimation runs.
	 */
	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			animation.setFillAfter(true);
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context) {
		super(context);
		// Dots created in code are opaque white and filled when active, and grey and outlined when
		// inactive, with radius 4 px.
		initColors(0xFFFFFFFF, 0xFF888888, STYLE_FILL, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		// Both defaults come from the radius read just above, so that read must stay first.
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius + radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}

	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		// Any type other than fill outlines the inactive dots, and any type other than stroke
		// fills the active dot.
		mPaintInactive.setStyle(inactiveType == STYLE_FILL ? Style.FILL : Style.STROKE);
		mPaintInactive.setColor(inactiveColor);
		mPaintActive.setStyle(activeType == STYLE_STROKE ? Style.STROKE : Style.FILL);
		mPaintActive.setColor(activeColor);
	}

	private int getCount() {
		// Without an attached ViewFlow, three dots are drawn.
		return viewFlow != null ? viewFlow.getViewsCount() : 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// A count of zero or less draws nothing, which also keeps the modulo below from dividing
		// by zero.
		if (count <= 0) {
			return;
		}
		float circleSeparation = this.circleSeparation;
		float leftPadding = getPaddingLeft();
		float centeringOffset = 0;
		if (centered) {
			// Shifts the row so its middle sits at the middle of the padded width. With width 200,
			// no padding, 3 dots, separation 12 and radius 4: 100 - 12 - 4 = 84, so centres fall
			// at 88, 100 and 112.
			centeringOffset = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f
					- ((count - 1) * circleSeparation) / 2.0f - radius;
		}
		// The centre line sits so the larger of the two radii fits below the top padding.
		float y = getPaddingTop() + Math.max(radius, activeRadius);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(leftPadding + radius + (i * circleSeparation) + centeringOffset, y, radius,
					mPaintInactive);
		}
		// Positions beyond the dot count wrap around: with 3 dots, position 4 lights dot 1.
		int active = currentPosition % count;
		canvas.drawCircle(leftPadding + radius + (active * circleSeparation) + centeringOffset, y, activeRadius,
				mPaintActive);
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		invalidate();
		if (fadeOutTime > 0) {
			// clearAnimation makes a faded row visible again at once, and removing the pending
			// runnable restarts the wait from this switch.
			clearAnimation();
			removeCallbacks(fadeOut);
			postDelayed(fadeOut, fadeOutTime);
		}
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Only redraws; the lit dot changes only through onSwitched.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int count = getCount();
		// All diameters, plus the gaps between circles, plus room for a larger active circle, plus
		// one pixel. With 3 dots, radius 4, separation 12, equal radii and no padding: 24 + 8 + 0
		// + 1 = 33.
		int result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius)
				+ (count - 1) * (circleSeparation - 2 * radius) + 2 * Math.max(0, activeRadius - radius) + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		// The larger diameter plus vertical padding plus one pixel; AT_MOST caps the result at the
		// parent's size.
		int result = (int) (2 * Math.max(radius, activeRadius) + getPaddingTop() + getPaddingBottom() + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
