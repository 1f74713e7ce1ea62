package com.cysaria.health.common.utils;

import android.text.TextUtils;

/**
 * 解析webService工具类
 */
public class WebServiceUtil {
  private static final String RESULT_SUCCESS = "success:";
  private static final String RESULT_SUCCESS_101 = "success:101";

  // 图片的URL
  public static String getImageUrl() {
    return Constants.BASE_URL + "health/attachment/image/";
  }

  public static String getFileID(String result){
      if (!TextUtils.isEmpty(result) && result.contains(RESULT_SUCCESS)) {
          // Drops the first 8 characters, the length of "success:", e.g. "success:42" gives "42".
          return result.substring(RESULT_SUCCESS.length());
      } else {
          return null;
      }
  }

  /**
   * 判断请求结果是否成功
   *
   * @param result 请求返回值
   * @return 请求是否成功
   */
  public static boolean isSuccess(String result) {
    // Only the exact reply "success:101" counts; "success:1010" does not.
    return !TextUtils.isEmpty(result) && result.equals(RESULT_SUCCESS_101);
  }

  /**
   * 结果中是否含有成功字段
   * @param result 请求返回值
   * @return 有返回的附加数据
   */
  public static boolean isContainsSuccessData(String result) {
    if (!TextUtils.isEmpty(result)) {
      return result.contains(RESULT_SUCCESS);
    } else {
      return false;
    }
  }

  /**
   * 结果中移除成功字段
   * @param result 请求返回值
   * @return 去除成功字段的数据
   */
  public static String getSuccessData(String result) {
    // result must be non-null and start with "success:", e.g. "success:ok" gives "ok".
    return result.substring(RESULT_SUCCESS.length(), result.length());
  }
}
