package com.project.materialmessaging.fragments;

import android.view.View;

/**
 * Click handler for a row. It toggles the conversation date switch after 250 ms.
 */
class NavigationDrawerFragment$12 implements View.OnClickListener {

  final NavigationDrawerFragment this$0;

  NavigationDrawerFragment$12(NavigationDrawerFragment param) {
    this$0 = param;
  }

  public void onClick(View v) {
    this$0.mHandler.postDelayed(new NavigationDrawerFragment$12$1(this), 250);
  }
}
