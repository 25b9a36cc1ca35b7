/*
 * Asks the user for a URL and turns it into an image attachment for one conversation thread. The
 * thread id travels through the fragment arguments from newInstance into mThreadId in onCreate. On
 * OK, input that is not an http or https URL only posts a LocalNotification on the default
 * EventBus. A valid URL is handed to MessageManager on the shared executor as the action string of
 * an otherwise empty Intent. Cancel or dismissal does nothing.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.classes.RobotoEditText;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.MessageManager;
import com.project.materialmessaging.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class ImageUrlFragment extends DialogFragment {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String THREAD_ID = "THREAD_ID";
    Messager mActivity;
    /**
     * Target thread for the attachment, read from the arguments in onCreate, so the fragment must
     * be created through newInstance.
     */
    int mThreadId;

    public static ImageUrlFragment newInstance(int threadId) {
        ImageUrlFragment fragment = new ImageUrlFragment();
        Bundle args = new Bundle();
        args.putInt(THREAD_ID, threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Messager) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThreadId = getArguments().getInt(THREAD_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LinearLayout layout = new LinearLayout(mActivity);
        // The padding is 16dp on the left, top and right and zero at the bottom, converted to
        // pixels for this screen.
        layout.setPadding(ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), ViewUtils.dipToPixels(mActivity, 16), 0);
        final RobotoEditText text = new RobotoEditText(mActivity);
        text.setHint(R.string.enter_url_here);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(text);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when OK is pressed, so whatever is typed at that moment is
                // used.
                final String url = text.getText().toString();
                if (!URLUtil.isNetworkUrl(url)) {
                    EventBus.getDefault().post(new LocalNotification(mActivity.getString(R.string.not_a_valid_url)));
                } else {
                    // Attachment processing runs on the shared executor instead of in the click
                    // handler.
                    ExecutorManager.mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // The URL is carried in the intent's action field rather than its
                            // data, and processMmsAttachmentSelection receives it under the
                            // IMAGE_URL selection kind.
                            intent.setAction(url);
                            MessageManager.sInstance.processMmsAttachmentSelection(mActivity, mThreadId, ThreadFragment.IMAGE_URL, intent);
                        }
                    });
                }
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppCompatDialogAnimation;
        return dialog;
    }

    /**
     * Swallows IllegalStateException from the fragment manager, for example after state is saved,
     * so the dialog silently fails to appear.
     */
    public void show(Messager activity) {
        try {
            show(activity.getSupportFragmentManager(), ImageUrlFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
