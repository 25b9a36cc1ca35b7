package com.project.materialmessaging.mms.pdu;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An Encoded-string-value: text bytes with the IANA MIBenum of their character set.
 */
public class EncodedStringValue {
    public static final int ANY_CHARSET = 0;
    public static final int US_ASCII = 3;
    public static final int ISO_8859_1 = 4;
    public static final int UTF_8 = 106;

    private static final int[] MIB_ENUMS = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 17, 38, 39, 106,
            109, 110, 111, 112, 113, 114, 1000, 1013, 1014, 1015, 2025, 2026, 2084, 2252};
    private static final String[] CHARSET_NAMES = {"US-ASCII", "ISO-8859-1", "ISO-8859-2",
            "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6", "ISO-8859-7", "ISO-8859-8",
            "ISO-8859-9", "ISO-8859-10", "Shift_JIS", "EUC-KR", "ISO-2022-JP", "UTF-8",
            "ISO-8859-13", "ISO-8859-14", "ISO-8859-15", "ISO-8859-16", "GBK", "GB18030",
            "UTF-16BE", "UTF-16BE", "UTF-16LE", "UTF-16", "GB2312", "Big5", "KOI8-R", "windows-1252"};

    private final int mCharacterSet;
    private final byte[] mData;

    public EncodedStringValue(int charset, byte[] data) {
        mCharacterSet = charset;
        mData = data == null ? new byte[0] : data.clone();
    }

    /**
     * Text of the caller's own strings, stored as UTF-8; null is kept as empty text.
     */
    public EncodedStringValue(String data) {
        this(UTF_8, data == null ? null : data.getBytes(StandardCharsets.UTF_8));
    }

    public int getCharacterSet() {
        return mCharacterSet;
    }

    public byte[] getTextString() {
        return mData.clone();
    }

    /**
     * Decodes the text; an unknown or unsupported charset (and "any") falls back to UTF-8.
     */
    public String getString() {
        return new String(mData, toCharset(mCharacterSet));
    }

    /**
     * The Java charset for an IANA MIBenum, UTF-8 when it is not known here.
     */
    static Charset toCharset(int mibEnum) {
        for (int i = 0; i < MIB_ENUMS.length; i++) {
            if (MIB_ENUMS[i] == mibEnum) {
                try {
                    return Charset.forName(CHARSET_NAMES[i]);
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * The IANA MIBenum for a charset name, 0 ("any") when it is not known here.
     */
    static int mibEnumOf(String name) {
        for (int i = 0; i < CHARSET_NAMES.length; i++) {
            if (CHARSET_NAMES[i].equalsIgnoreCase(name)) {
                return MIB_ENUMS[i];
            }
        }
        return ANY_CHARSET;
    }
}
