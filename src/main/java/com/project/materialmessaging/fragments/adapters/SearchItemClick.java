/*
 * Click handler for a search row: it holds the ids of the message bound to the row and, on click,
 * asks the conversations cache for a fresh copy of that thread, answered through a
 * RetrieveListener.
 */
package com.project.materialmessaging.fragments.adapters;

import android.view.View;

import com.project.materialmessaging.caches.ConversationsCache;

class SearchItemClick implements View.OnClickListener {
    public long mThreadId;
    public long mMessageId;
    final SearchAdapter.SearchHolder holder;

    SearchItemClick(SearchAdapter.SearchHolder holder) {
        this.holder = holder;
        // -1 marks ids that no bind has set yet.
        mThreadId = -1l;
        mMessageId = -1l;
    }

    @Override
    public void onClick(View v) {
        ConversationsCache.sInstance.getFresh(holder.mContext, mThreadId, new RetrieveListener(this));
    }
}
