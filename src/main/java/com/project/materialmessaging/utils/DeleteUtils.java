/*
 * Deletes SMS and MMS rows on the shared background executor, then updates the app around the
 * deletion: the conversation cache, failed-message flags and notifications, the widget, and
 * EventBus events that tell the lists to reload. Whole threads are removed with the thread_id and
 * locked=0 selections, selected messages by their content URIs, and a single message by its URI.
 * Locked messages are kept in every path. For whole threads, processLockedCountSync runs before
 * the delete, so the caller knows whether the thread will survive. A surviving thread stays in the
 * cache, and the user gets a partial-deletion notice.
 */
package com.project.materialmessaging.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.ViewGroup;
import android.widget.ListView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.MmsWidgetProvider;
import com.project.materialmessaging.R;
import com.project.materialmessaging.caches.ConversationsCache;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.fragments.ConversationsFragment;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.CursorChangeCallback;
import com.project.materialmessaging.fragments.classes.NotifyConversationUpdated;
import com.project.materialmessaging.fragments.classes.ReloadConversationList;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.NotificationManager;
import com.project.materialmessaging.mms.wrappers.SqliteWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeleteUtils {

	/**
	 * Handles each thread id in turn on the executor. The raw list is cast to ArrayList<Integer>,
	 * so any element that is not an Integer fails with a ClassCastException during the loop.
	 */
	public static void deleteAllConversations(final Messager activity,
			final ConversationsFragment conversationsFragment, final ArrayList threadIds) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				activity.showProgress();
				for (Integer id : (ArrayList<Integer>) threadIds) {
					// Runs before the deletes, which remove only unlocked rows, so the result
					// tells whether anything in this thread will remain.
					boolean hasLocked = processLockedCountSync(activity, id);
					SqliteWrapper.delete(activity, activity.getContentResolver(),
							Telephony.Sms.CONTENT_URI,
							"thread_id" + "=? AND + locked=0",
							new String[]{Integer.toString(id)});
					SqliteWrapper.delete(activity, activity.getContentResolver(),
							Telephony.Mms.CONTENT_URI,
							"thread_id" + "=? AND + locked=0",
							new String[]{Integer.toString(id)});
					// Only a thread with no locked messages left is dropped from
					// ConversationsCache. A thread with locked messages stays listed and the user
					// is told the deletion was partial.
					if (!hasLocked) {
						ConversationsCache.sInstance.clear(id);
					} else {
						EventBus.getDefault().post(new LocalNotification(activity.getString(R.string.message_deleted_partially)));
					}
					// Restarting after each thread lets the conversation list show deletions one
					// thread at a time instead of all at the end.
					conversationsFragment.restartLoader();
					// Pause before handling the next thread
					SystemClock.sleep(1000L);
				}
				// Queued once, after every thread is handled, 500 ms later on the fragment's
				// handler. It ends the multi-select mode and hides the progress indicator shown at
				// the start.
				conversationsFragment.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (conversationsFragment.mAdapter != null) {
							conversationsFragment.mAdapter.clearMultiSelect(true);
						}
						if (activity != null) {
							activity.hideProgress();
							MmsWidgetProvider.notifyDatasetChanged(activity);
						}
					}
				}, 500);
			}
		});
	}

	public static void deleteAllSelectedMessages(final Messager activity,
			final ThreadFragment threadFragment, final ArrayList selectedMessages, final int threadId) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				activity.showProgress();
				ArrayList<ContentProviderOperation> smsDeleteSet = new ArrayList<>();
				ArrayList<ContentProviderOperation> mmsDeleteSet = new ArrayList<>();
				for (String message : ((ArrayList<String>) selectedMessages)) {
					if (message.contains("sms")){
						smsDeleteSet.add(ContentProviderOperation.newDelete(Uri.parse(message))
								.withSelection("locked=0", null).build());
					} else {
						mmsDeleteSet.add(ContentProviderOperation.newDelete(Uri.parse(message))
								.withSelection("locked=0", null).build());
					}
				}

				try {
					// Empty batches are skipped. Both batches sit in one try, so if the SMS batch
					// throws, the MMS batch is never applied and the UI steps below still run.
					if (smsDeleteSet.size() > 0) {
						activity.getContentResolver().applyBatch("sms", smsDeleteSet);
					}
					if (mmsDeleteSet.size() > 0) {
						activity.getContentResolver().applyBatch("mms", mmsDeleteSet);
					}
				} catch (RemoteException | OperationApplicationException ignored) {}

				if (threadFragment.mAdapter != null) {
					// Clearing is deferred until the adapter reports its next cursor change, so
					// the selection stays in place until the updated data arrives.
					threadFragment.mAdapter.mCursorChangeCallbacks.add(new CursorChangeCallback() {
						@Override
						public void onCursorChanged() {
							threadFragment.mAdapter.clearMultiSelect(true);
						}
					});
				}
				if (activity != null) {
					activity.hideProgress();
					MmsWidgetProvider.notifyDatasetChanged(activity);
				}

				// The failed flag and failed notification are cleared for the whole thread,
				// whichever messages were picked.
				Preferences.sInstance.setHasFailedMessages(threadId, false);
				NotificationManager.sInstance.clearFailedNotification(threadId);
				EventBus.getDefault().post(new ReloadConversationList());
			}
		});
	}

	/**
	 * Deletes every unlocked message in the thread shown by the fragment. If nothing locked
	 * remains, it clears the cache and leaves the thread view through a posted back press.
	 * Otherwise the view stays open and a partial-deletion notice is posted.
	 */
	public static void deleteAllUnlockedMessages(final Messager activity,
			final ThreadFragment threadFragment, final int threadId) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				activity.showProgress();
				boolean hasLocked = processLockedCountSync(activity, threadId);
				SqliteWrapper.delete(activity, activity.getContentResolver(),
						Telephony.Sms.CONTENT_URI,
						"thread_id" +
								"=? AND + locked=0",
						new String[]{Integer.toString(threadId)});
				SqliteWrapper.delete(activity, activity.getContentResolver(),
						Telephony.Mms.CONTENT_URI,
						"thread_id" +
								"=? AND + locked=0",
						new String[]{Integer.toString(threadId)});
				NotificationManager.sInstance.clearFailedNotification(threadId);
				MmsWidgetProvider.notifyDatasetChanged(activity);
				EventBus.getDefault().post(new ReloadConversationList());
				threadFragment.mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the fragment's handler and resets the helper scroll listener
						// using whether the thread is still showing.
						threadFragment.mHideHelperScrollListener.setDefault(activity.isThreadShowing());
					}
				});
				if (!hasLocked) {
					ConversationsCache.sInstance.clear(threadId);
					threadFragment.mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Posted through the handler rather than called directly from the
							// executor thread.
							activity.onBackPressed();
						}
					});
				} else {
					EventBus.getDefault().post(new LocalNotification(activity.getString(R.string.message_deleted_partially)));
				}
				if (activity != null) {
					activity.hideProgress();
					MmsWidgetProvider.notifyDatasetChanged(activity);
					NotificationManager.sInstance.clearRegularNotification(threadId);
				}
			}
		});
	}

	/**
	 * Uses the same deletion and cache rules as the fragment overload but does no navigation.
	 * ReloadConversationList is posted only after the progress and notification updates.
	 */
	public static void deleteAllUnlockedMessages(final Messager activity, final int threadId) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				activity.showProgress();
				boolean hasLocked = processLockedCountSync(activity, threadId);
				SqliteWrapper.delete(activity, activity.getContentResolver(),
						Telephony.Sms.CONTENT_URI,
						"thread_id" +
								"=? AND + locked=0",
						new String[]{Integer.toString(threadId)});
				SqliteWrapper.delete(activity, activity.getContentResolver(),
						Telephony.Mms.CONTENT_URI,
						"thread_id" +
								"=? AND + locked=0",
						new String[]{Integer.toString(threadId)});
				if (!hasLocked) {
					ConversationsCache.sInstance.clear(threadId);
				} else {
					EventBus.getDefault().post(new LocalNotification(activity.getString(R.string.message_deleted_partially)));
				}
				if (activity != null) {
					activity.hideProgress();
					MmsWidgetProvider.notifyDatasetChanged(activity);
					NotificationManager.sInstance.clearRegularNotification(threadId);
				}
				EventBus.getDefault().post(new ReloadConversationList());
			}
		});
	}

	public static void deleteMessage(final Context context, final ThreadFragment threadFragment,
			final ViewGroup group, final Uri deleteUri, boolean locked) {
		// Locked messages are never deleted here. The user only gets the message_locked notice.
		if (locked) {
			EventBus.getDefault().post(new LocalNotification(context.getString(R.string.message_locked)));
		} else {
			ExecutorManager.mExecutor.execute(new Runnable() {
				@Override
				public final void run() {
					// If the view group is no longer a child of the list, the position is
					// INVALID_POSITION and nothing is deleted or posted.
					int position = threadFragment.mList.getChildPosition(group);
					if (position != ListView.INVALID_POSITION) {
						// The position is recorded in the adapter before the delete, so the
						// adapter can tell which row is being removed.
						threadFragment.mAdapter.mPositionRequestedToBeDeleted.add(position);
						// The selection is null, so every row the URI names is deleted, including
						// a locked one.
						SqliteWrapper.delete(context, context.getContentResolver(),
								deleteUri, null, null);
						EventBus.getDefault().post(new LocalNotification(context.getString(R.string.message_deleted)));
						Preferences.sInstance.setHasFailedMessages(threadFragment.mThread.id, false);
						NotificationManager.sInstance.clearFailedNotification(threadFragment.mThread.id);
						EventBus.getDefault().post(new NotifyConversationUpdated());
						MmsWidgetProvider.notifyDatasetChanged(context);
					}
				}
			});
		}
	}

	/**
	 * Counts locked rows in the thread, SMS first and then MMS, and returns true when the sum is
	 * above zero. For example, 2 locked SMS and 0 locked MMS gives 2, so it returns true. It runs
	 * on the caller's thread. Any exception is printed and whatever count was reached is used, so
	 * a failed SMS query returns false.
	 */
	static boolean processLockedCountSync(Messager activity, int threadId) {
		int count = 0;
		try {
			Cursor lockedCursor = SqliteWrapper.query(activity,
					activity.getContentResolver(),
					Telephony.Sms.CONTENT_URI,
					null,
					"thread_id" +
							"=? " +
							"AND + locked=1",
					new String[]{Integer.toString(threadId)}, null);
			count = lockedCursor.getCount();
			lockedCursor.close();
			lockedCursor = SqliteWrapper.query(activity,
					activity.getContentResolver(),
					Telephony.Mms.CONTENT_URI,
					null,
					"thread_id" +
							"=? " +
							"AND + locked=1",
					new String[]{Integer.toString(threadId)}, null);
			count += lockedCursor.getCount();
			lockedCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count > 0;
	}
}
