/*
 * Binds ThreadFragment's view fields to views found by resource id, and releases them again.
 * inject asks ButterKnife's Finder for each required view, which fails with the quoted field
 * description when the id is missing, and casts the result to the field's type. reset sets the
 * same seventeen fields back to null, after which listeners in this package such as
 * ClearEditorMidwayListener, ShowSendingStateRunnable and SendingDoneCursorCallback find null and
 * skip their work.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.R;

import butterknife.ButterKnife;

public class ThreadFragment$$ViewInjector {
  /**
   * source is whatever the Finder searches for the ids; each cast must match the class of the view
   * in the layout, or a ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.project.materialmessaging.fragments.ThreadFragment target, Object source) {
    // Every field bound here is also cleared in reset below; a field added to only one of the two
    // lists would stay bound after reset.
    target.mList = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.thread_fragment_list, "field 'mList'");
    target.mMmsImagePreview = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_mms_preview, "field 'mMmsImagePreview'");
    target.mMmsImagePreviewContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.thread_fragment_mms_preview_container, "field 'mMmsImagePreviewContainer'");
    target.mEditor = (android.widget.EditText) finder.findRequiredView(source, R.id.thread_fragment_compose_editor, "field 'mEditor'");
    target.mEditorContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.thread_fragment_message_editor_container, "field 'mEditorContainer'");
    target.mAttachMms = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_attach_mms, "field 'mAttachMms'");
    target.mSend = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_send, "field 'mSend'");
    target.mRemoveAttachment = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_remove_attachment, "field 'mRemoveAttachment'");
    target.mRotateAttachment = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_rotate_attachment, "field 'mRotateAttachment'");
    target.mGroupContacts = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.thread_fragment_group_contacts, "field 'mGroupContacts'");
    target.mGroupContactsContainer = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.thread_fragment_group_contacts_container, "field 'mGroupContactsContainer'");
    // The send switcher's children are chosen by index, using ThreadFragment.SENDING and
    // READY_TO_SEND elsewhere in this package.
    target.mSendSwitcher = (android.widget.ViewSwitcher) finder.findRequiredView(source, R.id.thread_fragment_send_switcher, "field 'mSendSwitcher'");
    target.mMessageSeparator = (android.view.View) finder.findRequiredView(source, R.id.thread_fragment_message_option_separator, "field 'mMessageSeparator'");
    target.mAttachSwitcher = (android.widget.ViewSwitcher) finder.findRequiredView(source, R.id.thread_fragment_attach_switcher, "field 'mAttachSwitcher'");
    target.mSendProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.thread_fragment_send_progress, "field 'mSendProgressBar'");
    target.mAttachProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.thread_fragment_attach_progress, "field 'mAttachProgressBar'");
    target.mThreadBackground = (android.widget.ImageView) finder.findRequiredView(source, R.id.thread_fragment_background, "field 'mThreadBackground'");
  }

  /**
   * Dropping these references lets the old view tree be released; any code that runs after this
   * must handle the fields being null.
   */
  public static void reset(com.project.materialmessaging.fragments.ThreadFragment target) {
    target.mList = null;
    target.mMmsImagePreview = null;
    target.mMmsImagePreviewContainer = null;
    target.mEditor = null;
    target.mEditorContainer = null;
    target.mAttachMms = null;
    target.mSend = null;
    target.mRemoveAttachment = null;
    target.mRotateAttachment = null;
    target.mGroupContacts = null;
    target.mGroupContactsContainer = null;
    target.mSendSwitcher = null;
    target.mMessageSeparator = null;
    target.mAttachSwitcher = null;
    target.mSendProgressBar = null;
    target.mAttachProgressBar = null;
    target.mThreadBackground = null;
  }
}
