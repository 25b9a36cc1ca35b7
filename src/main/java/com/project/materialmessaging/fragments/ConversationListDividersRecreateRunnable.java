/*
 * Recreates the activity of the navigation drawer fragment reached through the dividers checked
 * listener, rebuilding all of its views.
 */
package com.project.materialmessaging.fragments;

class ConversationListDividersRecreateRunnable implements Runnable {

  final ConversationListDividersCheckedListener listener;

  ConversationListDividersRecreateRunnable(ConversationListDividersCheckedListener checkedListener) {
    listener = checkedListener;
  }

  public void run() {
    listener.fragment.mContext.recreate();
  }
}
