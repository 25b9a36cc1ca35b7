/*
 * Shows a compact reply window on top of the messaging screen built by Messager, optionally over
 * the lock screen. onCreate wires the header and cancel button to close the window, the
 * open-thread button to close it and then launch the full Messager on the same thread, and a
 * layout listener that keeps the reply container sized to the visible window area. The
 * setContentView override forces the quick reply layout, so every view looked up here comes from
 * it.
 */
package com.project.materialmessaging;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.project.materialmessaging.utils.Preferences;
import com.project.materialmessaging.utils.ViewUtils;

public class QuickReply extends Messager {
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Preferences.sInstance.atopLockscreen()) {
			final int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			getWindow().addFlags(flags);
		}
		
		final Intent intent = getIntent();
		// The value is -1 when the launching intent carries no thread, and that value is forwarded
		// unchanged to Messager.
		final int threadId = intent.getIntExtra("com.project.materialmessaging.THREAD_TO_OPEN", -1);
		
		findViewById(R.id.quickreply_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.open_thread).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Open the full thread once the quick reply window has closed
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent openThread = new Intent(QuickReply.this, Messager.class);
						openThread.putExtra("com.project.materialmessaging.THREAD_TO_OPEN", threadId);
						startActivity(openThread);
					}
				}, 350);
			}
		});
		
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final LinearLayout header = (LinearLayout) findViewById(R.id.quickreply_header);
		final FrameLayout messagerContainer = (FrameLayout) findViewById(R.id.quick_reply_container);
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				
				// Returning early when the height already matches avoids setting new layout
				// params, which would request another layout and fire this listener again.
				if (messagerContainer.getLayoutParams().height == r.height()) {
					return;
				}
				
				// Shrink the container to the visible area, but restore it to at least 240dp when space allows
				if (r.height() < ViewUtils.dipToPixels(QuickReply.this, 240)) {
					// With a 240dp threshold of 480 px, a 400 px visible frame sets the container
					// to 400 px; when the frame grows back to 1200 px while the container is still
					// 400 px, the next branch sets it to 480 px, not 1200 px.
					messagerContainer.setLayoutParams(new LinearLayout.LayoutParams(
							messagerContainer.getLayoutParams().width, r.height()));
				}
				else if (r.height() >= ViewUtils.dipToPixels(QuickReply.this, 240)
						&& messagerContainer.getLayoutParams().height < ViewUtils.dipToPixels(QuickReply.this, 240)) {
					messagerContainer.setLayoutParams(new LinearLayout.LayoutParams(
							messagerContainer.getLayoutParams().width, ViewUtils.dipToPixels(QuickReply.this, 240)));
				}
			}
		});
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The passed id is ignored, so any layout the superclass requests is replaced by the quick
		// reply layout.
		super.setContentView(R.layout.quick_reply_layout);
	}
}
