/*
 * Holds one shared table of emoji codes mapped to drawable resource ids, filled from the three
 * code and id arrays in EmojiResources, and splits each set into keyboard pages of ChatEmoji. The
 * constructor fills emojiCodes and emojiResIds first, then builds the three page lists.
 * replaceEmojiWithImages later matches the same codes in text and lays image spans over them,
 * while createEmojiSpan covers a whole string with one image.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.ChatEmoji;
import com.elvivio.boluojie.util.EmojiResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	private static EmojiManager instance;
	/**
	 * Emojis per page; getEmojiPage adds a delete key after these, so each page holds 21 entries.
	 */
	private final int pageSize = 20;
	public ArrayList<String> emojiCodes;
	public HashMap<String, Integer> emojiResIds;
	private ArrayList<ArrayList<ChatEmoji>> firstEmojiPages;
	private ArrayList<ArrayList<ChatEmoji>> secondEmojiPages;
	private ArrayList<ArrayList<ChatEmoji>> thirdEmojiPages;

	private EmojiManager() {
		this.emojiCodes = new ArrayList<>();
		this.emojiResIds = new HashMap<>();
		firstEmojiPages = new ArrayList<>();
		secondEmojiPages = new ArrayList<>();
		thirdEmojiPages = new ArrayList<>();
		loadEmojiMappings();
		addEmojiPages(firstEmojiPages, EmojiResources.firstEmojiIds, EmojiResources.firstEmojiCodes);
		addEmojiPages(secondEmojiPages, EmojiResources.secondEmojiIds, EmojiResources.secondEmojiCodes);
		addEmojiPages(thirdEmojiPages, EmojiResources.thirdEmojiIds, EmojiResources.thirdEmojiCodes);
	}

	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	public ArrayList<ArrayList<ChatEmoji>> getFirstEmojiPages() {
		return firstEmojiPages;
	}

	public ArrayList<ArrayList<ChatEmoji>> getSecondEmojiPages() {
		return secondEmojiPages;
	}

	public ArrayList<ArrayList<ChatEmoji>> getThirdEmojiPages() {
		return thirdEmojiPages;
	}

	/**
	 * Registers the second set first, then the first, then the third; the list keeps every code in
	 * that order, while a code repeated in a later set takes the later resource id in the map.
	 */
	private void loadEmojiMappings() {
		for (int i = 0; i < EmojiResources.secondEmojiIds.length; i++) {
			String emot = EmojiResources.secondEmojiCodes[i];
			int res = EmojiResources.secondEmojiIds[i];
			emojiCodes.add(emot);
			this.emojiResIds.put(emot, res);
		}

		for (int i = 0; i < EmojiResources.firstEmojiIds.length; i++) {
			String emot = EmojiResources.firstEmojiCodes[i];
			int res = EmojiResources.firstEmojiIds[i];
			emojiCodes.add(emot);
			this.emojiResIds.put(emot, res);
		}
		for (int i = 0; i < EmojiResources.thirdEmojiIds.length; i++) {
			String emot = EmojiResources.thirdEmojiCodes[i];
			int res = EmojiResources.thirdEmojiIds[i];
			emojiCodes.add(emot);
			this.emojiResIds.put(emot, res);
		}
	}

	/**
	 * Builds one alternation of every code, each quoted so regex characters in it match literally,
	 * then swaps the final '|' for ')'. Alternatives are tried in list order, so where one code is
	 * a prefix of another the earlier-registered code wins.
	 */
	private Pattern buildEmojiPattern() {
		StringBuilder patternString = new StringBuilder(emojiCodes.size() * 3);
		patternString.append('(');
		for (int i = 0; i < emojiCodes.size(); i++) {
			patternString.append(Pattern.quote(emojiCodes.get(i)));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	public CharSequence replaceEmojiWithImages(Context context, CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// The pattern is rebuilt on every call, and any exception, including one from
			// compiling it, returns the original text with no spans.
			Matcher matcher = buildEmojiPattern().matcher(text);
			while (matcher.find()) {
				if (this.emojiResIds.containsKey(matcher.group())) {
					int id = this.emojiResIds.get(matcher.group());
					Bitmap icon = BitmapFactory.decodeResource(context.getResources(), id);
					// A code whose resource does not decode stays as plain text.
					if (icon != null) {
						ImageSpan span = new ImageSpan(context, icon);
						builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return builder;
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Ids and codes are paired by index, so emotstrs must be at least as long as emotids; if it is
	 * shorter, the exception is caught before any page is added.
	 */
	public void addEmojiPages(ArrayList<ArrayList<ChatEmoji>> pages, Integer[] emotids, String[] emotstrs) {
		ArrayList<ChatEmoji> emotions = new ArrayList<>();
		try {
			for (int i = 0; i < emotids.length; i++) {
				String emotstr = emotstrs[i];
				int emotid = emotids[i];
				ChatEmoji emo = new ChatEmoji();
				emo.setId(emotid);
				emo.setCharacter(emotstr);
				emotions.add(emo);
			}
			// With 45 emojis this gives ceil(45 / 20) = 3 pages holding 20, 20 and 5.
			int pageCount = (int) Math.ceil((double) emotions.size() / pageSize);
			for (int i = 0; i < pageCount; ++i) {
				pages.add(getEmojiPage(i, emotions));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * emotionIndex is used directly as a drawable resource id; empty or null content returns null.
	 */
	public SpannableString createEmojiSpan(Context context, int emotionIndex, String content) {
		SpannableString spannableHead = null;
		if (TextUtils.isEmpty(content)) {
			return spannableHead;
		}
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), emotionIndex);
		ImageSpan imageSpan = new ImageSpan(context, icon);
		spannableHead = new SpannableString(content);
		spannableHead.setSpan(imageSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableHead;
	}

	/**
	 * Same build as addEmojiPages for the first set, appended after whatever firstEmojiPages
	 * already holds; the constructor has already filled that list, so a call adds its pages after
	 * those.
	 */
	public void buildFirstEmojiPages() {
		ArrayList<ChatEmoji> emotions = new ArrayList<>();
		try {
			for (int i = 0; i < EmojiResources.firstEmojiIds.length; i++) {
				String emotstr = EmojiResources.firstEmojiCodes[i];
				int emotid = EmojiResources.firstEmojiIds[i];
				ChatEmoji emo = new ChatEmoji();
				emo.setId(emotid);
				emo.setCharacter(emotstr);
				emotions.add(emo);
			}
			int pagerCount = (int) Math.ceil((double) emotions.size() / pageSize);
			for (int j = 0; j < pagerCount; j++) {
				firstEmojiPages.add(getEmojiPage(j, emotions));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as buildFirstEmojiPages, for the second set and secondEmojiPages.
	 */
	public void buildSecondEmojiPages() {
		ArrayList<ChatEmoji> emotions = new ArrayList<>();
		try {
			for (int i = 0; i < EmojiResources.secondEmojiIds.length; i++) {
				String emotstr = EmojiResources.secondEmojiCodes[i];
				int emotid = EmojiResources.secondEmojiIds[i];
				ChatEmoji emo = new ChatEmoji();
				emo.setId(emotid);
				emo.setCharacter(emotstr);
				emotions.add(emo);
			}
			int pagerCount = (int) Math.ceil((double) emotions.size() / pageSize);
			for (int j = 0; j < pagerCount; j++) {
				secondEmojiPages.add(getEmojiPage(j, emotions));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as buildFirstEmojiPages, for the third set and thirdEmojiPages.
	 */
	public void buildThirdEmojiPages() {
		ArrayList<ChatEmoji> emotions = new ArrayList<>();
		try {
			for (int i = 0; i < EmojiResources.thirdEmojiIds.length; i++) {
				String emotstr = EmojiResources.thirdEmojiCodes[i];
				int emotid = EmojiResources.thirdEmojiIds[i];
				ChatEmoji emo = new ChatEmoji();
				emo.setId(emotid);
				emo.setCharacter(emotstr);
				emotions.add(emo);
			}
			int pagerCount = (int) Math.ceil((double) emotions.size() / pageSize);
			for (int j = 0; j < pagerCount; j++) {
				thirdEmojiPages.add(getEmojiPage(j, emotions));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 2 of 45 emojis takes items 40 to 44, pads with 15 blank ChatEmoji up to 20, then
	 * appends the delete key as entry 21.
	 */
	private ArrayList<ChatEmoji> getEmojiPage(int page, ArrayList<ChatEmoji> all) {
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;

		if (endIndex > all.size()) {
			endIndex = all.size();
		}
		ArrayList<ChatEmoji> pageEmotions = new ArrayList<>();

		pageEmotions.addAll(all.subList(startIndex, endIndex));
		if (pageEmotions.size() < pageSize) {
			for (int i = pageEmotions.size(); i < pageSize; i++) {
				pageEmotions.add(new ChatEmoji());
			}
		}
		// After padding the size always equals pageSize, so every page gets the delete key.
		if (pageEmotions.size() == pageSize) {
			ChatEmoji deleteKey = new ChatEmoji();
			deleteKey.setId(R.drawable.del_btn_press);
			pageEmotions.add(deleteKey);
		}
		return pageEmotions;
	}
}
