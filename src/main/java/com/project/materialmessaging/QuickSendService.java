/*
 * Keeps an ongoing, minimum-priority notification posted while the service runs, and tapping it
 * opens the QuickReply activity. onCreate posts the notification and onDestroy cancels it by the
 * same id, 23084. The service cannot be bound, and START_STICKY asks the system to recreate it
 * after it is killed, which posts the notification again.
 */
package com.project.materialmessaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public class QuickSendService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		final int notifyId = 23084;
		
		Notification.Builder notification = new Notification.Builder(this);
		notification.setOngoing(true);
		notification.setOnlyAlertOnce(true);
		notification.setPriority(Notification.PRIORITY_MIN);
		
		notification.setContentTitle(getString(R.string.quickreply_notification_title));
		notification.setContentText(getString(R.string.quickreply_notification_text));
		notification.setSmallIcon(R.drawable.ic_quickreply_notification);
		
		final String packageName = getPackageName();
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is needed because the activity is started from a notification, outside any
		// existing activity task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(packageName, packageName + ".QuickReply"));
		// FLAG_UPDATE_CURRENT lets a matching pending intent with request code 0 be reused with
		// this intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);
		
		MaterialMessagingApp.getNotificationManager().notify(notifyId, notification.build());
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		MaterialMessagingApp.getNotificationManager().cancel(23084);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
