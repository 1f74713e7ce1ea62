/*
 * Formats and parses dates with three fixed patterns: dash-and-space, ISO-style with a literal T,
 * and a compact digits-only form. Each call creates its own SimpleDateFormat, using the default
 * locale and time zone, so no formatter state is shared between calls. The parsers return null for
 * input that does not match.
 */
package com.cysaria.health.ecgcollector.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ClassName:DateFormatUtil
 * <p/>
 * function: 时间格式化
 */
public class DateFormatUtil {

    //获取系统时间
    private static String pattern = "yyyy-MM-dd HH:mm:ss";
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date now = new Date();
        return sdf.format(now);
    }

    public static String DateHasT_ToStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return sdf.format(date);
    }

    public static String DateToStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    /**
     * Produces 14 digits with no separators, ordered from year down to seconds.
     */
    public static String DateToXml(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    /**
     * Text that does not fit the pattern is logged and returns null, so callers must check the
     * result before using it.
     */
    public static Date StrToDate(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Expects the literal T between the date and the time, which is the format DateHasT_ToStr
     * produces.
     */
    public static Date StrToDateHasT(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
