/*
 * Binds an MMS message to a conversation row and handles that row's taps and options menu.
 * bindUpdatedData restyles the row from preferences and from the message's box and type, then
 * fetches the message parts asynchronously from ThreadCache and hands them to MmsViewProcessing to
 * fill the text and the image collage. Taps and long presses reach the holder through its two
 * listener objects, which fetch parts and then call viewMms or showMmsOptions, whose popup routes
 * each item position to copy, forward, save, share, lock or delete. Provider writes and media
 * saves run on ExecutorManager's executor, while mHandler posts delayed UI steps to the main
 * thread.
 */
package com.project.materialmessaging.fragments.holders;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.MmsSenderService;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.ThreadCache;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.MaterialImageView;
import com.project.materialmessaging.fragments.ImageGallery;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.DeleteListener;
import com.project.materialmessaging.fragments.callbacks.ResendListener;
import com.project.materialmessaging.fragments.helpers.MmsViewProcessing;
import com.project.materialmessaging.listeners.MmsPartsListener;
import com.project.materialmessaging.listeners.SenderNameListener;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.mms.pdu.GenericPdu;
import com.project.materialmessaging.mms.pdu.PduPersister;
import com.project.materialmessaging.mms.pdu.SendReq;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.MmsSaveUtils;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.SprintUtils;
import com.project.materialmessaging.utils.ViewUtils;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * One instance serves one recycled row. mMessage, inherited from ThreadHolder, is the message
 * currently bound and changes when the row is reused, which is why the async part callbacks
 * compare it with the message they started for.
 */
public class MmsHolder extends ThreadHolder {

    /**
     * Shows child 0 normally and child 1 when the message is multi-selected; bindUpdatedData picks
     * the child and updatePhotoSize resizes it.
     */
    @InjectView(R.id.mms_selected_switcher)
    public ViewSwitcher mmsSelectedSwitcher;

    /**
     * Optional views like this one are null when the inflated layout lacks them;
     * updateContactImage and updateMeImage check for that before use.
     */
    @InjectView(R.id.mms_contact_image)
    @Optional
    public ImageView contactImage;

    @InjectView(R.id.mms_me_image)
    @Optional
    public ImageView mmsMeImage;

    @InjectView(R.id.mms_sender_name)
    @Optional
    public TextView mmsSenderName;

    /**
     * Made visible by bindUpdatedData only for failed messages.
     */
    @InjectView(R.id.mms_resend)
    @Optional
    public ImageView resend;

    /**
     * Shown only for messages in the sent box, and tinted with the contact colour by
     * updateStatusIconColorMask.
     */
    @InjectView(R.id.mms_sent)
    @Optional
    public ImageView mmsSent;

    @InjectView(R.id.mms_status_container)
    @Optional
    public RelativeLayout mmsStatusContainer;

    /**
     * Visible only while the message is locked, whatever its box.
     */
    @InjectView(R.id.mms_lock)
    public ImageView mmsLock;

    /**
     * The four image slots of the collage: bindUpdatedData blanks them during scrolling, and
     * MmsViewProcessing fills them from the parts.
     */
    @InjectView(R.id.mms_message_one)
    public MaterialImageView mmsOne;

    @InjectView(R.id.mms_message_two)
    public ImageView mmsTwo;

    @InjectView(R.id.mms_message_three)
    public ImageView mmsThree;

    @InjectView(R.id.mms_message_four)
    public ImageView mmsFour;

    /**
     * Hidden for text-only messages and shown once the parts include any non-text attachment.
     */
    @InjectView(R.id.collage_maker)
    public LinearLayout mCollageContainer;

    @InjectView(R.id.multi_part_section)
    public LinearLayout mMultiPartSection;

    @InjectView(R.id.extended_multi_part_section)
    public LinearLayout mExtendedMultiPartSection;

    /**
     * Carries the text part; its bubble, colours and maximum width come from updateBubbleColor,
     * updateTextColors and updateTextMessageWidth.
     */
    @InjectView(R.id.image_text)
    public TextView mImageText;

    /**
     * Built in field initializers, so both exist before the constructor attaches them to the row;
     * each keeps a reference back to this holder.
     */
    public OnMmsClickListener onMmsClickListener = new OnMmsClickListener(this);
    public OnLongClickListener onMmsLongClickListener = new OnLongClickListener(this);

