/*
 * Recreates the drawer fragment's activity when posted by the conversation-date checked listener
 * after the new setting is stored.
 */
package com.project.materialmessaging.fragments;

class ConversationDateRecreateRunnable implements Runnable {

  final ConversationDateCheckedListener listener;

  ConversationDateRecreateRunnable(ConversationDateCheckedListener checkedListener) {
    listener = checkedListener;
  }

  public void run() {
    listener.fragment.mContext.recreate();
  }
}
