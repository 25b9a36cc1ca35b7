/*
 * Edits the signature stored for one conversation thread in a dialog with a single text field. The
 * thread id travels in the fragment arguments and is read back in onCreate. That id keys both the
 * lookup that prefills the field and the write made when OK is pressed. Saving runs on the shared
 * executor, and Cancel closes without writing.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.RobotoEditText;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;

public class SignatureFragment extends DialogFragment {
    private static final String THREAD_ID = "THREAD_ID";
    private Messager mActivity;
    int mThreadId;

    /**
     * Create instances through here, because onCreate reads the id from the arguments, which a
     * bare constructor leaves unset.
     */
    public static SignatureFragment newInstance(int threadId) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(THREAD_ID, threadId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Messager) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThreadId = getArguments().getInt(THREAD_ID);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LinearLayout parent = new LinearLayout(mActivity);
        // 16dp of padding on the left, top and right and none at the bottom, converted to pixels
        // for this screen.
        parent.setPadding(ViewUtils.dipToPixels(mActivity, 16.0f), ViewUtils.dipToPixels(mActivity, 16.0f), ViewUtils.dipToPixels(mActivity, 16.0f), 0);
        final RobotoEditText text = new RobotoEditText(mActivity);
        text.setHint(R.string.signature_hint);
        // Prefills only a non-empty saved signature and puts the cursor after its last character.
        if (!TextUtils.isEmpty(Preferences.sInstance.getThreadSpecificSignature(mThreadId))) {
            text.setText(Preferences.sInstance.getThreadSpecificSignature(mThreadId));
            text.setSelection(text.getText().length());
        }
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        parent.addView(text);
        builder.setView(parent);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ExecutorManager.mExecutor.execute(new Runnable() {
                    public void run() {
                        // The text is read when the task runs and saved as it is, so an empty
                        // field stores an empty string.
                        Preferences.sInstance.setThreadSpecificSignature(mThreadId, text.getText().toString());
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;
        return dialog;
    }

    public void show(Messager activity) {
        try {
            // Showing after the activity has saved its state throws IllegalStateException, which
            // is printed, and the dialog is not shown.
            super.show(activity.getSupportFragmentManager(), SignatureFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
