/*
 * Forwards a tap in the attachment popup to an AttachMenuChoiceRunnable posted on the fragment's
 * handler 250 ms later, keeping the menu callback so the runnable can reach the fragment.
 */
package com.project.materialmessaging.fragments;

import android.view.View;
import android.widget.AdapterView;

class AttachMenuClickListener implements AdapterView.OnItemClickListener {
            final ShowAttachMenuCallback attachMenuCallback;

            AttachMenuClickListener(ShowAttachMenuCallback attachMenuCallback) {
                this.attachMenuCallback = attachMenuCallback;
            }

            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Only the row position is passed on; the tapped view and row id are not used.
                attachMenuCallback.fragment.mHandler.postDelayed(new AttachMenuChoiceRunnable(this, position), 250);
            }
        }
