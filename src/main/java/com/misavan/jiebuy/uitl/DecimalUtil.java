/*
 * Formats doubles as display text with a fixed number of decimals.
 */
package com.misavan.jiebuy.uitl;

import java.text.DecimalFormat;

public class DecimalUtil {

    /**
     * 小数点格式化 保留两位
     */
    public static String decimalTwo(double num) {
        String p = "";
        // Whole values skip the pattern: 3.0 gives "3", while 3.456 gives "3.46".
        if (num % 1.0 == 0) {
            p = String.valueOf((long) num);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            p = decimalFormat.format(num);
        }
        return p;
    }

    /**
     * 小数点格式化 保留1位
     */
    public static String decimalOne(double num) {
        // Always one decimal, e.g. 3 gives "3.0".
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(num);
    }

}
