/*
 * Adapter variant fed by a CursorLoader: it queries the conversation URI of the thread id passed
 * in the loader arguments, and on each load swaps in the new cursor. It then chooses the
 * RecyclerView notification by comparing old and new row counts: growth inserts the new rows and
 * follows them when the user is near the bottom; shrinking removes one row or refreshes all,
 * guided by the pending deletion positions; equal counts refresh the visible rows; otherwise all
 * rows are inserted. A reset swaps back to an empty DummyCursor.
 */
package com.project.materialmessaging.fragments.adapters;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.ThreadFragment;

/**
 * Used only for messages that are loaded through a CursorLoader
 */
public class ThreadAdapterWithCallbacks extends ThreadAdapter implements LoaderCallbacks<Cursor>
{
    /**
     * Key for the thread id in the loader's args bundle; onCreateLoader reads it with getLong, so
     * args must be non-null.
     */
    public final static String THREAD_ID = "THREAD_ID";

    /**
     * Columns requested from the conversation URI, covering both SMS and MMS fields, with
     * transport_type first.
     */
    public static final String[] PROJECTION =
    {
            "transport_type",
            "_id",
            "thread_id",
            "address",
            "body",
            "date",
            "date_sent",
            "read",
            "type",
            "status",
            "locked",
            "error_code",
            "tr_id",
            "m_id",
            "sub",
            "sub_cs",
            "date",
            "date_sent",
            "read",
            "m_type",
            "msg_box",
            "d_rpt",
            "rr",
            "err_type",
            "locked",
            "st",
            "text_only"
    };

    // ---------------------------------------------------------------------------------------------
    // PRIVATE

    private Messager mActivity;
    /**
     * Set to the same objects as the base class fields; base methods keep using their own copies.
     */
    ThreadFragment mFragment;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ThreadAdapterWithCallbacks(Messager activity, ThreadFragment fragment)
    {
        super(activity, fragment);

        this.mActivity = activity;
        this.mFragment = fragment;
    }

    // ---------------------------------------------------------------------------------------------
    // CURSOR LOADER CALLBACKS

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // Loads every row of the thread, with no selection and no sort order, using PROJECTION.
        return new CursorLoader(mActivity, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, args.getLong(THREAD_ID)), PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data)
    {
        if (data != null)
        {
            // Taken before the swap; a closed cursor counts as zero.
            int previousCount = (getCursor().isClosed() ? 0 : getItemCount());

            // Display data
            swapCursor(data);

            // Growth after a non-empty load, such as 10 rows becoming 11.
            if (previousCount != 0 && previousCount < getItemCount())
            {
                // Follow new messages if the user is at the bottom
                if (mFragment.mLayoutManager.findLastVisibleItemPosition() >= getItemCount() - 2)
                {
                    notifyItemRangeInserted(previousCount, getItemCount() - previousCount);

                    // State changes are suspended while the scroll runs, then re-enabled at 500
                    // ms, after the scroll starts at 250 ms.
                    mFragment.mHideHelperScrollListener.skipStateChangeRequests = true;

                    // Scroll to very bottom
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mFragment.mLayoutManager.smoothScrollToPosition(mFragment.mList, null, getItemCount() - 1);
                        }
                    }, 250);

                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mFragment.mHideHelperScrollListener.skipStateChangeRequests = false;
                        }
                    }, 500);
                }
                else
                {
                    // Append new items without scrolling
                    notifyItemRangeInserted(previousCount, getItemCount() - previousCount);
                }
            }
            else if (previousCount != 0 && previousCount > getItemCount())
            {
                // No queued position or several queued positions give a full refresh; exactly one
                // gives an animated removal at that position.
                if (mPositionRequestedToBeDeleted.size() == 0)
                {
                    notifyDataSetChanged();
                }
                else if (mPositionRequestedToBeDeleted.size() > 1)
                {
                    // Several items removed, refresh everything
                    notifyDataSetChanged();
                }
                else
                {
                    // Remove item that was just deleted
                    notifyItemRemoved((Integer) mPositionRequestedToBeDeleted.get(0));
                }

                // Cleared so the next shrinking load doesn't reuse stale positions.
                mPositionRequestedToBeDeleted.clear();
            }
            else if (previousCount != 0 && previousCount == getItemCount())
            {
                // Refresh visible items
                int topVisiblePosition = mFragment.mLayoutManager.findFirstVisibleItemPosition();
                int bottomVisiblePosition = mFragment.mLayoutManager.findLastVisibleItemPosition();
                // The range starts one row above the first visible row and spans one row past the
                // visible count: top 3 and bottom 8 give 7 items starting at 2, which is positions
                // 2 to 8.
                int itemsToRefresh = (bottomVisiblePosition - topVisiblePosition) + 2;

                // Issue item updates
                notifyItemRangeChanged(topVisiblePosition - 1, itemsToRefresh);
            }
            else
            {
                // First load
                notifyItemRangeInserted(previousCount, getItemCount() - previousCount);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Swapping in an empty DummyCursor stops the adapter from reading the loader's cursor; the
        // full notify then clears the list.
        swapCursor(new DummyCursor());
        notifyDataSetChanged();
    }

}
