/*
 * Shows the blacklisted conversations in a list dialog and lets the user remove one after a
 * confirmation dialog. Database reads and deletes run on the shared executor, and their results
 * are posted back to the main thread through one static handler. After the confirmation dialog
 * closes in any way, a new instance of this fragment is shown, so the list is queried again. The
 * static hasBlacklistedConversations lets callers find out whether there is anything to list,
 * without opening the dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.BlacklistThread;
import com.project.materialmessaging.managers.ExecutorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This dialog fragment displays all blacklisted threads and gives user option to remove any of them from the blacklist.
 */
public class BlacklistFragment extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog. It serves as the dialog context, the
     * layout inflater source and the host used to show the dialog again.
     */
    Messager mActivity;
    /**
     * Shared by all instances. Work done on the executor posts its results here, so callbacks and
     * adapter changes always run on the UI thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives true when at least one blacklisted thread is stored, and false when none is.
     */
    public interface BlacklistCount {
        void hasBlacklistedConversations(boolean hasConversations);
    }

    /**
     * The callback runs later on the main thread, not before this method returns. For example, 0
     * stored records gives false and 3 records gives true.
     */
    public static void hasBlacklistedConversations(final BlacklistCount count) {
        ExecutorManager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List list = BlacklistThread.listAll(BlacklistThread.class);
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        count.hasBlacklistedConversations(list.size() > 0);
                    }
                });
            }
        });
    }

    public static BlacklistFragment newInstance() {
        return new BlacklistFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Messager) activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Depends on mActivity from onAttach, so the dialog cannot be built before the fragment is
        // attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // The adapter starts empty and fills itself in the background, so the list can first
        // appear with no rows and then redraw.
        final BlacklistAdapter adapter = new BlacklistAdapter(this);

        builder.setTitle(R.string.blocked_conversations);
        // Tapping a row dismisses this list dialog and opens a confirmation dialog. Delete, Cancel
        // and back-cancel each open a new BlacklistFragment, so the user comes back to the list.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialogInterface, final int position) {
                // New dialog to confirm / cancel.
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mActivity);
                confirmBuilder.setTitle(R.string.confirm_delete);
                confirmBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override public void onClick(final DialogInterface dialog, final int which) {
                        // Reads the row from the adapter's current list, using the position
                        // captured from the row tap.
                        final BlacklistThread item = adapter.getItem(position);
                        // The delete runs off the main thread. The new list dialog is posted only
                        // after the delete has finished, so its fresh query no longer contains the
                        // removed thread.
                        ExecutorManager.mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                item.delete();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        newInstance().show(mActivity);
                                    }
                                });
                            }
                        });
                    }
                });
                confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newInstance().show(mActivity);
                    }
                });
                // Dismissing with back or a tap outside also reopens the list, the same way Cancel
                // does.
                confirmBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        newInstance().show(mActivity);
                    }
                });
                confirmBuilder.show();
            }
        });
        // The null listener makes Close simply dismiss the dialog.
        builder.setPositiveButton(R.string.close, null);

        Dialog dialog = builder.create();
        // Sets the window animation on the dialog's window attributes before the dialog is
        // returned and shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessagerDialogAnimation;
        return dialog;
    }

    class BlacklistAdapter extends BaseAdapter {
        /**
         * Raw list that update replaces as a whole on the main thread. It is never changed in
         * place, so getCount and getView always read one consistent list.
         */
        List conversations = new ArrayList();
        private ViewHolder holder;
        /**
         * The outer fragment, kept so getView can reach its activity's layout inflater.
         */
        final BlacklistFragment fragment;

        public BlacklistAdapter(BlacklistFragment fragment) {
            this.fragment = fragment;
            update();
        }

        @Override public int getCount() {
            return conversations.size();
        }

        /**
         * The cast is needed because the list is raw. Elements come only from
         * BlacklistThread.listAll.
         */
        @Override public BlacklistThread getItem(int position) {
            return (BlacklistThread) conversations.get(position);
        }

        /**
         * Row ids are the positions themselves, so an id does not identify a record after the list
         * changes.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to recycle. Its ViewHolder is stored
            // as the view's tag, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = fragment.mActivity.getLayoutInflater().inflate(R.layout.blacklist_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(getItem(position).mName);
            return convertView;
        }


        /**
         * Queries all records on the executor, then swaps the list and calls notifyDataSetChanged
         * on the main thread. Doing the swap there keeps the ListView from seeing the list change
         * between its own calls.
         */
        public void update() {
            ExecutorManager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final List list = BlacklistThread.listAll(BlacklistThread.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            conversations = list;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        class ViewHolder {
            TextView name;
        }
    }

    /**
     * An IllegalStateException from the fragment manager is caught and printed, so in that case
     * the dialog is just not shown. The fragment is added under the simple name of
     * SignatureFragment as its tag.
     */
    public void show(Messager activity) {
        try {
            super.show(activity.getSupportFragmentManager(), SignatureFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
