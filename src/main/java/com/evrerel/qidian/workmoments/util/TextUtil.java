/*
 * Builds the user-facing notice strings once, at class load, by running each raw text through
 * EmojiManager.addSmileySpans and keeping its toString result. It also offers a whole-string regex
 * check, used with INPUT_PATTER to spot input that holds nothing but blanks.
 */
package com.evrerel.qidian.workmoments.util;

import com.evrerel.qidian.message.manager.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClassName:TextUtil text util 工具类
 */

public class TextUtil {
	/**
	 * Matches any run of spaces and newlines, including the empty string. With match(), "  \n"
	 * gives true and " a" gives false.
	 */
	public static final String INPUT_PATTER = "[ \n]*";

	static String commentFailed = "网络太烂了😭 他等你再回复";
	static String publishMomentFailed = "网络太烂了😭 请重新发送吧";
	static String noMoreNews = "这是第一条哦😊";
	static String noMoreLast = "这是最后一条啦😊";
	static String getDataFailed = "啊哦！网络不给力😭";
	
	/**
	 * Calling toString turns the returned text into a plain String, so the constants carry no span
	 * objects.
	 */
	public static final String COMMENT_FAILED = EmojiManager.addSmileySpans(commentFailed).toString();
	public static final String PUBLISH_MOMENT_FAIDLED = EmojiManager.addSmileySpans(publishMomentFailed).toString();

	public static final String NO_MORE_NEWS = EmojiManager.addSmileySpans(noMoreNews).toString();
	public static final String NO_MORE_LAST = EmojiManager.addSmileySpans(noMoreLast).toString();
	public static final String GET_DATA_FAILED = EmojiManager.addSmileySpans(getDataFailed).toString();

	/**
	 * 判断 matchStr 是否完全匹配给定的正则表达式
	 */
	public static boolean match(String regex, String matchStr) {
		// The pattern is compiled again on every call; matches() needs the entire string to fit,
		// not just a prefix.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(matchStr);
		return matcher.matches();
	}
	
}
