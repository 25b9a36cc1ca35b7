package com.project.materialmessaging.fragments.classes;

/**
 * A contact card read for an MMS attachment: the contact's name and the vCard bytes.
 */
public class VCard {

    public final String name;
    /**
     * The array is kept as passed, not copied, so later changes to it show through here.
     */
    public final byte[] bytes;

    public VCard(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
