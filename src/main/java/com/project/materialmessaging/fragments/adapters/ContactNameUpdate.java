package com.project.materialmessaging.fragments.adapters;

import android.text.TextUtils;

/**
 * Writes a looked-up contact name into the holder's view, unless the holder has since been bound
 * to another address; it is posted to the main handler.
 */
class ContactNameUpdate implements Runnable {
    final ContactNameLookup lookup;
    final String name;

    ContactNameUpdate(ContactNameLookup lookup, String name) {
        this.lookup = lookup;
        this.name = name;
    }

    @Override
    public void run() {
        if (TextUtils.equals(lookup.address, lookup.holder.mAddress)) {
            lookup.holder.mContactName.setText(name);
        }
    }
}
