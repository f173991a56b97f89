/*
 * Date helpers for strings in the yyyy年MM月dd日 pattern: a whole-day count between two dates and a
 * three-way comparison. The string day count parses both inputs and hands them to the Date
 * overload. Each string method prints a parse error and returns a fallback value instead of
 * throwing.
 */
package com.obderia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 获取 两个日期之间的天数
     * 
     * @param startDate
     *            开始日期
     * @param endDate
     *            结束日期
     * @return 天数
     */
    public static long getDistDates(String startDate, String endDate) {
        Date beginDate = null;
        Date overDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // Stays 0 if either string fails to parse, so a bad input reads as zero days apart.
        long day = 0;
        try {
            beginDate = sdf.parse(startDate);
            overDate = sdf.parse(endDate);
            day = getDistDates(beginDate, overDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return day;
    }

    /**
     * 获取 两个日期之间的天数
     * 
     * @param startDate
     *            开始日期
     * @param endDate
     *            结束日期
     * @return 天数
     */
    public static long getDistDates(Date startDate, Date endDate) {
        long totalDate = 0;
        Calendar calendar = Calendar.getInstance();
        // Calendar.getTimeInMillis after setTime gives each date's millisecond value.
        calendar.setTime(startDate);
        long timeStart = calendar.getTimeInMillis();
        calendar.setTime(endDate);
        long timeEnd = calendar.getTimeInMillis();
        // The absolute difference makes the argument order irrelevant; integer division drops
        // partial days, so instants 36 hours apart give 1.
        totalDate = Math.abs((timeEnd - timeStart)) / (1000 * 60 * 60 * 24);
        return totalDate;
    }
    
    /**
     * 比较两个日期的大小，日期格式为yyyy年MM月dd日
     * @param date1
     * @param date2
     * @return 返回值为：0代表相等，1代表date1大于date2,-1表示date1小于date2
     */
    public static int compareTo(String date1, String date2){
        // Stays -1 when parsing fails, so an unparsable input reports date1 as the earlier date.
        int myflag = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
       
        try {
            Date myDate1 = sdf.parse(date1);
            Date myDate2 = sdf.parse(date2);
            // Date.compareTo yields -1, 0 or 1 from the two millisecond values.
            myflag = myDate1.compareTo(myDate2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return myflag;
    }

}
