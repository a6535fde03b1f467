/*
 * Removes every run from "<" to the next ">"; null gives an empty string.
 */
package com.aldemex.course.util;

public class HtmlRegexpUtil {

	/**
	 * 去掉字符串里的 html 标签
	 */
	public static String filterHtml(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("<[^>]+>", "");
	}
}
