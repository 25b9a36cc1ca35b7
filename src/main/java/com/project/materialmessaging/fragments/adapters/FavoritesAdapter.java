/*
 * Shows contacts from a cursor, one row per contact, with each contact's display name and
 * thumbnail photo. Every accessor moves the shared cursor to the requested index before reading a
 * column. getView reuses the holder stored in the view's tag. The cursor starts as an empty
 * DummyCursor and is replaced through swapCursor, which also refreshes the list.
 */
package com.project.materialmessaging.fragments.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.DummyCursor;
import com.project.materialmessaging.classes.RobotoTextView;
import com.project.materialmessaging.managers.SquareManager;

public class FavoritesAdapter extends BaseAdapter {
    // Members
    private Messager mActivity;
    private FavoritesViewHolder mHolder;
    private Cursor mCursor = new DummyCursor();
    
    // Constructor
    public FavoritesAdapter (Messager activity) {
        super();
        this.mActivity = activity;
    }
    
    public int getContactId(int index) {
        mCursor.moveToPosition(index);
        return mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
    }
    
    @Override
    public int getCount() {
        // A closed cursor reports zero rows, so the list shows nothing instead of reading from it.
        return (mCursor.isClosed() ? 0 : mCursor.getCount());
    }
    
    @Override
    public String getItem(int index) {
        mCursor.moveToPosition(index);
        return mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    }
    
    @Override
    public long getItemId(int index) {
        // The row index doubles as the item id; the contact id is read separately through
        // getContactId.
        return index;
    }
    
    public Uri getPhotoUri(int index) {
        mCursor.moveToPosition(index);
        String rawUri = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
        
        // A contact without a thumbnail gets a URI pointing at the bundled default contact picture
        // resource.
        if (rawUri == null) {
            return Uri.parse("android.resource://com.project.materialmessaging/" + R.drawable.ic_contact_picture_white);
        } else {
            return Uri.parse(rawUri);
        }
    }
    
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A row is inflated and its holder built only when there is no view to recycle; otherwise
        // the holder comes from the view's tag.
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.favorite_list_item, viewGroup, false);
            view.setBackgroundResource(R.drawable.list_background_image);
            mHolder = new FavoritesViewHolder();
            mHolder.mName = (RobotoTextView) view.findViewById(android.R.id.text1);
            mHolder.mPhoto = (ImageView) view.findViewById(R.id.contact_image);
            view.setTag(mHolder);
        } else {
            mHolder = (FavoritesViewHolder) view.getTag();
        }
        
        mHolder.mName.setText(getItem(index));
        
        SquareManager.sInstance.loadUriIntoImage(getPhotoUri(index), mHolder.mPhoto, true);
        
        return view;
    }
    
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
