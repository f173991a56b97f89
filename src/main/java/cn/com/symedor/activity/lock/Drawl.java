/*
 * Draws a pattern-lock gesture over a caller-supplied list of Point cells and turns it into a
 * string of cell numbers. All strokes are painted into an offscreen 1920x1080 bitmap, which onDraw
 * copies to the screen. onTouchEvent hit-tests the finger against the cells, highlights each newly
 * reached cell, records the connecting segment and appends the cell's number. When the finger
 * lifts, savePwd hands the string to the listener and resets it. errorDraw and clearErrorDraw then
 * show and remove the last pattern in an error colour. setOnCompleteListener must be called before
 * the first finger lift, because savePwd calls the listener unconditionally.
 */
package cn.com.symedor.activity.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Drawl extends View {
	private Paint paint;
	private Paint errorPaint;
	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * The cells to hit-test, shared with the caller; their highlight flags are changed in place.
	 */
	private List<Point> list;
	/**
	 * Every cell hit by getPointAt, appended once per hit, so repeats occur; this list survives
	 * the end of a gesture.
	 */
	private List<Point> errorlist;
	/**
	 * Segments of the gesture in progress; the list is emptied when the finger lifts.
	 */
	private List<Pair<Point, Point>> lineList;
	/**
	 * The same segment pairs as lineList, kept after the finger lifts so errorDraw can repaint
	 * them.
	 */
	private List<Pair<Point, Point>> errorlineList;
	private Point currentPoint;
	private int mov_x;
	private int mov_y;
	private Context context;
	private StringBuilder passWordSb;
	private String passWord;
	
	private static final String UPDATE_LOCK_ACTION = "cn.com.symedor.lock";
	private OnCompleteListener mCompleteListener;
	public Drawl(Context context, List<Point> list) {
		super(context);
		paint = new Paint(Paint.DITHER_FLAG);
		// The bitmap size is fixed, so strokes outside 1920x1080 are clipped.
		bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		this.context = context;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.rgb(106, 226, 225));
		paint.setAntiAlias(true);
		this.list = list;
		errorlist = new ArrayList<Point>();
		lineList = new ArrayList<Pair<Point, Point>>();
		errorlineList = new ArrayList<Pair<Point, Point>>();
		passWordSb = new StringBuilder();
	}


	/**
	 * The isRecycled guard makes repeated calls do nothing.
	 */
	public void close() {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.setBitmap(null);
			bitmap.recycle();
			System.gc();
		}
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mov_x = (int) event.getX();
			mov_y = (int) event.getY();
			currentPoint = getPointAt(mov_x, mov_y);
			if (currentPoint != null) {
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());

			}
			invalidate();
			break;
		// Each move wipes the bitmap and repaints the committed segments, then adds either a
		// rubber-band line to the finger or a new segment.
		case MotionEvent.ACTION_MOVE:
			clearScreenAndDrawList();
			Point tmp = getPointAt((int) event.getX(), (int) event.getY());
			if (currentPoint == null && tmp == null) {
				break;
			}
			// If the gesture started outside every cell, the first cell reached becomes the start
			// of the pattern.
			if (currentPoint == null) {
				currentPoint = tmp;
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());


			}
			// An already highlighted cell cannot be joined again, so each cell appears at most
			// once per gesture; in that case the line just follows the finger.
			if (tmp == null || currentPoint.equals(tmp) || tmp.isHighLighted()) {
				canvas.drawLine(currentPoint.getCenterX(),
						currentPoint.getCenterY(), event.getX(), event.getY(),
						paint);
			} else {
				canvas.drawLine(currentPoint.getCenterX(),
						currentPoint.getCenterY(), tmp.getCenterX(),
						tmp.getCenterY(), paint);

				// Commits the segment and advances the current cell to the new one. Linking 1 then
				// 5, for example, appends "5" to give "15".
				tmp.setHighLighted(true);
				Pair<Point, Point> pair = new Pair<>(currentPoint, tmp);
				lineList.add(pair);
				errorlineList.add(pair);

				currentPoint = tmp;
				passWordSb.append(currentPoint.getNum());

			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The pattern must be saved before the reset below. A gesture that touched no cell
			// reports "".
			savePwd();
			lineList.clear();
			clearScreenAndDrawList();
			for (Point p : list) {
				p.setHighLighted(false);
			}
			invalidate();
			break;

		}
		return true;
	}

	/**
	 * Swaps in a fresh bitmap and canvas, flags the touched cells as errors and redraws the stored
	 * segments in the error paint.
	 */
	public void errorDraw() {

		errorPaint = new Paint(Paint.DITHER_FLAG);
		bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		errorPaint.setStyle(Paint.Style.STROKE);
		errorPaint.setStrokeWidth(2);
		errorPaint.setColor(Color.rgb(244, 111, 88));
		errorPaint.setAntiAlias(true);
		for (Point p : errorlist) {
			p.setErrorLighted(true);
		}
		for (Pair<Point, Point> pair : errorlineList) {
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(),
					pair.second.getCenterX(), pair.second.getCenterY(),
					errorPaint);
		}
		invalidate();

	}

	public String getPwd() {
		return passWordSb.toString();
	}

	/**
	 * Each cell's box is half-open, covering left to right and top to bottom; the first cell in
	 * list order that contains the point wins.
	 */
	private Point getPointAt(int x, int y) {
		for (Point p : list) {
			int leftX = p.getLeftX();
			int rightX = p.getRightX();
			if (x >= leftX && x < rightX) {
				int upY = p.getTopY();
				int downY = p.getBottomY();
				if (y >= upY && y < downY) {
					errorlist.add(p);
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Unhighlights the touched cells and forgets them, wipes the bitmap and drops the stored error
	 * segments.
	 */
	public void clearErrorDraw() {
		for (Point p : errorlist) {
			p.setHighLighted(false);
		}
		errorlist.clear();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		errorlineList.clear();
		for (Pair<Point, Point> pair : errorlineList) {
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(),
					pair.second.getCenterX(), pair.second.getCenterY(), paint);
		}
		invalidate();
	}

	private void clearScreenAndDrawList() {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Pair<Point, Point> pair : lineList) {
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(),
					pair.second.getCenterX(), pair.second.getCenterY(), paint);
		}
	}
	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}
	
	
	
	
	/**
	 * Empties the builder after notifying the listener, so the next gesture starts from an empty
	 * string.
	 */
	public void savePwd() {
		mCompleteListener.onComplete(getPwd());
		passWordSb.delete(0, passWordSb.length());

	}
	
	
	
	public interface OnCompleteListener {
		void onComplete(String pwd);
	}
}
