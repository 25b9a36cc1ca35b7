package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.utils.ArrayAdapterBuilder;

/**
 * Shows the attach menu, anchored to the attach button, once this is the default messaging app.
 */
class ShowAttachMenuCallback implements DefaultMessagingAppStatusManager.DefaultMessagingAppResult {
        final ThreadFragment fragment;

        ShowAttachMenuCallback(ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void isDefaultMessagingApp() {
            // Menu entries come from the message_menu_array resource, each drawn with the default
            // list item layout.
            final ArrayAdapter adapter = ArrayAdapterBuilder.createFromResource(fragment.mActivity, R.array.message_menu_array, R.layout.simple_list_item_default_item);

            // The popup is stored on the activity so closePopupWindow can dismiss it later.
            fragment.mActivity.messageContextPopup = fragment.mActivity.initPopupWindow(adapter);
            // The anchor, adapter and click listener are all set before show() is called.
            fragment.mActivity.messageContextPopup.setAnchorView(fragment.mAttachMms);
            fragment.mActivity.messageContextPopup.setAdapter(adapter);
            // The click listener receives this callback and reaches the fragment through it.
            fragment.mActivity.messageContextPopup.setOnItemClickListener(new AttachMenuClickListener(this));
            fragment.mActivity.messageContextPopup.show();
        }
    }
