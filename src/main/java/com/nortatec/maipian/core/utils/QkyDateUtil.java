/*
 * Date checks that parse a "yyyy-MM-dd HH:mm:ss" string and compare it with the device's current
 * date in the default time zone. Both methods return false when parsing fails, so a malformed or
 * null string gives the same answer as a date outside the range.
 */
package com.nortatec.maipian.core.utils;

import android.annotation.SuppressLint;

import com.ab.util.AbDateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QkyDateUtil extends AbDateUtil {

	//时间格式  月 日 时 分
	public static final String dateFormatMDHM = "MM-dd HH:mm";


	/**
	 * 判断是否是今年
	 */
	public static boolean isThisYear(String strDate){
		boolean flag = true;
		try {
			Calendar now = new GregorianCalendar();
			int curyear = now.get(Calendar.YEAR);


			// The input must follow this exact pattern; a bare date without the time part throws
			// here and yields false.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = mSimpleDateFormat.parse(strDate);
			Calendar time = new GregorianCalendar();
			time.setTime(date);
			if (curyear==time.get(Calendar.YEAR)) {
				flag = true;
			}else{
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null or malformed string, is reported as not this year.
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断是否是今天
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isToday(String strDate){
		boolean flag = true;
		try {
			Calendar now = new GregorianCalendar();
			int curyear = now.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero; the parsed date gets the same +1 below, so the
			// comparison stays consistent.
			int curMonth = now.get(Calendar.MONTH) + 1;
			int curDay = now.get(Calendar.DAY_OF_MONTH);

			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = mSimpleDateFormat.parse(strDate);
			Calendar time = new GregorianCalendar();
			time.setTime(date);
			// All three fields must match; comparing the day of month alone would count the same
			// day in another month or year as today.
			if (curyear==time.get(Calendar.YEAR) && curMonth==(time.get(Calendar.MONTH) + 1)
					&& curDay==time.get(Calendar.DAY_OF_MONTH)) {
				flag = true;
			}else{
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
