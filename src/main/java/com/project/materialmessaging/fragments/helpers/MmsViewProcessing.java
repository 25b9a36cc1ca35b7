/*
 * Sorts an MMS message's parts, a list of (content type, uri) pairs, and binds them into a
 * conversation row's holder. The static query methods scan the part list in order. They either
 * report whether a kind of part exists or return the first matching type or uri, falling back to a
 * fixed default when none matches. mmsPartsProcessor picks one branch by precedence (more than two
 * parts, then image, video, audio, contact) and fills the holder's image slots. It uses
 * holder.mCurrentlyLoadedUri to skip reloading when a recycled row is bound again to the same
 * content. mmsTextProcessor sets the row's text, reading a contact card on the shared executor and
 * posting the result to the main thread through the shared main-looper handler.
 */
package com.project.materialmessaging.fragments.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;

import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.classes.MaterialImageView;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.holders.MmsHolder;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.utils.Emoji;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.InputStream;
import java.util.ArrayList;

public class MmsViewProcessing {

    /**
     * Each marker is parsed into a uri and compared with holder.mCurrentlyLoadedUri, which keeps
     * the video, audio and contact placeholders distinct from one another and from real part uris
     * in that comparison.
     */
    private static final String VIDEO = "VIDEO";
    private static final String SOUND = "SOUND";
    private static final String CONTACT = "CONTACT";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread. mmsTextProcessor relies
     * on this to touch views from its background task, and mmsPartsProcessor uses it to defer
     * image loads until after the current bind returns.
     */
    static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Like the four scans below, walks the parts in order and returns true at the first part whose
     * content type (pair.first) matches; an empty list yields false.
     */
    public static boolean attachmentsContainsAudio(ArrayList<Pair<String, Uri>> partUris) {

        boolean contains = false;

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isAudioType(segment.first)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static boolean attachmentsContainsContact(ArrayList<Pair<String, Uri>> partUris) {

        boolean contains = false;

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isVCard(segment.first)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static boolean attachmentsContainsImage(ArrayList<Pair<String, Uri>> partUris) {

        boolean contains = false;

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isImageType(segment.first)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Text presence is tested only here; containsNonText and isOnlyText ignore text parts
     * entirely.
     */
    public static boolean attachmentsContainsText(ArrayList<Pair<String, Uri>> partUris) {

        boolean contains = false;

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isTextType(segment.first)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static boolean attachmentsContainsVideo(ArrayList<Pair<String, Uri>> partUris) {

        boolean contains = false;

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isVideoType(segment.first)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * True when any audio, image, video or contact part exists, which makes it the exact negation
     * of isOnlyText, since that method checks the same four kinds.
     */
    public static boolean containsNonText(ArrayList<Pair<String, Uri>> partUris) {

        return attachmentsContainsAudio(partUris) || attachmentsContainsImage(partUris) || attachmentsContainsVideo(partUris) || attachmentsContainsContact(partUris);
    }

    /**
     * Returns the first audio part's own content type, or "audio/wav" when there is no audio part;
     * the image and video variants below follow the same pattern with their own defaults.
     */
    public static String getAudioPartMime(ArrayList<Pair<String, Uri>> partUris) {

        String mime = "audio/wav";

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isAudioType(segment.first)) {

                mime = segment.first;
                break;
            }
        }

        return mime;
    }

    /**
     * Uri.parse("") is the fallback when no audio part exists, so callers get an empty uri object
     * rather than null; the other uri getters do the same.
     */
    public static Uri getAudioPartUri(ArrayList<Pair<String, Uri>> partUris) {

        Uri uri = Uri.parse("");

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isAudioType(segment.first)) {

                uri = segment.second;
                break;
            }
        }

        return uri;
    }

    public static Uri getContactPartUri(ArrayList<Pair<String, Uri>> partUris) {

        Uri uri = Uri.parse("");

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isVCard(segment.first)) {

                uri = segment.second;
                break;
            }
        }

