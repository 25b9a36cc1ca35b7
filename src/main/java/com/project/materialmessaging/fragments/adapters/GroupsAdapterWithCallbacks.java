/*
 * Loads contact groups that have members with phone numbers and shows them in the activity's
 * popup. When a group is picked, its contacts are fetched on the ExecutorManager executor and a
 * GroupSelectionFragment is shown on the main thread. A ConditionVariable ties the pick to the
 * dismiss handling: a pick closes it, and the dismiss handler waits on it before it destroys the
 * loader. The main-thread Handler brings each background step back to the UI.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.GroupSelectionFragment;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.ContactUtils;

import java.util.ArrayList;

public class GroupsAdapterWithCallbacks extends GroupsAdapter implements
        LoaderManager.LoaderCallbacks<Cursor> {

    Messager mActivity;
    ThreadFragment mFragment;
    /**
     * Bound to the main looper, so the posted runnables below run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts open, so a dismiss with no group picked does not wait before it destroys the loader.
     */
    ConditionVariable mDestroyLock = new ConditionVariable(true);

    public GroupsAdapterWithCallbacks(Messager activity, ThreadFragment fragment) {
        super(activity);

        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the groups summary for the title, the id and the count of members with phone
        // numbers.
        return new CursorLoader(
                mActivity,
                ContactsContract.Groups.CONTENT_SUMMARY_URI,
                new String[]{
                        ContactsContract.Groups.TITLE,
                        ContactsContract.Groups._ID,
                        ContactsContract.Groups.SUMMARY_WITH_PHONES
                },
                ContactsContract.Groups.SUMMARY_WITH_PHONES + "> 0",
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only a non-null cursor builds and shows the popup; a null result does nothing.
        if (data != null) {
            mFragment.mContactGroupsAdapter.swapCursor(data);
            mActivity.messageContextPopup =
                    mActivity.initPopupWindow(mFragment.mContactGroupsAdapter);
            mActivity.messageContextPopup.setAdapter(mFragment.mContactGroupsAdapter);
            mActivity.messageContextPopup.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView parent, final View view,
                                                final int position, final long id) {
                            // Closed before any work starts, so a dismiss handler that runs
                            // meanwhile waits until the contacts are loaded.
                            mDestroyLock.close();
                            mActivity.closePopupWindow();
                            mActivity.showChipsProgress();
                            ExecutorManager.mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the executor thread, so the contacts lookup stays
                                    // off the UI thread.
                                    final ArrayList<Contact> contacts = ContactUtils.getContacts(
                                            mActivity, getGroupId(position));
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reopened on the main thread before the fragment is
                                            // shown, which frees any dismiss handler that is
                                            // waiting.
                                            mDestroyLock.open();
                                            mActivity.hideChipsProgress();
                                            GroupSelectionFragment.newInstance(contacts)
                                                    .show(mActivity);
                                        }
                                    });
                                }
                            });
                        }
                    });
            mActivity.messageContextPopup.setOnDismissListener(
                    // destroy the loader once any pending group lookup has finished
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The wait happens on the executor so that blocking never stalls the
                            // UI thread.
                            ExecutorManager.mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Waits at most 5000 ms, which is five seconds; after that the
                                    // loader is destroyed even if the lock is still closed.
                                    mDestroyLock.block(5000);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The exception is printed instead of thrown, so a
                                            // destroy that comes after the fragment's state has
                                            // changed does not crash the UI thread.
                                            try {
                                                mFragment.getLoaderManager().destroyLoader(5);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
            );
            // Shown only after the adapter and both listeners are in place.
            mActivity.messageContextPopup.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swaps in an empty DummyCursor so that the fragment's adapter stops reading the loader's
        // cursor once the loader resets it.
        mFragment.mContactGroupsAdapter.swapCursor(new DummyCursor());
        mFragment.mContactGroupsAdapter.notifyDataSetChanged();
    }
}
