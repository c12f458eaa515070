/*
 * EditText that shows known emoji codes as images: each non-empty text passed to setText is
 * scanned with a pattern built from EmojiManager's code list, rebuilt on every call, and each
 * match whose resource id decodes to a bitmap gets an ImageSpan over its characters.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elvivio.boluojie.utils.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsEditText extends EditText {
    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed through unchanged.
        if (!TextUtils.isEmpty(text)) {
            super.setText(replaceWithEmoticons(text), type);
        } else {
            super.setText(text, type);
        }
    }

    private Pattern buildEmoticonPattern() {
        // Joins every quoted code into one alternation and turns the trailing "|" into ")": codes
        // "[a]" and "[b]" give (\Q[a]\E|\Q[b]\E). With no codes the lone "(" is itself replaced,
        // leaving ")", which Pattern.compile rejects.
        StringBuilder patternString = new StringBuilder(EmojiManager.getInstance().emojiCodes.size() * 3);
        patternString.append('(');
        for (int i = 0; i < EmojiManager.getInstance().emojiCodes.size(); i++) {
            patternString.append(Pattern.quote(EmojiManager.getInstance().emojiCodes.get(i)));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    private CharSequence replaceWithEmoticons(CharSequence text) {
        // Any exception, including a rejected pattern, returns the original text with no spans; a
        // match whose decode gives null stays plain text.
        try {
            SpannableStringBuilder s = new SpannableStringBuilder(text);
            Matcher matcher = buildEmoticonPattern().matcher(text);
            while (matcher.find()) {
                if (EmojiManager.getInstance().emojiResIds.containsKey(matcher.group())) {
                    int id = EmojiManager.getInstance().emojiResIds.get(matcher.group());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                    if (bitmap != null) {
                        s.setSpan(new ImageSpan(getContext(), bitmap),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return s;
        } catch (Exception e) {
            return text;
        }
    }
}