    public Uri mCurrentlyLoadedUri = Uri.parse("");

    ThreadFragment mFragment;
    Messager mActivity;

    /**
     * Bound to the main looper, so runnables posted from executor threads, such as the adapter
     * reload in setMessageInOutbox, run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Bubble drawable chosen once per app tint in the constructor and reused for every message
     * bound to this row; updateBubbleColor changes the colour filter of its bubble layer in place.
     * It stays null if the tint matches none of the four cases.
     */
    private LayerDrawable bodyBackground;

    /**
     * Order matters here: mActivity must be set and the views injected before updateTextColors
     * runs, because that method writes to mImageText and reads colours through mActivity.
     */
    public MmsHolder(ThreadFragment fragment, ViewGroup viewGroup) {
        super(fragment, viewGroup);

        mFragment = fragment;
        mActivity = (Messager) mFragment.getActivity();

        // Clicks and long presses on the whole row go to the two listener objects, not to
        // individual child views.
        viewGroup.setOnClickListener(onMmsClickListener);
        viewGroup.setOnLongClickListener(onMmsLongClickListener);

        ButterKnife.inject(this, viewGroup);

        // Each tint maps to its own layered bubble drawable. The cast requires the resource to be
        // a LayerDrawable, which updateBubbleColor needs for findDrawableByLayerId.
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
                bodyBackground = (LayerDrawable) mActivity.getDrawable(R.drawable.multi_select_bubble_background);
                break;
            case DARK:
                bodyBackground = (LayerDrawable) mActivity.getDrawable(R.drawable.multi_select_bubble_dark_background);
                break;
            case GRAY:
                bodyBackground = (LayerDrawable) mActivity.getDrawable(R.drawable.multi_select_bubble_gray_background);
                break;
            case LIGHT_GRAY:
                bodyBackground = (LayerDrawable) mActivity.getDrawable(R.drawable.multi_select_bubble_light_gray_background);
                break;
        }

