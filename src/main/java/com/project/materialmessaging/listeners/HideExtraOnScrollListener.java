/*
 * Slides two views off screen and back as a RecyclerView scrolls, for either the conversations
 * list or a thread. onScrolled works out a direction from changes in the first visible position.
 * processExtrasOutside then calls processNeedToHide or processNeedToShow by experience and snaps
 * the views back at the list edges. mHidden is the shared state: the hide and show methods change
 * it, save and restore carry it, and updateState replays it with forced animations. Scroll state
 * changes are also forwarded to added listeners and used to pause or resume image work.
 */
package com.project.materialmessaging.listeners;

import android.animation.ObjectAnimator;
import android.database.StaleDataException;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.classes.DecelerateInterpolator;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.utils.ResourceUtils;
import com.project.materialmessaging.utils.ViewUtils;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HideExtraOnScrollListener extends RecyclerView.OnScrollListener {

	enum Direction {
		UP, DOWN, NEUTRAL
	}

	public enum Experience {
		ConversationsList, Thread
	}

	/**
	 * Actionbar height
	 */
	private int mActionBarHeight;

	/**
	 * The currentScrollState;
	 */
	public int mScrollState = RecyclerView.SCROLL_STATE_IDLE;


	/**
	 * When true, onScrolled returns before any direction or hide work, but scroll state changes
	 * are still recorded and dispatched.
	 */
	public boolean skipStateChangeRequests = false;

	/**
	 * First visible position seen at the previous onScrolled, compared with the next one to pick a
	 * direction.
	 */
	private int mLastFirstVisibleItem = 0;

	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerView.Adapter mAdapter;

	private ArrayList<RecyclerView.OnScrollListener> mScrollListeners = new ArrayList<>();
	private Direction mDirection = Direction.UP;
	/**
	 * True while the views count as slid away; the hide and show methods skip their work unless
	 * this differs from the target state or they are forced.
	 */
	private boolean mHidden = false;

	private Messager activity;
	private Experience experience;

	/**
	 * Held weakly, and each use calls get() on them.
	 */
	WeakReference<View> mTarget, mSecondTarget;

	public HideExtraOnScrollListener(Messager activity, View target, View secondTarget, Experience
			experience,
	                                 LinearLayoutManager manager, RecyclerView.Adapter adapter) {
		this.activity = activity;
		mActionBarHeight = ResourceUtils.getActionBarHeight(activity);
		this.experience = experience;
		this.mLinearLayoutManager = manager;
		this.mAdapter = adapter;
		mTarget = new WeakReference<>(target);
		mSecondTarget = new WeakReference<>(secondTarget);
	}

	public void addScrollListener(RecyclerView.OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	private void dispatchScrollState(RecyclerView view, int state) {
		for (RecyclerView.OnScrollListener listener : mScrollListeners) {
			listener.onScrollStateChanged(view, state);
		}
	}

	public boolean isIdle() {
		return mScrollState == RecyclerView.SCROLL_STATE_IDLE;
	}

	public boolean isSettling() {
		return mScrollState == RecyclerView.SCROLL_STATE_SETTLING;
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {

		mScrollState = newState;

		dispatchScrollState(view, newState);

		// Image work in SquareManager under the "image" key resumes once the user lets go (idle or
		// settling) and pauses while dragging.
		if (mScrollState == RecyclerView.SCROLL_STATE_IDLE || mScrollState == RecyclerView
				.SCROLL_STATE_SETTLING) {
			SquareManager.sInstance.resume("image");
		} else {
			SquareManager.sInstance.pause("image");
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		if (skipStateChangeRequests || dy == 0) {
			return;
		}

		// Direction comes from the first visible position, not from dy. A small scroll that keeps
		// the same first item gives NEUTRAL, which neither hides nor shows, though the edge checks
		// in processExtrasOutside still run.
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
		if (firstVisibleItem > mLastFirstVisibleItem) {
			mDirection = Direction.DOWN;
		} else if (firstVisibleItem < mLastFirstVisibleItem) {
			mDirection = Direction.UP;
		} else {
			mDirection = Direction.NEUTRAL;
		}

		processExtrasOutside();

		// Updated only after processing, so the next call compares against this one.
		mLastFirstVisibleItem = firstVisibleItem;
	}

	private void processExtrasOutside() {
		switch(experience) {
			case Thread:
				// In a thread, UP (first position falling) hides and DOWN shows; the conversations
				// list does the reverse.
				switch(mDirection) {
					case UP:
						processNeedToHide(false);
						break;
					case DOWN:
						processNeedToShow(false);
						break;
				}
				break;
			case ConversationsList:
				switch(mDirection) {
					case UP:
						processNeedToShow(false);
						break;
					case DOWN:
						processNeedToHide(false);
						break;
				}
				break;
		}

		try {
			switch (experience) {
				case Thread:
					if (!activity.isConversationsShowing()) {
						if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
							translateTo(mTarget.get(), 0f);
						}

						// At the last item both views come back and mHidden clears. With an empty
						// adapter both sides are -1 (no position against a count of 0), so this
						// also fires.
						if (mLinearLayoutManager.findLastVisibleItemPosition() == mAdapter
								.getItemCount() - 1) {
							translateTo(mTarget.get(), 0f);
							translateTo(mSecondTarget.get(), 0f);
							mHidden = false;
						}
					}
					break;
				case ConversationsList:
					// While the thread pane is showing, this list leaves its views where they are.
					if (!activity.isThreadShowing()) {
						if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
							translateTo(mTarget.get(), 0f);
							translateTo(mSecondTarget.get(), 0f);
						}
					}
					break;
			}
		}  catch (StaleDataException e) {
			Mint.logException(e);
			e.printStackTrace();
		}
	}

	public void processNeedToHide(boolean forced) {
		// forced lets updateState replay the current state even when mHidden already matches it.
		if (!mHidden || forced) {
			mHidden = true;

			switch(experience) {
				case Thread:
					translateTo(mTarget.get(), -mActionBarHeight);
					// A thread moves the second view down by its own height; the conversations
					// list moves it by 100dp converted to pixels.
					translateTo(mSecondTarget.get(), mSecondTarget.get()
							.getHeight());
					break;
				case ConversationsList:
					translateTo(mTarget.get(), -mActionBarHeight);
					translateTo(mSecondTarget.get(),
							ViewUtils.dipToPixels(mSecondTarget.get().getContext(),
									100f));
					break;
			}
		}
	}

	public void processNeedToShow(boolean forced) {
		if (mHidden || forced) {
			mHidden = false;

			switch(experience) {
				case Thread:
					translateTo(mTarget.get(), 0f);
					translateTo(mSecondTarget.get(), 0f);
					break;
				case ConversationsList:
					translateTo(mTarget.get(), 0f);
					translateTo(mSecondTarget.get(), 0f);
					break;
			}
		}
	}

	public void removeScrollListener(RecyclerView.OnScrollListener listener) {
		mScrollListeners.remove(listener);
	}

	/**
	 * Restores the hide state of the layout
	 */
	public void restore(Bundle inState) {
		// Expects the caller to have stored the value from save() under this key; a null bundle or
		// a missing key leaves mHidden unchanged.
		if (inState == null)
			return;

		if (inState.containsKey("SAVED_SCROLL_HELPER")) {
			mHidden = inState.getBoolean("SAVED_SCROLL_HELPER", false);
		}
	}

	/**
	 * Retrieves the current state of the layout visibility
	 *
	 * @return True if hidden, False if not
	 */
	public boolean save() {
		return mHidden;
	}

	public void setDefault(boolean firstView) {
		mHidden = false;

		// The second view always resets, but the first only when firstView is true.
		if (firstView)
			translateTo(mTarget.get(), 0f);
		translateTo(mSecondTarget.get(), 0f);
	}

	public void translateTo(View view, float y) {
		// No animator is made when the view already sits at y. setAutoCancel cancels a running
		// translationY animator on the same view, so quick direction flips don't fight each other.
		if (y != view.getTranslationY()) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(view,
					"translationY", view.getTranslationY(), y);
			animator.setAutoCancel(true);
			animator.setInterpolator(new DecelerateInterpolator(250));
			animator.setDuration(250);
			animator.start();
		}
	}

	/**
	 * Updates the state of the current actionbar
	 */
	public void updateState() {
		// Runs only if no pane other than this experience's own is showing; for example, a Thread
		// listener does nothing while conversations are showing.
		if ((!activity.isConversationsShowing() || experience == Experience.ConversationsList) &&
				(!activity.isThreadShowing() || experience == Experience.Thread)) {
			if (mHidden) {
				processNeedToHide(true);
			} else {
				processNeedToShow(true);
			}
		}
	}
}
