/*
 * Handles scheduled jobs by reading a type code from the job's extras. It either turns
 * notifications back on in Preferences or loads a stored ScheduledMessage by id and sends it.
 */
package com.project.materialmessaging;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.project.materialmessaging.classes.ScheduledMessage;
import com.project.materialmessaging.utils.Preferences;

public class MaterialJobScheduler extends JobService {
	public static final String JOB_TYPE = "JOB_TYPE";
	public static final String ID_OF_SCHEDULED_MESSAGE = "ID_OF_SCHEDULED_MESSAGE";

	public static final int JOB_TYPE_WAKE_NOTIFICATIONS = 0;
	public static final int JOB_TYPE_SEND_MESSAGE = 1;

	@Override
	public boolean onStartJob(JobParameters params) {
		// A job whose extras lack JOB_TYPE reads as 0 and is handled as a wake-notifications job.
		int jobType = params.getExtras().getInt(JOB_TYPE);

		switch (jobType) {
			case JOB_TYPE_WAKE_NOTIFICATIONS:
				Preferences.sInstance.setNotificationsEnabled(true);
				break;
			case JOB_TYPE_SEND_MESSAGE:
				// A missing id reads as 0; if no stored message matches, findById yields null and
				// nothing is sent.
				ScheduledMessage scheduledMessage = ScheduledMessage.findById(ScheduledMessage.class, params.getExtras().getLong(ID_OF_SCHEDULED_MESSAGE));

				if (scheduledMessage != null) {
					scheduledMessage.send(this);
				}
				break;
			default:
				break;
		}

		// The work is done or handed on by now, so the job is reported finished.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// False tells the scheduler not to reschedule a job stopped early.
		return false;
	}
}
