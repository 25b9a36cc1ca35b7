package com.project.materialmessaging.fragments.adapters;

/**
 * Writes a looked-up contact name into the holder's view; it is posted to the main handler.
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
        lookup.holder.mContactName.setText(name);
    }
}
