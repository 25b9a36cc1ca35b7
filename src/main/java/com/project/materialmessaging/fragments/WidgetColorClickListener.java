/*
 * A tap on the widget colour row posts a WidgetColorToggleRunnable to the drawer fragment's
 * handler 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.view.View;

class WidgetColorClickListener implements View.OnClickListener {

  final NavigationDrawerFragment fragment;

  WidgetColorClickListener(NavigationDrawerFragment drawerFragment) {
    fragment = drawerFragment;
  }

  public void onClick(View v) {
    fragment.mHandler.postDelayed(new WidgetColorToggleRunnable(this), 250);
  }
}
