package com.project.materialmessaging.fragments.classes;

/**
 * Posted (sticky) when attaching ended, whether it worked or not; the attach button returns.
 */
public class ResetMmsAttachmentSwitcher {
}
