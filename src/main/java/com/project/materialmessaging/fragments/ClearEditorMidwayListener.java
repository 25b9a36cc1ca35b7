/*
 * Empties the compose editor at the midpoint of an animation, so the text disappears while the
 * animation is running rather than before or after it.
 */
package com.project.materialmessaging.fragments;

import com.project.materialmessaging.utils.AnimationUtils;

class ClearEditorMidwayListener implements AnimationUtils.OnAnimationMidwayListener {
        final ThreadFragment fragment;

        ClearEditorMidwayListener(ThreadFragment fragment) {
            this.fragment = fragment;
        }

        public void animationMidway() {
            // ThreadFragment$$ViewInjector.reset sets mEditor to null, so this check skips the
            // clear if the views were reset first.
            if (fragment.mEditor != null) {
                fragment.mEditor.setText("");
            }
        }
    }
