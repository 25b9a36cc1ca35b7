/*
 * Recreates the activity of the navigation drawer fragment, reached through the conversation-date
 * checked listener, when run.
 */
package com.project.materialmessaging.fragments;

class ActivityRecreateRunnable implements Runnable {

  final ConversationDateCheckedListener listener;

  ActivityRecreateRunnable(ConversationDateCheckedListener checkedListener) {
    listener = checkedListener;
  }

  public void run() {
    listener.fragment.mContext.recreate();
  }
}
