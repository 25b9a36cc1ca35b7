package com.project.materialmessaging.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.project.materialmessaging.mms.wrappers.SqliteWrapper;

/**
 * The MMSC address and MMS proxy of the current APN, read from the telephony provider's APN
 * table when built.
 */
public class TransactionSettings {
    private static final String[] APN_PROJECTION = {
            Telephony.Carriers.TYPE,
            Telephony.Carriers.MMSC,
            Telephony.Carriers.MMSPROXY,
            Telephony.Carriers.MMSPORT
    };

    private String mMmscUrl;
    private String mProxyAddress;
    private int mProxyPort = -1;

    /**
     * Takes the first current APN that serves MMS ("mms", "*" or no type) and has an MMSC. A
     * proxy given without a port uses port 80.
     */
    public TransactionSettings(Context context) {
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"),
                APN_PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String mmsc = trim(cursor.getString(1));
                if (TextUtils.isEmpty(mmsc) || !servesMms(cursor.getString(0))) {
                    continue;
                }
                mMmscUrl = mmsc;
                mProxyAddress = trim(cursor.getString(2));
                if (!TextUtils.isEmpty(mProxyAddress)) {
                    try {
                        mProxyPort = Integer.parseInt(trim(cursor.getString(3)));
                    } catch (NumberFormatException e) {
                        mProxyPort = 80;
                    }
                }
                break;
            }
        } finally {
            cursor.close();
        }
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static boolean servesMms(String types) {
        if (TextUtils.isEmpty(types)) {
            return true;
        }
        for (String type : types.split(",")) {
            String t = type.trim();
            if (t.equals("mms") || t.equals("*")) {
                return true;
            }
        }
        return false;
    }

    public String getMmscUrl() {
        return mMmscUrl;
    }

    public String getProxyAddress() {
        return mProxyAddress;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public boolean isProxySet() {
        return !TextUtils.isEmpty(mProxyAddress) && mProxyPort != -1;
    }
}
