/*
 * Keeps a conversation list in step with the telephony threads provider through a support-library
 * loader. onCreateLoader queries every thread with at least one message, newest first. When a load
 * finishes, updateDifferences turns both the current and the incoming cursor into MessageThread
 * lists through the shared ConversationsCache and swaps in the new cursor. It then sends per-row
 * removed, changed and inserted notifications instead of a full refresh. A loader reset clears the
 * cache and falls back to an empty DummyCursor.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Threads;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.classes.MessageThread;

import java.util.ArrayList;

public class ConversationsAdapterWithCallbacks extends ConversationsAdapter implements LoaderCallbacks {
    private Messager mMessager;
        public static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        public static final String[] ALL_THREADS_PROJECTION = {"_id", "date", Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR, Threads.HAS_ATTACHMENT};
        public static final String DEFAULT_SORT_ORDER = "date DESC";
    
    public ConversationsAdapterWithCallbacks(Messager context, ConversationsFragment fragment) {
        super(context, fragment);
        
        this.mMessager = context;
    }
    
    @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The selection drops threads whose message count is zero; the value is written
            // inline, so no selection arguments are passed.
            return new CursorLoader(mMessager, sAllThreadsUri, ALL_THREADS_PROJECTION, "message_count > 0", null, DEFAULT_SORT_ORDER);
        }
    
        /**
         * Starts from before the first row, so the result holds one thread per row in cursor order
         * wherever the cursor was left; getNewThreads does the same for the incoming cursor.
         */
        private ArrayList getOldThreads(Cursor oldCursor) {
            ArrayList oldThreads = new ArrayList();
            
            oldCursor.moveToPosition(-1);
            while (oldCursor.moveToNext()) {
                oldThreads.add(ConversationsCache.sInstance.getThread(mMessager, oldCursor));
            }
            
            return oldThreads;
        }
        
        private ArrayList getNewThreads(Cursor newCursor) {
            ArrayList newThreads = new ArrayList();
            
            newCursor.moveToPosition(-1);
            while (newCursor.moveToNext()) {
                newThreads.add(ConversationsCache.sInstance.getThread(mMessager, newCursor));
            }
            
            return newThreads;
        }
        
        /**
         * Both lists are built before swapCursor, because afterwards getCursor returns the new
         * cursor. Matching uses indexOf, so it depends on MessageThread's equals. Example: old
         * rows 0,1,2,3 with rows 1 and 2 gone: row 1 is removed at 1, row 2 at 2-1=1, and row 3 is
         * taken to sit at 3-2=1.
         */
        private void updateDifferences(Cursor newCursor) {
            ArrayList oldThreads = getOldThreads(getCursor());
            ArrayList newThreads = getNewThreads(newCursor);
            
            // Set the new cursor
            swapCursor(newCursor);
            
            // See what has been removed or changed
            int removed = 0;
            for (MessageThread thread : (ArrayList<MessageThread>) oldThreads) {
                int index = newThreads.indexOf(thread);
                
                // The thread got removed
                if (index == -1) {
                    // The position recorded when the old cursor was read, less the rows above it
                    // already removed, since the list has shifted up by those.
                    notifyItemRemoved(thread.position - removed++);
                }
                // Thread could/was changed
                else {
                    MessageThread newThread = (MessageThread) newThreads.get(index);
                    // Where the row stands now, after the removals above it
                    thread.position -= removed;
                    
                    // Only a thread whose content differs gets a change notification, and the
                    // instance held in the cache is updated in place from the new one.
                    if (thread.needsUpdate(newThread)) {
                        // Change the "old" one (newly in use now)
                        MessageThread oldThread = ConversationsCache.sInstance.get(thread.id);
                        if (oldThread != null) {
                            oldThread.update(newThread);
                        }
                        
                        // Update the view at the row it has now; insertions come after
                        notifyItemChanged(thread.position);
                    }
                }   
            }
            
            // Add the new conversations
            for (MessageThread thread : (ArrayList<MessageThread>) newThreads) {
                // A thread absent from the old list is inserted at the position read from the new
                // cursor, after all removals have been sent.
                if (oldThreads.indexOf(thread) == -1) {
                    notifyItemInserted(thread.position);
                }
            }
        }
    
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (Cursor) data);
        }
        public void onLoadFinished(Loader loader, final Cursor cursor) {
            if (cursor != null) {
                updateDifferences(cursor);
            }
        }
        
        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the cached threads, then swaps in an empty DummyCursor and refreshes the whole
            // list, because the loader's cursor is no longer to be read after a reset.
            ConversationsCache.sInstance.clear();
            swapCursor(new DummyCursor());
            notifyDataSetChanged();
        }
}
