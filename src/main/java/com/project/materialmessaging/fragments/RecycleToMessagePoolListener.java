/*
 * When the RecyclerView recycles a message row, hands the row's message object back to MessagePool
 * for reuse. The message type picks either the SMS pool or the MMS pool.
 */
package com.project.materialmessaging.fragments;

import android.support.v7.widget.RecyclerView;

import com.project.materialmessaging.caches.MessagePool;
import com.project.materialmessaging.caches.ThreadCache;
import com.project.materialmessaging.fragments.holders.ThreadHolder;

class RecycleToMessagePoolListener implements RecyclerView.RecyclerListener {
    final ThreadFragment fragment;

    RecycleToMessagePoolListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder in this list must be a ThreadHolder; any other type throws
        // ClassCastException.
        ThreadHolder threadHolder = (ThreadHolder) holder;
        switch (threadHolder.mMessage.type) {
            case SMS:
                MessagePool.recycleSms((ThreadCache.SmsMessage) threadHolder.mMessage);
                return;
            case MMS:
                MessagePool.recycleMms((ThreadCache.MmsMessage) threadHolder.mMessage);
                return;
            // Messages of any other type are not pooled and are left as they are.
            default:
                return;
        }
    }
}
