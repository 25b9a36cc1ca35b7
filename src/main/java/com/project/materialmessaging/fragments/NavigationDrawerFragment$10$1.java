package com.project.materialmessaging.fragments;

/**
 * Toggles the widget color switch after a delay.
 */
class NavigationDrawerFragment$10$1 implements Runnable {

  final NavigationDrawerFragment$10 this$1;

  NavigationDrawerFragment$10$1(NavigationDrawerFragment$10 param) {
    this$1 = param;
  }

  public void run() {
    // Toggling fires any check listener the switch has, which is the same as tapping the switch
    // itself.
    this$1.this$0.mWidgetColorSwitch.toggle();
  }
}
