/*
 * Tests text for listed words, finds them and masks them, using the character tree that
 * BadWordLoader builds in the constructor. matchLength does the core work: from one start index it
 * follows tree nodes and returns the length of a matched word, or 0. The other methods call it at
 * each index of the text. Matches shorter than two characters are always ignored.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;

import com.elvivio.boluojie.util.AppLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SensitiveWordFilter {
	/**
	 * Match modes for matchLength: MIN stops at the first word of two or more characters, and MAX
	 * keeps going to find the longest.
	 */
	public static int MIN_MATCH_TYPE = 1; 
	public static int MAX_MATCH_TYPE = 2; 
	public Map wordTree = null;

	public SensitiveWordFilter(Context context) {
		super();
		BadWordLoader sensitiveWordInit = new BadWordLoader(context);
		wordTree = sensitiveWordInit.loadSensitiveWords();

		AppLogger.logInfo("sensitiveWordMap=="+(wordTree==null));
	}

	/**
	 * Scans every start index, even after a hit.
	 */
	public boolean containsSensitiveWord(String txt, int matchType) {
		boolean flag = false;
		for (int i = 0; i < txt.length(); i++) {
			int matchFlag = matchLength(txt, i, matchType);
			if (matchFlag > 0) {
				flag = true;
			}
		}
		return flag;
	}

	public Set<String> findSensitiveWords(String txt, int matchType) {
		Set<String> sensitiveWordList = new HashSet<String>();

		for (int i = 0; i < txt.length(); i++) {
			int length = matchLength(txt, i, matchType);
			if (length > 0) { 
				sensitiveWordList.add(txt.substring(i, i+length));
				// Skips past the match, so overlapping words that start inside it are not
				// reported; the loop's i++ supplies the final step.
				i = i + length - 1;
			}
		}

		return sensitiveWordList;
	}

	/**
	 * Each found word is replaced everywhere it occurs by replaceChar repeated once per character,
	 * so "abc" with "*" becomes "***".
	 */
	public String replaceSensitiveWords(String txt, int matchType, String replaceChar) {
		String resultTxt = txt;
		Set<String> set = findSensitiveWords(txt, matchType);
		Iterator<String> iterator = set.iterator();
		String word = null;
		String replaceString = null;

		while (iterator.hasNext()) {
			word = iterator.next();
			replaceString = repeatString(replaceChar, word.length());
			// literal replacement: words and replacement are not regular expressions
			resultTxt = resultTxt.replace(word, replaceString);
		}

		return resultTxt;
	}

	/**
	 * Always returns at least one copy, even when count is 0.
	 */
	private String repeatString(String str, int count) {
		StringBuilder sb = new StringBuilder(str);
		for (int i = 1; i < count; i++) {
			sb.append(str);
		}

		return sb.toString();
	}

	@SuppressWarnings({ "rawtypes" })
	public int matchLength(String txt, int beginIndex, int matchType) {
		boolean flag = false;
		int matchFlag = 0; 
		int matchEnd = 0;
		char word = 0;
		Map nowMap = wordTree;
		for (int i = beginIndex; i < txt.length(); i++) {
			word = txt.charAt(i);
			nowMap = (Map) nowMap.get(word); 
			if (nowMap != null) { 
				matchFlag++; 
				if ("1".equals(nowMap.get("isEnd"))) { 
					flag = true;
					matchEnd = matchFlag;
					if (SensitiveWordFilter.MIN_MATCH_TYPE == matchType && matchEnd >= 2) { 
						break;
					}
				}
			} else { 
				break; 
			}
		}
		// A one-character word, or a path that never reached an end node, yields 0.
		if(matchEnd<2 || !flag){  
			matchEnd = 0;
		}
		return matchEnd;
	}

}
