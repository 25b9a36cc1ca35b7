package com.project.materialmessaging.fragments;

import android.net.Uri;

class ThreadFragment$28$1 implements Runnable {
    final /* synthetic */ ThreadFragment$28 callback;
    final /* synthetic */ String val$name;
    final /* synthetic */ Uri val$photo;

    ThreadFragment$28$1(ThreadFragment$28 threadFragment$28, String str, Uri uri) {
        this.callback = threadFragment$28;
        this.val$name = str;
        this.val$photo = uri;
    }

    public void run() {
        // The telephone comes from the outer runnable; name and photo are looked up before this
        // posts.
        this.callback.fragment.mChipsManager.addRawChip(this.val$name, this.callback.val$telephone, this.val$photo);
        // The editor may already be null by the time this delayed post runs, so focus is requested
        // only if it still exists.
        if (this.callback.fragment.mEditor != null) {
            this.callback.fragment.mEditor.requestFocus();
        }
    }
}
