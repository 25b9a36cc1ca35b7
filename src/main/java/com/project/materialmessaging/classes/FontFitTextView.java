package com.project.materialmessaging.classes;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A class that handles resizing text font sizes.
 */
public class FontFitTextView extends TextView {

	/**
	 * In scaled pixels, as setTextSize(float) takes it; converted to pixels to compare with
	 * getTextSize().
	 */
	private static float MAX_TEXT_SIZE = 30;

	public FontFitTextView(Context context) {
		this(context, null);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only shrinks; a smaller size from attributes is kept as it is.
		if(getTextSize() > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE, getResources().getDisplayMetrics())) {
			setTextSize(MAX_TEXT_SIZE);
		}
	}

	/**
	 * Squeezes text horizontally via text scale X instead of changing the font size. The scale is
	 * reset to 1 when the text fits again.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			// Padding is subtracted so the text fits within the content area, e.g. a width of 200
			// with padding 10 and 10 leaves 180.
			float availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
			TextPaint textPaint = new TextPaint(getPaint());
			textPaint.setTextScaleX(1f);

			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			float originalTextSize = bounds.width();

			// Example: text 240 px wide in 180 px available gives a scale of 0.75. Bounds are
			// measured on a copy of the paint at scale 1, so a scale set earlier is not part of the
			// measurement.
			if (originalTextSize > availableWidth) {
				setTextScaleX(availableWidth / originalTextSize);
			} else {
				setTextScaleX(1f);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The spec sizes are used as they are, whatever the mode, so under AT_MOST or UNSPECIFIED
		// the view takes the full offered size rather than wrapping its content.
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		refitText(this.getText().toString(), parentWidth);
		this.setMeasuredDimension(parentWidth, parentHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Height-only changes do not affect horizontal fit, so they are ignored.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// getWidth() is 0 before the first layout, and refitText then does nothing.
		refitText(text.toString(), this.getWidth());
	}
}
