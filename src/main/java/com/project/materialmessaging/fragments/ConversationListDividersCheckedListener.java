/*
 * Handles a checked-state change by saving it through Preferences.sInstance and showing the
 * matching enabled or disabled message in the fragment's mConversationListDividersText, then
 * scheduling a ConversationListDividersRecreateRunnable.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

class ConversationListDividersCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final NavigationDrawerFragment fragment;

  ConversationListDividersCheckedListener(NavigationDrawerFragment drawerFragment) {
    fragment = drawerFragment;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    Preferences.sInstance.setConversationListDividers(isChecked);
    fragment.mConversationListDividersText.setText(isChecked ? fragment.getString(R.string.conversation_list_dividers_enabled_message) : fragment.getString(R.string.conversation_list_dividers_disabled_message));
    // The delay is 250 milliseconds; the runnable receives this listener and reaches the fragment
    // through its fragment field.
    fragment.mHandler.postDelayed(new ConversationListDividersRecreateRunnable(this), 250);
  }
}
