package com.project.materialmessaging.fragments;

/**
 * Recreates the activity after the divider setting has changed.
 */
class NavigationDrawerFragment$1$1 implements Runnable {

  final NavigationDrawerFragment$1 this$1;

  NavigationDrawerFragment$1$1(NavigationDrawerFragment$1 param) {
    this$1 = param;
  }

  public void run() {
    // Recreating rebuilds the UI, so the new divider setting is applied to the list.
    this$1.this$0.mContext.recreate();
  }
}
