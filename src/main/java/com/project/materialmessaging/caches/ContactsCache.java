/*
 * Resolves phone numbers to Contact objects and loads the user's own rounded profile image,
 * through the shared singleton sInstance. init must run first: it stores the Application used for
 * contact queries and registers an observer that reloads the profile image on the executor
 * whenever the profile data changes. get runs getSync on the executor and delivers the result on
 * the main thread. getSync maps the number to a contact id and keeps one Contact per id, querying
 * the contacts data table only on a cache miss.
 */
package com.project.materialmessaging.caches;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.utils.ContactUtils;

import java.util.HashMap;

public class ContactsCache {
	/**
	 * These are indices into CALLER_ID_PROJECTION below, so they must follow its column order.
	 */
	protected static final int PHONE_LABEL_COLUMN = 0;
	protected static final int CONTACT_NAME_COLUMN = 1;
	protected static final int CONTACT_ID_COLUMN = 2;
	protected static final String[] CALLER_ID_PROJECTION = new String[] {
		Phone.LABEL, Phone.DISPLAY_NAME, Phone.CONTACT_ID
	};	
	protected static final Uri PHONES_WITH_PRESENCE_URI = Data.CONTENT_URI;
	
	public BitmapDrawable mProfileImage;
	public static ContactsCache sInstance = new ContactsCache();
	/**
	 * Keyed by contact id. A Contact is stored even when the lookup fills nothing in, so later
	 * calls for that id skip the query.
	 */
	private final HashMap<String, Contact> mContactsHash = new HashMap<>();
	Application mContext;
	private ProfileImageObserver mProfileImageObserver;
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	public interface RetrieveContactListener {
		public void onContactRetrieved(Contact contact);
	}
	
	class ProfileImageObserver extends ContentObserver {
		public ProfileImageObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateContactImage(mContext);
		}
	}
	
	private static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
	
	private Cursor getContactCursorForId(String id) {
		// Uses the Application stored by init rather than a caller's context, so before init this
		// throws, and the caught exception leaves the Contact as constructed.
		return mContext.getContentResolver().query(PHONES_WITH_PRESENCE_URI,
				CALLER_ID_PROJECTION, Data.CONTACT_ID + " = ?", new String[] {
				id
				}, null);
	}
	
	private Contact getContactInfoForContactID(Context context,
			Contact ci, String id) {
		Cursor cursor = null;
		try {
			cursor = getContactCursorForId(id);
			if (ci != null && cursor.moveToFirst()) {
				ci.mLabel = cursor.getString(PHONE_LABEL_COLUMN);
				ci.mPersonId = cursor.getLong(CONTACT_ID_COLUMN);
				final String name = cursor.getString(CONTACT_NAME_COLUMN);
				// Numbers shorter than 7 characters, such as "12345", or a number equal to the
				// contact id string keep the number as their name and get no avatar; otherwise an
				// empty display name also falls back to the number.
				if (ci.mNumber != null && ci.mNumber.length() >= 7
						&& !String.valueOf(ci.mPersonId).equals(ci.mNumber)) {
					ci.mName = TextUtils.isEmpty(name) ? ci.mNumber : name;
					ci.mAvatar = loadAvatarData(context, ci).toString();
				}
				else {
					ci.mName = ci.mNumber;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeCursor(cursor);
		}
		// Any exception is printed, and the Contact is returned with whatever fields were set
		// before it.
		return ci;
	}
	
	private Contact internalGet(Context context,
			String id, String number) {
		Contact ci = null;
		if (mContactsHash.containsKey(id)) {
			ci = mContactsHash.get(id);
		}
		else {
			ci = getContactInfoForContactID(
					context, new Contact(number), id);
			mContactsHash.put(id, ci);
		}
		return ci;
	}
	
	private Uri loadAvatarData(Context context,
			Contact ci) {
		final Uri person = ContactUtils.photoUriFromContactId(
				context, Long.valueOf(ci.mPersonId).intValue(), true, false);
		return person;
	}
	
	final void updateContactImageSync(Context context) {
		Cursor cursor = context.getContentResolver().query(Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_THUMBNAIL_URI }, null, null, null);
		
		try {
			// If the profile query returns no row, mProfileImage keeps its previous value, and the
			// fallback below runs only when that value is null or has no bitmap.
			if (cursor != null && cursor.moveToFirst()) {
				String imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile.PHOTO_THUMBNAIL_URI));
				
				mProfileImage = new BitmapDrawable(context.getResources(), SquareManager.sInstance.getRoundedImage(context, imageUri));
			}
			// Fall back to the default image when no profile picture could be loaded
			if (mProfileImage == null || mProfileImage.getBitmap() == null)
				throw new NullPointerException();
		}
		catch (Exception ex) {
			try {
				// Failures here are only printed, leaving mProfileImage unchanged.
				mProfileImage = new BitmapDrawable(context.getResources(), SquareManager.sInstance.getRoundedImage(context, R.drawable.ic_profile_default));
			}
			catch (Exception ex1) {
				ex1.printStackTrace();
			}
			ex.printStackTrace();
		}
		finally {
			closeCursor(cursor);
		}
	}
	
	public void get(final Context context,
			final String number, final RetrieveContactListener listener) {	
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Contact ci = getSync(context, number);
				// The listener always runs on the main thread, since mHandler is bound to the main
				// looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onContactRetrieved(ci);
					}
				});
			}
		});
	}
	
	public Contact getSync(Context context,
			String number) {
		String id = ContactUtils.contactIdFromTelephone(context, number);
		return internalGet(context, id, number);
	}
	
	public void init(Application context) {
		mContext = context;
		mProfileImageObserver = new ProfileImageObserver(mHandler);
		// Passing true also reports changes under descendant URIs of the profile, such as its
		// photo.
		mContext.getContentResolver().registerContentObserver(Profile.CONTENT_URI, true, mProfileImageObserver);
	}
	
	public void updateContactImage(final Context context) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				updateContactImageSync(context);
			}
		});
	}
}
