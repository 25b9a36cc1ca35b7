/*
 * Loads the starred contacts and turns them into a two-step picker shown in the activity's context
 * popup. When the load finishes, the cursor goes into the fragment's favorites adapter and a popup
 * lists those contacts. Choosing one reads that contact's phone numbers on the executor, then back
 * on the main thread replaces the popup with "(type) number" entries. Choosing one of those adds a
 * chip for that number. Dismissing the popup destroys the loader, but a ConditionVariable holds
 * that off while a contact's numbers are still being fetched.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import android.widget.ArrayAdapter;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.utils.ContactUtils;

import java.util.ArrayList;

public class FavoritesAdapterWithCallbacks extends FavoritesAdapter implements android.support.v4.app.LoaderManager.LoaderCallbacks {    
    ThreadFragment mFragment;
    Messager mActivity;
    /**
     * Main-thread handler that carries results from executor tasks back onto the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts open, so dismissing the popup without choosing a contact lets the loader be destroyed
     * at once; it is closed only between a contact click and the number list being shown.
     */
    ConditionVariable mDestroyLock = new ConditionVariable(true);
    
		public FavoritesAdapterWithCallbacks(Messager activity, ThreadFragment fragment) {
		    super(activity);
		    
			this.mActivity = activity;
			this.mFragment = fragment;
		}
    
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
		    // Queries the name, thumbnail URI and id of contacts whose starred flag is 1, with no
		    // sort order.
		    return new CursorLoader(mActivity,
	                                ContactsContract.Contacts.CONTENT_URI,
	                                new String[] { ContactsContract.Contacts.DISPLAY_NAME,
	                                               ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
	                                               ContactsContract.Contacts._ID },
	                                ContactsContract.Contacts.STARRED + "=?",
	                                new String[] { "1" },
	                                null);
		}

		public void onLoadFinished(Loader loader, Cursor cursor) {
			if (cursor != null) {
                // Hands the cursor to the fragment's favorites adapter, and the popup below is
                // built around that same adapter.
                mFragment.mContactFavoritesAdapter.swapCursor(cursor);
                
                mActivity.messageContextPopup = mActivity.initPopupWindow(mFragment.mContactFavoritesAdapter);
                mActivity.messageContextPopup.setAdapter(mFragment.mContactFavoritesAdapter);
                mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, final int position, long id) {
                        // Keep the loader alive until the number list is shown
                        mDestroyLock.close();
                        
                        // The lock is closed before the popup is closed, so a destroy started by a
                        // dismiss waits until the number list is up.
                        mActivity.closePopupWindow();
                        
                        // Phone numbers are read off the main thread, and the name and photo URI
                        // for the same position are read with them so the chip can be built later.
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<Pair<String, String>> list = ContactUtils.phoneNumbersAndTypeFromContactId(mActivity, getContactId(position));
                                final String item = getItem(position);
                                final Uri photoUri = getPhotoUri(position);
                                
                                // Construct the display list as "(type) number"
                                final ArrayList<String> displayList = new ArrayList<String>();
                                for (Pair<String, String> pair : list) {
                                    displayList.add("(" + pair.second + ") " + pair.first);
                                }

                                // Opening the lock on the main thread, just before the number
                                // popup is shown, releases any destroy waiting in the dismiss
                                // listener.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDestroyLock.open();
                                        
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, R.layout.message_context_popup_item, displayList);
                                        
                                        mActivity.messageContextPopup = mActivity.initPopupWindow(arrayAdapter);
                                        mActivity.messageContextPopup.setAdapter(arrayAdapter);
                                        
                                        mActivity.messageContextPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(final AdapterView parent, View view, final int numberPosition, long id) {
                                                // The chip is added and the popup dismissed 250 ms
                                                // after the tap; the label is "(type) contact name",
                                                // with the chosen number and the contact's photo.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String number = list.get(numberPosition).first;
                                                        
                                                        mFragment.mChipsManager.addRawChip("(" + list.get(numberPosition).second + ") " + item, number, photoUri);
                                                        mActivity.messageContextPopup.dismiss();
                                                    }
                                                }, 250);
                                            }
                                        });
                                        
                                        mActivity.messageContextPopup.show();
                                    }
                                });
                            }
                        });
                    }
                });
                
                mActivity.messageContextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Destroy the loader
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Wait up to 5 seconds for the lock to open; past that, assume something went wrong
                                mDestroyLock.block(5000);
                                
                                // Destroying the loader is posted back to the main thread because
                                // the wait above runs on the executor; any exception from
                                // destroyLoader is only printed.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mFragment.getLoaderManager().destroyLoader(6);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                        
                    }
                });
                
                mActivity.messageContextPopup.show();
			}
		}
		
        @Override	    
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (Cursor) data);
        }
    
		@Override
		public void onLoaderReset(Loader loader) {
		    // Empties the favorites adapter with a DummyCursor; swapCursor already notifies, and
		    // the list is notified once more after it.
		    mFragment.mContactFavoritesAdapter.swapCursor(new DummyCursor());
			mFragment.mContactFavoritesAdapter.notifyDataSetChanged();
		}
	}
