/*
 * Pulls form data out of portal HTML with regular expressions. Hidden inputs become a
 * name-to-value map, and a single-quoted CSRFToken_HW input is added by plain string search. The
 * first single-quoted href can also be split into query parameters. All methods are static and
 * keep no state.
 */
package com.misavan.jiebuy.uitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternTemp {

	/**
	 * Matches only `<input type="hidden"` with double quotes and one space after input,
	 * case-sensitively; group 1 is the attribute text after the type attribute.
	 */
	private static final String input = "<\\s*input type=\"hidden\"\\s+([^>]*)\\s*>";
	/**
	 * Both attribute patterns need double quotes and at least one character, so value="" does not
	 * match there.
	 */
	private static final String name = "name=\"([^\"]+)\"";
	private static final String value = "value=\"([^\"]+)\"";

	/**
	 * Returns group 1 of the last match, or an empty string when nothing matches; for name="a" ...
	 * name="b" it returns b.
	 */
	public static String getAttr(String element, String source) {
		String attr = "";
		Matcher m = Pattern.compile(element).matcher(source);
		while (m.find()) {
			attr = m.group(1);
		}
		return attr;
	}

	public static List<String> match(String source, String element, String attr) {
		List<String> result = new ArrayList<String>();
		String regex = input;
		Matcher m = Pattern.compile(regex).matcher(source);
		while (m.find()) {
			String r = m.group(1);
			result.add(r);
		}
		return result;
	}

	public static HashMap<String, Object> getPar(String source) {
		List<String> list = match(source, "input", "name");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A later input with the same name overwrites an earlier one, and an input without a name
		// is stored under the empty string.
		for (String ob : list) {
			String name1 = getAttr(name, ob);
			String value1 = getAttr(value, ob);
			map.put(name1, value1);
		}

		// The double-quoted patterns above miss this single-quoted form, so the token is cut out
		// by index search.
		String s = "<input type='hidden' name='CSRFToken_HW' value='";
		int index = source.indexOf(s);
		if (index > 0) {
			// The search for the closing quote starts at the value start, so an empty token stays empty.
			int end = source.indexOf("'", s.length() + index);
			if (end > 0) {
				String CSRFToken_HW = source.substring(s.length() + index, end);
				map.put("CSRFToken_HW", CSRFToken_HW);
			}
		}

		return map;
	}
	/**
	 * Builds the same hidden-input map as getPar, without the CSRFToken_HW lookup.
	 */
	public static HashMap<String, Object> getHiddenValue(String source) {
		List<String> list = match(source, "input", "name");
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String ob : list) {
			String name1= getAttr(name, ob);
			String value1 = getAttr(value, ob);
			map.put(name1,value1);
		}
		return map;
	}
	/**
	 * <br/>
	 * Function:截取 url next.html?cmd=xxxx &auth=1
	 * 
	 * @param str
	 * @return
	 */
	public static String patternUrl(String str) {
		String url="";
		Pattern p = Pattern.compile(
				"href='([^']*)'", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(str);
		// Only the first href is taken; for <a HREF='next.html?cmd=x&auth=1'> the result is
		// next.html?cmd=x&auth=1, and with no match it stays empty.
		if (m.find()) {
			System.out.println(m.group(1));
			 url=m.group(1);
		}
		return url;
	}
	/**
	 * <br/>
	 * Function: 解析Url,得到向内的mac,ip,board_info等参数<br/>
	 * 
	 * @param url
	 * @return <br/>
	 */
	public static Map<String, Object> patternUrlParam(String url) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Each match starts at ? or a run of &, takes the shortest key up to =, and takes the
		// value up to the next &; next.html?cmd=x&auth=1 gives {cmd=x, auth=1}, and a repeated key
		// keeps its last value.
		String pattern = "(\\?|&+)(.+?)=([^&]*)";
		/*
		 * 匹配类型 ?cmd=xxxx ?auth=1 &client=xxx &urelIp=xx$pUserName=xxx
		 */
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		while (m.find()) {
			paramMap.put(m.group(2), m.group(3));
		}
		return paramMap;
	}
}
