/*
 * Static helpers that run Android property animations on views: alpha fades, a scale-and-dim
 * pulse, a flip-in rotation, a grow from center, and width, margin and padding changes. The width,
 * margin and padding animations run a plain ValueAnimator whose IntEvaluator subclass writes each
 * interpolated int into the view's layout params or padding as a side effect, then returns it.
 * Private AnimatorListener classes turn animator start and end events into calls on the small
 * callback interfaces declared here. MarginAnimator and PaddingAnimator keep their last animator,
 * so each new animate call cancels the one still running.
 */
package com.project.materialmessaging.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AnimationUtils {

	/**
	 * Shows an animation of an image growing to the given width
	 * before fading in the new image
	 *
	 * @param image the image view
	 * @param bitmap the new image to swap to
	 * @param goalWidth the width to grow to
	 */
	public static void growWidthSetImageFadeIn(final ImageView image, final Bitmap bitmap, int goalWidth) {
		// The view's tag holds the AnimatorSet from a previous call, so the tag must be null or an
		// AnimatorSet here or the cast throws. Cancelling the set and each child keeps an earlier
		// run from still resizing the view or swapping in an older bitmap while this one runs.
		if(image.getTag() != null) {
			AnimatorSet oldAnimation = (AnimatorSet) image.getTag();
			oldAnimation.cancel();
			List<Animator> childAnimators = oldAnimation.getChildAnimations();
			for(Animator animator : childAnimators)
				animator.cancel();
		}

		// Alpha runs from 0 to 1. Because ImageSwapListener sets the bitmap when this fade starts,
		// the new image only appears once the width growth has finished and the view is fully
		// transparent.
		ObjectAnimator fadeImage = ObjectAnimator.ofFloat(image, "alpha", 0f, 1f);
		fadeImage.addListener(new ImageSwapListener(image, bitmap));
		fadeImage.setDuration(750);

		// WidthEvaluator writes each value into the layout width, so this animator resizes the
		// view without naming a property. The overshoot interpolator pushes the fraction past 1
		// near the end, so the width briefly exceeds goalWidth before settling on it.
		ValueAnimator growWidth = ValueAnimator.ofObject(new WidthEvaluator(image), 0, goalWidth);
		growWidth.setDuration(750);
		growWidth.setInterpolator(new OvershootInterpolator());

		AnimatorSet animateAttach = new AnimatorSet();
		// The fade is queued after the growth, so the whole sequence takes about 750 + 750 = 1500
		// ms.
		animateAttach.play(fadeImage).after(growWidth);

		// The set is stored on the view so the next call can find it and cancel it.
		image.setTag(animateAttach);

		animateAttach.start();
	}

	/**
	 * Gives the send button the same pulse as attachMms, with the same completion callback.
	 */
	public static void sendButtonAnimation(final View view, final OnAnimationCompleteListener onAnimationCompleteListener){
		attachMms(view, onAnimationCompleteListener);
	}
	/**
	 * Builds a 400 ms pulse: scale 1.0 to 1.2 and alpha 1.0 to 0.6 over 200 ms, then back over 200
	 * ms, with the callback after both halves.
	 */
	public static void attachMms(final View view, OnAnimationCompleteListener onAnimationCompleteListener) {
		// growing animation for attach button
		ObjectAnimator o1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f);
		ObjectAnimator o2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f);
		ObjectAnimator o3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);

		// The pivot is placed at the view's current center so the scale grows evenly on all sides.
		// The view must already be laid out; at width and height 0 the pivot is (0, 0) and the
		// view grows from its top-left corner. Integer division truncates, e.g. width 101 gives
		// pivot 50.
		view.setPivotX(view.getWidth()/2);
		view.setPivotY(view.getHeight()/2);

		o1.setDuration(200);
		o2.setDuration(200);
		o3.setDuration(200);
		// With auto-cancel, starting another ObjectAnimator on the same view and property cancels
		// the running one, so repeated taps restart the pulse instead of stacking scale changes.
		o1.setAutoCancel(true);
		o2.setAutoCancel(true);
		o3.setAutoCancel(true);

		AnimatorSet enlarge = new AnimatorSet();
		enlarge.playTogether(o1, o2, o3);
		enlarge.setInterpolator(new AccelerateInterpolator());
		// A duration set on the AnimatorSet overrides the durations of its children.
		enlarge.setDuration(200);

		// shrinking animation for attach button
		o1 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.0f);
		o2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
		o3 = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1.0f);

		view.setPivotX(view.getWidth()/2);
		view.setPivotY(view.getHeight()/2);

		o1.setDuration(200);
		o2.setDuration(200);
		o3.setDuration(200);
		o1.setAutoCancel(true);
		o2.setAutoCancel(true);
		o3.setAutoCancel(true);

		AnimatorSet shrink = new AnimatorSet();
		shrink.playTogether(o1, o2, o3);
		shrink.setInterpolator(new DecelerateInterpolator());
		shrink.setDuration(200);

		AnimatorSet animateAttach = new AnimatorSet();
		// Shrink is queued after enlarge, so the view ends back at scale 1.0 and alpha 1.0.
		animateAttach.play(shrink).after(enlarge);
		// The listener is on the outer set, so animationComplete runs once, after both halves.
		// Cancelling an animator also calls onAnimationEnd, so a cancelled pulse still reports
		// completion.
		animateAttach.addListener(new AttachMmsListener(onAnimationCompleteListener));
		animateAttach.start();
	}

	/**
	 * Fades in and rotates an image view
	 *
	 * @param image the imageView to animate
	 */
	public static void animateImage(View image){
		// Alpha starts at 0.5 rather than 0, and rotationY turns from -90 (edge-on) to 0 at the
		// same time, both over 500 ms, so the view flips into place.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(image, "alpha", 0.5f, 1.0f);
		fadeIn.setDuration(500);
		ObjectAnimator rotate = ObjectAnimator.ofFloat(image, "rotationY", -90f, 0f);
		rotate.setDuration(500);
		AnimatorSet imageSet = new AnimatorSet();
		imageSet.playTogether(fadeIn, rotate);
		imageSet.start();
	}

	/**
	 * Quickly fades a view in
	 *
	 * @param view The view to fade
	 */
	public static void fadeInFast(final View view) {
		final ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		fadeView.setDuration(250);
		fadeView.start();
	}

	/**
	 * Fades a view in
	 *
	 * @param view The view to fade
	 */
	public static void fadeIn(final View view, final OnAnimationCompleteListener onAnimationCompleteListener) {
		final ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		fadeView.setDuration(500);
		// FadeInListener calls animationComplete when the fade ends. A null listener is allowed
		// and is skipped.
		fadeView.addListener(new FadeInListener(onAnimationCompleteListener));

		fadeView.start();
	}

	/**
	 * Fades a view in
	 *
	 * @param view The view to fade
	 */
	public static void fadeIn(final ViewParent view) {
		// ObjectAnimator resolves "alpha" by reflection on the runtime class, so the parent object
		// needs a setAlpha(float) setter, as a View has.
		final ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		fadeView.setDuration(500);
		fadeView.start();
	}

	/**
	 * Fades a view in over the given duration
	 *
	 * @param view The view to fade
	 */
	public static void fadeIn(final View view, final int duration) {
		ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		// Auto-cancel stops any other running alpha animation on this view, so a fade-out still in
		// progress does not fight this fade-in.
		fadeView.setAutoCancel(true);

		fadeView.setDuration(duration);

		fadeView.start();
	}

	/**
	 * Fades a view out over the given duration
	 *
	 * @param view The view to fade
	 */
	public static void fadeOut(final View view, final int duration, OnAnimationCompleteListener onAnimationCompleteListener) {
		ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		fadeView.setDuration(duration);
		fadeView.setAutoCancel(true);
		// FadeOutListener calls the callback without a null check, so onAnimationCompleteListener
		// must not be null.
		fadeView.addListener(new FadeOutListener(onAnimationCompleteListener));

		fadeView.start();
	}

	/*
     * Adds a fade out animation to a view
     */
	public static void fadeOut(final View view, final OnAnimationCompleteListener onAnimationCompleteListener) {
		final ObjectAnimator fadeView = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		fadeView.setDuration(500);
		fadeView.setAutoCancel(true);
		// FadeOutDefaultListener also skips the null check, so the callback is required here too.
		fadeView.addListener(new FadeOutDefaultListener(onAnimationCompleteListener));

		fadeView.start();
	}

	/**
	 * Fades the view out and back in, each over duration ms. The midway callback runs when alpha
	 * reaches 0, so the caller can change the content while it is hidden. With duration 300,
	 * midway comes after about 300 ms and completion after about 600 ms.
	 */
	public static void fadeOutSend(final View view, final int duration, OnAnimationMidwayListener midwayListener, OnAnimationCompleteListener onAnimationCompleteListener) {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		fadeOut.setDuration(duration);
		fadeOut.setAutoCancel(true);
		fadeOut.addListener(new MidwayListener(midwayListener));

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		fadeIn.setDuration(duration);
		fadeIn.setAutoCancel(true);
		fadeIn.addListener(new SendCompleteListener(onAnimationCompleteListener));

		AnimatorSet animateTransition = new AnimatorSet();
		// The fade-in waits for the fade-out to end; each animator carries its own listener, so
		// the two callbacks fire in that order.
		animateTransition.play(fadeIn).after(fadeOut);
		animateTransition.start();
	}

	/**
	 * Grows a view from the center to its target position
	 *
	 * @param view the view to grow
	 */
	public static void growInCenter(View view) {
		// Measuring with UNSPECIFIED specs gives the view's natural size even before layout, so
		// the pivot can be set to its center. A measured 120 x 40 view gets pivot (60, 20).
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.setPivotX(view.getMeasuredWidth() / 2);
		view.setPivotY(view.getMeasuredHeight() / 2);
		// Both axes start at a quarter of full size and reach 1, the scale the view is laid out
		// at.
		ObjectAnimator grow1 = ObjectAnimator.ofFloat(view, "scaleX", 0.25f, 1f);
		grow1.setAutoCancel(true);

		ObjectAnimator grow2 = ObjectAnimator.ofFloat(view, "scaleY", 0.25f, 1f);
		grow2.setAutoCancel(true);

		AnimatorSet grow = new AnimatorSet();
		// The set's 500 ms duration applies to both scale animators.
		grow.setDuration(500);
		grow.playTogether(grow1, grow2);

		grow.start();
	}

	/* Notifies the listener once the view has faded back in */
	private static class SendCompleteListener implements Animator.AnimatorListener {
		final OnAnimationCompleteListener onAnimationCompleteListener;
		SendCompleteListener(OnAnimationCompleteListener onAnimationCompleteListener){
			this.onAnimationCompleteListener = onAnimationCompleteListener;
		}
		@Override
		public final void onAnimationStart(Animator animation) {

		}

		@Override
		public final void onAnimationCancel(Animator animation) {

		}

		@Override
		public final void onAnimationRepeat(Animator animation) {

		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// A null callback is allowed; the end event is then ignored.
			if(onAnimationCompleteListener !=null)
				onAnimationCompleteListener.animationComplete();
		}
	}

	/* At the midway point of the fade */
	private static class MidwayListener implements Animator.AnimatorListener {
		final OnAnimationMidwayListener onAnimationMidwayListener;
		MidwayListener(OnAnimationMidwayListener onAnimationMidwayListener){
			this.onAnimationMidwayListener = onAnimationMidwayListener;
		}
		@Override
		public final void onAnimationStart(Animator animation) {

		}

		@Override
		public final void onAnimationCancel(Animator animation) {

		}

		@Override
		public final void onAnimationRepeat(Animator animation) {

		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// This listener is attached to the fade-out half of fadeOutSend, so its end is the
			// midpoint of the full transition.
			if(onAnimationMidwayListener!=null)
				onAnimationMidwayListener.animationMidway();
		}
	}

	/* Sets the new image when the fade in starts */
	private static class ImageSwapListener implements Animator.AnimatorListener {
		final ImageView view;
		final Bitmap image;

		ImageSwapListener(ImageView v, Bitmap img) {
			view = v;
			image = img;
		}

		@Override
		public final void onAnimationStart(Animator animation) {
			// The bitmap is set when the fade starts, while alpha is still 0, so the swap itself
			// is not seen.
			view.setImageBitmap(image);
		}

		@Override
		public final void onAnimationEnd(Animator animation) {}

		@Override
		public final void onAnimationCancel(Animator animation) {}

		@Override
		public final void onAnimationRepeat(Animator animation) {}
	}

	private static class AttachMmsListener implements Animator.AnimatorListener {
		final OnAnimationCompleteListener onAnimationCompleteListener;
		AttachMmsListener(OnAnimationCompleteListener onAnimationCompleteListener){
			this.onAnimationCompleteListener = onAnimationCompleteListener;
		}
		@Override
		public final void onAnimationStart(Animator animation) {

		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// Attached to the outer set in attachMms, so this runs only after the shrink half
			// ends.
			if(onAnimationCompleteListener != null)
				onAnimationCompleteListener.animationComplete();
		}

		@Override
		public final void onAnimationCancel(Animator animation) {

		}

		@Override
		public final void onAnimationRepeat(Animator animation) {

		}
	}
	private static class FadeInListener implements Animator.AnimatorListener {
		final OnAnimationCompleteListener onAnimationCompleteListener;
		FadeInListener(OnAnimationCompleteListener onAnimationCompleteListener){
			this.onAnimationCompleteListener = onAnimationCompleteListener;
		}
		@Override
		public final void onAnimationStart(Animator animation) {

		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			if(onAnimationCompleteListener != null)
				onAnimationCompleteListener.animationComplete();
		}

		@Override
		public final void onAnimationCancel(Animator animation) {

		}

		@Override
		public final void onAnimationRepeat(Animator animation) {

		}
	}

	private static class FadeOutListener implements Animator.AnimatorListener {
		final OnAnimationCompleteListener onAnimationCompleteListener;

		FadeOutListener(OnAnimationCompleteListener onAnimationCompleteListener) {
			this.onAnimationCompleteListener = onAnimationCompleteListener;
		}

		@Override
		public final void onAnimationStart(Animator animation) {

		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// No null check here, unlike the other listeners.
			onAnimationCompleteListener.animationComplete();
		}

		@Override
		public final void onAnimationCancel(Animator animation) {

		}

		@Override
		public final void onAnimationRepeat(Animator animation) {

		}

	}

	/*
    * Notifies the listener once the view has faded out
    */
	private static class FadeOutDefaultListener implements Animator.AnimatorListener {
		final OnAnimationCompleteListener onAnimationCompleteListener;
		FadeOutDefaultListener(OnAnimationCompleteListener onAnimationCompleteListener){
			this.onAnimationCompleteListener = onAnimationCompleteListener;
		}
		@Override
		public final void onAnimationStart(Animator animation) {}

		@Override
		public final void onAnimationEnd(Animator animation) {
			onAnimationCompleteListener.animationComplete();
		}

		@Override
		public final void onAnimationCancel(Animator animation) {}

		@Override
		public final void onAnimationRepeat(Animator animation) {}
	}

	/**
	 * Callbacks the helpers invoke; each has a single method, so callers may pass lambdas.
	 */
	public interface OnAnimationCompleteListener {
		void animationComplete();
	}

	public interface OnAnimationMidwayListener {
		void animationMidway();
	}

	/**
	 * PaddingAnimator reports the start of its animation through this.
	 */
	public interface OnAnimationStartListener {
		void animationStart();
	}

	/**
	 * UTILITY FOR ANIMATING THE MARGIN
	 */
	public static class MarginAnimator {
		/**
		 * A weak reference does not keep the view alive, but get() is dereferenced without a
		 * check, so the view must still exist whenever the animator is used.
		 */
		WeakReference<View> mView = null;

		Type mType = Type.BOTTOM;
		/**
		 * Fetched once in the constructor and changed on every frame. The cast requires
		 * FrameLayout.LayoutParams, meaning the view must sit in a FrameLayout.
		 */
		FrameLayout.LayoutParams mLayoutParams = null;

		/**
		 * Holds the most recent animator so the next animate call and isAnimating can reach it.
		 */
		public ValueAnimator mMarginAnimation = null;

		/**
		 * TYPE TO KNOW WHICH MARGIN TO ALTER
		 */
		public enum Type {
			TOP, BOTTOM
		}

		/**
		 * Constructor
		 * @param view view to animate
		 */
		public MarginAnimator(View view, Type type){
			mView = new WeakReference<>(view);
			mLayoutParams  =(FrameLayout.LayoutParams) mView.get().getLayoutParams();
			this.mType = type;
		}

		/**
		 * Perform margin animation
		 * @param start initial margin
		 * @param end final margin
		 * @param duration duration of animation
		 * @param delay delay of animation
		 * @param interpolator interpolator for animation
		 */
		public void animate(int start, int end, int duration, int delay, Interpolator interpolator, OnAnimationCompleteListener onAnimationCompleteListener){

			// A new animator is made on each call, after cancelling the previous one.
			if (mMarginAnimation != null) {
				// Cancelling also calls onAnimationEnd on the old listener, so the previous
				// caller's callback runs before the new animation starts.
				mMarginAnimation.cancel();
			}
			// This resolves to the inherited ValueAnimator.ofObject, so there is no target or
			// property. The evaluator's side effect on the layout params is what moves the view.
			mMarginAnimation =  ObjectAnimator.ofObject(new MarginAnimatorEvaluator(this), start, end);

			mMarginAnimation.setDuration(duration);
			mMarginAnimation.setStartDelay(delay);
			mMarginAnimation.setInterpolator(interpolator);
			mMarginAnimation.addListener(new MarginAnimatorCompleteListener(onAnimationCompleteListener));

			mMarginAnimation.start();
		}

		/**
		 * Check if view is animating
		 * @return true if animating, false otherwise
		 */
		public boolean isAnimating(){
			// False before the first animate call and after the animation ends or is cancelled.
			return mMarginAnimation != null && mMarginAnimation.isRunning();
		}

		/**
		 * Check if view is showing on screen or not
		 * @return true if showing, false otherwise
		 */
		public boolean isViewShowing(){
			// Reports only the view's own visibility flag, not whether it is on screen or covered.
			return mView.get().getVisibility() == View.VISIBLE;
		}

		private static class MarginAnimatorCompleteListener implements Animator.AnimatorListener {
			final OnAnimationCompleteListener onAnimationCompleteListener;
			MarginAnimatorCompleteListener(OnAnimationCompleteListener onAnimationCompleteListener){
				this.onAnimationCompleteListener = onAnimationCompleteListener;
			}

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(onAnimationCompleteListener!=null)
					onAnimationCompleteListener.animationComplete();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		}

		private static class MarginAnimatorEvaluator extends IntEvaluator{
			final MarginAnimator marginAnimator;
			MarginAnimatorEvaluator(MarginAnimator marginAnimator){
				this.marginAnimator = marginAnimator;
			}
			@NonNull
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				// IntEvaluator computes start + fraction * (end - start), truncated to int. With
				// start 0, end 100 and fraction 0.25 it writes 25 into the chosen margin. Calling
				// setLayoutParams again requests a new layout, so the change shows on the next
				// frame.
				int margin = super.evaluate(fraction, startValue, endValue);
				switch(marginAnimator.mType){
					case TOP:
						marginAnimator.mLayoutParams.topMargin = margin;
						marginAnimator.mView.get().setLayoutParams(marginAnimator.mLayoutParams);
						break;
					case BOTTOM:
						marginAnimator.mLayoutParams.bottomMargin = margin;
						marginAnimator.mView.get().setLayoutParams(marginAnimator.mLayoutParams);
						break;
					default:
						break;
				}

				return margin;
			}
		}
	}

	/**
	 * UTILITY FOR ANIMATING THE PADDING
	 */
	public static class PaddingAnimator {
		/**
		 * Same weak-reference rule as MarginAnimator: the view must still exist while animating.
		 */
		WeakReference<View> mView = null;

		Type mType = Type.BOTTOM;

		private ValueAnimator mPaddingAnimation = null;

		/**
		 * TYPE TO KNOW WHICH PADDING TO ALTER
		 */
		public enum Type {
			TOP, BOTTOM, LEFT
		}

		/**
		 * Constructor
		 * @param view view to animate
		 */
		public PaddingAnimator(View view, Type type){
			mView = new WeakReference<>(view);
			this.mType = type;
		}

		/**
		 * Perform padding animation
		 * @param start initial padding
		 * @param end final padding
		 * @param duration duration of animation
		 * @param delay delay of animation
		 * @param interpolator interpolator for animation
		 */
		public void animate(int start, int end, int duration, int delay, Interpolator interpolator, OnAnimationStartListener onAnimationStartListener, OnAnimationCompleteListener onAnimationCompleteListener){

			// Cancelling the previous animation also runs its completion callback before this one
			// starts.
			if(mPaddingAnimation != null)
				mPaddingAnimation.cancel();

			// A plain ValueAnimator again; PaddingAnimatorEvaluator applies the padding on each
			// frame.
			mPaddingAnimation = ObjectAnimator.ofObject(new PaddingAnimatorEvaluator(this), start, end);

			mPaddingAnimation.setDuration(duration);
			mPaddingAnimation.setStartDelay(delay);
			mPaddingAnimation.setInterpolator(interpolator);
			mPaddingAnimation.addListener(new PaddingAnimatorListener(onAnimationStartListener, onAnimationCompleteListener));

			mPaddingAnimation.start();
		}

		private static class PaddingAnimatorListener implements Animator.AnimatorListener {
			final OnAnimationStartListener onAnimationStartListener;
			final OnAnimationCompleteListener onAnimationCompleteListener;
			PaddingAnimatorListener(OnAnimationStartListener onAnimationStartListener, OnAnimationCompleteListener onAnimationCompleteListener){
				this.onAnimationStartListener = onAnimationStartListener;
				this.onAnimationCompleteListener = onAnimationCompleteListener;
			}

			@Override
			public void onAnimationStart(Animator animator) {
				// A null start callback is allowed and skipped.
				if(onAnimationStartListener!=null)
					onAnimationStartListener.animationStart();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(onAnimationCompleteListener!=null)
					onAnimationCompleteListener.animationComplete();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		}

		private static class PaddingAnimatorEvaluator extends IntEvaluator{
			final PaddingAnimator paddingAnimator;
			PaddingAnimatorEvaluator(PaddingAnimator paddingAnimator){
				this.paddingAnimator = paddingAnimator;
			}
			@NonNull
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				// Each case passes 0 for the right padding and, except in LEFT, for the left
				// padding, so any horizontal padding already set is replaced. For BOTTOM with
				// start 0, end 40 and fraction 0.5, the call is setPadding(0, currentTop, 0, 20).
				int padding = super.evaluate(fraction, startValue, endValue);
				switch(paddingAnimator.mType){
					case TOP:
						paddingAnimator.mView.get().setPadding(0, padding, 0, paddingAnimator.mView.get().getPaddingBottom());
						break;
					case BOTTOM:
						paddingAnimator.mView.get().setPadding(0,paddingAnimator.mView.get().getPaddingTop(),0, padding);
						break;
					case LEFT:
						paddingAnimator.mView.get().setPadding(padding, paddingAnimator.mView.get().getPaddingTop(), 0, paddingAnimator.mView.get().getPaddingBottom());
						break;
					default:
						break;
				}

				return padding;
			}
		}
	}

	/**
	 * Utility to perform actual width animation
	 */
	static class WidthEvaluator extends IntEvaluator {
		/**
		 * Held strongly, unlike the margin and padding animators, for as long as the animator
		 * holds this evaluator.
		 */
		private View view;

		public WidthEvaluator(View view) {
			this.view = view;
		}

		@NonNull
		@Override
		public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
			// Writes the interpolated width into the existing layout params on each frame, so the
			// view must already have layout params. When the interpolator overshoots, the fraction
			// goes past 1 and the width goes past endValue before returning to it.
			int width = super.evaluate(fraction, startValue, endValue);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
			return width;
		}
	}

}
