/*
 * Binds one SMS row of a conversation list and handles taps on it. The constructor injects the
 * row's views, picks a layered bubble drawable for the app tint and attaches both click listeners
 * to the whole row. bindUpdatedData reads mMessage and refreshes, in order, the photo size, the
 * icon tints, the width, the text with links, and the box-specific status icons and bubble colors.
 * A short tap toggles multi-select when the adapter is in that mode; otherwise it opens the same
 * options as a long tap: a resend/delete dialog for failed messages, or a popup menu whose picks
 * run 250 ms later on the main looper. Resending moves the message to the outbox on the shared
 * executor and reloads the fragment one second later.
 */
package com.project.materialmessaging.fragments.holders;

import android.content.ClipData;
import android.content.ContentUris;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.caches.ThreadCache.SmsMessage;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.DeleteListener;
import com.project.materialmessaging.fragments.callbacks.ResendListener;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;
import com.project.materialmessaging.utils.Emoji;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class SmsHolder extends ThreadHolder
{
    /**
     * Optional views may be missing from the inflated layout, so ButterKnife leaves them null;
     * updateStatusIconColorMask, updateContactImage and updateMeImage check for null before
     * touching them.
     */
    @Optional @InjectView(R.id.statusImages) public RelativeLayout statusContainer;

    @Optional @InjectView(R.id.sms_contact) public ImageView contactImage;
    @Optional @InjectView(R.id.sms_sent) public ImageView smsSent;
    @Optional @InjectView(R.id.sms_read) public ImageView smsRead;
    @Optional @InjectView(R.id.sms_resend) public ImageView smsResend;
    @Optional @InjectView(R.id.sms_me) public ImageView smsMeImage;
    @InjectView(R.id.sms_body) public TextView body;
    @InjectView(R.id.sms_lock) public ImageView smsLock;
    /**
     * Its layout params carry the photo size that updatePhotoSize adjusts.
     */
    @InjectView(R.id.sms_selected) public ViewSwitcher smsSelectedSwitcher;

    ThreadFragment mFragment;
    Messager mActivity;
    /**
     * Chosen once per holder from the app tint and reused on each bind; updateBubbleColor tints
     * only its bubbleBackground layer.
     */
    private LayerDrawable bodyBackground;

    /**
     * Field initializers run before the constructor body, so both listeners already exist when the
     * constructor attaches them to the row.
     */
    public OnSmsClickListener onSmsClickListener = new OnSmsClickListener(this);
    public OnLongClickListener onSmsLongClickListener = new OnLongClickListener(this);

    /**
     * mFragment and mActivity must be set before updateTextColors runs, because it reads
     * mActivity's resources.
     */
    public SmsHolder(final ThreadFragment fragment, final ViewGroup viewGroup)
    {
        super(fragment, viewGroup);
        mFragment = fragment;
        mActivity = (Messager)mFragment.getActivity();
        viewGroup.setOnClickListener(onSmsClickListener);
        viewGroup.setOnLongClickListener(onSmsLongClickListener);
        // Fills the annotated fields from the row; body and the icons stay null until this runs.
        ButterKnife.inject(this, viewGroup);

        // Each of the four tints maps to its own bubble drawable, e.g. DARK to sms_packet_dark.
        switch (Preferences.sInstance.getAppTint())
        {
            case LIGHT:
                bodyBackground = (LayerDrawable)fragment.getActivity().getDrawable(R.drawable.sms_packet);
                break;
            case DARK:
                bodyBackground = (LayerDrawable)fragment.getActivity().getDrawable(R.drawable.sms_packet_dark);
                break;
            case GRAY:
                bodyBackground = (LayerDrawable)fragment.getActivity().getDrawable(R.drawable.sms_packet_gray);
                break;
            case LIGHT_GRAY:
                bodyBackground = (LayerDrawable)fragment.getActivity().getDrawable(R.drawable.sms_packet_light_gray);
                break;
        }
        // Gives the body a baseline text color before any message is bound.
        updateTextColors();
    }

    /**
     * Bound to the main looper, so delayed menu actions and reloads run on the UI thread whichever
     * thread posts them.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * While the adapter is in multi-select mode, a tap toggles this row through
     * processMultiSelectClick instead of opening options.
     */
    class OnSmsClickListener implements View.OnClickListener
    {
        final SmsHolder holder;

        OnSmsClickListener(final SmsHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void onClick(View v)
        {

            if (holder.mFragment.mAdapter.mMultiSelectEnabled)
            {
                holder.processMultiSelectClick();
            }
            else
            {
                showSmsOptions();
            }
        }

    }

    /**
     * A long tap opens the options even in multi-select mode; returning true consumes the event,
     * so no short click follows it.
     */
    public class OnLongClickListener implements View.OnLongClickListener
    {
        final SmsHolder holder;

        protected OnLongClickListener(final SmsHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v)
        {

            holder.showSmsOptions();
            return true;
        }
    }

    /**
     * Marks the row selected, then branches on the SMS box. Failed messages get the adapter's
     * resend/delete dialog. Every other box gets a popup menu built from a string array, using the
     * locked variant when mMessage.lock is set. The popup's dismiss listener calls setUnselected,
     * so the highlight lasts exactly as long as the popup stays open.
     */
    final void showSmsOptions()
    {
        setSelected();
        switch (((SmsMessage)mMessage).smsBox)
        {
            case FAILED:
                mFragment.mAdapter.showResendDeleteDialog(this, viewGroup, new ResendListener()
                {
                    @Override
                    public void onResend()
                    {
                        // The resend work runs on the shared executor, off the UI thread.
                        ExecutorManager.mExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The message is moved to the outbox before MessageManager resends
                                // it; setMessageInOutbox also schedules a fragment reload one
                                // second later.
                                setMessageInOutbox();
                                MessageManager.resendFailedSms(mActivity, mFragment.mThread, mMessage);
                            }
                        });
                    }
                }, new DeleteListener()
                {
                    @Override
                    public void onDelete()
                    {
                        delete();
                    }
                });
                break;
            default:
                // The item handler below maps positions 0 to 4 to resend, copy, forward, lock and
                // delete for whichever array is chosen here, so both arrays must keep that order.
                int optionsMenu = R.array.thread_sms_options;

                if (mMessage.lock)
                {
                    optionsMenu = R.array.thread_locked_sms_options;
                }
                final ArrayAdapter messageListAdapter =
                        ArrayAdapterBuilder.createFromResource(mActivity, optionsMenu, R.layout.pref_simple_list_item);

                // A new popup is built each time the menu opens and stored on the activity, so the
                // delayed item handler dismisses that same instance through
                // mActivity.messageContextPopup.
                mActivity.messageContextPopup = mActivity.initPopupWindow(messageListAdapter);

                mActivity.messageContextPopup.setAdapter(messageListAdapter);
                mActivity.messageContextPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        setUnselected();
                    }
                });
                mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    // These are list positions, not ids; position 3 is the lock entry in either
                    // array.
                    private static final int RESEND = 0;
                    private static final int COPY = 1;
                    private static final int FORWARD = 2;
                    private static final int LOCK = 3;
                    private static final int DELETE = 4;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                    {
                        // The chosen position is final and is handled 250 ms later on the
                        // main-looper handler. Dismissing the popup first also fires the dismiss
                        // listener, which clears the selection.
                        mHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                mActivity.messageContextPopup.dismiss();
                                switch (position)
                                {
                                    case RESEND:
                                        // Resend, forward and lock each run inside the
                                        // isDefaultMessagingApp callback. Resend sends the body
                                        // again as a new SMS to the thread's number and name, then
                                        // posts a sent confirmation over EventBus.
                                        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult()
                                        {
                                            @Override
                                            public void isDefaultMessagingApp()
                                            {
                                                MessageManager.sendSms(mActivity, mFragment.mThread.id, mMessage.getSmsMessage(), mFragment.mThread.getSmsPhoneNumber(), mFragment.mThread.name);
                                                EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.confirmation_sent)));
                                            }
                                        }, true);
                                        break;
                                    case COPY:
                                        // Only the plain message text is copied, under a label
                                        // string; a LocalNotification event then reports the copy.
                                        ClipData clip = ClipData.newPlainText(mActivity.getString(R.string.clip_text), mMessage.getSmsMessage());
                                        MaterialMessagingApp.getClipboard()
                                                            .setPrimaryClip(clip);
                                        EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.notification_copied_to_clipboard)));
                                        break;
                                    case FORWARD:

                                        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult()
                                        {
                                            @Override
                                            public void isDefaultMessagingApp()
                                            {
                                                // Forward clears the title and hands the message
                                                // text to the activity's sendFromText.
                                                mActivity.clearTitleText(false);
                                                mActivity.sendFromText(mMessage.getSmsMessage());
                                            }
                                        }, true);
                                        break;
                                    case LOCK:

                                        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult()
                                        {
                                            @Override
                                            public void isDefaultMessagingApp()
                                            {
                                                // processLock gets both the message and its content
                                                // Uri from getMessageUri.
                                                mFragment.mAdapter.processLock(getMessageUri(), mMessage);
                                            }
                                        }, true);

                                        break;
                                    case DELETE:
                                        // Delete runs directly, without the default-app check that
                                        // resend, forward and lock go through.
                                        delete();
                                        break;
                                }
                            }
                        }, 250);
                    }
                });
                mActivity.messageContextPopup.show();
                break;
        }
    }

    /**
     * There are three cases, checked in order. If bubbles are off for this thread, the background
     * and padding are dropped and the tint text colors are restored. If forContact is true and the
     * thread has a non-default contact color, the bubble layer is tinted with the adapter's
     * contact color. Otherwise the tint is cleared, with black text on LIGHT, GRAY and LIGHT_GRAY
     * and white on DARK. Because the bubbles-off check comes first, it applies even to inbox
     * messages.
     */
    private void updateBubbleColor(boolean forContact)
    {
        if (!Preferences.sInstance.getBubblesEnabled(mFragment.mThread.id))
        {
            body.setBackground(null);
            body.setPadding(0, 0, 0, 0);
            updateTextColors();
        }
        else if (forContact && !Preferences.sInstance.isContactColorDefault(mFragment.mThread.id))
        {
            bodyBackground.findDrawableByLayerId(R.id.bubbleBackground)
                    .setColorFilter(mFragment.mAdapter.mContactColor);
            body.setBackground(bodyBackground);
            // Text and link colors both come from getColorWithReasonableContrast applied to the
            // stored contact color, so they always match each other.
            body.setTextColor(ViewUtils.getColorWithReasonableContrast(Preferences.sInstance.getContactColor(mFragment.mThread.id, false)));
            body.setLinkTextColor(ViewUtils.getColorWithReasonableContrast(Preferences.sInstance.getContactColor(mFragment.mThread.id, false)));
        }
        else
        {
            // Clearing is needed because the drawable is reused: a tint left from an earlier inbox
            // bind on this holder would otherwise carry over to an outgoing message.
            bodyBackground.findDrawableByLayerId(R.id.bubbleBackground).clearColorFilter();
            body.setBackground(bodyBackground);
            switch (Preferences.sInstance.getAppTint())
            {
                case GRAY:
                case LIGHT_GRAY:
                case LIGHT:
                    body.setTextColor(Color.BLACK);
                    body.setLinkTextColor(Color.BLACK);
                    break;
                case DARK:
                    body.setTextColor(Color.WHITE);
                    body.setLinkTextColor(Color.WHITE);
                    break;
            }
        }
    }

    /**
     * Sizes the photo switcher to mLargePhotoSize or mRegularPhotoSize. setLayoutParams, which
     * requests a new layout, is called only when the width or height actually differs from the
     * target.
     */
    private void updatePhotoSize()
    {
        ViewGroup.LayoutParams photoLayoutParams = smsSelectedSwitcher.getLayoutParams();

        if (Preferences.sInstance.largeThreadPhotos())
        {
            if (photoLayoutParams.width != mLargePhotoSize || photoLayoutParams.height != mLargePhotoSize)
            {
                photoLayoutParams.width = mLargePhotoSize;
                photoLayoutParams.height = mLargePhotoSize;
                smsSelectedSwitcher.setLayoutParams(photoLayoutParams);
            }
        }
        else if (photoLayoutParams.width != mRegularPhotoSize || photoLayoutParams.height != mRegularPhotoSize)
        {
            photoLayoutParams.width = mRegularPhotoSize;
            photoLayoutParams.height = mRegularPhotoSize;
            smsSelectedSwitcher.setLayoutParams(photoLayoutParams);
        }
    }

    /**
     * Tints each status icon and the lock icon with the adapter's contact color. smsLock is a
     * required view, so it is the one icon with no null check.
     */
    private void updateStatusIconColorMask()
    {
        if (smsSent != null && smsSent.getColorFilter() != mFragment.mAdapter.mContactColor)
        {
            smsSent.setColorFilter(mFragment.mAdapter.mContactColor);
        }
        if (smsRead != null && smsRead.getColorFilter() != mFragment.mAdapter.mContactColor)
        {
            smsRead.setColorFilter(mFragment.mAdapter.mContactColor);
        }
        if (smsResend != null && smsResend.getColorFilter() != mFragment.mAdapter.mContactColor)
        {
            smsResend.setColorFilter(mFragment.mAdapter.mContactColor);
        }
        if (smsLock.getColorFilter() != mFragment.mAdapter.mContactColor)
        {
            smsLock.setColorFilter(mFragment.mAdapter.mContactColor);
        }
    }

    /**
     * Sets the default text colors by tint: black_primary for LIGHT, GRAY and LIGHT_GRAY, and
     * white_primary for DARK. It runs at construction and again whenever bubbles are off.
     */
    private void updateTextColors()
    {
        switch (Preferences.sInstance.getAppTint())
        {
            case LIGHT:
            case GRAY:
            case LIGHT_GRAY:
                body.setTextColor(mActivity.getResources()
                                           .getColor(R.color.black_primary));
                body.setLinkTextColor(mActivity.getResources()
                                               .getColor(R.color.black_primary));
                break;
            case DARK:
                body.setTextColor(mActivity.getResources()
                                           .getColor(R.color.white_primary));
                body.setLinkTextColor(mActivity.getResources()
                                               .getColor(R.color.white_primary));

        }
    }

    /**
     * The maximum width goes through dipToPixels: 1000 when full-width messages are on, 200
     * otherwise.
     */
    private void updateTextMessageWidth()
    {
        if (Preferences.sInstance.fullWidthMessages())
        {
            body.setMaxWidth(ViewUtils.dipToPixels(mActivity, 1000));
        }
        else
        {
            body.setMaxWidth(ViewUtils.dipToPixels(mActivity, 200));
        }
    }

    /**
     * Every box the switch below handles ends with updateBubbleColor, which is passed true only
     * for INBOX, so a contact-colored bubble appears only on received messages.
     */
    @Override
    public void bindUpdatedData()
    {
        updatePhotoSize();
        updateStatusIconColorMask();
        updateTextMessageWidth();

        // Shows child 1 only when multi-select is on and this message's Uri is in the selected
        // set. With multi-select off, it shows child 0 even if the Uri is still in the set.
        smsSelectedSwitcher.setDisplayedChild(mFragment.mAdapter.mMultiSelectEnabled &&
                                              mFragment.mAdapter.mMultiSelectedMessageUris.contains(getMessageUri()) ?
                                                      1 : 0);

        // Emoji replacement runs on the raw body before getMessageWithDate builds the displayed
        // text, and before Linkify scans it.
        body.setText(getMessageWithDate(Emoji.replaceInText(((SmsMessage)mMessage).body)));

        try
        {
            // Linkify all of the addresses, phone numbers, websites, and email addresses.
            // If any of those are found in the message, replace them with a clickable link.
            boolean hasLinks = Linkify.addLinks(body, Linkify.ALL);

            // Without links, drop the movement method.
            if (!hasLinks) {
                body.setMovementMethod(null);
            }
        }catch(Exception e)
        {
            // If Linkify throws, the text set above stays shown and the movement method is
            // cleared, just as in the no-links case.
            body.setMovementMethod(null);
            e.printStackTrace();
        }

        // Inbox rows show the contact photo, while every outgoing box shows the user's profile
        // photo. The INBOX case does not touch the status icons.
        switch (((SmsMessage)mMessage).smsBox)
        {
            case INBOX:
                updateContactImage();
                smsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                updateBubbleColor(true);
                break;
            // Not yet sent: the status container and all three status icons are hidden.
            case QUEUED:
            case OUTBOX:
            case DRAFT:
                updateMeImage();
                statusContainer.setVisibility(View.GONE);
                smsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                smsRead.setVisibility(View.GONE);
                smsSent.setVisibility(View.GONE);
                smsResend.setVisibility(View.GONE);
                updateBubbleColor(false);
                break;
            // Sent: the sent icon shows, and the read icon shows only when the delivery status is
            // STATUS_COMPLETE; PENDING and STATUS_FAILED hide it.
            case SENT:
                updateMeImage();
                statusContainer.setVisibility(View.VISIBLE);
                smsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                switch (((SmsMessage)mMessage).status)
                {
                    case PENDING:
                    case STATUS_FAILED:
                        smsRead.setVisibility(View.GONE);
                        break;
                    case STATUS_COMPLETE:
                        smsRead.setVisibility(View.VISIBLE);
                        break;
                }
                smsSent.setVisibility(View.VISIBLE);
                smsResend.setVisibility(View.GONE);
                updateBubbleColor(false);
                break;
            // Failed: only the resend icon shows, matching the resend/delete dialog that
            // showSmsOptions opens for this box.
            case FAILED:
                updateMeImage();
                statusContainer.setVisibility(View.VISIBLE);
                smsLock.setVisibility(mMessage.lock ? View.VISIBLE : View.GONE);
                smsRead.setVisibility(View.GONE);
                smsSent.setVisibility(View.GONE);
                smsResend.setVisibility(View.VISIBLE);
                updateBubbleColor(false);
                break;
        }
    }

    /**
     * Appends the message id to the platform Telephony.Sms.CONTENT_URI; for example, id 42 gives
     * that Uri followed by /42. Multi-select membership and lock handling both rely on this Uri.
     */
    @Override
    public Uri getMessageUri()
    {
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, mMessage.id);

    }

    @Override
    public boolean isInbox()
    {
        return ((SmsMessage)mMessage).smsBox == SmsMessage.SmsBox.INBOX;
    }

    @Override
    public void setMessageInOutbox()
    {
        com.project.materialmessaging.mms.statics.Telephony.Sms.moveMessageToFolder(mActivity, getMessageUri(), Telephony.Sms.MESSAGE_TYPE_OUTBOX, 0);
        // Reload the thread after a one second delay once the message has been moved.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mFragment.reloadAdapter();
            }
        }, 1000);
    }

    @Override
    public void updateContactImage()
    {
        if (contactImage != null && contactImage.getDrawable() != mFragment.mThread.conversationImage)
        {
            contactImage.setImageDrawable(mFragment.mThread.conversationImage);
        }
    }

    @Override
    public void updateMeImage()
    {
        if (smsMeImage != null && smsMeImage.getDrawable() != ContactsCache.sInstance.mProfileImage)
        {
            smsMeImage.setImageDrawable(ContactsCache.sInstance.mProfileImage);
        }
    }
}
