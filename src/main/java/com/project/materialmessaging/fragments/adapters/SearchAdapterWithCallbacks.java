/*
 * Adds loader callbacks to the search adapter: the term passed in the loader arguments becomes a
 * query on the SMS/MMS provider's search URI, and each finished cursor replaces the shown results
 * through remove-then-insert range notifications.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.ConversationsFragment;

public class SearchAdapterWithCallbacks extends SearchAdapter implements LoaderManager.LoaderCallbacks {

    public static String SEARCH_FOR="SEARCH_FOR";
    private Messager mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SearchAdapterWithCallbacks(Messager context, ConversationsFragment fragment) {
        super(context, fragment);
        mContext = context;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The arguments bundle must not be null and should hold SEARCH_FOR.
        String searchFor = args.getString(SEARCH_FOR);
        // The query goes as typed into the "pattern" parameter of the provider's search URI;
        // the URI builder encodes it.
        Uri searchUri = Telephony.MmsSms.SEARCH_URI.buildUpon().appendQueryParameter("pattern",
                searchFor).build();
        return new CursorLoader(mContext, searchUri, null, null, null, null);
    }

    public void onLoadFinished(Loader loader, final Cursor data) {
        if(data != null ) {
            // The old size is read before the swap because getItemCount follows the current
            // cursor; for example, 5 old rows are removed as range 0 to 4, then the new cursor's
            // count is inserted. Null data leaves the old results in place.
            int size = getItemCount();
            swapCursor(new DummyCursor());
            notifyItemRangeRemoved(0, size);
            swapCursor(data);
            notifyItemRangeInserted(0, getItemCount());
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Untyped entry point of the raw LoaderCallbacks interface; it casts the data and forwards
        // it to the Cursor overload.
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the reference to the loader's cursor by swapping in an empty one and redrawing.
        swapCursor(new DummyCursor());
        notifyDataSetChanged();
    }


}
