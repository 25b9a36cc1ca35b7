package com.project.materialmessaging.fragments.callbacks;

/**
 * The resend choice of a failed message's popup.
 */
public interface ResendListener {
    /**
     * Carries no message; the implementer knows which failed message to send again.
     */
    void onResend();
}
