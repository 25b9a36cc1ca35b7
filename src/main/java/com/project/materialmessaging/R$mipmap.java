package com.project.materialmessaging;

/**
 * Mipmap resource ID for the launcher icon, resolved per screen density at runtime.
 */
public final class R$mipmap {
    public static final int ic_launcher = 2130903040;

    public R$mipmap() {
    }
}
