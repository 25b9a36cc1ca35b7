/*
 * Chooses the SmsManager for sending. One shared instance needs init before use, because SIM
 * detection reads mContext. With several active SIMs, it picks the slot selected in preferences.
 */
package com.project.materialmessaging.managers;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.project.materialmessaging.utils.Preferences;

import java.lang.reflect.Method;

public class SimManager {

    public static SimManager sInstance = new SimManager();

    public Context mContext;

    /**
     * Calls the non-public setAutoPersisting method through reflection. Any failure is only
     * printed.
     */
    private void disableAutoPersisting(SmsManager smsManager) {
        try {
            Method method = SmsManager.class.getDeclaredMethod("setAutoPersisting", boolean.class);
            method.setAccessible(true);
            method.invoke(smsManager, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public SmsManager getSmsManager() {
        SmsManager smsManager;
        try {
            // Below API 22, or with exactly one active subscription, the default manager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                smsManager = SmsManager.getDefault();
            } else if (SubscriptionManager.from(mContext).getActiveSubscriptionInfoCount() == 1) {
                smsManager = SmsManager.getDefault();
            } else {
                // If the selected slot has no active subscription, the lookup fails and the catch
                // falls back to the default manager.
                smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.from(mContext).getActiveSubscriptionInfoForSimSlotIndex(Preferences.sInstance.getSelectedSimIndex(mContext)).getSubscriptionId());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            smsManager = SmsManager.getDefault();
        }

        disableAutoPersisting(smsManager);

        return smsManager;
    }

    public void init(Application context) {
        mContext = context;
    }
}
