/*
 * Recycles SMS and MMS message objects through two static pools of up to 500 each, so rows can be
 * turned into messages without a fresh allocation per row.
 */
package com.project.materialmessaging.caches;

import android.support.v4.util.Pools;

public class MessagePool {
    private static final Pools.SimplePool<ThreadCache.SmsMessage> sPool = new Pools.SimplePool<>(500);
    private static final Pools.SimplePool<ThreadCache.MmsMessage> mPool = new Pools.SimplePool<>(500);

    /**
     * A new instance is created only when the pool is empty; a reused instance keeps the field
     * values it had when released.
     */
    public static ThreadCache.MmsMessage obtainMmsMessage() {
        ThreadCache.MmsMessage mms = mPool.acquire();
        return mms == null ? new ThreadCache.MmsMessage() : mms;
    }

    public static ThreadCache.SmsMessage obtainSmsMessage() {
        ThreadCache.SmsMessage sms = sPool.acquire();
        return sms == null ? new ThreadCache.SmsMessage() : sms;
    }

    public static void recycleMms(ThreadCache.MmsMessage message) {
        mPool.release(message);
    }

    public static void recycleSms(ThreadCache.SmsMessage message) {
        sPool.release(message);
    }
}
