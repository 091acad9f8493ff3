/*
 * Regex helpers that scrape HTML and URLs. match lists the attribute text of every hidden input,
 * getAttr pulls a name or value out of that text, and getPar and getHiddenValue combine the two
 * into name-to-value maps. patternUrl takes the first single-quoted href, and patternUrlParam
 * splits a query string into a map.
 */
package com.misavan.xjwifi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternTemp {
	/**
	 * Only double-quoted type="hidden" inputs match; group 1 is everything after the type
	 * attribute up to the closing '>'.
	 */
	private static final String input = "<\\s*input type=\"hidden\"\\s+([^>]*)\\s*>";
	private static final String value = "value=\"([^\"]+)\"";
	private static final String name = "name=\"([^\"]+)\"";

	/**
	 * 获取Element元素
	 * 
	 * @param element
	 * @param source
	 * @return
	 */
	public static String getAttr(String element, String source) {
		String attr = "";
		Pattern p = Pattern.compile(element);
		Matcher m = p.matcher(source);
		while (m.find()) {
			// Each match overwrites attr, so the last occurrence wins, and with no match the
			// result is "". For name="a" value="1", the name pattern gives "a".
			attr = m.group(1);
		}
		return attr;
	}

	/**
	 * 匹配元素集合
	 * 
	 * @param source
	 * @param element
	 * @param attr
	 * @return
	 */
	public static List<String> match(String source, String element, String attr) {
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile(input);
		Matcher m = p.matcher(source);
		while (m.find()) {
			String group = m.group(1);
			result.add(group);
		}
		return result;
	}

	/**
	 * 
	 * 获取元素值
	 * 
	 * @param source
	 * @return
	 */
	public static HashMap<String, Object> getPar(String source) {
		int loginFormIndex = source.indexOf("<form action=");
		// Taking the max with 0 keeps the whole page when no form tag is found and indexOf returns
		// -1.
		source = source.substring(Math.max(loginFormIndex, 0), source.length());
		List<String> list = match(source, "input", "name");
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String str : list) {
			String name_ = getAttr(name, str);
			String value_ = getAttr(value, str);
			map.put(name_, value_);
		}
		// The hidden-input pattern needs double quotes, so this single-quoted token input is read
		// separately by scanning to the next apostrophe.
		String s1 = "<input type='hidden' name='CSRFToken_HW' value='";
		int t = source.indexOf(s1);
		if(t>0){
			int e = source.indexOf("'", t+s1.length());
			if(e>0){
				String CSRFToken_HW = source.substring(t+s1.length(), e);
				map.put("CSRFToken_HW", CSRFToken_HW);
			}
		}
		return map;
	}

	/**
	 * 
	 * 获取 input元素值
	 * 
	 * @param source
	 * @return
	 */
	public static HashMap<String, Object> getHiddenValue(String source) {
		List<String> list = match(source, "input", "name");
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String str : list) {
			String name_ = getAttr(name, str);
			String value_ = getAttr(value, str);
			map.put(name_, value_);
		}
		return map;
	}
	
	public static String patternUrl(String html){
		String url = "";
		String patternUrl = "href='([^']*)'";
		Pattern p = Pattern.compile(patternUrl, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(html);
		if(m.find()){
			System.out.println(m.group(1));
			url = m.group(1);
		}
		return url;
	}
	
	public static Map<String,Object> patternUrlParam(String url){
		Map<String,Object> paramMap = new HashMap<String, Object>();
		// For "p?a=1&b=2" this yields {a=1, b=2}. Values are not decoded, and a repeated key keeps
		// its last value.
		String pattern = "(\\?|&+)(.+?)=([^&]*)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		
		while (m.find()) {
			paramMap.put(m.group(2), m.group(3));
		}
		
		return paramMap;
	}
}