        return uri;
    }

    public static String getImagePartMime(ArrayList<Pair<String, Uri>> partUris) {

        String mime = "image/jpeg";

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isImageType(segment.first)) {

                mime = segment.first;
                break;
            }
        }

        return mime;
    }

    /**
     * Collects every image part's type in part order, unlike getImagePartMime, which stops at the
     * first; its entries line up index for index with getImagePartUris.
     */
    public static ArrayList<String> getImagePartMimes(ArrayList<Pair<String, Uri>> partUris) {

        ArrayList<String> mimes = new ArrayList<>();

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isImageType(segment.first)) {

                mimes.add(segment.first);
            }
        }

        return mimes;
    }

    public static Uri getImagePartUri(ArrayList<Pair<String, Uri>> partUris) {

        Uri uri = Uri.parse("");

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isImageType(segment.first)) {

                uri = segment.second;
                break;
            }
        }

        return uri;
    }

    public static ArrayList<Uri> getImagePartUris(ArrayList<Pair<String, Uri>> messageParts) {

        ArrayList<Uri> uris = new ArrayList<>();

        for (Pair<String, Uri> segment : messageParts) {

            if (ContentType.isImageType(segment.first)) {

                uris.add(segment.second);
            }
        }

        return uris;
    }

    /**
     * The text is taken from pair.second.toString(). Each text part is appended with one space and
     * the whole result is trimmed, e.g. parts whose strings are "hi" and "there" give "hi there";
     * no text parts give "".
     */
    public static String getTextAttachment(ArrayList<Pair<String, Uri>> messageParts) {

        String text = "";

        for (Pair<String, Uri> segment : messageParts) {

            if (ContentType.isTextType(segment.first)) {
                text += segment.second.toString() + " ";
            }
        }

        text = text.trim();

        return text;
    }

    public static String getVideoPartMime(ArrayList<Pair<String, Uri>> partUris) {

        String mime = "video/3gpp";

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isVideoType(segment.first)) {

                mime = segment.first;
                break;
            }
        }

        return mime;
    }

    public static Uri getVideoPartUri(ArrayList<Pair<String, Uri>> partUris) {

        Uri uri = Uri.parse("");

        for (Pair<String, Uri> segment : partUris) {

            if (ContentType.isVideoType(segment.first)) {

                uri = segment.second;
                break;
            }
        }

        return uri;
    }

    /**
     * Counts parts of any type, not images. Three parts, such as two images plus a text, count as
     * multi-part, while two or fewer never do.
     */
    public static boolean isMultiPart(ArrayList<Pair<String, Uri>> partUris) {

        boolean multiPart = true;

        if (partUris.size() <= 2) {
            multiPart = false;
        }

        return multiPart;
    }

    /**
     * True unless an audio, image, video or contact part is present; a list of only text parts, or
     * an empty list, yields true.
     */
    public static boolean isOnlyText(ArrayList<Pair<String, Uri>> partUris) {

        boolean onlyText = true;

        if (attachmentsContainsAudio(partUris)) {
            onlyText = false;
        } else if (attachmentsContainsImage(partUris)) {
            onlyText = false;
        } else if (attachmentsContainsVideo(partUris)) {
            onlyText = false;
        } else if (attachmentsContainsContact(partUris)) {
            onlyText = false;
        }

        return onlyText;
    }

    /**
     * Both loaders clear the view's gif state before handing the load to SquareManager, so a view
     * that last showed a gif via setGif is reset first.
     */
    private static void loadResIdIntoImage(final MaterialImageView imageView, final int resID, final boolean fastScrolling) {

        imageView.clearGif();

        SquareManager.sInstance.loadResIdIntoImage(resID, imageView, fastScrolling);
    }

    private static void loadUriIntoImage(final MaterialImageView imageView, final Uri uri, final boolean fastScrolling) {

        imageView.clearGif();

        SquareManager.sInstance.loadUriIntoImage(uri, imageView, fastScrolling);
    }

    /**
     * The branch order decides the layout. Any message with more than two parts takes the collage
     * branch, even one with no images, in which case imagePartUri is the empty uri. Only messages
     * with two or fewer parts reach the single-image or placeholder branches.
     */
    public static void mmsPartsProcessor(final ThreadFragment fragment, final MmsHolder holder, final ArrayList<Pair<String, Uri>> partUris) {

        // Treated as fast scrolling only while the list is flinging and the scroll listener is not
        // skipping state changes; the flag is passed to every SquareManager load.
        final boolean fastScrolling = fragment.mHideHelperScrollListener.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && !fragment.mHideHelperScrollListener.skipStateChangeRequests;

        if (isMultiPart(partUris)) {

            final ArrayList<Uri> imagePartUris = getImagePartUris(partUris);
            final Uri imagePartUri = getImagePartUri(partUris);

            // Reloads only when the first image differs from what this holder last loaded or slot
            // one is empty; otherwise the row keeps the images it already shows.
            if (!holder.mCurrentlyLoadedUri.equals(imagePartUri) || holder.mmsOne.getDrawable() == null) {

                holder.mCurrentlyLoadedUri = imagePartUri;
                // Slot four is emptied up front; the posted loop below refills only the slots that
                // have an image.
                holder.mmsFour.setImageDrawable(null);

                // One image hides the collage sections, two show the first section, and three or
                // more also show the extended one, e.g. parts [image, image, image, text] give
                // three images and both sections visible.
                if (imagePartUris.size() > 1) {
                    holder.mMultiPartSection.setVisibility(View.VISIBLE);
                    if (imagePartUris.size() > 2) {
                        holder.mExtendedMultiPartSection.setVisibility(View.VISIBLE);
                    } else {
                        holder.mExtendedMultiPartSection.setVisibility(View.GONE);
                    }
                } else {
                    holder.mMultiPartSection.setVisibility(View.GONE);
                }

                // Deferring to the main handler lets this bind return before the four loads start.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // indexOf picks the slot, so only the first four images are loaded and a
                        // fifth or later one matches no case. A uri that appears twice resolves to
                        // its first index and is loaded into that slot again.
                        for (Uri uri : imagePartUris) {

                            switch (imagePartUris.indexOf(uri)) {
                                case 0:
                                    // The first slot may still hold a gif from a recycled row.
                                    loadUriIntoImage(holder.mmsOne, uri, fastScrolling);
                                    break;
                                case 1:
                                    SquareManager.sInstance.loadUriIntoImage(uri, holder.mmsTwo, fastScrolling);
                                    break;
                                case 2:
                                    SquareManager.sInstance.loadUriIntoImage(uri, holder.mmsThree, fastScrolling);
                                    break;
                                case 3:
                                    SquareManager.sInstance.loadUriIntoImage(uri, holder.mmsFour, fastScrolling);
                                    break;
                            }
                        }
                    }
                });
            }
        } else if (attachmentsContainsImage(partUris)) {

            // With two or fewer parts only slot one is used, so the other slots are emptied before
            // a possible early skip below.
            holder.mmsTwo.setImageDrawable(null);
            holder.mmsThree.setImageDrawable(null);
            holder.mmsFour.setImageDrawable(null);

            final Uri imagePartUri = getImagePartUri(partUris);

            if (!holder.mCurrentlyLoadedUri.equals(imagePartUri) || holder.mmsOne.getDrawable() == null) {

                holder.mCurrentlyLoadedUri = imagePartUri;

                // A type containing "gif" in any letter case, e.g. "image/GIF", goes to setGif;
                // any other type is loaded through SquareManager after clearing the gif.
                if (getImagePartMime(partUris).toLowerCase().contains("gif")) {
                    holder.mmsOne.setGif(imagePartUri);
                } else {
                    loadUriIntoImage(holder.mmsOne, imagePartUri, fastScrolling);
                }
            } else {
                // When the same gif is already loaded, it is restarted with startPlaying instead
                // of being decoded again.
                if (getImagePartMime(partUris).toLowerCase().contains("gif")) {
                    holder.mmsOne.startPlaying();
                }
            }
        } else if (attachmentsContainsVideo(partUris)) {

            holder.mmsTwo.setImageDrawable(null);
            holder.mmsThree.setImageDrawable(null);
            holder.mmsFour.setImageDrawable(null);

            // Marker uri so the placeholder icon isn't reloaded on every bind
            final Uri videoResIdUri = Uri.parse(VIDEO);

            if (!holder.mCurrentlyLoadedUri.equals(videoResIdUri) || holder.mmsOne.getDrawable() == null) {

                holder.mCurrentlyLoadedUri = videoResIdUri;

                loadResIdIntoImage(holder.mmsOne, R.drawable.ic_expand_more_black_36dp, fastScrolling);
            }

        } else if (attachmentsContainsAudio(partUris)) {

            holder.mmsTwo.setImageDrawable(null);
            holder.mmsThree.setImageDrawable(null);
            holder.mmsFour.setImageDrawable(null);

            // Same marker check as the video branch, with the audio placeholder icon.
            final Uri soundResIdUri = Uri.parse(SOUND);

            if (!holder.mCurrentlyLoadedUri.equals(soundResIdUri) || holder.mmsOne.getDrawable() == null) {

                holder.mCurrentlyLoadedUri = soundResIdUri;

                loadResIdIntoImage(holder.mmsOne, R.drawable.ic_play_arrow_black_36dp, fastScrolling);
            }

        } else if (attachmentsContainsContact(partUris)) {

            holder.mmsTwo.setImageDrawable(null);
            holder.mmsThree.setImageDrawable(null);
            holder.mmsFour.setImageDrawable(null);

            // Same marker check again, with the contact placeholder icon.
            final Uri contactResIdUri = Uri.parse(CONTACT);

            if (!holder.mCurrentlyLoadedUri.equals(contactResIdUri) || holder.mmsOne.getDrawable() == null) {

                holder.mCurrentlyLoadedUri = contactResIdUri;

                loadResIdIntoImage(holder.mmsOne, R.drawable.ic_folder_shared_black_36dp, fastScrolling);
            }

        } else {

            // Reached only with two or fewer parts and no image, video, audio or contact part, so
            // the whole collage container is hidden.
            holder.mCollageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Contact messages get their text asynchronously from the card; all others get it
     * synchronously from the text parts.
     */
    public static void mmsTextProcessor(final Context context, final MmsHolder holder, final ArrayList<Pair<String, Uri>> messageListParts) {

        if (attachmentsContainsContact(messageListParts)) {

            // The row shows this message's date alone until the card is read, and stays so if the
            // card cannot be read.
            final ThreadCache.Message message = holder.mMessage;
            holder.mImageText.setText(holder.getMessageWithDate(""));

            // The card is opened and parsed on the shared executor, off the main thread. The
            // runnable's vCard field carries the built summary into the posted UI runnable.
            ExecutorManager.mExecutor.execute(new Runnable() {
                String vCard = "";

                @Override
                public void run() {

                    try {

                        // Only the first contact part and the first card in it are used. If the
                        // stream holds no card, get(0) throws and the outer catch drops the
                        // update, leaving the row's date alone.
                        final VCard vCardObject;
                        try (InputStream in = context.getContentResolver().openInputStream(getContactPartUri(messageListParts))) {
                            vCardObject = Ezvcard.parse(in).all().get(0);
                        }

                        // Builds "name, first number + count", where the count is the total number
                        // of numbers, not the extra ones. E.g. name "N" with numbers "111" and
                        // "222" gives "N, 111 + 2", and one number gives "N, 111".
                        boolean hasPhone = false;
                        boolean hasOtherPhones = false;
                        if (vCardObject.getTelephoneNumbers() != null &&  vCardObject.getTelephoneNumbers().size() > 0) {
                            hasPhone = true;
                            if (vCardObject.getTelephoneNumbers().size() > 1) {
                                hasOtherPhones = true;
                            }
                        }

                        vCard = vCardObject.getFormattedName().getValue();

                        if (hasPhone) {

                            vCard = vCard + ", " + vCardObject.getTelephoneNumbers().get(0).getText();
                        }

                        if (hasOtherPhones) {

                            vCard = vCard + " + " + vCardObject.getTelephoneNumbers().size();
                        }

                        // Views are touched only on the main thread, so the summary is posted back
                        // through the main-looper handler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The holder may have been rebound to another message meanwhile
                                if (holder.mMessage != message) {
                                    return;
                                }

                                // The summary fills the shared_x_contact format string, emoji are
                                // replaced, and the date is attached by getMessageWithDate.
                                holder.mImageText.setText(holder.getMessageWithDate(Emoji.replaceInText(String.format(context.getString(R.string.shared_x_contact), vCard))));

                                try {

                                    // Linkify.addLinks returns false when it finds no links.
                                    // Clearing the movement method then drops any one left by an
                                    // earlier bind of this recycled row, and the catch does the
                                    // same if linkifying fails.
                                    if (!Linkify.addLinks(holder.mImageText, Linkify.ALL)) {
                                        holder.mImageText.setMovementMethod(null);
                                    }

                                } catch (Exception e) {

                                    holder.mImageText.setMovementMethod(null);
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            // Non-contact messages show all text parts joined by getTextAttachment, with emoji
            // replaced and the date attached.
            holder.mImageText.setText(holder.getMessageWithDate(Emoji.replaceInText(getTextAttachment(messageListParts))));

            try {

                if (!Linkify.addLinks(holder.mImageText, Linkify.ALL)) {
                    holder.mImageText.setMovementMethod(null);
                }

            } catch (Exception e) {

                holder.mImageText.setMovementMethod(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the rest of the class, this is an instance method. It uses first() rather than
     * get(0), and any failure, such as an unopenable uri, no card or no formatted name, is
     * swallowed and returns "".
     */
    public String getVCardString(Context context, Uri contactUri) {

        String vCard = "";

        try {

            VCard vCardObject;
            try (InputStream in = context.getContentResolver().openInputStream(contactUri)) {
                vCardObject = Ezvcard.parse(in).first();
            }

            vCard = String.format(context.getString(R.string.shared_a_contact), vCardObject.getFormattedName().getValue());

        } catch (Exception e) {
        }

        return vCard;
    }
}
