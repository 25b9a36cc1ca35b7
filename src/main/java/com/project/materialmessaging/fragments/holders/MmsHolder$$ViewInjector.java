/*
 * Copies views from a source into the public fields of an MmsHolder, and clears them again. inject
 * looks up each view by resource id through ButterKnife's Finder and casts it to the field's type,
 * while reset sets the same sixteen fields back to null.
 */
package com.project.materialmessaging.fragments.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife.Finder;

import com.project.materialmessaging.classes.MaterialImageView;

public class MmsHolder$$ViewInjector {
  /**
   * Reached through ButterKnife.inject, which the MmsHolder constructor calls with the row's
   * ViewGroup as the source.
   */
  public static void inject(Finder finder, MmsHolder target, Object source) {
    View view;

    // The first six lookups are optional: a missing view leaves its field null instead of failing,
    // so a layout may omit the status, avatar, sender-name, sent and resend views.
    view = finder.findOptionalView(source, 2131558639);
    target.mmsStatusContainer = (RelativeLayout) view;
    view = finder.findOptionalView(source, 2131558638);
    target.mmsMeImage = (ImageView) view;
    view = finder.findOptionalView(source, 2131558637);
    target.mmsSenderName = (TextView) view;
    view = finder.findOptionalView(source, 2131558633);
    target.contactImage = (ImageView) view;
    view = finder.findOptionalView(source, 2131558641);
    target.resend = (ImageView) view;
    view = finder.findOptionalView(source, 2131558640);
    target.mmsSent = (ImageView) view;
    // From here on each lookup is required: if the view is absent the Finder throws, and the
    // quoted text names the field in the error.
    view = finder.findRequiredView(source, 2131558500, "field 'mmsOne'");
    target.mmsOne = (MaterialImageView) view;
    view = finder.findRequiredView(source, 2131558502, "field 'mmsTwo'");
    target.mmsTwo = (ImageView) view;
    view = finder.findRequiredView(source, 2131558504, "field 'mmsThree'");
    target.mmsThree = (ImageView) view;
    view = finder.findRequiredView(source, 2131558505, "field 'mmsFour'");
    target.mmsFour = (ImageView) view;
    view = finder.findRequiredView(source, 2131558499, "field 'mCollageContainer'");
    target.mCollageContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131558501, "field 'mMultiPartSection'");
    target.mMultiPartSection = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131558503, "field 'mExtendedMultiPartSection'");
    target.mExtendedMultiPartSection = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131558636, "field 'mImageText'");
    target.mImageText = (TextView) view;
    view = finder.findRequiredView(source, 2131558635, "field 'mmsLock'");
    target.mmsLock = (ImageView) view;
    view = finder.findRequiredView(source, 2131558632, "field 'mmsSelectedSwitcher'");
    target.mmsSelectedSwitcher = (ViewSwitcher) view;
  }

  /**
   * Drops every view reference that inject set, so the holder stops holding those views.
   */
  public static void reset(MmsHolder target) {
    target.mmsStatusContainer = null;
    target.mmsMeImage = null;
    target.mmsSenderName = null;
    target.contactImage = null;
    target.resend = null;
    target.mmsSent = null;
    target.mmsOne = null;
    target.mmsTwo = null;
    target.mmsThree = null;
    target.mmsFour = null;
    target.mCollageContainer = null;
    target.mMultiPartSection = null;
    target.mExtendedMultiPartSection = null;
    target.mImageText = null;
    target.mmsLock = null;
    target.mmsSelectedSwitcher = null;
  }
}
