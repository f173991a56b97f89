/*
 * Lays out a 3x3 grid of dot images inside a square whose side is the screen's shorter dimension,
 * and builds the matching Point list that the Drawl overlay receives at construction. Dot bounds
 * are computed once in addChild; onMeasure and onLayout reuse them, pairing child i with list
 * entry i by order. setParentView must be called to attach both the overlay and the grid to a
 * parent.
 */
package cn.com.symedor.activity.lock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.com.symedor.R;

/**
 * 九宫格手势布局：3x3个点图片，上面叠加画线的Drawl。
 */
public class ContentView extends ViewGroup {
	/** 点的图片占格子的比例：每边留出格子宽度的1/baseNum */
	private static final int baseNum = 6;
	/** 整个九宫格的边长 */
	private int size;
	/** 每个格子的边长 */
	private int cellSize;
	private List<Point> list;
	private Context context;
	private Drawl drawl;

	public ContentView(Context context) {
		super(context);
		this.context = context;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// 九宫格为正方形，取屏幕较短的一边
		size = Math.min(width, height);
		// Integer division: on a 1080-pixel-wide portrait screen cellSize is 360, each dot is
		// inset by 360/6 = 60 on every side, and so each dot spans 240 pixels.
		cellSize = size / 3;
		list = new ArrayList<Point>();
		addChild();
		drawl = new Drawl(context, list);
	}

	/**
	 * Child index i maps to row i/3 and column i%3, so numbers 1-9 run left to right, top to
	 * bottom; for example i=5 gives row 1, column 2 and number 6.
	 */
	private void addChild() {
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.round01);
			this.addView(image);
			int row = i / 3;
			int col = i % 3;
			int leftX = col * cellSize + cellSize / baseNum;
			int topY = row * cellSize + cellSize / baseNum;
			int rightX = col * cellSize + cellSize - cellSize / baseNum;
			int bottomY = row * cellSize + cellSize - cellSize / baseNum;
			Point p = new Point(leftX, rightX, topY, bottomY, image, i + 1);
			list.add(p);
		}
	}

	/**
	 * 把画线层和九个点加入父布局（画线层在下，点在上；触摸由画线层处理）。
	 */
	public void setParentView(ViewGroup parent) {
		// Both views get identical size-by-size params so the overlay's coordinates line up with
		// the dots; the overlay is added first, so the grid draws above it.
		this.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		drawl.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		parent.addView(drawl);
		parent.addView(this);
	}

	public Drawl getDrawl() {
		return drawl;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size, size);
		// Each dot is measured to exactly cellSize minus both insets, which equals rightX - leftX
		// used in onLayout, e.g. 360 - 2*60 = 240.
		int spec = MeasureSpec.makeMeasureSpec(cellSize - 2 * (cellSize / baseNum), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Depends on list order matching child order, which holds because addChild adds each
			// view and its Point in the same iteration.
			Point p = list.get(i);
			View v = getChildAt(i);
			v.layout(p.getLeftX(), p.getTopY(), p.getRightX(), p.getBottomY());
		}
	}
}
