package com.project.materialmessaging.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns typed smileys such as ":)" into their emoji characters for display.
 */
public class Emoji {

    /**
     * Static fields and blocks run top down, so this map is filled before SMILEY_PATTERN is built
     * from it below. Moving the pattern above the static block would build it from an empty map.
     */
    private static final Map<String, String> SMILEYS = new LinkedHashMap<>();

    static {
        put(0x1F60A, ":-)", ":)");
        put(0x1F603, ":-D", ":D");
        put(0x1F609, ";-)", ";)");
        put(0x1F61E, ":-(", ":(");
        put(0x1F61B, ":-P", ":P", ":-p", ":p");
        put(0x1F62E, ":-O", ":O", ":-o", ":o");
        put(0x1F622, ":'(");
        put(0x1F618, ":-*", ":*");
        put(0x1F60E, "B-)");
        put(0x1F610, ":-|", ":|");
        put(0x2764, "<3");
    }

    /**
     * A smiley is replaced only where it stands alone between spaces or at either end of the
     * text, so links and times such as "http://" or "10:30" stay as written.
     */
    private static final Pattern SMILEY_PATTERN = buildPattern();

    private static void put(int codePoint, String... smileys) {
        // Code points above 0xFFFF become a surrogate pair of two chars; 0x2764 fits in one.
        String emoji = new String(Character.toChars(codePoint));
        for (String smiley : smileys) {
            SMILEYS.put(smiley, emoji);
        }
    }

    private static Pattern buildPattern() {
        StringBuilder alternatives = new StringBuilder();
        for (String smiley : SMILEYS.keySet()) {
            if (alternatives.length() > 0) {
                alternatives.append('|');
            }
            // Quoting is needed because smileys hold regex characters such as ")", "*" and "|".
            alternatives.append(Pattern.quote(smiley));
        }
        return Pattern.compile("(?<=^|\\s)(" + alternatives + ")(?=$|\\s)");
    }

    /**
     * Null or empty text comes back as given.
     */
    public static String replaceInText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = SMILEY_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            // quoteReplacement keeps "$" and "\" from being read as group references. Example: "ok
            // :) 10:30" becomes "ok ", the emoji, then " 10:30".
            matcher.appendReplacement(result, Matcher.quoteReplacement(SMILEYS.get(matcher.group(1))));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
