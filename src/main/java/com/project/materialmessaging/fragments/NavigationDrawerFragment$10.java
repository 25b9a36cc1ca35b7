package com.project.materialmessaging.fragments;

import android.view.View;

/**
 * Click handler for a row. It toggles the widget color switch after 250 ms instead of toggling it
 * at once.
 */
class NavigationDrawerFragment$10 implements View.OnClickListener {

  final NavigationDrawerFragment this$0;

  NavigationDrawerFragment$10(NavigationDrawerFragment param) {
    this$0 = param;
  }

  public void onClick(View v) {
    this$0.mHandler.postDelayed(new NavigationDrawerFragment$10$1(this), 250);
  }
}