        updateTextColors();
    }

    /**
     * Puts the message's text part on the system clipboard. A null or empty text part only posts
     * an error notification and leaves the clipboard untouched.
     */
    final void copy(ArrayList parts) {

        String attachment = MmsViewProcessing.getTextAttachment(parts);

        if (TextUtils.isEmpty(attachment)) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.error_no_text_to_copy)));
        } else {
            ClipData clip = ClipData.newPlainText(mActivity.getString(R.string.text_body), attachment);
            MaterialMessagingApp.getClipboard().setPrimaryClip(clip);

            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_copy_message_success)));
        }
    }

    /**
     * Writes a corrected text-only flag to this message's MMS provider row on a background thread,
     * so the stored flag matches what the parts showed. bindUpdatedData calls it whenever the flag
     * and the fetched parts disagree.
     */
    final void fixWrongIsOnlyTextFlag(final boolean isOnlyText) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(Telephony.Mms.TEXT_ONLY, isOnlyText ? 1 : 0);

                SqliteWrapper.update(mActivity, mActivity.getContentResolver(),
                        ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mMessage.id),
                        values, null, null);
            }
        });
    }

    /**
     * Hands one attachment to the activity's compose flow, and only once the default-messaging-app
     * check calls back. Multi-part messages are not forwarded. Otherwise the first match wins, in
     * the order image, video, audio, contact, then plain text, and any text part travels with the
     * media. A message with neither media nor text does nothing.
     */
    final void forward(final ArrayList parts) {
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                mActivity.clearTitleText(false);
                if (!MmsViewProcessing.isMultiPart(parts)) {
                    if (MmsViewProcessing.attachmentsContainsImage(parts)) {
                        Uri imagePartUri = MmsViewProcessing.getImagePartUri(parts);
                        mActivity.sendFromUri(imagePartUri, MmsViewProcessing.getTextAttachment(parts), "image/*");
                    } else if (MmsViewProcessing.attachmentsContainsVideo(parts)) {
                        Uri videoPartUri = MmsViewProcessing.getVideoPartUri(parts);
                        mActivity.sendFromUri(videoPartUri, MmsViewProcessing.getTextAttachment(parts), "video/*");
                    } else if (MmsViewProcessing.attachmentsContainsAudio(parts)) {
                        Uri audioPartUri = MmsViewProcessing.getAudioPartUri(parts);
                        mActivity.sendFromUri(audioPartUri, MmsViewProcessing.getTextAttachment(parts), "audio/*");
                    } else if (MmsViewProcessing.attachmentsContainsContact(parts)) {
                        Uri contactPartUri = MmsViewProcessing.getContactPartUri(parts);
                        mActivity.sendFromUri(contactPartUri, MmsViewProcessing.getTextAttachment(parts), "text/vcard");
                    } else if (!TextUtils.isEmpty(MmsViewProcessing.getTextAttachment(parts))) {
                        mActivity.sendFromText(MmsViewProcessing.getTextAttachment(parts));
                    }
                }
            }
        }, true);
    }

    /**
     * The lock toggle goes through the adapter and, like forward, runs only after the
     * default-messaging-app check succeeds.
     */
    final void lock() {

        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                mFragment.mAdapter.processLock(getMessageUri(), mMessage);
            }
        }, true);
    }

    /**
     * Reads the first vCard in the contact part and asks whether to import it; confirming opens
     * the part as text/vcard through the fragment. Any failure prints a stack trace and shows no
     * dialog, for example an unopenable stream, a part with no cards (get(0) throws) or a card
     * without a formatted name.
     */
    private void processVCard(ArrayList parts) {
        try {
            final Uri contactPartUri = MmsViewProcessing.getContactPartUri(parts);
            final VCard vCard;
            // try-with-resources closes the stream as soon as parsing ends, before the dialog is
            // built.
            try (InputStream vCardInData = mActivity.getContentResolver().openInputStream(contactPartUri)) {
                vCard = Ezvcard.parse(vCardInData).all().get(0);
            }
            final AlertDialog.Builder vCardImportAlert = new AlertDialog.Builder(mActivity, R.style.AlertDialogWrapper);
            vCardImportAlert.setMessage(String.format(mActivity.getString(R.string.import_contact_alert), vCard.getFormattedName().getValue()));
            vCardImportAlert.setPositiveButton(R.string.button_okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFragment.viewUri(contactPartUri, "text/vcard");
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.dialog_add_contact_title)));
                }
            });
            vCardImportAlert.setNegativeButton(R.string.button_close, null);
            vCardImportAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each attachment kind on the executor and posts a saving notification per job. The
     * image branch and the later checks are independent, so a message holding an image and a video
     * starts two saves. A contact instead shows the import dialog on the calling thread.
     */
    final void save(final ArrayList parts) {

        if (MmsViewProcessing.isMultiPart(parts)) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_saving)));
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The two lists are read pairwise by index, so mime i must belong to uri i; a
                    // three-image message makes three insertImage calls.
                    ArrayList<Uri> imageUris = MmsViewProcessing.getImagePartUris(parts);
                    ArrayList<String> imageMimes = MmsViewProcessing.getImagePartMimes(parts);

                    for (int i = 0; i < imageUris.size(); i++) {
                        MmsSaveUtils.insertImage(mActivity,
                                mActivity.getString(R.string.mms_save_default_file_name),
                                mActivity.getString(R.string.mms_save_default_description),
                                imageMimes.get(i),
                                imageUris.get(i));
                    }
                }
            });
        } else if (MmsViewProcessing.attachmentsContainsImage(parts)) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_saving)));
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MmsSaveUtils.insertImage(mActivity,
                            mActivity.getString(R.string.mms_save_default_file_name),
                            mActivity.getString(R.string.mms_save_default_description),
                            MmsViewProcessing.getImagePartMime(parts),
                            MmsViewProcessing.getImagePartUri(parts));
                }
            });
        }

        if (MmsViewProcessing.attachmentsContainsVideo(parts)) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_saving)));
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MmsSaveUtils.insertVideo(mActivity,
                            mActivity.getString(R.string.mms_save_video),
                            mActivity.getString(R.string.mms_save_default_description),
                            MmsViewProcessing.getVideoPartMime(parts),
                            MmsViewProcessing.getVideoPartUri(parts));
                }
            });
        }

        if (MmsViewProcessing.attachmentsContainsAudio(parts)) {
            EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_saving)));
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MmsSaveUtils.insertAudio(mActivity,
                            mActivity.getString(R.string.mms_save_audio),
                            MmsViewProcessing.getAudioPartMime(parts),
                            MmsViewProcessing.getAudioPartUri(parts));
                }
            });
        }

        if (MmsViewProcessing.attachmentsContainsContact(parts)) {
            processVCard(parts);
        }
    }

    /**
     * Starts one share chooser per attachment kind present, in the order image, video, audio,
     * contact. A message holding two kinds therefore opens two choosers, and a text-only message
     * opens none.
     */
    final void share(ArrayList parts) {
        if (MmsViewProcessing.attachmentsContainsImage(parts)) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, MmsViewProcessing.getImagePartUri(parts));
            share.setType(MmsViewProcessing.getImagePartMime(parts));
            mActivity.startActivity(Intent.createChooser(share, mActivity.getText(R.string.share_picture_message_text)));
        }

        if (MmsViewProcessing.attachmentsContainsVideo(parts)) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, MmsViewProcessing.getVideoPartUri(parts));
            share.setType(MmsViewProcessing.getVideoPartMime(parts));
            mActivity.startActivity(Intent.createChooser(share, mActivity.getText(R.string.share_picture_message_text)));
        }

        if (MmsViewProcessing.attachmentsContainsAudio(parts)) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, MmsViewProcessing.getAudioPartUri(parts));
            share.setType(MmsViewProcessing.getAudioPartMime(parts));
            mActivity.startActivity(Intent.createChooser(share, mActivity.getText(R.string.share_picture_message_text)));
        }

        if (MmsViewProcessing.attachmentsContainsContact(parts)) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, MmsViewProcessing.getContactPartUri(parts));
            // The contact share uses a fixed vCard MIME type rather than one read from the part.
            share.setType("text/x-vcard");
            mActivity.startActivity(Intent.createChooser(share, mActivity.getText(R.string.share_picture_message_text)));
        }
    }

    /**
     * Marks the row selected, then branches on the message box: failed messages get the
     * resend-or-delete dialog, and every other box gets the options popup once its parts are
     * fetched.
     */
    final void showMmsOptions() {
        setSelected();

        switch (((ThreadCache.MmsMessage) mMessage).mmsBox) {
            // The default branch covers every box other than FAILED; its place before the FAILED
            // case does not change that.
            default: {
                ThreadCache.sInstance.getMmsParts(mActivity, mMessage.id, new MmsPartsListener() {
                    @Override
                    public void onMmsPartsRetrieved(final ArrayList parts) {

                        final boolean textOnly = MmsViewProcessing.isOnlyText(parts);
                        final boolean multiPart = MmsViewProcessing.isMultiPart(parts);

                        String[] items;

                        // Each options array must list its items in the same order as the position
                        // switch below. The locked and unlocked arrays of a kind share one
                        // position mapping, so they must keep the same order too.
                        if (multiPart) {
                            items = mActivity.getResources().getStringArray(mMessage.lock ?
                                    R.array.mms_optionsNoForwardLocked :
                                    R.array.mms_optionsNoForward);
                        } else {
                            // Example: an unlocked single-image message uses
                            // messageOptionsNoResend, whose positions 0 to 6 map to view, copy,
                            // forward, save, share, lock and delete below.
                            items = mActivity.getResources().getStringArray(mMessage.lock ?
                                    textOnly ? R.array.mms_options_text_only_locked : R.array.message_optionsNoResendLocked :
                                    textOnly ? R.array.mms_options_text_only : R.array.messageOptionsNoResend);
                        }

                        ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(mActivity, items, R.layout.dropdown_item);
                        // The popup is stored on the activity, so it is shared across rows; the
                        // delayed click handler dismisses whichever popup that field holds when it
                        // runs.
                        mActivity.messageContextPopup = mActivity.initPopupWindow(adapter);
                        mActivity.messageContextPopup.setAdapter(adapter);
                        // However the popup closes, the selection mark set at the start of
                        // showMmsOptions is cleared.
                        mActivity.messageContextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setUnselected();
                            }
                        });
                        mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView parent, final View view, final int position, long id) {
                                // The chosen action runs 250 ms after the tap, on the main thread,
                                // after dismissing the popup.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.messageContextPopup.dismiss();

                                        // Multi-part menus have no forward or share entries, so
                                        // positions 0 to 4 are view, copy, save, lock and delete.
                                        if (multiPart) {
                                            switch (position) {
                                                case 0:
                                                    viewMms(parts);
                                                    break;
                                                case 1:
                                                    copy(parts);
                                                    break;
                                                case 2:
                                                    save(parts);
                                                    break;
                                                case 3:
                                                    lock();
                                                    break;
                                                case 4:
                                                    delete();
                                                    break;
                                            }
                                        } else {
                                            // Text-only messages have nothing to view, save or
                                            // share, so positions 0 to 3 are copy, forward, lock
                                            // and delete.
                                            if (textOnly) {
                                                switch (position) {
                                                    case 0:
                                                        copy(parts);
                                                        break;
                                                    case 1:
                                                        forward(parts);
                                                        break;
                                                    case 2:
                                                        lock();
                                                        break;
                                                    case 3:
                                                        delete();
                                                        break;
                                                }
                                            } else {
                                                switch (position) {
                                                    case 0:
                                                        viewMms(parts);
                                                        break;
                                                    case 1:
                                                        copy(parts);
                                                        break;
                                                    case 2:
                                                        forward(parts);
                                                        break;
                                                    case 3:
                                                        save(parts);
                                                        break;
                                                    case 4:
                                                        share(parts);
                                                        break;
                                                    case 5:
                                                        lock();
                                                        break;
                                                    case 6:
                                                        delete();
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }, 250);
                            }
                        });
                        mActivity.messageContextPopup.show();
                    }
                });
            }
            break;
            case FAILED: {
                // The dialog gets this holder and its row view along with the resend and delete
                // callbacks.
                mFragment.mAdapter.showResendDeleteDialog(MmsHolder.this, viewGroup, new ResendListener() {
                    @Override
                    public void onResend() {
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The message is moved to the outbox before either send path
                                // starts.
                                setMessageInOutbox();
                                // One path loads the stored PDU for this message and sends it
                                // directly with the thread id; the other starts MmsSenderService.
                                // A failed load or send is only printed.
                                if (SprintUtils.useNewMms()) {
                                    try {
                                        GenericPdu pdu = PduPersister.getPduPersister(mActivity).load(getMessageUri());
                                        MessageManager.sendMms(mActivity, (SendReq) pdu, mFragment.mThread.id, getMessageUri());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mActivity.startService(new Intent(mActivity, MmsSenderService.class));
                                }
                            }
                        });
                    }
                }, new DeleteListener() {
                    @Override
                    public void onDelete() {
                        delete();
                    }
                });
            }
        }
    }

    /**
     * isRec is true for received messages. With bubbles off for this thread, the text loses its
     * background and padding and takes the plain tint colours. With bubbles on, received messages
     * with a custom contact colour tint the bubble layer and get text contrasted against that
     * colour; all others clear the tint and use black or white text by app tint.
     */
    private void updateBubbleColor(boolean isRec) {
        if (!Preferences.sInstance.getBubblesEnabled(mFragment.mThread.id)) {
            mImageText.setBackground(null);
            mImageText.setPadding(0, 0, 0, 0);

            updateTextColors();
            if (isRec) {
                mmsSenderName.setPadding(0, 0, 0, 0);
            }
        } else {
            if (isRec && !Preferences.sInstance.isContactColorDefault(mFragment.mThread.id)) {

                // Only the bubble layer is tinted; the drawable's other layers keep their look.
                bodyBackground.findDrawableByLayerId(R.id.multi_select_bubble).setColorFilter(mFragment.mAdapter.mContactColor);
                mImageText.setBackground(bodyBackground);

                mImageText.setTextColor(ViewUtils.getColorWithReasonableContrast(Preferences.sInstance.getContactColor(mFragment.mThread.id, false)));
                mImageText.setLinkTextColor(ViewUtils.getColorWithReasonableContrast(Preferences.sInstance.getContactColor(mFragment.mThread.id, false)));
            } else {
                // Clearing the filter matters because bodyBackground is reused, so a tint left by
                // an earlier message on this row would otherwise remain.
                bodyBackground.findDrawableByLayerId(R.id.multi_select_bubble).clearColorFilter();
                mImageText.setBackground(bodyBackground);

                switch (Preferences.sInstance.getAppTint()) {
                    case LIGHT:
                    case GRAY:
                    case LIGHT_GRAY:
                        mImageText.setTextColor(Color.BLACK);
                        mImageText.setLinkTextColor(Color.BLACK);
                        break;
                    case DARK:
                        mImageText.setTextColor(Color.WHITE);
                        mImageText.setLinkTextColor(Color.WHITE);
                        break;
                }
            }
            // The 4 dp left inset for the sender name applies only to received messages with
            // bubbles on.
            if (isRec) mmsSenderName.setPadding(ViewUtils.dipToPixels(mActivity, 4), 0, 0, 0);
        }
    }

    /**
     * Sizes the selection switcher as a square of ThreadHolder's large or regular photo size.
     * Layout params are set only when either side differs, which avoids requesting a new layout on
     * every bind.
     */
    private void updatePhotoSize() {
        ViewGroup.LayoutParams layoutParams = mmsSelectedSwitcher.getLayoutParams();
        if (Preferences.sInstance.largeThreadPhotos()) {
            if (layoutParams.width != mLargePhotoSize || layoutParams.height != mLargePhotoSize) {
                layoutParams.width = mLargePhotoSize;
                layoutParams.height = mLargePhotoSize;
                mmsSelectedSwitcher.setLayoutParams(layoutParams);
            }
        } else {
            if (layoutParams.width != mRegularPhotoSize || layoutParams.height != mRegularPhotoSize) {
                layoutParams.width = mRegularPhotoSize;
                layoutParams.height = mRegularPhotoSize;
                mmsSelectedSwitcher.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Reapplies the adapter's contact colour filter to the sent, lock and resend icons only when
     * the current filter is a different object. The sent and resend icons are skipped when the
     * layout lacks them.
     */
    private void updateStatusIconColorMask() {
        if (mmsSent != null) {
            if (mmsSent.getColorFilter() != mFragment.mAdapter.mContactColor) {
                mmsSent.setColorFilter(mFragment.mAdapter.mContactColor);
            }
        }
        if (mmsLock.getColorFilter() != mFragment.mAdapter.mContactColor) {
            mmsLock.setColorFilter(mFragment.mAdapter.mContactColor);
        }
        if (resend != null) {
            if (resend.getColorFilter() != mFragment.mAdapter.mContactColor) {
                resend.setColorFilter(mFragment.mAdapter.mContactColor);
            }
        }
    }

    /**
     * Light, gray and light-gray tints get black text and links, and the dark tint gets white; the
     * sender name is coloured only when the layout has it.
     */
    private void updateTextColors() {
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
            case GRAY:
            case LIGHT_GRAY:
                mImageText.setTextColor(mActivity.getResources().getColor(R.color.black));
                mImageText.setLinkTextColor(mActivity.getResources().getColor(R.color.black));
                if (mmsSenderName != null) {
                    mmsSenderName.setTextColor(mActivity.getResources().getColor(R.color.black));
                    mmsSenderName.setLinkTextColor(mActivity.getResources().getColor(R.color.black));
                }
                break;
            case DARK:
                mImageText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mImageText.setLinkTextColor(mActivity.getResources().getColor(R.color.white));
                if (mmsSenderName != null) {
                    mmsSenderName.setTextColor(mActivity.getResources().getColor(R.color.white));
                    mmsSenderName.setLinkTextColor(mActivity.getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * Full-width mode sets a much looser 1000 dp cap; otherwise the text is capped at 200 dp.
     */
    private void updateTextMessageWidth() {
        if (Preferences.sInstance.fullWidthMessages()) {
            mImageText.setMaxWidth(ViewUtils.dipToPixels(mActivity, 1000));
        } else {
            mImageText.setMaxWidth(ViewUtils.dipToPixels(mActivity, 200));
        }
    }

    /**
     * Opens the attachment. Multi-part messages go to an image gallery of all their image parts.
     * Single-part ones open the first match in the order image, video, audio through the fragment,
     * or the vCard import dialog for a contact. A text-only message does nothing.
     */
    final void viewMms(ArrayList parts) {

        if (MmsViewProcessing.isMultiPart(parts)) {
            ImageGallery.newInstance(MmsViewProcessing.getImagePartUris(parts),
                    MmsViewProcessing.getImagePartMimes(parts)).show(mActivity);
        } else if (MmsViewProcessing.attachmentsContainsImage(parts)) {
            Uri imagePartUri = MmsViewProcessing.getImagePartUri(parts);
            String imagePartMime = MmsViewProcessing.getImagePartMime(parts);
            mFragment.viewUri(imagePartUri, imagePartMime);
        } else if (MmsViewProcessing.attachmentsContainsVideo(parts)) {
            Uri videoPartUri = MmsViewProcessing.getVideoPartUri(parts);
            mFragment.viewUri(videoPartUri, MmsViewProcessing.getVideoPartMime(parts));
        } else if (MmsViewProcessing.attachmentsContainsAudio(parts)) {
            Uri audioPartUri = MmsViewProcessing.getAudioPartUri(parts);
            mFragment.viewUri(audioPartUri, MmsViewProcessing.getAudioPartMime(parts));
        } else if (MmsViewProcessing.attachmentsContainsContact(parts)) {
            processVCard(parts);
        }
    }

    /**
     * Static, so it reaches the holder only through the field it was given.
     */
    static class OnMmsClickListener implements View.OnClickListener {

        final MmsHolder holder;

        OnMmsClickListener(MmsHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // In multi-select mode a tap toggles this row's selection instead of opening anything.
            if (holder.mFragment.mAdapter.mMultiSelectEnabled) {
                holder.processMultiSelectClick();
            } else {
                // Otherwise the parts are fetched first: a text-only message opens the options
                // popup, and anything else opens its attachment.
                ThreadCache.sInstance.getMmsParts(holder.mActivity, holder.mMessage.id, new MmsPartsListener() {
                    @Override
                    public void onMmsPartsRetrieved(ArrayList parts) {
                        if (MmsViewProcessing.isOnlyText(parts)) {
                            holder.showMmsOptions();
                        } else {
                            holder.viewMms(parts);
                        }
                    }
                });
            }
        }
    }

    public static class OnLongClickListener implements View.OnLongClickListener {

        final MmsHolder holder;

        protected OnLongClickListener(MmsHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            holder.showMmsOptions();
            return true;
        }
    }

    /**
     * Refreshes the row for the bound message. The whole body sits in a try block; any exception
     * is printed and reported through Mint, which can leave the row only partly updated.
     */
    @Override
    public void bindUpdatedData() {
        try {
            updatePhotoSize();
            updateStatusIconColorMask();
            updateTextMessageWidth();

            final ThreadCache.MmsMessage message = (ThreadCache.MmsMessage) mMessage;

            // Child 1 shows only when multi-select is on and this message's uri is in the selected
            // set; with multi-select on but the uri absent, the result is 0.
            mmsSelectedSwitcher.setDisplayedChild(!mFragment.mAdapter.mMultiSelectEnabled ? 0 : mFragment.mAdapter.mMultiSelectedMessageUris.contains(getMessageUri()) ? 1 : 0);

            // The box decides the avatar and status icons. Inbox rows show the contact image and
            // the others the user's profile image. Sent rows show the sent icon, failed rows show
            // the resend icon, and outbox rows hide the status container.
            switch (message.mmsBox) {
                case INBOX:
                    updateContactImage();
                    mmsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                    updateBubbleColor(true);
                    break;
                case SENT:
                    updateMeImage();
                    mmsStatusContainer.setVisibility(View.VISIBLE);
                    mmsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                    mmsSent.setVisibility(View.VISIBLE);
                    resend.setVisibility(View.GONE);
                    updateBubbleColor(false);
                    break;
                case OUTBOX:
                    updateMeImage();
                    mmsStatusContainer.setVisibility(View.GONE);
                    mmsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                    mmsSent.setVisibility(View.GONE);
                    resend.setVisibility(View.GONE);
                    updateBubbleColor(false);
                    break;
                case FAILED:
                    updateMeImage();
                    mmsStatusContainer.setVisibility(View.VISIBLE);
                    mmsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                    mmsSent.setVisibility(View.GONE);
                    resend.setVisibility(View.VISIBLE);
                    updateBubbleColor(false);
                    break;
            }

            // Only outgoing and received-incoming messages get content bound here; other types
            // keep whatever the views last showed.
            switch (message.messageType) {
                case OUTGOING:
                case INCOMING_RECEIVED:
                    // The stored text-only flag picks the first layout; the fetched parts then
                    // confirm or correct it, and any disagreement is written back through
                    // fixWrongIsOnlyTextFlag.
                    if (message.isOnlyText) {
                        mCollageContainer.setVisibility(View.GONE);

                        ThreadCache.sInstance.getMmsParts(mActivity, mMessage.id, new MmsPartsListener() {

                            @Override
                            public void onMmsPartsRetrieved(final ArrayList parts) {
                                // The row may have been rebound to another message meanwhile
                                if (mMessage != message) return;
                                MmsViewProcessing.mmsTextProcessor(mActivity, MmsHolder.this, parts);
                                // The parts hold more than text despite the flag, so false is
                                // stored and the collage is shown and filled.
                                if (MmsViewProcessing.containsNonText(parts)) {
                                    fixWrongIsOnlyTextFlag(false);
                                    mCollageContainer.setVisibility(View.VISIBLE);
                                    MmsViewProcessing.mmsPartsProcessor(mFragment, MmsHolder.this, parts);
                                }

                            }
                        });
                    } else {

                        mCollageContainer.setVisibility(View.VISIBLE);

                        // While the list is scrolling, the old images are cleared so a reused row
                        // does not show the previous message's pictures until the parts arrive.
                        if (!mFragment.mHideHelperScrollListener.isIdle()) {
                            mmsOne.setImageDrawable(null);
                            mmsTwo.setImageDrawable(null);
                            mmsThree.setImageDrawable(null);
                            mmsFour.setImageDrawable(null);
                        }

                        ThreadCache.sInstance.getMmsParts(mActivity, mMessage.id, new MmsPartsListener() {
                            @Override
                            public void onMmsPartsRetrieved(final ArrayList parts) {

                                // Same rebind guard as in the text-only branch.
                                if (mMessage != message) return;
                                MmsViewProcessing.mmsTextProcessor(mActivity, MmsHolder.this, parts);
                                // The flag said media but the parts are text only, so true is
                                // stored and the collage is hidden.
                                if (MmsViewProcessing.isOnlyText(parts)) {
                                    fixWrongIsOnlyTextFlag(true);
                                    mCollageContainer.setVisibility(View.GONE);
                                } else {
                                    MmsViewProcessing.mmsPartsProcessor(mFragment, MmsHolder.this, parts);
                                }

                            }
                        });

                    }

                    // show the sender name only in group chats
                    if (message.messageType == ThreadCache.MmsMessage.MessageType.INCOMING_RECEIVED) {
                        if (!mFragment.mThread.isGroup()) {
                            mmsSenderName.setVisibility(View.GONE);
                        } else {
                            mmsSenderName.setVisibility(View.VISIBLE);
                            // The name arrives asynchronously and is formatted into the from_text
                            // string.
                            ThreadCache.sInstance.getSenderName(mActivity, mMessage.id, new SenderNameListener() {
                                @Override
                                public void onSenderNameRetrieved(String name) {
                                    mmsSenderName.setText(String.format(mActivity.getString(R.string.from_text), name));
                                }
                            });
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    @Override
    public Uri getMessageUri() {
        return ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mMessage.id);
    }

    @Override
    public boolean isInbox() {
        // Only the inbox box counts; sent, outbox and failed messages return false.
        return ((ThreadCache.MmsMessage) mMessage).mmsBox == ThreadCache.MmsMessage.MmsBox.INBOX;
    }

    /**
     * Sets this message's box column to outbox in the MMS provider. When called from the resend
     * runnable it runs on an executor thread, which is why the adapter reload goes through
     * mHandler.
     */
    @Override
    public void setMessageInOutbox() {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
        SqliteWrapper.update(mActivity, mActivity.getContentResolver(), getMessageUri(), values, null, null);

        // reload the thread a second after moving the message to the outbox
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFragment.reloadAdapter();
            }
        }, 1000);
    }

    @Override
    public void updateContactImage() {
        // Skipped when the layout has no contact image. The drawable is set only when it is a
        // different object, avoiding a redundant redraw.
        if (contactImage != null) {
            if (contactImage.getDrawable() != mFragment.mThread.conversationImage) {
                contactImage.setImageDrawable(mFragment.mThread.conversationImage);
            }
        }
    }

    @Override
    public void updateMeImage() {
        // Applies the same rule to the cached profile image shown on the user's own messages.
        if (mmsMeImage != null) {
            if (mmsMeImage.getDrawable() != ContactsCache.sInstance.mProfileImage) {
                mmsMeImage.setImageDrawable(ContactsCache.sInstance.mProfileImage);
            }
        }
    }

}
