/*
 * Starts QuickSendService whenever this receiver fires, but only while the quick-send notification
 * preference is enabled; otherwise it does nothing.
 */
package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.materialmessaging.QuickSendService;
import com.project.materialmessaging.utils.Preferences;

public class OnUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Preferences.sInstance.getQuickSendNotification()) {
            Intent i = new Intent(context, QuickSendService.class);
            context.startService(i);
        }
    }
}
