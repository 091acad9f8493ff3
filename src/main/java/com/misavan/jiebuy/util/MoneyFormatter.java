/*
 * Formats an amount for display by handing it to DecimalUtil.decimalTwo.
 */
package com.misavan.jiebuy.util;

import com.misavan.jiebuy.uitl.DecimalUtil;

/**
 * 金额显示: 整数不带小数(100), 否则保留两位(12.50)
 */
public class MoneyFormatter {

	public static String format(double money) {
		return DecimalUtil.decimalTwo(money);
	}
}
