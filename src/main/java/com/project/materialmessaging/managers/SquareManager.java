package com.project.materialmessaging.managers;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.project.materialmessaging.utils.ViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;

/**
 * Owns the app's Picasso instance and every image load: contact photos, MMS images and previews.
 * The synchronous getters block and must run off the main thread.
 */
public class SquareManager {

    public static SquareManager sInstance = new SquareManager();

    /**
     * Tag of the list image loads, paused while a list is dragged.
     */
    private static final String IMAGE_TAG = "image";
    /**
     * Width of the conversation list's MMS preview.
     */
    private static final int PREVIEW_SIZE_DIP = 50;

    private final Transformation mCircle = new CircleTransformation();

    Picasso mPicasso;
    Context mContext;

    public interface PicassoInitListener {
        void onPicassoInited();
    }

    public void init(Application application, PicassoInitListener listener) {
        mContext = application;
        mPicasso = new Picasso.Builder(application).build();
        listener.onPicassoInited();
    }

    public void pause(Object tag) {
        mPicasso.pauseTag(tag);
    }

    public void resume(Object tag) {
        mPicasso.resumeTag(tag);
    }

    /**
     * Images are shown at most as large as the screen's width. While fast scrolling they appear
     * at once instead of fading in.
     */
    public void loadUriIntoImage(Uri uri, ImageView imageView, boolean fastScrolling) {
        fitScreen(mPicasso.load(uri).tag(IMAGE_TAG), fastScrolling).into(imageView);
    }

    public void loadResIdIntoImage(int resId, ImageView imageView, boolean fastScrolling) {
        fitScreen(mPicasso.load(resId).tag(IMAGE_TAG), fastScrolling).into(imageView);
    }

    public void setRoundedImage(Uri uri, ImageView imageView, Callback callback) {
        mPicasso.load(uri).transform(mCircle).into(imageView, callback);
    }

    /**
     * The image at full size, for a notification; null when there is no image Uri.
     */
    public Bitmap getFullImageFromUri(Uri uri) throws IOException {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }
        return mPicasso.load(uri).get();
    }

    public Bitmap getImageSync(Context context, Uri uri) throws IOException {
        return mPicasso.load(uri).get();
    }

    /**
     * A square preview cropped to the conversation list's preview size.
     */
    public Bitmap getImageFromUri(Context context, Uri uri) throws IOException {
        return preview(context, mPicasso.load(uri)).get();
    }

    public Bitmap getImageFromResourceId(Context context, int resId) throws IOException {
        return preview(context, mPicasso.load(resId)).get();
    }

    public Bitmap getRoundedImage(Uri uri) throws IOException {
        return mPicasso.load(uri).transform(mCircle).get();
    }

    /**
     * A null or empty Uri string gives null.
     */
    public Bitmap getRoundedImage(Context context, String uri) throws IOException {
        return mPicasso.load(uri).transform(mCircle).get();
    }

    public Bitmap getRoundedImage(Context context, int resId) throws IOException {
        return mPicasso.load(resId).transform(mCircle).get();
    }

    private RequestCreator fitScreen(RequestCreator request, boolean fastScrolling) {
        int size = mContext.getResources().getDisplayMetrics().widthPixels;
        request.resize(size, size).centerInside().onlyScaleDown();
        return fastScrolling ? request.noFade() : request;
    }

    private RequestCreator preview(Context context, RequestCreator request) {
        int size = ViewUtils.dipToPixels(context, PREVIEW_SIZE_DIP);
        return request.resize(size, size).centerCrop();
    }

    /**
     * Crops the centre square of a bitmap to a circle.
     */
    static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            if (squared != source) {
                source.recycle();
            }

            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
