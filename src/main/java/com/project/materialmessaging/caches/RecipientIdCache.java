package com.project.materialmessaging.caches;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resolves the recipient ids of a conversation to their addresses through the telephony
 * provider's canonical address table, which only grows; the table is read again only when an id
 * is missing from the cache.
 */
public class RecipientIdCache {

    /**
     * Shared instance; init must run before the first getAddresses, since a cache miss queries
     * through mContext.
     */
    public static RecipientIdCache sInstance = new RecipientIdCache();

    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final String[] PROJECTION = {"_id", "address"};

    private final HashMap<Long, String> mAddresses = new HashMap<>();
    Context mContext;

    public synchronized void init(Application application) {
        mContext = application;
        // Clearing makes the next miss reload from the provider of the new context.
        mAddresses.clear();
    }

    /**
     * ids is the space-separated recipient id list of a thread row. Ids with no address are
     * skipped; the addresses keep the order of the ids. Queries on the calling thread on a miss.
     */
    public synchronized ArrayList<String> getAddresses(String ids) {
        ArrayList<String> addresses = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return addresses;
        }
        // At most one reload per call, so ids the table lacks cost one query in total, not one
        // each.
        boolean reloaded = false;
        // The string is trimmed and split on runs of whitespace, so " 3  17 " gives the ids 3 and
        // 17.
        for (String token : ids.trim().split("\\s+")) {
            long id;
            try {
                id = Long.parseLong(token);
            } catch (NumberFormatException e) {
                continue;
            }
            if (!mAddresses.containsKey(id) && !reloaded) {
                reload();
                reloaded = true;
            }
            String address = mAddresses.get(id);
            if (!TextUtils.isEmpty(address)) {
                addresses.add(address);
            }
        }
        return addresses;
    }

    private void reload() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CANONICAL_ADDRESSES_URI, PROJECTION, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Rows are merged in: ids already cached are overwritten and none are removed.
                mAddresses.put(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            // On a failed query the cache keeps what it had, and the missing ids are skipped.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
