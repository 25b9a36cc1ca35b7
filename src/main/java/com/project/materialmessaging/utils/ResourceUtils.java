/*
 * Helpers for attachments and conversation display. decodeAttachment loads bytes from a network
 * URL or a content URI. scaleIfImage then shrinks non-GIF images to carrier limits, restores EXIF
 * rotation using a temporary file, and re-encodes the result as PNG or JPEG. The two color methods
 * run on the shared executor and walk every thread that has messages. For each one they reset or
 * re-read the thread's color in Preferences and refresh its cached image, then post one
 * NotifyConversationUpdated event. generateNewTempFileUri and getCurrentTempFileUri share
 * sTempFileUri, so the getter returns the last URI created, or Uri.EMPTY before any.
 */
package com.project.materialmessaging.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.fragments.adapters.ConversationsAdapterWithCallbacks;
import com.project.materialmessaging.fragments.classes.MessageThread;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.ContentType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import de.greenrobot.event.EventBus;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.detect.Detector;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;

public class ResourceUtils {
    /**
     * Holds the URI from the latest generateNewTempFileUri call, static and shared by all callers;
     * it starts as Uri.EMPTY.
     */
    private static Uri sTempFileUri = Uri.EMPTY;

    /**
     * The work runs on ExecutorManager's executor, with showProgress and hideProgress around it.
     * It covers only threads whose message_count is above zero, newest first.
     */
    public static void clearConversationColors(final Messager messager) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                messager.showProgress();
                Cursor c = messager.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri,
                        ConversationsAdapterWithCallbacks.ALL_THREADS_PROJECTION,
                        "message_count > 0", null, "date DESC");
                while (c != null && c.moveToNext()) {
                    int tid = c.getInt(c.getColumnIndex(BaseColumns._ID));

                    // Clears the stored color for this thread id. Only threads already in
                    // ConversationsCache get their cached image rebuilt; the rest are left as they
                    // are.
                    Preferences.sInstance.clearContactColor(tid);
                    MessageThread mt = ConversationsCache.sInstance.get(tid);
                    if (mt != null ) {
                        ConversationsCache.sInstance.updateCahedConversationImage(messager, mt);
                    }
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                // Posted once, after every thread is processed, so listeners refresh a single time
                // instead of once per thread.
                EventBus.getDefault().post(new NotifyConversationUpdated());
                messager.hideProgress();
            }
        });
    }

    public static byte[] decodeAttachment(Context context, Uri inputUri, String mimeType)
            throws IOException {
        // An empty URI string skips loading and scaling and returns this zero-length array.
        byte[] content = new byte[0];

        if (!TextUtils.isEmpty(inputUri.toString())) {
            // Fetches over the network when the URI is a network URL or starts with "www" (then
            // over http); anything else is read through the content resolver.
            if (!(!URLUtil.isNetworkUrl(inputUri.toString()) && !inputUri.toString().startsWith("www"))) {
                content = getBytesFromUrl(URLUtil.isNetworkUrl(inputUri.toString()) ? inputUri.toString() : "http://" + inputUri);
            } else {
                content = getBytes(context, inputUri);
            }
            // Scaling applies to both sources, but only changes the bytes for non-GIF image MIME
            // types.
            content = scaleIfImage(context, content, mimeType);
        }
        return content;
    }

    /**
     * Each call inserts a new empty row into external images and overwrites sTempFileUri with
     * whatever the insert returns.
     */
    public static Uri generateNewTempFileUri(Context context) {
        ContentValues values = new ContentValues();
        sTempFileUri = context.getContentResolver().insert(MediaStore.
                Images.Media.EXTERNAL_CONTENT_URI, values);
        return sTempFileUri;
    }

    /**
     * Resolves the theme's actionBarSize in pixels, falling back to 0 when the attribute has no
     * value. The finally recycles the TypedArray even if getDimension throws.
     */
    public static int getActionBarHeight(Context context) {
        int[] abSzAttr = {android.R.attr.actionBarSize};
        TypedArray a = context.getTheme().obtainStyledAttributes(abSzAttr);
        try {
            return (int) a.getDimension(0, 0.0f);
        } finally {
            a.recycle();
        }
    }

    /**
     * Reads the whole resource into memory through the asset descriptor's input stream, which is
     * closed through the Closer.
     */
    public static byte[] getBytes(Context context, Uri uri) throws IOException {
        AssetFileDescriptor openAssetFileDescriptor = context.getContentResolver().
                openAssetFileDescriptor(uri, "r");
        Closer closer = Closer.create();
        byte[] bytes = ByteStreams.toByteArray(closer.register(openAssetFileDescriptor
                .createInputStream()));
        closer.close();
        return bytes;
    }

    /**
     * Reads the full response body into memory. The stream is registered before reading, so the
     * finally closes it even when the read fails.
     */
    public static byte[] getBytesFromUrl(String url) throws IOException {
        Closer closer = Closer.create();
        InputStream is = null;
        try {
            is = closer.register(new URL(url).openConnection().getInputStream());
            return ByteStreams.toByteArray(is);
        } finally {
            closer.close();
        }
    }

    public static Uri getCurrentTempFileUri() {
        return sTempFileUri;
    }

    /**
     * Duplicates are dropped by exact string equality, not phone-number comparison. For example,
     * ["555", "555", " 555"] gives two entries.
     */
    public static HashSet getHashTelephones(ArrayList<String> telephones) {
        HashSet hs = new HashSet();
        Iterator<String> iterator = telephones.iterator();
        while (iterator.hasNext()) {
            hs.add(iterator.next());
        }
        return hs;
    }

    /**
     * Tika's default detector uses both the content bytes and the file name given as resourceName,
     * and returns the media type as a string such as "image/png".
     */
    public static String getMimeType(String fileName, byte[] imageBytes) throws IOException {
        Detector mimeDetector = TikaConfig.getDefaultConfig().getDetector();
        TikaInputStream tikaStream = TikaInputStream.get(imageBytes);
        Metadata metadata = new Metadata();
        metadata.add("resourceName", fileName);
        return mimeDetector.detect(tikaStream, metadata).toString();
    }

    /**
     * Follows references while resolving. The resourceId is 0 when the attribute is not found or
     * does not resolve to a resource.
     */
    public static int getResIdFromAttribute(Context context, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Same walk as clearConversationColors, except that each thread calls getContactColor with
     * true instead of clearing; the returned color is not used.
     */
    public static void randomizeConversationColors(final Messager messager) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                messager.showProgress();
                Cursor c = messager.getContentResolver().query(ConversationsAdapterWithCallbacks.sAllThreadsUri,
                        ConversationsAdapterWithCallbacks.ALL_THREADS_PROJECTION,
                        "message_count > 0", null, "date DESC");
                while (c != null && c.moveToNext()) {
                    int tid = c.getInt(c.getColumnIndex(BaseColumns._ID));

                    Preferences.sInstance.getContactColor(tid, true);
                    MessageThread mt = ConversationsCache.sInstance.get(tid);
                    if (mt != null ) {
                        ConversationsCache.sInstance.updateCahedConversationImage(messager, mt);
                    }
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                EventBus.getDefault().post(new NotifyConversationUpdated());
                messager.hideProgress();
            }
        });
    }

    /**
     * GIFs and non-image types are returned as given. Carrier config supplies the maximum width,
     * height and message size handed to ViewUtils for scaling.
     */
    private static byte[] scaleIfImage(Context context, byte[] imageBytes, String mimeType)
            throws IOException {
        if (ContentType.isImageType(mimeType) && !mimeType.equals("image/gif")) {
            int width = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt
                    ("maxImageWidth");
            int height = ConfigValuesManager.sInstance.getCarrierConfigValues().getInt
                    ("maxImageHeight");
            int maxImageSize = ConfigValuesManager.sInstance.
                    getCarrierConfigValues().getInt("maxMessageSize");
            Bitmap originalBitmap = ViewUtils.
                    scaleImageFromBytes(imageBytes, maxImageSize, width, height, mimeType);
            // ExifInterface is given a file path here, so the original bytes are written out
            // first. Their orientation tag is then applied to the scaled bitmap.
            File tempFile = writeToTempFile(context, imageBytes);
            Bitmap rotatedBitmap = rotateImageIfRequired(originalBitmap, tempFile.getAbsolutePath());
            // The temporary file is no longer needed once the orientation has been read;
            // rotateImageIfRequired catches its own errors, so this line is reached.
            tempFile.delete();
            // Only image/png stays PNG; every other non-GIF image type, for example image/webp,
            // comes back as JPEG bytes.
            imageBytes = ViewUtils.bitmapToBytes(rotatedBitmap, mimeType.equals("image/png") ?
                    Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        }
        return imageBytes;
    }

    /**
     * Despite the name, this delegates to scaleIfImage and so scales any non-GIF image type, not
     * only JPEG.
     */
    public static byte[] scaleIfJpeg(Context context, String mimeType, byte[] data)
            throws IOException {
        return scaleIfImage(context, data, mimeType);
    }

    /**
     * Wraps each string in a Contact, in list order, and returns them as a raw ArrayList.
     */
    public static ArrayList telephonesToContacts(ArrayList<String> telephones) {
        ArrayList<Contact> contacts = new ArrayList();
        Iterator<String> iterator = telephones.iterator();
        while (iterator.hasNext()) {
            contacts.add(new Contact(iterator.next()));
        }
        return contacts;
    }

    /**
     * The file is created in the app cache directory with a random numeric name, and deleting it
     * is left to the caller. The Closer closes both the array stream and the file stream.
     */
    public static File writeToTempFile(Context context, byte[] data)
            throws IOException {
        Closer closer = Closer.create();
        File file = new File(context.getCacheDir(),
                "image." + Math.abs(new Random().nextLong()) + ".tmp");
        ByteStreams.copy(closer.register(new ByteArrayInputStream(data)),
                closer.register(new FileOutputStream(file)));
        closer.close();
        return file;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        // create matrix and apply rotation
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Returns a new filtered bitmap; a 90 or 270 degree turn swaps the dimensions, so a
        // 400x300 image becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * An empty path or any Throwable, including an unreadable file, returns the bitmap unchanged.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, String path)
    {
        // rotate according to the EXIF orientation of the file at path
        try{
            SimpleLogger.print(ResourceUtils.class.getSimpleName(), path);

            if(!TextUtils.isEmpty(path)){
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                SimpleLogger.print(ResourceUtils.class.getSimpleName(), String.valueOf(orientation));
                // Only the 90, 180 and 270 degree tags are handled; the mirrored orientations
                // return the bitmap unchanged.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                }

            }

        } catch (Throwable e){
            e.printStackTrace();
        }
        return bitmap;
    }


}
