/*
 * Holds one grid dot's bounds, its derived center, its number 1-9 and the ImageView that draws it.
 * The highlight flag decides which drawable the image shows, and clearing the error state falls
 * back to that flag.
 */
package cn.com.symedor.activity.lock;

import android.widget.ImageView;

import cn.com.symedor.R;

/**
 * 九宫格中的一个点：位置、编号(1-9)和显示它的图片。
 */
public class Point {
	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	private int centerX;
	private int centerY;
	private ImageView image;
	private int num;
	private boolean highLighted;

	public Point(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		// Centers use integer division, e.g. left 60 and right 300 give centerX 180.
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		this.image = image;
		this.num = num;
	}

	public int getLeftX() {
		return leftX;
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public ImageView getImage() {
		return image;
	}

	public int getNum() {
		return num;
	}

	public boolean isHighLighted() {
		return highLighted;
	}

	/** 选中/取消选中；取消时也去掉错误显示 */
	public void setHighLighted(boolean highLighted) {
		this.highLighted = highLighted;
		// Either branch replaces the background outright, so a red error drawable is overwritten
		// too.
		if (highLighted) {
			image.setBackgroundResource(R.drawable.blue_round);
		} else {
			image.setBackgroundResource(R.drawable.round01);
		}
	}

	/** 错误显示（红色） */
	public void setErrorLighted(boolean errorLighted) {
		if (errorLighted) {
			image.setBackgroundResource(R.drawable.red_round);
		} else if (highLighted) {
			image.setBackgroundResource(R.drawable.blue_round);
		} else {
			image.setBackgroundResource(R.drawable.round01);
		}
	}
}
