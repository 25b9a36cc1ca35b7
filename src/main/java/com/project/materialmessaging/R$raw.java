package com.project.materialmessaging;

/**
 * Raw resource ID; the file is read as an untouched stream through openRawResource.
 */
public final class R$raw {
    public static final int gtm_analytics = 2131230720;

    public R$raw() {
    }
}
