/*
 * Drives the activity's recipient chips field: showing and hiding it with the keyboard, adding or
 * clearing chips, and resolving chips to contacts. The two lookups read the chips and call
 * ContactsCache.getSync on the shared executor. They then post the result through a main-looper
 * Handler, so callbacks run on the main thread. mChipsShowing records whether showChips or
 * hideChips ran last.
 */
package com.project.materialmessaging.managers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.caches.ContactsCache;
import com.project.materialmessaging.listeners.GetContactsFromChips;
import com.project.materialmessaging.listeners.GetTelephonesFromChips;

import java.util.ArrayList;

public class ChipsManager {

	public boolean mChipsShowing = false;

	Messager mActivity;

	/**
	 * Bound to the main looper so that results posted from executor threads reach their callbacks
	 * on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public ChipsManager(Messager activity) {
		mActivity = activity;
	}

	public void addRawChip(String name, final String destination, Uri id) {
		mActivity.mChips.setThreshold(0);
		mActivity.mChips.submitItem(name, destination, id);
	}

	public void clearChips() {
		mActivity.mChips.setText("");
	}

	public int currentChipCount() {
		return mActivity.mChips.getSortedRecipients().length;
	}

	public void getCommaSeparatedTelephonesString(final GetTelephonesFromChips callback) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> numbers = new ArrayList<>();

				DrawableRecipientChip[] fromChips =
						mActivity.mChips.getRecipients();
				int length = fromChips.length;

				for (int i = 0; i < length; i++) {
					DrawableRecipientChip chip = fromChips[i];

					// Formatting characters are stripped from the destination before the cache
					// lookup.
					String address =
							PhoneNumberUtils.normalizeNumber(chip.getEntry().getDestination());
					numbers.add(ContactsCache.sInstance.getSync(mActivity, address).getNumber());
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Numbers are joined in chip order, so two chips give "a,b"; with no chips
						// the string is empty.
						callback.onTelephonesRetrieved(TextUtils.join(",", numbers));
					}
				});
			}
		});
	}

	public void getContactsFromChips(final GetContactsFromChips callback) {
		ExecutorManager.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList contacts = new ArrayList<>();

				DrawableRecipientChip[] fromChips = mActivity.mChips.getRecipients();

				int length = fromChips.length;

				for (int i = 0; i < length; i++) {
					DrawableRecipientChip chip = fromChips[i];

					String address =
							PhoneNumberUtils.normalizeNumber(chip.getEntry().getDestination());
					// Contacts are added in chip order, one per chip.
					contacts.add(ContactsCache.sInstance.getSync(mActivity,
							address));
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onContactsObtained(contacts);
					}
				});
			}
		});
	}

	public void hideChips() {
		// Need to hide keyboard and HARD reset the text
		mActivity.closeKeyboard();
		mChipsShowing = false;
		mActivity.mChips.setText("");
		mActivity.displayToolbar();
	}

	public void showChips() {
		mActivity.displayChips();
		mChipsShowing = true;
		// Focus comes before showKeyboard so the keyboard opens for the chips field.
		mActivity.mChips.requestFocus();
		mActivity.showKeyboard(mActivity.mChips);
	}

}
