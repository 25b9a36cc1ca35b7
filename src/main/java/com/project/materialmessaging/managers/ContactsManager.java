package com.project.materialmessaging.managers;

import android.content.Context;
import android.text.TextUtils;

import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.classes.Contact;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Looks up contacts for addresses given from outside, such as an sms: or SENDTO intent.
 */
public class ContactsManager {

    public static ContactsManager sInstance = new ContactsManager();

    /**
     * Maps the address to its contact; an address with no stored contact still gets one, named
     * by its number. An empty address gives an empty map. Queries on the calling thread.
     */
    public Map<String, Contact> getSingleContact(Context context, String address) {
        Map<String, Contact> contacts = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(address)) {
            String trimmed = address.trim();
            contacts.put(trimmed, ContactsCache.sInstance.getSync(context, trimmed));
        }
        return contacts;
    }
}
