package com.project.materialmessaging.fragments.classes;

import android.content.Context;
import android.widget.ListPopupWindow;

/**
 * The list popup the app shows its context menus in (Messager.initPopupWindow sets it up).
 */
public class MaterialPopupWindow extends ListPopupWindow {

    /**
     * Behaves exactly as ListPopupWindow; only the constructor is passed through.
     */
    public MaterialPopupWindow(Context context) {
        super(context);
    }
}
