/*
 * Maps a string to an uppercase index letter from the pinyin of its first character using
 * HanziToPinyin. It returns "#" for empty input, a leading digit, no token, or any result outside
 * A–Z.
 */
package com.cysaria.health.common.utils.string;

import android.text.TextUtils;

import java.util.ArrayList;

/** 字符串操作类 */
public class StringUtil {
  /**
   * 根据一个包含汉字的字符串返回其首字的拼音首字母（大写），无法获取时返回"#"
   */
  public static String getLetter(String str) {
    String sort = "#";
    if (TextUtils.isEmpty(str)) {
      return sort;
    }
    // 取出第一个字符进行判断
    char theChar = str.toLowerCase().charAt(0);
    // 第一个字符是数字时返回"#"
    if ((Character.isDigit(theChar))) {
      return sort;
    }
    ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(str.substring(0, 1));

    if (tokens != null && tokens.size() > 0 && tokens.get(0).target.length() > 0) {
      HanziToPinyin.Token token = tokens.get(0);
      // Only the first letter of the first token's target is kept, so a target of "zhang" gives
      // "Z".
      sort = token.target.substring(0, 1).toUpperCase();
      // 判断首字母是否是英文字母
      if (sort.charAt(0) < 'A' || sort.charAt(0) > 'Z') {
        sort = "#";
      }
    } else {
      sort = "#";
    }
    return sort;
  }
}
