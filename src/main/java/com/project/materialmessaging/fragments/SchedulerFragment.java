/*
 * Shows the scheduled messages in a dialog list and lets the user delete one after confirming.
 * Database reads, contact lookups and job cancellation run on the shared ExecutorManager executor.
 * Each result is posted back through the static main-looper handler before any view or callback is
 * touched. The adapter starts empty and fills itself once its background load finishes, and each
 * row then resolves recipient names in a second background task. Picking a row closes the list, so
 * every way out of the confirm dialog opens a fresh instance of the list again.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.ScheduledMessage;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.mms.ContentType;
import com.project.materialmessaging.utils.ContactUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SchedulerFragment extends DialogFragment {
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread; it is shared
     * by all instances and by the adapter.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    Messager mActivity;

    /**
     * Answers asynchronously: the callback fires later, on the main thread, with true when at
     * least one scheduled message is stored, e.g. a stored list of 3 gives true and an empty one
     * gives false.
     */
    public static void hasScheduledMessages(final ScheduledMessageCount count) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            public final void run() {
                final List list = ScheduledMessage.listAll(ScheduledMessage.class);
                mHandler.post(new Runnable() {
                    public void run() {
                        count.hasScheduledMessages(list.size() > 0);
                    }
                });
            }
        });
    }

    public static SchedulerFragment newInstance() {
        return new SchedulerFragment();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a Messager, since any other activity throws ClassCastException here;
        // the reference is later used as dialog context, layout inflater and string source.
        mActivity = (Messager) activity;
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The adapter's constructor starts the load, so the dialog first shows no rows and fills
        // in when the posted result arrives.
        final ScheduledAdapter adapter = new ScheduledAdapter();
        builder.setTitle(R.string.scheduled_messages);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            // Runs after the list dialog has closed itself on the item click, which is why each
            // exit from the confirm dialog below shows a new list.
            public void onClick(DialogInterface dialog, final int position) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mActivity);
                confirmBuilder.setTitle(R.string.confirm_delete);
                confirmBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final ScheduledMessage item =  adapter.getItem(position);
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            public void run() {
                                // Cancels the pending job whose id is the message's long id
                                // narrowed to an int, then removes the stored row, both off the UI
                                // thread.
                                MaterialMessagingApp.getJobScheduler().cancel(Long.valueOf(item.getId()).intValue());
                                item.delete();
                                // Reopen the list once the message is gone
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // Posted so the new dialog is created on the UI thread;
                                        // its adapter reloads after the delete has finished, so
                                        // the deleted message no longer appears.
                                        SchedulerFragment.newInstance().show(mActivity);
                                    }
                                });
                            }
                        });
                    }
                });
                confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SchedulerFragment.newInstance().show(mActivity);
                    }
                });
                // Back or an outside tap on the confirm dialog reopens the list just as Cancel
                // does.
                confirmBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        SchedulerFragment.newInstance().show(mActivity);
                    }
                });
                confirmBuilder.show();
            }
        });
        // Close has no listener because the button's default dismiss is all it needs.
        builder.setPositiveButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        // Set on the created dialog before it is returned, so the first show already uses the
        // custom animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;
        return dialog;
    }

    public void show(Messager activity) {
        // Showing after the activity has saved its state throws IllegalStateException; it is
        // printed and the dialog simply does not appear.
        try {
            super.show(activity.getSupportFragmentManager(), SignatureFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public interface ScheduledMessageCount {
        void hasScheduledMessages(boolean hasMessages);
    }

    /**
     * Holds the rows as a raw List that update() replaces wholesale; getItem casts each element to
     * ScheduledMessage.
     */
    class ScheduledAdapter extends BaseAdapter {
        private static final String DELIMITER = ", ";
        private ViewHolder holder;
        List messages = new ArrayList();
        /**
         * Gives an abbreviated month, day, year and 12-hour time with an AM/PM marker, in the
         * device locale.
         */
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM d yyyy, h:mm a", Locale.getDefault());

        public ScheduledAdapter() {
            update();
        }

        public int getCount() {
            return messages.size();
        }

        public ScheduledMessage getItem(int position) {
            return (ScheduledMessage) messages.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a reload.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate the layout and cache their three TextViews in a holder stored as
            // the view tag; recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.scheduled_item, parent, false);
                holder = new ViewHolder();
                holder.recipients = (TextView) convertView.findViewById(R.id.conversation_recipients);
                holder.message = (TextView) convertView.findViewById(R.id.preview);
                holder.time = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ScheduledMessage item = getItem(position);
            holder.message.setText(item.mMessage);
            // The attachment label is added only when an attachment URI is set, and a MIME type
            // matching none of the four checks adds nothing; e.g. text "Hi" with an image becomes
            // "Hi + " followed by the image string.
            if (!TextUtils.isEmpty(item.mUriOfAttachment)) {
                if (ContentType.isAudioType(item.mMimeType)) {
                    holder.message.append(" + " + mActivity.getString(R.string.audio));
                } else if (ContentType.isVideoType(item.mMimeType)) {
                    holder.message.append(" + " + mActivity.getString(R.string.video));
                } else if (ContentType.isImageType(item.mMimeType)) {
                    holder.message.append(" + " + mActivity.getString(R.string.image));
                } else if (ContentType.isVCard(item.mMimeType)) {
                    holder.message.append(" + " + mActivity.getString(R.string.vcard));
                }
            }
            // mDate is treated as epoch milliseconds.
            holder.time.setText(mDateFormat.format(new Date(item.mDate)));
            // The lookup writes to the view captured here, and only while the view still shows
            // this item; a row recycled before it finishes keeps its newer result.
            final TextView recipientsView = holder.recipients;
            recipientsView.setTag(item);
            // Resolve contact names off the main thread
            ExecutorManager.mExecutor.execute(new Runnable() {
                public void run() {
                    // Destinations are split on commas, e.g. "111,222" gives two lookups and
                    // builds "Ann, Bob, " before trimming.
                    ArrayList<String> recipientsList = new ArrayList<String>(Arrays.asList(item.mDestinations.split(",")));
                    String recipientsString = "";
                    Iterator<String> it = recipientsList.iterator();
                    while (it.hasNext()) {
                        recipientsString = recipientsString + ContactUtils.contactNameFromNumber(mActivity, it.next()) + ", ";
                    }
                    // Drops the trailing ", " so the example reads "Ann, Bob"; a string of two
                    // characters or fewer is kept as it is.
                    final String result = recipientsString.length() > 2 ? recipientsString.substring(0, recipientsString.length() - 2) : recipientsString;
                    SchedulerFragment.mHandler.post(new Runnable() {
                        public void run() {
                            if (recipientsView.getTag() == item) {
                                recipientsView.setText(result);
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Loads on the executor and swaps the list on the main thread, so messages is only
         * replaced, and notifyDataSetChanged only called, on the UI thread.
         */
        public void update() {
            ExecutorManager.mExecutor.execute(new Runnable() {
                public void run() {
                    final List list = ScheduledMessage.listAll(ScheduledMessage.class);
                    SchedulerFragment.mHandler.post(new Runnable() {
                        public void run() {
                            ScheduledAdapter.this.messages = list;
                            ScheduledAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        class ViewHolder {
            TextView message;
            TextView recipients;
            TextView time;
        }
    }
}
