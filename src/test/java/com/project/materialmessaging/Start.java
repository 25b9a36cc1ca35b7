/*
 * Seeds the providers with contacts, SMS threads and one MMS, makes the app the default SMS app,
 * and launches Messager through its launcher intent. It idles the main looper in short steps until
 * the conversation list shows the first contact's name. It then prints the visible texts in tree
 * order, draws the decor view into a PNG and asserts that the name is among them. The Device is
 * stopped in a finally block, so it shuts down even when the wait or the assertion fails.
 */
package com.project.materialmessaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The README's start (not part of the test suite, having no Test suffix): the app as its user
 * starts it from the launcher, on the device stand-ins holding a few conversations. Prints the
 * texts the screen shows and writes a screenshot to target/screen.png.
 * Run: mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Device device = Device.start();
        try {
            seedConversations();
            // The user has made the app the default messaging app (its prompt's answer).
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), Messager.class);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views are laid out before the wait begins.
            Messager messager = Robolectric.buildActivity(Messager.class, launch).setup().get();
            View root = messager.getWindow().getDecorView();
            // Waits up to 30 seconds of wall time, and idleUntil returns quietly on timeout, so a
            // list that never fills is caught by the assertion below rather than here.
            idleUntil(() -> visibleTexts(root).contains("Alice Martin"), 30000);
            // The condition is never true, so this only keeps the looper and background work
            // running for another 1.5 seconds before the screen is read.
            idleUntil(() -> false, 1500);

            System.out.println("=== The screen shows ===");
            List<String> texts = visibleTexts(root);
            for (String text : texts) {
                System.out.println(text);
            }
            screenshot(root, new File("target/screen.png"));
            assertTrue("The conversation list shows the conversations", texts.contains("Alice Martin"));
        } finally {
            device.stop();
        }
    }

    /** Runs the main looper (and lets the app's background work finish) until done or timed out. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The deadline is in wall-clock time, while the looper's own clock moves 100 ms per pass
        // however long that pass really takes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            // The short real sleep gives the app's worker threads time to post their results
            // before the next pass, since idling the main looper does not wait for them.
            Thread.sleep(20);
        }
    }

    /** The texts of the TextViews on screen (shown, not see-through, in view), in the view tree's order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown already covers hidden ancestors, and a fully transparent view hides its whole
        // subtree, so either case ends the walk for this branch.
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        // getGlobalVisibleRect is false for a view clipped entirely out of the window, such as a
        // row scrolled away; empty texts are skipped as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited after their parent, in child order, which gives a depth-first
        // pre-order listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(View root, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }

    /**
     * A few conversations as a phone would hold them: SMS threads with saved contacts (one unread,
     * one with an unknown number) and an MMS with a picture and words.
     */
    public static void seedConversations() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Device.addContact("Alice Martin", "+15550001001", true);
        Device.addContact("Bob Stone", "+15550001002", false);
        Device.addContact("Carol Diaz", "+15550001003", false);
        // Dates are relative to now: Alice's message is 3 hours old (3 × 3600000 ms) with the
        // reply a minute later, Bob's is 10 minutes old and unread, and the unknown number's is 2
        // days old.
        long now = System.currentTimeMillis();
        sms(resolver, Telephony.Sms.Inbox.CONTENT_URI, "+15550001001", "Lunch at noon?", now - 3 * 3600000L, 1);
        sms(resolver, Telephony.Sms.Sent.CONTENT_URI, "+15550001001", "Sure, see you there", now - 3 * 3600000L + 60000, 1);
        sms(resolver, Telephony.Sms.Inbox.CONTENT_URI, "+15550001002", "Did you get the tickets?", now - 600000L, 0);
        sms(resolver, Telephony.Sms.Inbox.CONTENT_URI, "+15550009999", "Your code is 4711", now - 2 * 86400000L, 1);

        // An incoming MMS (M-Retrieve.conf) from Carol: a picture and a line of text.
        long threadId = Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), "+15550001003");
        ContentValues pdu = new ContentValues();
        pdu.put("thread_id", threadId);
        // MMS rows keep their date in seconds, unlike the SMS rows in milliseconds, so the
        // hour-old time is divided by 1000.
        pdu.put("date", (now - 3600000L) / 1000);
        pdu.put("m_type", 132);
        pdu.put("read", 1);
        pdu.put("ct_t", "application/vnd.wap.multipart.related");
        // The inbox insert returns the new message's URI, and its last segment is the id that the
        // address and part rows below are inserted under.
        long mmsId = ContentUris.parseId(resolver.insert(Telephony.Mms.Inbox.CONTENT_URI, pdu));
        ContentValues from = new ContentValues();
        from.put("address", "+15550001003");
        from.put("type", 137);
        from.put("charset", 106);
        resolver.insert(Uri.parse("content://mms/" + mmsId + "/addr"), from);
        ContentValues picture = new ContentValues();
        picture.put("ct", "image/png");
        picture.put("name", "beach.png");
        // The part row is inserted first to get its URI, and the PNG bytes are then written
        // through that URI as the part's data.
        Uri picturePart = resolver.insert(Uri.parse("content://mms/" + mmsId + "/part"), picture);
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(30, 136, 229));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (OutputStream out = resolver.openOutputStream(picturePart)) {
            out.write(png.toByteArray());
        }
        ContentValues words = new ContentValues();
        words.put("ct", "text/plain");
        words.put("chset", 106);
        words.put("text", "Look at this beach");
        resolver.insert(Uri.parse("content://mms/" + mmsId + "/part"), words);
    }

    private static void sms(ContentResolver resolver, Uri box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        // seen follows read, so an unread message is also unseen.
        values.put("seen", read);
        resolver.insert(box, values);
    }
}
