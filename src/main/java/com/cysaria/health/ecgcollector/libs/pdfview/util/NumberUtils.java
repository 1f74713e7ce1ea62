package com.cysaria.health.ecgcollector.libs.pdfview.util;

public class NumberUtils {

    private NumberUtils(){}

    /**
     * Limit the number between min and max
     */
    public static int limit(int number, int min, int max) {
        // Bounds are inclusive: limit(15, 0, 10) gives 10, and limit(-3, 0, 10) gives 0.
        if (number <= min) return min;
        else if (number >= max) return max;
        return number;
    }

}
