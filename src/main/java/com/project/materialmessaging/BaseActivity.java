/*
 * Base activity for the app's screens. On creation it applies a fade transition, sets the theme
 * chosen in Preferences, and copies that theme's primary colours into static fields that any code
 * can read. It then paints the window background, unless the activity is a QuickReply, and
 * schedules a one-off reflective swap of the popup menu item layout. It also offers helpers that
 * hide or show the soft keyboard and swallow any failure.
 */
package com.project.materialmessaging;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.internal.view.menu.MenuPopupHelper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ResourceUtils;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity {
	// Members
	public static int mColorPrimary = Color.BLACK;
	public static int mColorPrimaryDark = Color.BLACK;

	/**
	 * Bound to the main looper, so the delayed reflection write in setOverflowTypeface runs on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Waits 1000 ms, then writes the static ITEM_LAYOUT field of MenuPopupHelper, so every popup
	 * menu built afterwards in the process uses overflow_text_view; menus built before then keep
	 * the old layout, and a failed lookup is only printed.
	 */
	private void setOverflowTypeface() {
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				// Swap the popup menu item layout through reflection
				try {
					Field f = MenuPopupHelper.class.getDeclaredField("ITEM_LAYOUT");
					f.setAccessible(true);
					f.set(null, R.layout.overflow_text_view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize screen transition anim
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Initialize theme
		setTheme(Preferences.sInstance.getTheme().style());

		// Initialize material design colors
		Resources resources = getResources();
		// Read after setTheme, so the attributes resolve against the chosen theme rather than the
		// manifest theme.
		mColorPrimary = resources.getColor(ResourceUtils.getResIdFromAttribute(this, R.attr.colorPrimary));
		mColorPrimaryDark = resources.getColor(ResourceUtils.getResIdFromAttribute(this, R.attr.colorPrimaryDark));

		// Initialize background color
		if (!(this instanceof QuickReply)) {
			getWindow().setBackgroundDrawable(new ColorDrawable(mColorPrimaryDark));
		}

		// Set overflow menu typeface
		setOverflowTypeface();
	}

	/**
	 * When nothing has focus, getCurrentFocus returns null and the resulting exception falls
	 * through to the decor view's token; a second failure is ignored.
	 */
	public void closeKeyboard() {
		InputMethodManager kbd = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			kbd.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			try {
				kbd.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			} catch (Exception e1) { }
		}
	}

	public void closeKeyboardAlt(Dialog dialog) {
		try {
			InputMethodManager kbd = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0, as in closeKeyboard, hides a keyboard shown explicitly too; any failure,
			// including a null window, is swallowed.
			kbd.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) { }
	}

	public void showKeyboard(EditText text){
		try {
			InputMethodManager kbd = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 asks for the keyboard without forcing it; any exception is swallowed.
			kbd.showSoftInput(text, 0);
		} catch (Exception e){ }
	}
}
