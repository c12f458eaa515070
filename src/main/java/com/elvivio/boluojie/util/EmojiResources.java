/*
 * Holds three pairs of parallel arrays: in each set, the code at index i and the drawable at index
 * i name the same emoji, and the drawable names run 01 to 20 in the same order as the codes. Every
 * code is a word in square brackets. Adding, removing or reordering an entry in one array without
 * the other pairs a code with the wrong image.
 */
package com.elvivio.boluojie.util;

import com.elvivio.boluojie.R;

/**
 * The three emoji sets of the chat and live input panels: each code is the text sent in a
 * message, and the drawable at the same index is what EmojiManager shows in its place. Each set
 * fills one picker page of 20.
 */
public class EmojiResources {

	/**
	 * Twenty drawables, paired by index with firstEmojiCodes.
	 */
	public static final Integer[] firstEmojiIds = {
			R.drawable.emoji_1_01, R.drawable.emoji_1_02, R.drawable.emoji_1_03, R.drawable.emoji_1_04,
			R.drawable.emoji_1_05, R.drawable.emoji_1_06, R.drawable.emoji_1_07, R.drawable.emoji_1_08,
			R.drawable.emoji_1_09, R.drawable.emoji_1_10, R.drawable.emoji_1_11, R.drawable.emoji_1_12,
			R.drawable.emoji_1_13, R.drawable.emoji_1_14, R.drawable.emoji_1_15, R.drawable.emoji_1_16,
			R.drawable.emoji_1_17, R.drawable.emoji_1_18, R.drawable.emoji_1_19, R.drawable.emoji_1_20
	};

	/**
	 * Twenty codes; the code at index i is shown as firstEmojiIds[i].
	 */
	public static final String[] firstEmojiCodes = {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]"
	};

	/**
	 * Twenty drawables, paired by index with secondEmojiCodes.
	 */
	public static final Integer[] secondEmojiIds = {
			R.drawable.emoji_2_01, R.drawable.emoji_2_02, R.drawable.emoji_2_03, R.drawable.emoji_2_04,
			R.drawable.emoji_2_05, R.drawable.emoji_2_06, R.drawable.emoji_2_07, R.drawable.emoji_2_08,
			R.drawable.emoji_2_09, R.drawable.emoji_2_10, R.drawable.emoji_2_11, R.drawable.emoji_2_12,
			R.drawable.emoji_2_13, R.drawable.emoji_2_14, R.drawable.emoji_2_15, R.drawable.emoji_2_16,
			R.drawable.emoji_2_17, R.drawable.emoji_2_18, R.drawable.emoji_2_19, R.drawable.emoji_2_20
	};

	/**
	 * Twenty codes, paired by index with secondEmojiIds.
	 */
	public static final String[] secondEmojiCodes = {
			"[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
			"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]"
	};

	/**
	 * Twenty drawables, paired by index with thirdEmojiCodes.
	 */
	public static final Integer[] thirdEmojiIds = {
			R.drawable.emoji_3_01, R.drawable.emoji_3_02, R.drawable.emoji_3_03, R.drawable.emoji_3_04,
			R.drawable.emoji_3_05, R.drawable.emoji_3_06, R.drawable.emoji_3_07, R.drawable.emoji_3_08,
			R.drawable.emoji_3_09, R.drawable.emoji_3_10, R.drawable.emoji_3_11, R.drawable.emoji_3_12,
			R.drawable.emoji_3_13, R.drawable.emoji_3_14, R.drawable.emoji_3_15, R.drawable.emoji_3_16,
			R.drawable.emoji_3_17, R.drawable.emoji_3_18, R.drawable.emoji_3_19, R.drawable.emoji_3_20
	};

	/**
	 * Twenty codes, paired by index with thirdEmojiIds.
	 */
	public static final String[] thirdEmojiCodes = {
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
			"[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]"
	};
}
