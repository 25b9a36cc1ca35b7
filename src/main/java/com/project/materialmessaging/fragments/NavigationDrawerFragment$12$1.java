package com.project.materialmessaging.fragments;

/**
 * Toggles the conversation date switch, which in turn triggers its check listener.
 */
class NavigationDrawerFragment$12$1 implements Runnable {

  final NavigationDrawerFragment$12 this$1;

  NavigationDrawerFragment$12$1(NavigationDrawerFragment$12 param) {
    this$1 = param;
  }

  public void run() {
    this$1.this$0.mConversationDateSwitch.toggle();
  }
}
