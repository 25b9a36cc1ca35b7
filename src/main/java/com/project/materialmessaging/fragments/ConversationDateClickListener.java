/*
 * A tap on the conversation-date row toggles its switch 250 ms later, which fires any
 * checked-change listener on that switch.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

class ConversationDateClickListener implements View.OnClickListener {

  final NavigationDrawerFragment fragment;

  ConversationDateClickListener(NavigationDrawerFragment drawerFragment) {
    fragment = drawerFragment;
  }

  public void onClick(View v) {
    fragment.mHandler.postDelayed(new ConversationDateToggleRunnable(this), 250);
  }
}
