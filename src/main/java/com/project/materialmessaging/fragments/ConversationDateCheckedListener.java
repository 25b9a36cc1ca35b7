/*
 * When the conversation-date switch changes, stores the choice in the preferences and updates the
 * explanatory text. It then posts a runnable that recreates the activity 250 ms later.
 */
package com.project.materialmessaging.fragments;

import android.widget.CompoundButton;

import com.project.materialmessaging.R;
import com.project.materialmessaging.utils.Preferences;

class ConversationDateCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final NavigationDrawerFragment fragment;

  ConversationDateCheckedListener(NavigationDrawerFragment drawerFragment) {
    fragment = drawerFragment;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    Preferences.sInstance.setConversationDate(isChecked);
    fragment.mConversationDateText.setText(isChecked ? fragment.getString(R.string.conversation_date_enabled_message) : fragment.getString(R.string.conversation_date_disabled_message));
    // The 250 ms delay lets the text change show before the activity is torn down and rebuilt.
    fragment.mHandler.postDelayed(new ConversationDateRecreateRunnable(this), 250);
  }
}
