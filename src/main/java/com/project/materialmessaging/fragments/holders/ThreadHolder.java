/*
 * Base view holder for one message row in a thread list, with subclasses supplying the images,
 * data binding, direction and message URI. updateHolderWithMessage stores the current message,
 * which delete, getMessageWithDate and processMultiSelectClick read afterwards. Multi-select keeps
 * a message's URI and adapter position together in the fragment adapter's collections, then asks
 * the adapter to rebind that row. Deletion first goes through the default-messaging-app check,
 * then a yes/no dialog.
 */
package com.project.materialmessaging.fragments.holders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.utils.DeleteUtils;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.TimeFormat;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public abstract class ThreadHolder extends RecyclerView.ViewHolder {
    /**
     * Static, so every holder shares both sizes, and each new holder recomputes them from its
     * activity (45 dp and 30 dp).
     */
    protected static int mLargePhotoSize;
    protected static int mRegularPhotoSize;

    ThreadFragment mFragment;
    Messager mActivity;

    protected ViewGroup viewGroup;


    /**
     * Must be set through updateHolderWithMessage before any method that reads its lock flag or
     * date.
     */
    public ThreadCache.Message mMessage;


    public ThreadHolder(ThreadFragment fragment, ViewGroup v) {
        super(v);

        mFragment = fragment;
        mActivity = (Messager) mFragment.getActivity();

        viewGroup = v;

        //convert the photo sizes from dp to pixels for the current screen density.
        mLargePhotoSize = ViewUtils.dipToPixels(mActivity, 45) ;
        mRegularPhotoSize = ViewUtils.dipToPixels(mActivity, 30);
    }


    public abstract void updateMeImage();

    public abstract void updateContactImage();

    public abstract void bindUpdatedData();

    public abstract boolean isInbox();

    public abstract Uri getMessageUri();

    public abstract void setMessageInOutbox();


    public void updateHolderWithMessage(ThreadCache.Message message) {
        this.mMessage = message;
    }

    /**
     * The confirmation dialog is only built inside the callback handed to the status manager, so
     * it depends on that manager invoking it.
     */
    protected void delete() {
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setTitle(R.string.delete_this_message);

                dialog.setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The message's lock flag is passed along so the delete utility can act on
                        // locked messages.
                        DeleteUtils.deleteMessage(mActivity, mFragment, viewGroup, getMessageUri(), mMessage.lock);
                    }
                });

                dialog.setNegativeButton(R.string.no_string, null);
                dialog.show();
            }
        }, true);
    }

    /**
     * For "Hi" the result is "Hi\n" plus the formatted time, and the span from index 2 to the end
     * shrinks the newline and timestamp to 70%. Empty text adds no newline, so the whole string is
     * shrunk. text must not be null because its length is read.
     */
    public SpannableString getMessageWithDate(String text) {
        String messageWithDate = text + (TextUtils.isEmpty(text) ? "" : "\n") + TimeFormat.go(mActivity, mMessage.date, false);
        SpannableString spannableString = new SpannableString(messageWithDate);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), text.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    protected void processMultiSelectClick() {
        // The position is looked up from the row view so that the URI set and the position list
        // stay paired for the same row.
        int position = mFragment.mList.getChildAdapterPosition(viewGroup);

        if(mFragment.mAdapter.mMultiSelectedMessageUris.contains(getMessageUri())) {
            mFragment.mAdapter.mMultiSelectedMessageUris.remove(getMessageUri());
            // Integer.valueOf makes this remove the stored value rather than the element at that
            // index.
            mFragment.mAdapter.mPositionRequestedToBeDeleted.remove(Integer.valueOf(position));
        } else {
            // Locked messages cannot be selected, and a notification asking to unlock is posted
            // instead.
            if(!mMessage.lock) {
                mFragment.mAdapter.mMultiSelectedMessageUris.add(getMessageUri());
                mFragment.mAdapter.mPositionRequestedToBeDeleted.add(position);
            } else {
                EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.unlock_message)));
            }
        }

        // Rebinding the row lets the adapter redraw its selected or unselected look.
        mFragment.mAdapter.notifyItemChanged(position);
    }

    protected void setSelected() {
        updateBackground(true);
    }

    public void setUnselected() {
        updateBackground(false);
    }

    /**
     * Each of the four tints applies the adapter's selected drawable or clears the background, and
     * any other tint leaves it unchanged.
     */
    protected void updateBackground(boolean selected) {
        switch (Preferences.sInstance.getAppTint()) {
            case LIGHT:
                viewGroup.setBackground(selected ? mFragment.mAdapter.mSelectedColor :
                        null);
                break;
            case DARK:
                viewGroup.setBackground(selected ? mFragment.mAdapter.mSelectedColor :
                        null);
                break;
            case GRAY:
                viewGroup.setBackground(selected ? mFragment.mAdapter.mSelectedColor :
                        null);
                break;
            case LIGHT_GRAY:
                viewGroup.setBackground(selected ? mFragment.mAdapter.mSelectedColor :
                        null);
                break;
            default:
                break;
        }
    }
}
