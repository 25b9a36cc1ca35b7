/*
 * Lists contact groups from a Cursor as popup rows, each shown as a title followed by its count in
 * brackets. The accessors share the one cursor and move it to the requested position before they
 * read a column, so each read depends on where the previous call left the cursor. swapCursor
 * replaces the data and refreshes the list.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.RobotoTextView;

public class GroupsAdapter extends BaseAdapter {
    /**
     * Starts as a DummyCursor, so getCount can be called before any real cursor is swapped in.
     */
    private Cursor mCursor;
    private Messager mActivity;
    private ViewHolder mHolder;

    public GroupsAdapter(Messager activity) {
        mCursor = new DummyCursor();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as an empty list instead of being queried.
        if (mCursor.isClosed()) return 0;
        return mCursor.getCount();
    }

    /**
     * Reads the group's SUMMARY_WITH_PHONES column at pos; the cursor must hold that column, or
     * getColumnIndex gives -1.
     */
    public int getGroupCount(int pos) {
        mCursor.moveToPosition(pos);
        return mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES));
    }

    public int getGroupId(int pos) {
        mCursor.moveToPosition(pos);
        return mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID));
    }

    @Override
    public String getItem(int pos) {
        mCursor.moveToPosition(pos);
        return mCursor.getString(mCursor.getColumnIndex(ContactsContract.Groups.TITLE));
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new row is inflated and tagged with its holder, while a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater()
                    .inflate(R.layout.message_context_item, parent, false);
            mHolder = new ViewHolder();
            mHolder.mTitle = (RobotoTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // A group titled "Family" with a count of 3 shows "Family (3)".
        mHolder.mTitle.setText(getItem(pos) + " (" + getGroupCount(pos) + ")");

        return convertView;
    }

    public void swapCursor(Cursor data) {
        mCursor = data;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public RobotoTextView mTitle;
    }
}
