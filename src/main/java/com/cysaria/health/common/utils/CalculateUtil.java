/*
 * Computes quotients and products of doubles in BigDecimal and rounds them half-up to a given
 * number of decimal places.
 */
package com.cysaria.health.common.utils;

import java.math.BigDecimal;

/**
 * 精确的四舍五入计算
 */
public class CalculateUtil {

    /**
     * v1 / v2, 保留 scale 位小数(四舍五入)
     */
    public static double divide(double v1, double v2, int scale) {
        // valueOf uses the double's shortest decimal text, so multiply(2.675, 1, 2) gives 2.68 and
        // divide(1, 3, 2) gives 0.33. A zero v2 throws ArithmeticException.
        return BigDecimal.valueOf(v1)
                .divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * v1 * v2, 保留 scale 位小数(四舍五入)
     */
    public static double multiply(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1)
                .multiply(BigDecimal.valueOf(v2))
                .setScale(scale, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }
}
