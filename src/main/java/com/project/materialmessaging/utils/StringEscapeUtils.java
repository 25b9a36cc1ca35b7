package com.project.materialmessaging.utils;

/**
 * Escapes text the way a Java string literal writes it.
 */
public class StringEscapeUtils {

    /**
     * Backslash, double quote and the control characters are escaped, characters outside ASCII
     * become \\uXXXX; single quotes and forward slashes only when asked. Null stays null.
     */
    public static String escapeJavaStyleString(String str, boolean escapeSingleQuote, boolean escapeForwardSlash) {
        if (str == null) {
            return null;
        }
        // Twice the length leaves room for the usual two-char escapes without regrowing.
        StringBuilder out = new StringBuilder(str.length() * 2);
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '\b':
                    out.append("\\b");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    // Kept plain by default, since a double-quoted literal does not need it.
                    out.append(escapeSingleQuote ? "\\'" : "'");
                    break;
                case '/':
                    out.append(escapeForwardSlash ? "\\/" : "/");
                    break;
                default:
                    if (ch < 32 || ch > 0x7f) {
                        out.append(String.format("\\u%04X", (int) ch));
                    } else {
                        out.append(ch);
                    }
                    break;
            }
        }
        return out.toString();
    }
}
