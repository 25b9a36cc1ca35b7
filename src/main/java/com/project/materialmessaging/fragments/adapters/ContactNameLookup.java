/*
 * Background task that resolves a phone address to a contact name, stores it in the adapter's name
 * cache, and posts the result to the shared main-looper handler for display.
 */
package com.project.materialmessaging.fragments.adapters;

import com.project.materialmessaging.utils.ContactUtils;

class ContactNameLookup implements Runnable {
    final SearchAdapter adapter;
    final String address;
    final SearchAdapter.SearchHolder holder;

    ContactNameLookup(SearchAdapter adapter, String address, SearchAdapter.SearchHolder holder) {
        this.adapter = adapter;
        this.address = address;
        this.holder = holder;
    }

    @Override
    public void run() {
        String name = ContactUtils.contactNameFromNumber(adapter.mContext, address);
        adapter.mNames.put(address, name);
        SearchAdapter.mHandler.post(new ContactNameUpdate(this, name));
    }
}
