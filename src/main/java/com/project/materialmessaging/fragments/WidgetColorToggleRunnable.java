/*
 * When run, toggles the widget color switch reached through the given click listener's fragment,
 * flipping its checked state.
 */
package com.project.materialmessaging.fragments;

class WidgetColorToggleRunnable implements Runnable {

  final WidgetColorClickListener listener;

  WidgetColorToggleRunnable(WidgetColorClickListener clickListener) {
    listener = clickListener;
  }

  public void run() {
    listener.fragment.mWidgetColorSwitch.toggle();
  }
}
