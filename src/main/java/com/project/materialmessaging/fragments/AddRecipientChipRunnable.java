/*
 * Adds a recipient chip with the name and photo found by the lookup and the lookup's telephone.
 * Afterwards it gives focus back to the editor.
 */
package com.project.materialmessaging.fragments;

import android.net.Uri;

class AddRecipientChipRunnable implements Runnable {
    final RecipientLookupRunnable lookupRunnable;
    final String name;
    final Uri photo;

    AddRecipientChipRunnable(RecipientLookupRunnable lookupRunnable, String name, Uri photo) {
        this.lookupRunnable = lookupRunnable;
        this.name = name;
        this.photo = photo;
    }

    public void run() {
        this.lookupRunnable.fragment.mChipsManager.addRawChip(this.name, this.lookupRunnable.telephone, this.photo);
        // The fragment may have no editor, so focus is requested only when one is set.
        if (this.lookupRunnable.fragment.mEditor != null) {
            this.lookupRunnable.fragment.mEditor.requestFocus();
        }
    }
}
