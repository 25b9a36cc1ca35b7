package com.project.materialmessaging;

/**
 * Plural resource IDs; the wording is chosen by quantity through getQuantityString.
 */
public final class R$plurals {
    public static final int hours_ago = 2131689472;
    public static final int mins_ago = 2131689473;
    public static final int others = 2131689474;

    public R$plurals() {
    }
}
