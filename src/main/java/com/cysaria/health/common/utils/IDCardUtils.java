/*
 * Validates mainland-China resident ID numbers of 15 or 18 characters and reads the birth date and
 * sex encoded in them. isIDCard checks, in order, the pattern, the province prefix, the birth date
 * and, for 18 characters, the check character. The other methods slice the string without
 * validating it.
 */
package com.cysaria.health.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 居民身份证号码(15 位或 18 位)工具
 */
public class IDCardUtils {

    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    /** 18 位号码前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以 11 的余数对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** 省级行政区代码(号码前两位) */
    private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /**
     * 校验身份证号码: 格式、省份代码、出生日期和 18 位号码的校验码
     *
     * @throws ParseException 出生日期不是有效日期时
     */
    public static boolean isIDCard(String idCard) throws ParseException {
        // Null input throws here. An 18-character number may end in X or x, while a 15-character
        // one must be all digits.
        boolean is18 = ID_18.matcher(idCard).matches();
        if (!is18 && !ID_15.matcher(idCard).matches()) {
            return false;
        }
        if (!isProvinceCode(Integer.parseInt(idCard.substring(0, 2)))) {
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing makes an impossible date, such as month 13 or 30 February, throw
        // ParseException instead of rolling over.
        format.setLenient(false);
        Date birthday = format.parse(getBirthdayDigits(idCard));
        Calendar earliest = Calendar.getInstance();
        // clear() removes the time fields taken from the current clock, so the lower bound is
        // exactly midnight at the start of 1900.
        earliest.clear();
        earliest.set(1900, Calendar.JANUARY, 1);
        if (birthday.before(earliest.getTime()) || birthday.after(new Date())) {
            return false;
        }

        if (is18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            // Each of the first 17 digits is multiplied by its weight, and the sum modulo 11
            // indexes CHECK_CODES. A remainder of 2 requires X, and the last character is
            // upper-cased so that x also passes.
            return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
        }
        return true;
    }

    /**
     * 出生日期, yyyy-MM-dd
     */
    public static String getBirthday(String idCard) {
        String digits = getBirthdayDigits(idCard);
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    /**
     * 性别: 顺序码(18 位的第 17 位, 15 位的最后一位)为奇数是"男", 偶数是"女"
     */
    public static String getSex(String idCard) {
        char sexDigit = idCard.length() == 18 ? idCard.charAt(16) : idCard.charAt(14);
        return (sexDigit - '0') % 2 == 1 ? "男" : "女";
    }

    /** yyyyMMdd, 15 位号码的年份补 19 */
    private static String getBirthdayDigits(String idCard) {
        // The birth date starts at index 6. It is eight digits in 18-character numbers and six
        // digits in 15-character ones, and the six-digit form always gets a 19xx year.
        return idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
    }

    private static boolean isProvinceCode(int code) {
        for (int provinceCode : PROVINCE_CODES) {
            if (provinceCode == code) {
                return true;
            }
        }
        return false;
    }
}
