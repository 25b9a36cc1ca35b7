package com.project.materialmessaging.mms;

import java.util.Locale;

/**
 * MIME types of MMS messages and their parts, with the checks that sort parts by kind.
 */
public class ContentType {
    public static final String MMS_MESSAGE = "application/vnd.wap.mms-message";
    public static final String MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";
    public static final String MULTIPART_RELATED = "application/vnd.wap.multipart.related";
    public static final String TEXT_PLAIN = "text/plain";
    public static final String TEXT_VCARD = "text/x-vcard";
    public static final String APP_SMIL = "application/smil";

    private ContentType() {
    }

    private static String lower(String contentType) {
        return contentType == null ? "" : contentType.toLowerCase(Locale.US);
    }

    /**
     * Text a bubble shows as words; a vCard is text/ too but is a contact, not text.
     */
    public static boolean isTextType(String contentType) {
        return lower(contentType).startsWith("text/") && !isVCard(contentType);
    }

    public static boolean isImageType(String contentType) {
        return lower(contentType).startsWith("image/");
    }

    public static boolean isAudioType(String contentType) {
        String type = lower(contentType);
        return type.startsWith("audio/") || type.equals("application/ogg");
    }

    public static boolean isVideoType(String contentType) {
        return lower(contentType).startsWith("video/");
    }

    public static boolean isVCard(String contentType) {
        String type = lower(contentType);
        return type.equals(TEXT_VCARD) || type.equals("text/vcard") || type.equals("text/directory");
    }

    public static boolean isMultipart(String contentType) {
        String type = lower(contentType);
        return type.startsWith("application/vnd.wap.multipart.") || type.startsWith("multipart/");
    }
}
