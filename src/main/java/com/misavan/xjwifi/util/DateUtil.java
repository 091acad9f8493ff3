/*
 * Converts between date strings and Date objects with SimpleDateFormat patterns. It returns "" or
 * null instead of throwing when the input is null or does not parse.
 */
package com.misavan.xjwifi.util;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * A string that fails to parse leaves date null, which the Date overload turns into "".
	 */
	public static String format(String d, String src,String to) {
		String s = "";
		if (d == null) {
			return s;
		}
		SimpleDateFormat df = new SimpleDateFormat(src);
		Date date = null;
		try {
			date = df.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		s = format(date,to);
		return s;
	}

	public static String format(Date d, String config) {
		String s = "";
		if (d == null) {
			return s;
		}
		Format df;
		df = new SimpleDateFormat(config);
		s = df.format(d);
		return s;
	}
	
	public static Date strToDate(String d, String config) {
		Date s = null;
		if (d == null) {
			return s;
		}
		SimpleDateFormat df = new SimpleDateFormat(config);
		try {
			s = df.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
}
