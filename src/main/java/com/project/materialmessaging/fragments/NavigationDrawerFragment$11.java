package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.utils.Preferences;

/**
 * Handles the conversation date switch: it saves the choice, updates the label, and recreates the
 * activity after 250 ms.
 */
class NavigationDrawerFragment$11 implements CompoundButton.OnCheckedChangeListener {

  final NavigationDrawerFragment this$0;

  NavigationDrawerFragment$11(NavigationDrawerFragment param) {
    this$0 = param;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // The preference is written before the recreate is posted, so the rebuilt UI sees the new
    // value.
    Preferences.sInstance.setConversationDate(isChecked);
    NavigationDrawerFragment navigationDrawerFragment = this$0;
    String str = isChecked ? this$0.getString(2131755090) : this$0.getString(2131755089);
    navigationDrawerFragment.mConversationDateText.setText(str);
    this$0.mHandler.postDelayed(new NavigationDrawerFragment$11$1(this), 250);
  }
}
