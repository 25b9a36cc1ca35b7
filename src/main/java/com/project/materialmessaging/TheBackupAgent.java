/*
 * Registers every shared preferences file found in the app's data directory with a single backup
 * helper under the key "myprefs", so the backup framework saves and restores them together. The
 * file list is read only once, when the agent is created.
 */
package com.project.materialmessaging;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class TheBackupAgent extends BackupAgentHelper {
	static final String MY_PREFS_BACKUP_KEY = "myprefs";
	
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper sph = new SharedPreferencesBackupHelper(this, getSharedPreferencesFiles(this));
		addHelper(MY_PREFS_BACKUP_KEY, sph);
	}
	
	private static String[] getSharedPreferencesFiles(Context context) {
		// Stays empty when the shared_prefs directory does not exist, so the helper then backs up
		// nothing.
		String[] sharedPreferenceFiles = new String[0];
		
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		File sharedPrefsDirectory = new File(applicationInfo.dataDir, "shared_prefs");
		if (sharedPrefsDirectory.exists() && sharedPrefsDirectory.isDirectory()) {
			// The entries are file names; the helper takes the preference names without .xml.
			sharedPreferenceFiles = sharedPrefsDirectory.list();
			for (int i = 0; i < sharedPreferenceFiles.length; i++) {
				sharedPreferenceFiles[i] = sharedPreferenceFiles[i].replaceFirst("\\.xml$", "");
			}
		}
		return sharedPreferenceFiles;
	}
}
