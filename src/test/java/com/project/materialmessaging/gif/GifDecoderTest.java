/*
 * Checks GifDecoder on a two-frame image held in memory, and checks that MaterialImageView.setGif
 * closes the content stream it reads. The decoder's run() is called directly, so decoding happens
 * on the test's own thread. Its callbacks, frame count, delays and pixel colours are then read
 * back. The view test has ExecutorManager run tasks inline, so setGif's work is done by the time
 * of the assertion.
 */
package com.project.materialmessaging.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.net.Uri;

import com.project.materialmessaging.classes.MaterialImageView;
import com.project.materialmessaging.managers.ExecutorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecoderTest {

    // 2x2, palette {red, blue}. Frame 1 (50 ms): red blue / blue red. Frame 2 (no delay given):
    // blue at the top left, the rest transparent (index 0), so frame 1 shows through.
    private static final byte[] TWO_FRAMES = bytes(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x02, 0x00, 0x02, 0x00, 0x80, 0x00, 0x00,
            0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,
            0x21, 0xF9, 0x04, 0x00, 0x05, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x03, 0x44, 0x02, 0x05, 0x00,
            0x21, 0xF9, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x03, 0x0C, 0x00, 0x05, 0x00,
            0x3B);

    @Test
    public void decodesFramesDelaysAndTransparencyOverThePreviousFrame() {
        // Collects one entry per parseOk callback: the frame index when parseStatus is true, or
        // -100 when it is false. A failed parse would then show up as a wrong list.
        final List<Integer> reported = new ArrayList<>();
        GifDecoder decoder = new GifDecoder(TWO_FRAMES, 0, TWO_FRAMES.length, new GifAction() {
            @Override
            public boolean parseOk(boolean parseStatus, int frameIndex) {
                reported.add(parseStatus ? frameIndex : -100);
                // Returning true from each callback lets decoding go on to the next frame.
                return true;
            }
        });
        decoder.run();

        // Frames 0 and 1 each report success, and then a last callback arrives with status true
        // and index -1. Any false status would have put -100 in the list instead.
        assertEquals(Arrays.asList(0, 1, -1), reported);
        assertEquals(2, decoder.getFrameCount());
        // 5 centiseconds, then the 100 ms given to frames without a delay
        assertArrayEquals(new int[]{50, 100}, decoder.getDelays());
        assertEquals(Color.RED, decoder.getFrameImage(0).getPixel(0, 0));
        assertEquals(Color.BLUE, decoder.getFrameImage(0).getPixel(1, 0));
        // Frame 2 sets only pixel (0,0) to blue. Pixels (0,1) and (1,1) are transparent there, so
        // they keep frame 1's blue and red.
        assertEquals(Color.BLUE, decoder.getFrameImage(1).getPixel(0, 0));
        assertEquals(Color.BLUE, decoder.getFrameImage(1).getPixel(0, 1));
        assertEquals(Color.RED, decoder.getFrameImage(1).getPixel(1, 1));
    }

    @Test
    public void theGifViewClosesTheStreamItDecodes() {
        // This is a one-element array so the anonymous stream below can change it, since a
        // captured local must be effectively final.
        final boolean[] closed = {false};
        Uri uri = Uri.parse("content://media/external/images/media/1");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's resolver shadow hands this stream to whoever opens the URI. Overriding
        // close records whether the view closed it.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(TWO_FRAMES) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        ExecutorManager.mExecutor = Runnable::run;
        new MaterialImageView(app, null).setGif(uri);
        assertTrue(closed[0]);
    }

    /**
     * Narrows each int to a byte, so values 0x80 to 0xFF become negative bytes with the same bits.
     * For example, 0xFF becomes -1. This lets the table be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
