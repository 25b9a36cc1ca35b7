package com.project.materialmessaging;

/**
 * Menu resource IDs, passed to a menu inflater; the names come from the menu XML file names.
 */
public final class R$menu {
    public static final int messager = 2131886080;
    public static final int messager_with_fingerprint = 2131886081;
    public static final int thread = 2131886082;

    public R$menu() {
    }
}
