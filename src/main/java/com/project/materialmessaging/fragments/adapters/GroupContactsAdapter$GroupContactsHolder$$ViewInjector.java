/*
 * Binds the five view fields of a GroupContactsHolder to views looked up under a source through a
 * ButterKnife Finder, and clears those fields again; inject has to run before the holder's fields
 * are read, and reset drops every view reference it set.
 */
package com.project.materialmessaging.fragments.adapters;

import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife.Finder;

import com.project.materialmessaging.classes.RobotoTextView;

public class GroupContactsAdapter$GroupContactsHolder$$ViewInjector {
  /**
   * Each field is filled with a required lookup by resource id and cast to the field's own type;
   * the quoted text names the field for that lookup.
   */
  public static void inject(Finder finder, final com.project.materialmessaging.fragments.adapters.GroupContactsAdapter.GroupContactsHolder target, Object source) {
    target.knownContactImage = (com.makeramen.RoundedImageView) finder.findRequiredView(source, 2131558508, "field 'knownContactImage'");
    target.unknownContactSwitcher = (ViewSwitcher) finder.findRequiredView(source, 2131558509, "field 'unknownContactSwitcher'");
    target.unknownContactLetter = (TextView) finder.findRequiredView(source, 2131558510, "field 'unknownContactLetter'");
    target.name = (RobotoTextView) finder.findRequiredView(source, 2131558498, "field 'name'");
    target.contactPhotoContainer = (FrameLayout) finder.findRequiredView(source, 2131558507, "field 'contactPhotoContainer'");
  }

  /**
   * Sets the same five fields back to null, leaving the holder with no references to the views it
   * was bound to.
   */
  public static void reset(com.project.materialmessaging.fragments.adapters.GroupContactsAdapter.GroupContactsHolder target) {
    target.knownContactImage = null;
    target.unknownContactSwitcher = null;
    target.unknownContactLetter = null;
    target.name = null;
    target.contactPhotoContainer = null;
  }
}
