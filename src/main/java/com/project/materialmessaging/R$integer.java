package com.project.materialmessaging;

/**
 * Integer resource IDs. Each number names a resource whose real value is read at runtime through
 * Resources.getInteger, not the number shown here.
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131623936;
    public static final int abc_config_activityShortDur = 2131623937;
    public static final int abc_max_action_buttons = 2131623938;
    public static final int cancel_button_image_alpha = 2131623939;
    public static final int chips_max_lines = 2131623940;
    /**
     * Code that needs the library version must read it through this resource ID rather than use
     * the constant's own value.
     */
    public static final int google_play_services_version = 2131623941;
    public static final int status_bar_notification_info_maxnum = 2131623942;

    public R$integer() {
    }
}
