package cn.com.symedor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.symedor.R;

import com.obderia.utils.StringUtil;

import java.util.Date;

/**
 * 年月选择器
 */
public class YearMonthDataPick extends ViewGroup{
	/**
	 * 日志标识
	 */
	String TAG = YearMonthDataPick.class.getName();
	/**
	 * 上下文变量
	 */
	private Context ctx = null;
	/**
	 * @memo 年，月
	 */
	private NumberPicker period;
	private NumberPicker period_type;
	/**
	 * @memo 布局view
	 */
	private View view;
	/**
	 * @memo 系统年，月
	 */
	private int nowYear,nowMonth;
	
	/**
	 * @memo 构造函数
	 * 			
	 * @param context 上下文
	 */
	public YearMonthDataPick(Context context){
		super(context);
		ctx = context;
	}
	
	/*
	 * 布局
	 */
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		
	}

	/**
	 * @memo 程序界面布局
	 * @return 返回布局view
	 */
	public View setup(){
		view = LayoutInflater.from(ctx).inflate(R.layout.period_picker, null);
		period = (NumberPicker) view.findViewById(R.id.period);
		period_type = (NumberPicker) view.findViewById(R.id.period_type);
		String[] monthValues = new String[]{ "01", "02","03","04","05","06","07","08","09","10","11","12"};
		period_type.setRange(0, 11, monthValues);
		String[] yearValue = new String[50];
		// Date.getYear counts from 1900, so adding 1896 starts the list four years before this
		// year; for example 125 + 1896 = 2021 when the year is 2025.
		nowYear = new Date().getYear();
		// getMonth is 0 to 11, matching the month picker index directly.
		nowMonth = new Date().getMonth();
		nowYear+=1896;
		for(int i=0; i < yearValue.length; i++){
			yearValue[i] = (nowYear + i)+"";
		}
		// Index 4 is the current year because the list starts four years back; the list holds 50
		// years.
		period.setRange(0, 49, yearValue);
		//默认今年
		period.setCurrent(4);
		//默认本月
		period_type.setCurrent(nowMonth);
		return view;
	}

	/**
	 * @memo 设置月份
	 * @param month 月份
	 */
	public void setMonth(int month){
		// month is 1 to 12 and picker indices are 0 to 11.
		period_type.setCurrent(month-1);
	}
	
	/**
	 * @memo 设置年份
	 * @param year 年份
	 */
	public void setyear(int year){
		int index = year-nowYear;
		// Years outside the list fall back to the first entry; the last index is 49.
		if(index >= 50 || index < 0)index = 0;
		period.setCurrent(index);
	}

	/**
	 * @memo 获取选中的年月
	 * @return 返回【年-月】
	 */
	
	public String getSelectText(){
		return period.getText() +"-"+ period_type.getText();
	}

	/**
	 * @memo 初始化年月数据
	 */
	public void initData(String date) {
		if(date!=null && date.indexOf("-")!=-1){
			// Expects "year-month"; a string ending in "-" has no second part, so inputdata[1]
			// throws.
			String[] inputdata = date.split("\\-");
			setyear(StringUtil.StringToInt(inputdata[0]));
			setMonth(StringUtil.StringToInt(inputdata[1]));
		}

	}
}
