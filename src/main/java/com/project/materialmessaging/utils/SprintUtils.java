/*
 * useNewMms returns true only when ConfigValuesManager reports system values available and
 * sprintMmsOverWifi is false. sprintMmsOverWifi is true only when its preference is on and Wi-Fi
 * is connected.
 */
package com.project.materialmessaging.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.managers.ConfigValuesManager;

public class SprintUtils {

    public static final boolean FORCE_OLDSCHOOL_MMS = false;

    public static boolean useNewMms() {
        return ConfigValuesManager.sInstance.systemValuesAvailable && !sprintMmsOverWifi();
    }

    public static boolean sprintMmsOverWifi() {
        return Preferences.sInstance.sprintMmsOverWifi() && isWifiConnected();
    }

    /**
     * Returns false when no Wi-Fi network info exists.
     */
    private static boolean isWifiConnected() {
        NetworkInfo info = MaterialMessagingApp.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return  (info != null && info.isConnected());

    }

}
