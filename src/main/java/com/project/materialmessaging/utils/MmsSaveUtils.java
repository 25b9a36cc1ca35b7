/*
 * Copies an MMS attachment from a content URI into the shared MediaStore collection for images,
 * audio or video. Each method inserts a new row with title, MIME type and timestamps, then opens
 * an output stream on the returned row URI. It streams the input URI's bytes into that stream with
 * Guava ByteStreams, and both streams are closed through one Closer. The image and video methods
 * then ask MediaStore for a mini thumbnail of the new row. Any exception is printed and swallowed,
 * so callers get no result or error, and a row inserted before the failure is left in place.
 */
package com.project.materialmessaging.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.InputStream;
import java.io.OutputStream;

public class MmsSaveUtils {


    public static void insertImage(Context context, String title, String filename, String mimeType, Uri inputUri) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. For example, a clock
        // reading of 5,000,123 ms gives DATE_ADDED 5,000 and DATE_TAKEN 5,000,123.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
        try {
            // Any exception from the insert, stream opening, copy or id parsing lands in the catch
            // at the end of the method.
            Uri outputUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Closer closer = Closer.create();
            // The output stream is registered before the inner try, so the finally still closes it
            // if opening the input stream throws.
            OutputStream out = closer.register(context.getContentResolver().openOutputStream(outputUri));
            try {
                // The input stream is registered with the closer, so both streams are closed even
                // if the copy or the flush throws.
                ByteStreams.copy(closer.register(context.getContentResolver().openInputStream(inputUri)), out);
                out.flush();
            } finally {
                // If the copy threw, an exception from the close can replace the original one.
                closer.close();
            }
            // parseId reads the trailing numeric segment of the new row's URI; for example, a URI
            // ending in /media/42 yields 42.
            long imageId = ContentUris.parseId(outputUri);
            // The returned bitmap is discarded, so the call serves only to have MediaStore prepare
            // the mini thumbnail for the saved image.
            MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    imageId,MediaStore.Images.Thumbnails.MINI_KIND, null );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same copy sequence as insertImage, but with no description column and no thumbnail step
     * afterwards.
     */
    public static void insertAudio(Context context, String title, String mimeType, Uri inputUri) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.AudioColumns.DATE_TAKEN,System.currentTimeMillis());
        try {
            Uri outputUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            Closer closer = Closer.create();
            OutputStream out = closer.register(context.getContentResolver().openOutputStream(outputUri));
            try {
                ByteStreams.copy(closer.register(context.getContentResolver().openInputStream(inputUri)), out);
                out.flush();
            } finally {
                closer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Mirrors insertImage: the filename goes into DESCRIPTION, and a mini thumbnail is requested
     * once the copy has closed.
     */
    public static void insertVideo(Context context, String title, String filename, String mimeType, Uri inputUri) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.VideoColumns.TITLE, title);
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, filename);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN,System.currentTimeMillis());
        try {
            Uri outputUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Closer closer = Closer.create();
            OutputStream out = closer.register(context.getContentResolver().openOutputStream(outputUri));
            try {
                ByteStreams.copy(closer.register(context.getContentResolver().openInputStream(inputUri)), out);
                out.flush();
            } finally {
                closer.close();
            }
            // The id is taken from the row URI created above and used only for the thumbnail
            // request.
            long videoId = ContentUris.parseId(outputUri);
            MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    videoId,MediaStore.Video.Thumbnails.MINI_KIND, null );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
