/*
 * Keeps two shared static lists: four fixed default industries built once when the class loads,
 * and a city list filled by pull-parsing the all_city.xml asset. Each record element becomes one
 * City, and its siteid, sitenames and pxchars children are copied into it. The getters return
 * these same list instances, not copies. Until a city init method runs, getAllCityList returns an
 * empty list.
 */
package com.misavan.xjwifi.util;

import android.content.Context;
import android.util.Xml;

import com.misavan.xjwifi.vo.nearby.City;
import com.misavan.xjwifi.vo.nearby.Industry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FileUtils {
	/** 定义全部城市list */
	private static List<City> allCityList = new ArrayList<City>();
	/** 定义默认行业对象 */
	private static List<Industry> defaultIndustryList = new ArrayList<Industry>();

	static {
		defaultIndustryList
				.add(new Industry(102002000000l, "餐饮", 0));
		defaultIndustryList
				.add(new Industry(102005009000l, "酒店", 0));
		defaultIndustryList
				.add(new Industry(101004000000l, "汽车", 0));
		defaultIndustryList
				.add(new Industry(102005000000l, "娱乐", 0));
	}

	/**
	 * 获得默认行业对象
	 * 
	 * @return
	 */
	public static List<Industry> getDefaultIndustryList() {
		return defaultIndustryList;
	}

	/**
	 * 获得全部城市对象
	 * 
	 * @return
	 */
	public static List<City> getAllCityList() {
		return allCityList;
	}

	/**
	 * 初始化全部城市对象
	 */
	public static List<City> initAllCityList(Context mContext) {
		return initAllCityByPull(mContext);
	}

	/**
	 * 使用PULL解析方式初始化全部城市对象
	 */
	public static List<City> initAllCityByPull(Context mContext) {
		InputStream in = null;
		try {
			in = mContext.getResources().getAssets()
					.open("all_city.xml");
			// 1.获得 XmlPullParser 解析器
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");// 为 Pull 解析器 设置 输入流
			// 2.通过循环 逐个获得 事件：开始标签，结束标签
			int eventType = parser.getEventType();
			City city = new City();
			// 开启 循环，来获得 事件
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so each parse swaps in a fresh
					// list instead of appending to the old one. Callers that kept the earlier list
					// still hold its old contents.
					allCityList = new ArrayList<City>();
					break;
				case XmlPullParser.START_TAG:
					// 获得在XML文件中的 开始标签 名
					if (parser.getName().equals("record")) {// 如果是 record 开始标签
															// 我们就获得实例 --
						city = new City();
					} else if (parser.getName().equals("siteid")) {
						// Advancing to the following TEXT event lets getText return the element's
						// content, and the loop's own next() then moves past it. A non-numeric
						// siteid throws here.
						eventType = parser.next();
						city.setSiteId(Integer.parseInt(parser.getText()));
					} else if (parser.getName().equals("sitenames")) {
						eventType = parser.next();
						city.setSiteName(parser.getText());
					} else if (parser.getName().equals("pxchars")) {
						eventType = parser.next();
						city.setPxChar(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					// 获得在XML文件中的 结束标签 名
					if (parser.getName().equals("record")) {
						allCityList.add(city);
						city = null;
					}
					break;
				}
				// 如果 文档 没有结束，我们应该 跳到 下一个 标签 开始
				eventType = parser.next();
			}
		} catch (Exception e) {
			// A failure is only printed; the cities added before it are still returned, and the
			// finally block closes the stream.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return allCityList;
	}
}
