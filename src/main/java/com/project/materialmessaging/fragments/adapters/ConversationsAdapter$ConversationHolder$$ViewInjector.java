/*
 * Fills and clears the view fields of the conversation row holder. inject finds each view under
 * its id in source through the finder and casts it to the field's type; reset sets all fourteen
 * fields to null so the holder no longer refers to the row's views. inject must run before the
 * holder is used, and reset mirrors it field for field.
 */
package com.project.materialmessaging.fragments.adapters;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.daimajia.swipe.SwipeLayout;
import com.project.materialmessaging.classes.RobotoTextView;

import butterknife.ButterKnife;

import com.project.materialmessaging.R;

/**
 * Binds the conversation row's views by id, as Butterknife's processor would for the holder's
 * @InjectView fields; findRequiredView fails if one is missing from the row layout.
 */
public class ConversationsAdapter$ConversationHolder$$ViewInjector {

    /**
     * The description string names the field in the error raised when an id is missing, so keep it
     * equal to the field name.
     */
    public static void inject(ButterKnife.Finder finder, final ConversationsAdapter.ConversationHolder holder, Object source) {
        // If the view found under an id has a different class, the cast throws a
        // ClassCastException.
        holder.contactImage = (ImageView) finder.findRequiredView(source, R.id.contact_image, "field 'contactImage'");
        holder.name = (RobotoTextView) finder.findRequiredView(source, R.id.name, "field 'name'");
        holder.snippet = (RobotoTextView) finder.findRequiredView(source, R.id.snippet, "field 'snippet'");
        holder.mmsAttachmentPreview = (ImageView) finder.findRequiredView(source, R.id.mmsPreview, "field 'mmsAttachmentPreview'");
        holder.draft = (TextView) finder.findRequiredView(source, R.id.draft, "field 'draft'");
        holder.failed = (TextView) finder.findRequiredView(source, R.id.error_count, "field 'failed'");
        // editorSeparator, selected and both action items are kept as plain Views, so any view
        // type in the layout works for them.
        holder.editorSeparator = finder.findRequiredView(source, R.id.editor_separator, "field 'editorSeparator'");
        holder.selected = finder.findRequiredView(source, R.id.selected, "field 'selected'");
        holder.mTopLayer = (FrameLayout) finder.findRequiredView(source, R.id.top_layer, "field 'mTopLayer'");
        holder.mSwipeLayout = (SwipeLayout) finder.findRequiredView(source, R.id.contact_swipe, "field 'mSwipeLayout'");
        holder.mLeftActionItem = finder.findRequiredView(source, R.id.left_action_item, "field 'mLeftActionItem'");
        holder.mRightActionItem = finder.findRequiredView(source, R.id.right_action_item, "field 'mRightActionItem'");
        holder.mMessageCount = (TextView) finder.findRequiredView(source, R.id.message_count, "field 'mMessageCount'");
        holder.mConversationDate = (TextView) finder.findRequiredView(source, R.id.conversation_date, "field 'mConversationDate'");
    }

    /**
     * When a field is added to inject, clear it here too; otherwise the holder keeps a reference
     * to the old row's view.
     */
    public static void reset(ConversationsAdapter.ConversationHolder holder) {
        holder.contactImage = null;
        holder.name = null;
        holder.snippet = null;
        holder.mmsAttachmentPreview = null;
        holder.draft = null;
        holder.failed = null;
        holder.editorSeparator = null;
        holder.selected = null;
        holder.mTopLayer = null;
        holder.mSwipeLayout = null;
        holder.mLeftActionItem = null;
        holder.mRightActionItem = null;
        holder.mMessageCount = null;
        holder.mConversationDate = null;
    }
}
