package com.project.materialmessaging.fragments;

/**
 * Runnable that recreates the host activity when the handler runs it.
 */
class NavigationDrawerFragment$13$1 implements Runnable {

  final NavigationDrawerFragment$11 this$1;

  NavigationDrawerFragment$13$1(NavigationDrawerFragment$11 param) {
    this$1 = param;
  }

  public void run() {
    this$1.this$0.mContext.recreate();
  }
}
