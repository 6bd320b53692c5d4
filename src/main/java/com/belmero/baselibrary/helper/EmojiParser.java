/*
 * Turns emoji marker text into inline images. A static table, built once when the class loads,
 * pairs each marker with a drawable id; it keeps a compiled pattern for span work and the raw
 * marker in the public emojiMap. addEmojiSpans runs every pattern over a Spannable and attaches an
 * ImageSpan to each match. buildSpannable wraps plain text in a new Spannable and runs that step,
 * and containsEmoji only tests for a match. The patterns live in a HashMap, so the order in which
 * they are tried is unspecified.
 */
package com.belmero.baselibrary.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.belmero.baselibrary.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Maps each compiled pattern to its drawable id; addPattern is the only code that fills it.
     */
    private static final Map<Pattern, Integer> emojiPatterns = new HashMap<>();
    // 表情标识与对应的资源id
    public static final Map<String, Object> emojiMap = new HashMap<>();

    private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
        // The marker is quoted so it matches as literal text. The escape-style markers contain a
        // backslash, so they fail the \w+ test, get no \b anchors and match anywhere in the text.
        String quoted = Pattern.quote(smile);
        map.put(Pattern.compile(smile.matches("\\w+") ? "\\b" + quoted + "\\b" : quoted), resource);
        // A repeated marker overwrites its id here. emojiPatterns, however, keys on Pattern
        // objects, which use identity equality, so the same marker would gain a second entry
        // there.
        emojiMap.put(smile, resource);
    }

    static {
        // addPattern writes to emojiMap, so both map fields must stay declared above this static
        // block. Java runs static initializers in source order, and the maps would still be null
        // otherwise.
        addPattern(emojiPatterns, "\\ue415", R.drawable.ee_1);
        addPattern(emojiPatterns, "\\ue056", R.drawable.ee_2);
        addPattern(emojiPatterns, "\\ue057", R.drawable.ee_3);
        addPattern(emojiPatterns, "\\ue414", R.drawable.ee_4);
        addPattern(emojiPatterns, "\\ue405", R.drawable.ee_5);
        addPattern(emojiPatterns, "\\ue106", R.drawable.ee_6);
        addPattern(emojiPatterns, "\\ue418", R.drawable.ee_7);
        addPattern(emojiPatterns, "\\ue417", R.drawable.ee_8);
        addPattern(emojiPatterns, "\\ue40d", R.drawable.ee_9);
        addPattern(emojiPatterns, "\\ue40a", R.drawable.ee_10);

        addPattern(emojiPatterns, "\\ue404", R.drawable.ee_11);
        addPattern(emojiPatterns, "\\ue105", R.drawable.ee_12);
        addPattern(emojiPatterns, "\\ue409", R.drawable.ee_13);
        addPattern(emojiPatterns, "\\ue40e", R.drawable.ee_14);
        addPattern(emojiPatterns, "\\ue402", R.drawable.ee_15);
        addPattern(emojiPatterns, "\\ue108", R.drawable.ee_16);
        addPattern(emojiPatterns, "\\ue403", R.drawable.ee_17);
        addPattern(emojiPatterns, "\\ue058", R.drawable.ee_18);
        addPattern(emojiPatterns, "\\ue407", R.drawable.ee_19);
        addPattern(emojiPatterns, "\\ue401", R.drawable.ee_20);

        addPattern(emojiPatterns, "\\ue40f", R.drawable.ee_21);
        addPattern(emojiPatterns, "\\ue40b", R.drawable.ee_22);
        addPattern(emojiPatterns, "\\ue406", R.drawable.ee_23);
        addPattern(emojiPatterns, "\\ue413", R.drawable.ee_24);
        addPattern(emojiPatterns, "\\ue411", R.drawable.ee_25);
        addPattern(emojiPatterns, "\\ue412", R.drawable.ee_26);
        addPattern(emojiPatterns, "\\ue410", R.drawable.ee_27);
        addPattern(emojiPatterns, "\\ue107", R.drawable.ee_28);
        addPattern(emojiPatterns, "\\ue059", R.drawable.ee_29);
        addPattern(emojiPatterns, "\\ue416", R.drawable.ee_30);

        addPattern(emojiPatterns, "\\ue408", R.drawable.ee_31);
        addPattern(emojiPatterns, "\\ue40c", R.drawable.ee_32);
        addPattern(emojiPatterns, "\\ue11a", R.drawable.ee_33);
        addPattern(emojiPatterns, "\\ue10c", R.drawable.ee_34);
        addPattern(emojiPatterns, "\\ue32c", R.drawable.ee_35);
        addPattern(emojiPatterns, "\\ue020", R.drawable.ee_36);
        addPattern(emojiPatterns, "\\ue13c", R.drawable.ee_37);
        addPattern(emojiPatterns, "\\ue330", R.drawable.ee_38);
        addPattern(emojiPatterns, "\\ue331", R.drawable.ee_39);
        addPattern(emojiPatterns, "\\ue326", R.drawable.ee_40);

        addPattern(emojiPatterns, "\\ue03e", R.drawable.ee_41);
        addPattern(emojiPatterns, "\\ue11d", R.drawable.ee_42);
        addPattern(emojiPatterns, "\\ue05a", R.drawable.ee_43);
        addPattern(emojiPatterns, "\\ue00e", R.drawable.ee_44);
        addPattern(emojiPatterns, "\\ue421", R.drawable.ee_45);
        addPattern(emojiPatterns, "\\ue420", R.drawable.ee_46);
        addPattern(emojiPatterns, "\\ue00d", R.drawable.ee_47);
        addPattern(emojiPatterns, "\\ue010", R.drawable.ee_48);
        addPattern(emojiPatterns, "\\ue011", R.drawable.ee_49);
        addPattern(emojiPatterns, "\\ue41e", R.drawable.ee_50);

        addPattern(emojiPatterns, "\\ue012", R.drawable.ee_51);
        addPattern(emojiPatterns, "\\ue422", R.drawable.ee_52);
        addPattern(emojiPatterns, "\\ue22e", R.drawable.ee_53);
        addPattern(emojiPatterns, "\\ue22f", R.drawable.ee_54);
        addPattern(emojiPatterns, "\\ue231", R.drawable.ee_55);
        addPattern(emojiPatterns, "\\ue230", R.drawable.ee_56);
        addPattern(emojiPatterns, "\\ue427", R.drawable.ee_57);
        addPattern(emojiPatterns, "\\ue41d", R.drawable.ee_58);
        addPattern(emojiPatterns, "\\ue00f", R.drawable.ee_59);
        addPattern(emojiPatterns, "\\ue41f", R.drawable.ee_60);

        addPattern(emojiPatterns, "\\ue14c", R.drawable.ee_61);
        // These are plain words, so they match only as whole words, not inside a longer word.
        addPattern(emojiPatterns, "del", R.drawable.ee_del); // 删除图标
        addPattern(emojiPatterns, "empty", R.drawable.ee_empty); // 空白占位
    }

    // 为匹配到的表情标识设置图片，仅当已有图片完全位于匹配范围内时替换
    public static boolean addEmojiSpans(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            // Each non-overlapping match of this pattern is handled in turn. Spans set by patterns
            // tried in earlier passes of the outer loop count as existing spans here.
            while (matcher.find()) {
                boolean set = true;
                // Example: with an ImageSpan over 2..5 and a match at 2..8, the old span lies
                // inside the match and is removed. A span at 6..10 reaches past 8, so this match
                // gets no new image.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the marker
                    // out of the image span.
                    spannable.setSpan(new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // True if at least one span was set; false for empty text or when nothing matched.
        return hasChanges;
    }

    // 存在检测
    public static boolean containsEmoji(String str) {
        // Stops at the first pattern that finds a match; returns false when no pattern matches,
        // including for an empty string.
        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(str);
            if (matcher.find())
                return true;
        }
        return false;
    }

    public static Spannable buildSpannable(Context context, CharSequence text) {
        // The factory returns a new Spannable holding the text, so the spans go onto it rather
        // than onto the caller's object. The change flag from addEmojiSpans is dropped.
        Spannable spannable = spannableFactory.newSpannable(text);
        addEmojiSpans(context, spannable);
        return spannable;
    }
}
