package com.project.materialmessaging.fragments;

/**
 * Recreates the activity after the conversation date setting has changed.
 */
class NavigationDrawerFragment$11$1 implements Runnable {

  final NavigationDrawerFragment$11 this$1;

  NavigationDrawerFragment$11$1(NavigationDrawerFragment$11 param) {
    this$1 = param;
  }

  public void run() {
    this$1.this$0.mContext.recreate();
  }
}
