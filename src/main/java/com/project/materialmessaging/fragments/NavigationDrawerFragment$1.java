package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.utils.Preferences;

/**
 * Handles the divider switch: it saves the choice, updates the label, and later recreates the
 * activity.
 */
class NavigationDrawerFragment$1 implements CompoundButton.OnCheckedChangeListener {

  final NavigationDrawerFragment this$0;

  NavigationDrawerFragment$1(NavigationDrawerFragment param) {
    this$0 = param;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // The preference is saved first, so the recreated activity reads the new value.
    Preferences.sInstance.setConversationListDividers(isChecked);
    NavigationDrawerFragment navigationDrawerFragment = this$0;
    String str = isChecked ? this$0.getString(2131755092) : this$0.getString(2131755091);
    navigationDrawerFragment.mConversationListDividersText.setText(str);
    // The 250 ms delay lets the switch finish its visual change before the activity is recreated.
    this$0.mHandler.postDelayed(new NavigationDrawerFragment$1$1(this), 250);
  }
}
