/*
 * Shows SMS search results in a RecyclerView, one row per cursor row, with the first match of the
 * fragment's query highlighted in the message body. Contact names are resolved off the main thread
 * by ContactNameLookup, cached per address, and written back through the shared main-looper
 * handler. Each holder owns a SearchItemClick that carries the bound row's message and thread ids;
 * a click fetches the conversation, closes search and then opens the thread.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.ResourceUtils;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {

    /**
     * Starts as a DummyCursor so counting and binding work before any results arrive; swapCursor
     * and clear replace it.
     */
    private Cursor mCursor;
    Messager mContext;
    private ConversationsFragment mFragment;
    /**
     * Static, so every adapter shares it; the lookup and retrieve helpers post to it so view
     * updates and the delayed open run on the main thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps address to contact name, holding up to 100 entries; clear evicts them all along with
     * the results.
     */
    LruCache<String, String> mNames;

    public SearchAdapter(Messager context, ConversationsFragment fragment) {
        mCursor = new DummyCursor();
        mNames = new LruCache<String, String>(100);
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Closes the current cursor before replacing it, so nothing should keep reading the old one
     * afterwards.
     */
    public void clear() {
        mCursor.close();
        mCursor = new DummyCursor();
        notifyDataSetChanged();
        mNames.evictAll();
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as zero rows instead of being queried.
        if(mCursor.isClosed()) return 0;
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        mCursor.moveToPosition(position);
        String message = mCursor.getString(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY));
        // Case-insensitive search: body "Hello World" with query "wor" gives start 6, so the span
        // below covers characters 6 to 9, "Wor".
        int start = message.toLowerCase().indexOf(mFragment.mSearchQuery.toLowerCase());
        Spannable spanMessage = new SpannableString(message);
        // Highlight the first match of the search query
        if(start != -1) {
            spanMessage.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(ResourceUtils.getResIdFromAttribute(mContext, R.attr.colorControlHighlight))), start, start + mFragment.mSearchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mMessage.setText(spanMessage, TextView.BufferType.SPANNABLE);
        String address = mCursor.getString(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
        // The click listener is reused across binds, so both ids must be refreshed on every bind
        // for a click to open the row now shown.
        holder.mClickListener.mMessageId = mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID));
        holder.mClickListener.mThreadId = mCursor.getLong(mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID));
        // The lookup keeps a reference to this holder; its name lands only if the holder still
        // shows this address when the lookup finishes. Until then the row shows the address.
        holder.mAddress = address;
        // A missing or empty cache entry counts as unresolved and starts a lookup; binding the
        // same address again before it finishes starts another.
        if(TextUtils.isEmpty(mNames.get(address))) {
            holder.mContactName.setText(address);
            ExecutorManager.mExecutor.execute(new ContactNameLookup(this, address, holder));
        } else {
            holder.mContactName.setText(mNames.get(address));
        }
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHolder(mContext, mFragment,
                mContext.getLayoutInflater().inflate(R.layout.search_item, parent, false));
    }

    /**
     * Sends no change notification; callers notify, as the loader callbacks do with their range
     * calls.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * mAddress records the address last bound, so a name lookup that finishes after the holder was
     * rebound is dropped.
     */
    public static class SearchHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.contact_name) TextView mContactName;
        @InjectView(R.id.message) TextView mMessage;
        ConversationsFragment mFragment;
        Messager mContext;
        SearchItemClick mClickListener;
        String mAddress;

        public SearchHolder(Messager context, ConversationsFragment fragment, View item) {
            super(item);
            // Created once per holder and reused for every row it shows; on click it reaches the
            // context back through this holder.
            mClickListener = new SearchItemClick(this);
            mContext = context;
            mFragment = fragment;
            ButterKnife.inject(this, item);
            item.setOnClickListener(mClickListener);
        }


    }
}
