/*
 * Flips the drawer's conversation-date switch when run from the handler, 250 ms after the row was
 * tapped.
 */
package com.project.materialmessaging.fragments;

class ConversationDateToggleRunnable implements Runnable {

  final ConversationDateClickListener listener;

  ConversationDateToggleRunnable(ConversationDateClickListener clickListener) {
    listener = clickListener;
  }

  public void run() {
    listener.fragment.mConversationDateSwitch.toggle();
  }
}
