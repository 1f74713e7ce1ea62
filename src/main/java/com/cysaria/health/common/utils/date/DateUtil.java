/*
 * Formats and parses dates with a given or default pattern, counts calendar days between two dates
 * and computes age in whole years. All of it uses the default time zone and locale. Null inputs
 * get fixed results instead of exceptions.
 */
package com.cysaria.health.common.utils.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** transformDateTime(Date) 的默认格式 */
    private static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** transformTime(String) 的默认格式 */
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 日期转字符串, 格式 yyyy-MM-dd HH:mm:ss; date 为 null 时返回 ""
     */
    public static String transformDateTime(Date date) {
        return transformDateTime(date, DEFAULT_DATE_TIME_PATTERN);
    }

    /**
     * 日期按 pattern 转字符串; date 为 null 时返回 ""
     */
    public static String transformDateTime(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * yyyy-MM-dd 字符串转日期; 为空或格式不对时返回 null
     */
    public static Date transformTime(String time) {
        return transformTime(time, DEFAULT_DATE_PATTERN);
    }

    /**
     * 按 pattern 把字符串转日期; 为空或格式不对时返回 null
     */
    public static Date transformTime(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // The formatter is lenient, so out-of-range fields roll over instead of failing. Only
            // a ParseException yields null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 两个日期相差的天数(按日历日, endDate - startDate); 任一日期为 null 时返回 Integer.MAX_VALUE
     */
    public static int getTwoDateSpacing(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return Integer.MAX_VALUE;
        }
        // Both dates are moved to midnight first, so 23:00 on one day and 01:00 on the next count
        // as 1 day.
        long start = startOfDay(startDate).getTimeInMillis();
        long end = startOfDay(endDate).getTimeInMillis();
        // Rounding instead of truncating absorbs days of 23 or 25 hours at daylight-saving
        // changes.
        return (int) Math.round((end - start) / (24d * 60 * 60 * 1000));
    }

    /**
     * 到今天为止的周岁; birthday 为 null 或晚于今天时返回 0
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            return 0;
        }
        // The year difference drops by one when this year's birthday has not come yet. For
        // example, someone born on day 20 of a month counts one year less if today is day 19 of
        // that month.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
