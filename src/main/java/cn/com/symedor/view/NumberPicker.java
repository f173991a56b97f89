package cn.com.symedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.symedor.R;

/**
 * Up/down picker over a range of values (layout number_picker: increment, timepicker_input,
 * decrement). The shown text is the displayed string of the current value when setRange was given
 * one, otherwise the number itself. Stepping past either end wraps around.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private int mStart = 0;
	private int mEnd = 0;
	private String[] mDisplayedValues;
	private int mCurrent = 0;
	private final TextView mText;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		findViewById(R.id.increment).setOnClickListener(this);
		findViewById(R.id.decrement).setOnClickListener(this);
		mText = (TextView) findViewById(R.id.timepicker_input);
		// Before setRange the range is 0..0, so 0 is shown.
		updateView();
	}

	/** Values run from start to end; displayed (may be null) holds their texts in that order. */
	public void setRange(int start, int end, String[] displayed) {
		mStart = start;
		mEnd = end;
		mDisplayedValues = displayed;
		// A new range always starts at its first value.
		mCurrent = start;
		updateView();
	}

	/**
	 * With displayed texts, current must lie within start..end, because updateView looks up the
	 * text at current - start.
	 */
	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	/** The text shown for the current value. */
	public String getText() {
		return mText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.increment) {
			changeCurrent(mCurrent + 1);
		} else if (v.getId() == R.id.decrement) {
			changeCurrent(mCurrent - 1);
		}
	}

	/**
	 * Range 1..12: stepping up from 12 gives 1, and stepping down from 1 gives 12.
	 */
	private void changeCurrent(int current) {
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		mCurrent = current;
		updateView();
	}

	private void updateView() {
		if (mDisplayedValues == null) {
			mText.setText(String.valueOf(mCurrent));
		} else {
			// displayed needs end - start + 1 entries; value start shows entry 0.
			mText.setText(mDisplayedValues[mCurrent - mStart]);
		}
	}
}
