/*
 * Draws emoticon images over emoji codes in text: setText passes non-empty text to
 * replaceEmoticons, which builds one regex of all EmojiManager codes, finds each match and covers
 * it with an ImageSpan of its drawable scaled to a 30dp square. Characters are kept, so match
 * offsets from the original text also fit the span copy.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.elvivio.boluojie.utils.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsTextView extends HandyTextView {
	private Context context;
	public EmoticonsTextView(Context context) {
		this(context, null);
	}
	
	public EmoticonsTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text goes straight to the base class.
		if (!TextUtils.isEmpty(text)) {
			text = replaceEmoticons(text);
		}
		super.setText(text, type);
	}
	
	private Pattern buildEmoticonPattern() {
		StringBuilder patternString = new StringBuilder(EmojiManager.getInstance().emojiCodes.size() * 3);
		patternString.append('(');
		for (int i = 0; i < EmojiManager.getInstance().emojiCodes.size(); i++) {
			// Quoting makes each code match literally; in the alternation the code listed first
			// wins when two could start at the same spot.
			patternString.append(Pattern.quote(EmojiManager.getInstance().emojiCodes.get(i)));
			patternString.append('|');
		}
		// Swaps the last '|' for ')', e.g. codes A and B give (\QA\E|\QB\E). An empty list
		// replaces the '(' instead, Pattern.compile throws and the text comes back unchanged.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	
	private static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidht = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	private CharSequence replaceEmoticons(CharSequence text) {
		try {
			Spannable s = new SpannableStringBuilder(text);
			Pattern localPattern = buildEmoticonPattern();
			Matcher localMatcher = localPattern.matcher(text);
			while (localMatcher.find()) {
				if (EmojiManager.getInstance().emojiResIds.containsKey(localMatcher.group())) {
					int i = EmojiManager.getInstance().emojiResIds.get(localMatcher.group());
					// 30dp in pixels for this display, e.g. 60 at density 2.0, used for both sides
					// whatever the source shape.
					int widthAdnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
					Bitmap bitmap=scaleBitmap(BitmapFactory.decodeResource(getResources(), i), 
							widthAdnHeight, widthAdnHeight);
					if (bitmap != null) {
						ImageSpan imageSpan=new ImageSpan(getContext(),bitmap);
						s.setSpan(imageSpan, localMatcher.start(), localMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			// Any exception before here returns the text as passed, without partial spans.
			text = s;
		} catch (Exception e) {}
		return text;
	}
}
