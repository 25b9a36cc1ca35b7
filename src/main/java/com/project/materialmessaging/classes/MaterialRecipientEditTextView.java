/*
 * Recipient chip field with the library's focus list shrinking turned off. It treats comma,
 * semicolon and space as commit characters and catches exceptions thrown while handling touches.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.ex.chips.RecipientEditTextView;

public class MaterialRecipientEditTextView extends RecipientEditTextView {

    private static final char COMMIT_CHAR_COMMA = ',';
    private static final char COMMIT_CHAR_SEMICOLON = ';';
    private static final char COMMIT_CHAR_SPACE = ' ';

    public MaterialRecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusListShrinkRecipients(false);
    }

    @Override
    public boolean lastCharacterIsCommitCharacter(CharSequence s) {
        char last;
        // Both branches read index end, since they differ only when end equals len. For example,
        // the text "a,b" with the cursor after the comma gives end 1 and checks ','.
        final int end = getSelectionEnd() == 0 ? 0 : getSelectionEnd() - 1;
        final int len = length() - 1;
        if (end != len) {
            last = s.charAt(end);
        } else {
            last = s.charAt(len);
        }
        return last == COMMIT_CHAR_COMMA || last == COMMIT_CHAR_SEMICOLON || last == COMMIT_CHAR_SPACE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            handled = super.onTouchEvent(event);
        }
        catch (Exception e) {
            // Exceptions from the chips library are swallowed; the event counts as unhandled
            e.printStackTrace();
        }
        return handled;
    }
}
