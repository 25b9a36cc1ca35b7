/*
 * Holds the carrier SMS and MMS settings Bundle that callers read through getCarrierConfigValues.
 * onResume runs on the background executor and swaps in the system carrier values when the
 * SmsManager returns any. It then fills each key still absent with a built-in default, so system
 * values always win. Before the first run finishes, the Bundle is the empty one made by the
 * constructor.
 */
package com.project.materialmessaging.managers;

import android.os.Bundle;

public class ConfigValuesManager {

	public static ConfigValuesManager sInstance = new ConfigValuesManager();

	Bundle carrierConfigValues;
	/**
	 * True only when the last onResume got a non-null Bundle from the system.
	 */
	public boolean systemValuesAvailable;

	public ConfigValuesManager() {
		carrierConfigValues = new Bundle();
		systemValuesAvailable = false;
	}

	/**
	 * Only Boolean, String and Integer values are stored; any other type is ignored, as is a key
	 * that is already present.
	 */
	final void addIfMissing(String key, Object value) {
		try {
			if (!carrierConfigValues.containsKey(key)) {
				if (value instanceof Boolean) {
					carrierConfigValues.putBoolean(key, (Boolean) value);
				} else if (value instanceof String) {
					carrierConfigValues.putString(key, (String) value);
				} else if (value instanceof Integer) {
					carrierConfigValues.putInt(key, (Integer) value);
				}
			}
		} catch (ArrayIndexOutOfBoundsException ignored) {
		}
	}

	public Bundle getCarrierConfigValues() {
		// Returns the live Bundle rather than a copy, and a later onResume may replace it.
		return carrierConfigValues;
	}

	public void onResume() {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bundle values = SimManager.sInstance.getSmsManager().getCarrierConfigValues();
				if (values != null) {
					systemValuesAvailable = true;
					// The defaults below are then written into the system's Bundle itself.
					carrierConfigValues = values;
				} else {
					systemValuesAvailable = false;
				}

				// Length of SMS text message to convert to MMS
				addIfMissing("smsToMmsTextLengthThreshold", 4096);

				addIfMissing("sendMultipartSmsAsSeparateMessages", true);

				addIfMissing("maxImageWidth", 1280);
				addIfMissing("maxImageHeight", 720);
				addIfMissing("maxMessageSize", 1048576);

				addIfMissing("uaProfUrl", "http://www.apple.com/mms/uaprof.rdf");
				addIfMissing("userAgent", "iosmms2.0");

				addIfMissing("httpSocketTimeout", 10000);

				addIfMissing("enabledNotifyWapMMSC", false);

				addIfMissing("supportMmsContentDisposition", false);

				addIfMissing("enabledMMS", true);
				addIfMissing("enableGroupMms", true);
				addIfMissing("enableMMSReadReports", false);
			}
		});
	}
}
