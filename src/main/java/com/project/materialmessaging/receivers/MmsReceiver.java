package com.project.materialmessaging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.mms.MmsPushProcessor;
import com.project.materialmessaging.mms.pdu.PduParser;

/**
 * Receives MMS pushes as the default messaging app (WAP_PUSH_DELIVER): the pushed PDU (usually
 * an M-Notification.ind) is handed to MmsPushProcessor, which downloads, stores and notifies it.
 */
public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The carrier values the download uses are loaded by Messager.onResume, which may not have
        // run in this process; they load while the MMS network comes up.
        ConfigValuesManager.sInstance.onResume();
        new MmsPushProcessor(context.getApplicationContext(), new PduParser(intent.getByteArrayExtra("data")).parse()).run();
    }
}
