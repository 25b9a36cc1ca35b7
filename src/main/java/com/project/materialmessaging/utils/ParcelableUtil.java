package com.project.materialmessaging.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, so it can be stored in a file. The bytes are only
 * readable by the same Parcelable class, through its CREATOR.
 */
public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 writes the object as a plain value, not as a return value.
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // The parcel is recycled even when writing throws.
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // Reading starts from the beginning of the restored data.
            parcel.setDataPosition(0);
            // The created object must not keep the parcel, which is recycled right after.
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
