/*
 * Represents one message recipient, either the device owner or a phone-number contact, and can be
 * passed between components by Parcel or by Java serialization. Numbers are normalized when the
 * contact is constructed. getName falls back to the formatted number when no name is stored, and
 * getContactImage uses that name to choose between a loaded avatar, a first-letter tile and a
 * placeholder. It then renders the chosen view into a bitmap. Hashing rests on the person id
 * alone, while equality compares both the person id and the number.
 */
package com.project.materialmessaging.classes;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.makeramen.RoundedImageView;
import com.project.materialmessaging.R;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.utils.ViewUtils;

import java.io.Serializable;

public class Contact implements Parcelable, Serializable {

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * that writeToParcel writes them.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Contact createFromParcel(Parcel parcel) {
            return new Contact(parcel);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }

    };

    /**
     * Stored in the number field of the self contact built by Contact(boolean) instead of real
     * digits.
     */
    public static final String SELF_ITEM_KEY = "Self_Item_Key";

    /**
     * Child indices of the ViewSwitcher in contact_view: 0 shows the letter and 1 shows the
     * placeholder image.
     */
    private static final int UNKNOWN_CONTACT_LETTER = 0;
    private static final int UNKNOWN_CONTACT_IMAGE = 1;

    /**
     * Strips formatting before storing, e.g. "(555) 123-4567" becomes "5551234567"; name and label
     * start empty.
     */
    public Contact(String number) {
        init(PhoneNumberUtils.normalizeNumber(number), "");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to either method
     * must be mirrored in the other.
     */
    public Contact(Parcel in) {
        mNumber = in.readString();
        mName = in.readString();
        mRecipientId = in.readLong();
        mLabel = in.readString();
        mPersonId = in.readLong();
        mAvatar = in.readString();
        mIsMe = in.readInt() == 1;
    }

    /**
     * Builds the self entry; mIsMe takes the argument, so passing false gives a non-self contact
     * that still carries the self key as its number.
     */
    public Contact(boolean me) {
        init(SELF_ITEM_KEY, "");
        mIsMe = me;
    }

    private void init(String number, String name) {
        mName = name;
        setNumber(number);
        mLabel = "";
    }

    /**
     * Because getName falls back to the formatted number, this is true for a contact with no
     * stored name whenever that formatting yields text; the literal string "null" counts as
     * unavailable.
     */
    public boolean contactNameAvailable() {
        return (getName() != null && !getName().isEmpty() && !getName().equals("null"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on mPersonId and the number, so contacts that share the default id of 0
        // but not their number differ.
        return o instanceof Contact && mPersonId == ((Contact) o).mPersonId
                && TextUtils.equals(mNumber, ((Contact) o).mNumber);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal contacts share mPersonId; the long is truncated to
        // 32 bits, and every contact still on the default id 0 hashes to 0.
        return (int) mPersonId;
    }

    public Uri getAvatar() {
        return Uri.parse(mAvatar);
    }

    /**
     * Inflates a detached contact_view, fills it in, and snapshots its image frame into a
     * drawable.
     */
    public BitmapDrawable getContactImage(Context context, Drawable tile, int contactImageColor, boolean hasMultiplePeople) {
        View contactImageView = LayoutInflater.from(context).inflate(R.layout.contact_view, null);
        ViewSwitcher switcher = (ViewSwitcher) contactImageView.findViewById(R.id.switcher);
        TextView letter = (TextView) contactImageView.findViewById(R.id.letter);
        FrameLayout contactImageFrame = (FrameLayout) contactImageView.findViewById(R.id.contactImage);
        RoundedImageView contactImage = (RoundedImageView) contactImageView.findViewById(R.id.img);

        BitmapDrawable drawable;

        // A name that looks like a phone number, as happens with the number fallback, shows the
        // placeholder image over the tile without trying an avatar.
        if (this.isNameAPhoneNumber()) {
            switcher.setVisibility(View.VISIBLE);
            switcher.setDisplayedChild(UNKNOWN_CONTACT_IMAGE);
            contactImage.setImageDrawable(tile);
            Bitmap bitmap = ViewUtils.loadBitmapFromView(context, contactImageFrame);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            // Any exception thrown while loading the avatar synchronously from mAvatar is handled
            // by the fallback below.
            try {
                contactImage.setImageBitmap(
                        SquareManager.sInstance.getImageSync(context, getAvatar())
                );
                switcher.setVisibility(View.GONE);
            } catch (Exception e) {
                // No avatar available: fall back to the letter or the placeholder image
                try {
                    contactImage.setImageDrawable(tile);
                    switcher.setVisibility(View.VISIBLE);

                    if (contactNameAvailable()) {
                        switcher.setDisplayedChild(UNKNOWN_CONTACT_LETTER);
                        // Shows the first character of getName in contactImageColor, e.g. "A" for
                        // "Alice".
                        letter.setText(Character.toString(getName().charAt(0)));
                        letter.setTextColor(contactImageColor);
                    } else {
                        switcher.setDisplayedChild(UNKNOWN_CONTACT_IMAGE);
                    }

                } catch (Exception f) {
                    f.printStackTrace();
                    com.splunk.mint.Mint.logException(f);
                }
            }
            // The frame is captured after the switcher state is set, so the bitmap reflects
            // whichever branch ran.
            Bitmap bitmap = ViewUtils.loadBitmapFromView(context, contactImageFrame);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * An empty stored name falls back to the number as formatted by PhoneNumberUtils.
     */
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            return PhoneNumberUtils.formatNumber(mNumber);
        }
        return mName;
    }

    public String getNormalizedNumber() {
        return PhoneNumberUtils.normalizeNumber(mNumber);
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * With the default mPersonId of 0, this still builds a contacts URI, ending in id 0.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                mPersonId
        );
    }

    /**
     * Checks the display name, so a contact without a stored name is tested on its formatted
     * number.
     */
    public boolean isNameAPhoneNumber() {
        return PhoneNumberUtils.isGlobalPhoneNumber(getName());
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    @Override
    public String toString() {
        return String.format(
                "{ number=%s, name=%s, label=%s, person_id=%d, hash=%d }",
                mNumber != null ? mNumber : "null",
                mName != null ? mName : "null",
                mLabel != null ? mLabel : "null",
                mPersonId, hashCode()
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeLong(mRecipientId);
        dest.writeString(mLabel);
        dest.writeLong(mPersonId);
        dest.writeString(mAvatar.toString());
        dest.writeInt(mIsMe ? 1 : 0);
    }

    /**
     * Fields default to empty strings and zero ids; mAvatar stays empty unless assigned, in which
     * case getAvatar parses an empty URI.
     */
    public String mNumber = "";
    public String mName = "";
    public long mRecipientId = 0;
    public String mLabel = "";
    public long mPersonId = 0;
    public String mAvatar = "";
    public boolean mIsMe = false;

}
