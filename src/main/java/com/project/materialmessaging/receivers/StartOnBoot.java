/*
 * Starts QuickSendService on receipt of a broadcast, but only while the quick-send notification
 * preference is on; it repeats OnUpgradeReceiver's check and start exactly.
 */
package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.materialmessaging.QuickSendService;
import com.project.materialmessaging.utils.Preferences;

public class StartOnBoot extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Preferences.sInstance.getQuickSendNotification()) {
            Intent i = new Intent(context, QuickSendService.class);
            context.startService(i);
        }
    }
}
