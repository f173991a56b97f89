/*
 * Draws a ring chart of up to three consecutive colored arcs over a thin full circle, with a
 * filled dot at the end of each nonzero arc. The constructor reads colors, sizes, max and style
 * from XML attributes. setProgress clamps the three values, saves them as strings in the PROGRESS
 * shared preferences, and calls postInvalidate so that onDraw repaints from the stored fields.
 * Each arc sweeps 360*value/max degrees and starts where the previous one ended, beginning at 90
 * degrees. The other setters only store values and trigger no redraw.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.com.symedor.R;

/**
 * 
 * @ClassName: RoundProgressBar 
 * @Description:资产状况统计分析饼状自定义控件
 *
 */
public class RoundProgressBar extends View {
	/**
	 * Used twice per draw: first for the thin full circle outline, then restyled and recolored for
	 * the first arc. paint1 and paint2 draw the second and third arcs, and paint3 to paint5 fill
	 * their end dots.
	 */
	private Paint paint = new Paint();
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private Paint paint3 = new Paint();
	private Paint paint4 = new Paint();
	private Paint paint5 = new Paint();
	private Paint paint6 = new Paint();
	private Paint paint7 = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	/**
	 * The three segment values, each on a scale of 0 to max; a segment's sweep is 360*value/max
	 * degrees, so 25 of 100 gives 90 degrees.
	 */
	private double progress;
	private double progress1;
	private double progress2;
	private boolean textIsDisplayable;
	private int style;
	public static final int STROKE = 0;
	public static final int FILL = 1;
	private SharedPreferences preference ;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Missing attributes fall back to red ring, green progress, black text, text size 40, ring
	 * width 5, max 100 and STROKE style; the TypedArray is recycled once all values are copied
	 * into fields.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor,0xFF000000);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 40);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth,5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone, so the ring is laid out as if the view were
		// square. For width 500, centre is 250 and radius 200, giving an oval from 50 to 450 and
		// leaving a margin for the stroke and the 20px dots.
		int centre = getWidth() / 2; 
		int radius = (int) (getWidth()*0.40);  
		int roundWidth1 = 4;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth1);
		paint.setAntiAlias(true); 
		RectF oval1 = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		// Full 360 degree track in roundColor with a fixed 4px stroke, drawn before the segments
		// so that they paint over it.
		canvas.drawArc(oval1, 0, 360, false, paint); 
		paint1.setColor(roundColor);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(roundWidth);
		paint1.setAntiAlias(true); 
		paint2.setColor(roundColor);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(roundWidth);
		paint2.setAntiAlias(true); 
		paint3.setColor(Color.rgb(244, 111, 88));
		paint3.setStyle(Paint.Style.FILL);
		paint3.setStrokeWidth(roundWidth);
		paint3.setAntiAlias(true); 
		paint4.setColor(Color.rgb(45, 203, 222));
		paint4.setStyle(Paint.Style.FILL);
		paint4.setStrokeWidth(roundWidth);
		paint4.setAntiAlias(true); 
		paint5.setColor(Color.rgb(251, 158, 27));
		paint5.setStyle(Paint.Style.FILL);
		paint5.setStrokeWidth(roundWidth);
		paint5.setAntiAlias(true); 
		paint6.setColor(Color.rgb(255, 255, 255));
		paint6.setStyle(Paint.Style.FILL);
		paint6.setStrokeWidth(roundWidth);
		paint6.setAntiAlias(true); 
		String testString = "资产评估";
		paint7.setStrokeWidth(3);
		paint7.setTextSize(40F);
		paint7.setColor(Color.BLACK);
		paint7.setTextAlign(Paint.Align.LEFT); 
		Rect bounds = new Rect(); 
        paint7.getTextBounds(testString, 0, testString.length(), bounds); 
        paint7.getFontMetricsInt();
		paint.setStrokeWidth(0F);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		double percent = 0;
		if(progress != 0){
			percent = 100d*progress/max;
		}
		paint.setStrokeWidth(roundWidth);
		paint.setColor(Color.rgb(244, 111, 88));
		paint1.setStrokeWidth(roundWidth);
		paint1.setColor(Color.rgb(45, 203, 222));
		paint2.setStrokeWidth(roundWidth);
		paint2.setColor(Color.rgb(251, 158, 27));
		int round_radius = 20;
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); 
		// Canvas angles start at 3 o'clock and run clockwise, so 90 is the bottom. With max 100
		// and values 25, 25, 50, the arcs run 90 to 180, 180 to 270 and 270 to 450, ending back at
		// the bottom.
		switch (style) {
		case STROKE:
			{
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, 90, (float) (360*progress/max),false, paint);  
				canvas.drawArc(oval, (float) (360*progress/max+90), (float) (360*progress1/max),false, paint1); 
				canvas.drawArc(oval, (float) (360*progress/max+90+360*progress1/max), (float) (360*progress2/max),false, paint2); 
				// The first dot sits at a = 360*progress/max+90. Each branch covers one quadrant
				// and computes (centre + r*cos a, centre + r*sin a) through a shifted identity.
				// For progress 25 of 100, a is 180, the second branch applies, and sin 90 = 1 and
				// cos 90 = 0 give (centre - r, centre), the left edge.
				if(progress != 0){
					if(360*progress/max+90>=360 && 360*progress/max+90<=450){
						canvas.drawCircle(
								(float) (centre+radius*Math.cos((360*progress/max+90)*Math.PI/180-2*Math.PI)), 
								(float) (centre+radius*Math.sin((360*progress/max+90)*Math.PI/180-2*Math.PI)), 
								round_radius, paint3); 
					}else if(360*progress/max+90>=90 && 360*progress/max+90<=180){
						canvas.drawCircle(
								(float) (centre-radius*Math.sin(360*progress/max*Math.PI/180)), 
								(float) (centre+radius*Math.cos(360*progress/max*Math.PI/180)), 
								round_radius, paint3); 
					}else if(360*progress/max+90>180 && 360*progress/max+90<=270){
						canvas.drawCircle(
								(float) (centre-radius*Math.cos((360*progress/max+90)*Math.PI/180-Math.PI)), 
								(float) (centre-radius*Math.sin((360*progress/max+90)*Math.PI/180-Math.PI)), 
								round_radius, paint3); 
					}else if(360*progress/max+90>270 && 360*progress/max+90<=360){
						canvas.drawCircle(
								(float) (centre+radius*Math.sin(360*progress/max*Math.PI/180-Math.PI)), 
								(float) (centre-radius*Math.cos(360*progress/max*Math.PI/180-Math.PI)), 
								round_radius, paint3); 
					}
				}
				// The second dot sits at b = a + 360*progress1/max. For 25 and 25 of 100, b is
				// 270, so the third branch gives x = centre - r*sin 180 = centre and y = centre +
				// r*cos 180 = centre - r, the top.
				if(progress1 != 0){
					if(360*progress/max+90+360*progress1/max>=360 && 360*progress/max+90+360*progress1/max<=450){
						canvas.drawCircle(
								(float) (centre+radius*Math.cos((360*progress/max+90+360*progress1/max)*Math.PI/180-2*Math.PI)), 
								(float) (centre+radius*Math.sin((360*progress/max+90+360*progress1/max)*Math.PI/180-2*Math.PI)), 
								round_radius, paint4); 
					}else if(360*progress/max+90+360*progress1/max>90 && 360*progress/max+90+360*progress1/max<=180){
						canvas.drawCircle(
								(float) (centre-radius*Math.cos((90-360*progress1/max-360*progress/max)*Math.PI/180)),
								(float) (centre+radius*Math.sin((90-360*progress1/max-360*progress/max)*Math.PI/180)),
								round_radius, paint4); 
					}else if(360*progress/max+90+360*progress1/max>180 && 360*progress/max+90+360*progress1/max<=270){
						canvas.drawCircle(
								(float) (centre-radius*Math.sin((360*progress/max+90+360*progress1/max)*Math.PI/180-Math.PI/2)),
								(float) (centre+radius*Math.cos((360*progress/max+90+360*progress1/max)*Math.PI/180-Math.PI/2)),
								round_radius, paint4); 
					}else if(360*progress/max+90+360*progress1/max>270 && 360*progress/max+90+360*progress1/max<=360){
						canvas.drawCircle(
								(float) (centre+radius*Math.sin((360*progress/max+90+360*progress1/max)*Math.PI/180-3*Math.PI/2)),
								(float) (centre-radius*Math.cos((360*progress/max+90+360*progress1/max)*Math.PI/180-3*Math.PI/2)),
								round_radius, paint4); 
					}
				}
				// The third dot sits at c = b + 360*progress2/max. For 25, 25 and 50 of 100, c is
				// 450, so the first branch gives x = centre + r*sin 180 = centre and y = centre -
				// r*cos 180 = centre + r, the bottom, where the ring started.
				if(progress2 != 0){
					if(360*progress/max+90+360*progress1/max+360*progress2/max>360 && 360*progress/max+90+360*progress1/max+360*progress2/max<=451){
						canvas.drawCircle(
								(float) (centre+radius*Math.sin((360*progress/max+90+360*progress1/max+360*progress2/max)*Math.PI/180-3*Math.PI/2)),
								(float) (centre-radius*Math.cos((360*progress/max+90+360*progress1/max+360*progress2/max)*Math.PI/180-3*Math.PI/2)),
								round_radius, paint5); 
					}else if(360*progress/max+90+360*progress1/max+360*progress2/max>90 && 360*progress/max+90+360*progress1/max+360*progress2/max<=180){
						canvas.drawCircle(
								(float) (centre-radius*Math.sin(360*progress2/max*Math.PI/180)),
								(float) (centre+radius*Math.cos(360*progress2/max*Math.PI/180)),
								round_radius, paint5); 
					}else if(360*progress/max+90+360*progress1/max+360*progress2/max>180 && 360*progress/max+90+360*progress1/max+360*progress2/max<=270){
						canvas.drawCircle(
								(float) (centre-radius*Math.sin((360*progress/max+90+360*progress1/max+360*progress2/max)*Math.PI/180-Math.PI/2)),
								(float) (centre+radius*Math.cos((360*progress/max+90+360*progress1/max+360*progress2/max)*Math.PI/180-Math.PI/2)),
								round_radius, paint5); 
					}else if(360*progress/max+90+360*progress1/max+360*progress2/max>270 && 360*progress/max+90+360*progress1/max+360*progress2/max<=360){
						canvas.drawCircle(
								(float) (centre+radius*Math.sin((360*progress/max+90+360*progress1/max+360*progress2/max)*Math.PI/180-Math.PI)),
								(float) (centre+radius*Math.cos((90-360*progress/max+360*progress1/max+360*progress2/max)*Math.PI/180-Math.PI)),
								round_radius, paint5); 
					}
				}
				break;

			}
		// In FILL style only the background circle drawn above appears; this case draws no
		// segments or dots.
		case FILL:
			{
				paint.setStyle(Paint.Style.FILL_AND_STROKE); 
				break;
			}
		}
	}
	public synchronized int getMax() {
		return max;
	}
	/**
	 * Negative values throw, but zero is accepted. The new max is only used at the next onDraw,
	 * since nothing is invalidated here.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}
	public synchronized double getProgress() {
		return progress;
	}
	/**
	 * Any negative value throws. Otherwise the first value found above max, checked in the order
	 * progress, progress1, progress2, becomes max and the other two become 0, so (30, 150, 10)
	 * with max 100 becomes (0, 100, 0), one full ring. The sum of the three is not clamped. act
	 * must be non-null, since its preferences receive each value through a separate synchronous
	 * commit. postInvalidate lets this be called off the UI thread.
	 */
	public synchronized void setProgress(double progress, double progress1, double progress2,Activity act) {
		if(progress < 0 || progress1 < 0 || progress2 <0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		if(progress > max){
			progress = max;
			progress1 = 0d;
			progress2 = 0d;
		}else if(progress1 > max){
			progress1 = max;
			progress = 0d;
			progress2 = 0d;
		}else if(progress2 > max){
			progress2 = max;
			progress1 = 0d;
			progress = 0d;
		}
		if (progress <= max) {
			this.progress = progress;
			this.progress1 = progress1;
			this.progress2 = progress2;
			preference = act.getSharedPreferences("PROGRESS", Context.MODE_PRIVATE);
			preference.edit().putString("progress", String.valueOf(progress)).commit();
			preference.edit().putString("progress1", String.valueOf(progress1)).commit();
			preference.edit().putString("progress2", String.valueOf(progress2)).commit();
			postInvalidate(); 
		}

	}

	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * This setter and those below only store the new value; the view repaints only when something
	 * invalidates it, such as setProgress.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	} 
}
