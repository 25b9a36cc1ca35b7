/*
 * Shows an animated GIF in a rounded image view. setGif reads the content URI on the shared
 * executor, decodes every frame with GifDecoder, scales the frames to the view's current size and
 * stores them with their delays. Playback is a runnable on the main-thread handler that shows one
 * frame, advances a wrapping index and reposts itself after that frame's delay. The attached and
 * playing flags gate each step, so detaching stops the loop and attaching restarts it. Layout
 * requests are dropped while lockLayout is true, which is the default.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.common.io.ByteStreams;
import com.makeramen.RoundedImageView;
import com.project.materialmessaging.R;
import com.project.materialmessaging.gif.GifAction;
import com.project.materialmessaging.gif.GifDecoder;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.utils.ViewUtils;

import java.io.InputStream;

public class MaterialImageView extends RoundedImageView {

    /**
     * Decoded frames scaled to the view size, matched by index with the delays array.
     */
    Bitmap[] bitmaps = new Bitmap[0];
    int[] delays = new int[0];
    /**
     * Next frame to show. It is kept across setGif and clearGif, and gifPlayer wraps it back to 0
     * at the end of the frames.
     */
    int index = 0;
    boolean playing = false;
    boolean attached = false;
    Uri currentlyDisplayedUri = Uri.EMPTY;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True by default, so requestLayout is ignored until a caller sets it to false.
     */
    public boolean lockLayout = true;

    public MaterialImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void stopPlaying() {
        playing = false;
        mHandler.removeCallbacks(gifPlayer);
    }

    /**
     * Resetting the URI to empty makes the next setGif decode again, even for the URI that was
     * shown before.
     */
    public void clearGif() {
        stopPlaying();
        bitmaps = new Bitmap[0];
        delays = new int[0];
        currentlyDisplayedUri = Uri.EMPTY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopPlaying();
    }

    @Override
    public void requestLayout() {
        if (!lockLayout) {
            super.requestLayout();
        }
    }

    public void setGif(final Uri uri) {
        // This is the URI already shown or being decoded, so the stored frames are reused and only
        // playback restarts.
        if (currentlyDisplayedUri.compareTo(uri) == 0) {
            startPlaying();
        }
        else {
            // Placeholder shown while the GIF decodes off the main thread.
            setImageResource(R.drawable.default_selector);
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set before decoding, so a repeat call with that URI while it decodes
                        // won't decode it again; a failed decode clears it below.
                        currentlyDisplayedUri = uri;
                        InputStream in = getContext().getContentResolver().openInputStream(uri);
                        byte[] data;
                        try {
                            data = ByteStreams.toByteArray(in);
                        } finally {
                            in.close();
                        }
                        GifDecoder decoder = new GifDecoder(data, 0, data.length, new GifAction() {
                            @Override
                            public boolean parseOk(boolean parseStatus, int frameIndex) {
                                return true;
                            }
                        });
                        decoder.run();

                        bitmaps = new Bitmap[decoder.getFrameCount()];
                        delays = decoder.getDelays();

                        for (int i = 0; i < decoder.getFrameCount(); i++) {
                            // Frames use the width and height the view has at decode time, and
                            // later size changes do not rescale them.
                            bitmaps[i] = ViewUtils.getResizedBitmap(decoder.getFrameImage(i), getWidth(), getHeight());
                        }

                        decoder.free();

                        // startPlaying only posts to the main-thread handler, so frames are set on
                        // the main thread even though this code runs on the executor.
                        startPlaying();

                    }
                    catch (Throwable e) {
                        // Any failure, such as an unreadable URI or a decode error, clears the URI
                        // so the next call retries. A fallback contact image is then loaded on the
                        // main thread.
                        e.printStackTrace();
                        currentlyDisplayedUri = Uri.EMPTY;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SquareManager.sInstance.loadResIdIntoImage(R.drawable.contact_image, MaterialImageView.this, false);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Pending frame callbacks are removed first, so repeated calls do not stack extra loops on the
     * handler.
     */
    public void startPlaying() {
        stopPlaying();
        playing = true;
        mHandler.post(gifPlayer);
    }

    /**
     * Example with three frames and delays of 100, 50 and 80 ms: frame 0 is shown, index becomes
     * 1, and the next step runs after 100 ms. After frame 2 is shown, index wraps to 0.
     */
    private Runnable gifPlayer = new Runnable() {
        @Override
        public void run() {
            try {
                if (attached && playing) {
                    int shown = index;
                    // Guards against an index left over from a longer earlier GIF; the step below
                    // then wraps it to 0.
                    if (index < bitmaps.length) {
                        setImageBitmap(bitmaps[index]);
                    }
                    if (index >= bitmaps.length - 1) {
                        index = 0;
                    }
                    else {
                        index++;
                    }
                    // The delay used is the one for the frame just shown. Without delays the loop
                    // stops after one frame.
                    if (playing && shown < delays.length) {
                        mHandler.postDelayed(this, delays[shown]);
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
