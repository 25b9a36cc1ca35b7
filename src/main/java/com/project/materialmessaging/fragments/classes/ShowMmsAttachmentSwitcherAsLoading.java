package com.project.materialmessaging.fragments.classes;

/**
 * Posted (sticky) when an attachment takes long to load; the attach button shows progress.
 */
public class ShowMmsAttachmentSwitcherAsLoading {
}
