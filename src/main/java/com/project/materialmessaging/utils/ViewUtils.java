package com.project.materialmessaging.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

/**
 * Pixel, colour and bitmap helpers for views and MMS images.
 */
public class ViewUtils {

    /**
     * Used for JPEG only. PNG is lossless and is always given 100.
     */
    private static final int JPEG_QUALITY = 90;
    /**
     * Each pass that is still over the byte limit shrinks both sides to this share.
     */
    private static final float SHRINK_STEP = 0.75f;

    public static int dipToPixels(Context context, float dip) {
        // Rounded to the nearest pixel. Example: 16dp is 24px at density 1.5, and 3dp there is
        // 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Black text on light colours and white text on dark ones, judged by perceived brightness.
     */
    public static int getColorWithReasonableContrast(int color) {
        // The weights sum to 1000, so brightness stays within 0..255. Pure red gives 76, so white
        // text; yellow gives 225, so black text.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Scales each channel by factor (below 1 darkens), keeping alpha.
     */
    public static int darker(int color, float factor) {
        // Only negative results are clamped. Example: factor 0.8 turns a channel of 200 into 160.
        return Color.argb(Color.alpha(color),
                Math.max((int) (Color.red(color) * factor), 0),
                Math.max((int) (Color.green(color) * factor), 0),
                Math.max((int) (Color.blue(color) * factor), 0));
    }

    /**
     * Moves each channel that share of the way towards white, keeping alpha.
     */
    public static int lighter(int color, float factor) {
        // Example: factor 0.5 moves 100 to 177 (100 + 155 × 0.5, truncated); factor 1 gives white.
        return Color.argb(Color.alpha(color),
                Math.min((int) (Color.red(color) + (255 - Color.red(color)) * factor), 255),
                Math.min((int) (Color.green(color) + (255 - Color.green(color)) * factor), 255),
                Math.min((int) (Color.blue(color) + (255 - Color.blue(color)) * factor), 255));
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, format == Bitmap.CompressFormat.JPEG ? JPEG_QUALITY : 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Draws a view that was inflated but never attached: it is measured at its own layout size
     * (or its content size where that is not fixed) and laid out before drawing.
     */
    public static Bitmap loadBitmapFromView(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they, like missing params, measure at
        // content size.
        int widthSpec = params != null && params.width > 0
                ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // createBitmap rejects a side of 0, so an empty view still gives a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws a view as it is laid out on screen, at its full current size.
     */
    public static Bitmap loadFullBitmapFromView(View view) {
        // A view that has not been laid out yet has size 0 and gives a blank 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Fits the image inside maxWidth x maxHeight (never enlarging it), then shrinks it further
     * until its PNG encoding is at most maxSize bytes.
     */
    public static Bitmap scaleImageFromImage(Bitmap bitmap, int maxSize, int maxWidth, int maxHeight) {
        return scaleToLimits(bitmap, maxSize, maxWidth, maxHeight, Bitmap.CompressFormat.PNG);
    }

    /**
     * Decodes the image bytes and scales them as scaleImageFromImage does; the byte limit is
     * measured in the format the image is stored in afterwards (PNG for image/png, else JPEG).
     */
    public static Bitmap scaleImageFromBytes(byte[] bytes, int maxSize, int maxWidth, int maxHeight, String mimeType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Decode at the largest power-of-two reduction that still covers the limits.
        int sampleSize = 1;
        // Both sides must stay at or above the limits after halving. Example: 4000×3000 with
        // limits 1000×1000 gives 2 (2000×1500); 4 would bring the height to 750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // A fresh Options object, so inJustDecodeBounds is no longer set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        return scaleToLimits(bitmap, maxSize, maxWidth, maxHeight,
                "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    private static Bitmap scaleToLimits(Bitmap bitmap, int maxSize, int maxWidth, int maxHeight, Bitmap.CompressFormat format) {
        // The scale is capped at 1, so a small image is never enlarged. Example: 2000×1500 within
        // 1000×1000 scales by 0.5 to 1000×750.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap result = scale(bitmap, scale);

        // Stops once a side is down to 1 pixel, so the result can still exceed maxSize. Each pass
        // shrinks it further: 1000×750, then 750×562, then 562×421.
        while (bitmapToBytes(result, format).length > maxSize && result.getWidth() > 1 && result.getHeight() > 1) {
            Bitmap smaller = scale(result, SHRINK_STEP);
            // The input bitmap belongs to the caller and is never recycled here. It may itself be
            // returned.
            if (result != bitmap) {
                result.recycle();
            }
            result = smaller;
        }
        return result;
    }

    private static Bitmap scale(Bitmap bitmap, float scale) {
        // Returns the same bitmap unscaled, which is why scaleToLimits compares against its input
        // before recycling.
        if (scale >= 1f) {
            return bitmap;
        }
        // Each side is at least 1 pixel, since createScaledBitmap rejects 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max((int) (bitmap.getWidth() * scale), 1),
                Math.max((int) (bitmap.getHeight() * scale), 1), true);
    }
}
