// Stand-in for the colour picker view of the com.flask.colorpicker library, which is not served on
// Maven Central: a small working replacement with only what the app's ColorPickerDialogBuilder uses.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: rings of dots, hue by angle and saturation by distance from the centre (white
 * there). A touch selects the nearest dot's colour; until then the initial colour stays selected.
 */
public class ColorPickerView extends View {

    /**
     * Only CIRCLE exists here; the library also offers FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE mWheelType = WHEEL_TYPE.CIRCLE;
    private int mDensity = 10;
    private int mSelectedColor = Color.WHITE;
    private float mMarkerX = -1;
    private float mMarkerY = -1;

    public ColorPickerView(Context context) {
        super(context);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setInitialColor(int color) {
        mSelectedColor = color;
        mMarkerX = -1;
        invalidate();
    }

    /**
     * The stored type never changes the drawing here, which is always the ring of dots, unlike the
     * library, where it chooses the wheel renderer.
     */
    public void setWheelType(WHEEL_TYPE wheelType) {
        mWheelType = wheelType;
        invalidate();
    }

    /**
     * The number of rings, the centre dot included; at least 2.
     */
    public void setDensity(int density) {
        mDensity = Math.max(2, density);
        invalidate();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (240 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float ringStep() {
        // Room for the rings plus half a ring of margin for the outer dots
        return Math.min(getWidth(), getHeight()) / 2f / (mDensity - 0.5f);
    }

    private int dotsInRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    private int colorAt(int ring, int dot) {
        float hue = 360f * dot / dotsInRing(ring);
        float saturation = ring / (float) (mDensity - 1);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = ringStep();
        float dotRadius = step * 0.4f;
        for (int ring = 0; ring < mDensity; ring++) {
            int dots = dotsInRing(ring);
            for (int dot = 0; dot < dots; dot++) {
                double angle = 2 * Math.PI * dot / dots;
                mPaint.setColor(colorAt(ring, dot));
                canvas.drawCircle(cx + (float) (Math.cos(angle) * ring * step), cy - (float) (Math.sin(angle) * ring * step), dotRadius, mPaint);
            }
        }
        if (mMarkerX >= 0) {
            // Dark ring on light colours, light ring on dark ones
            float[] hsv = new float[3];
            Color.colorToHSV(mSelectedColor, hsv);
            mMarkerPaint.setColor(hsv[2] > 0.5f ? Color.DKGRAY : Color.WHITE);
            canvas.drawCircle(mMarkerX, mMarkerY, dotRadius * 1.3f, mMarkerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                select(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = ringStep();
        if (step <= 0) {
            return;
        }
        double dx = x - cx;
        double dy = cy - y;
        int ring = (int) Math.min(mDensity - 1, Math.round(Math.hypot(dx, dy) / step));
        int dots = dotsInRing(ring);
        double angle = Math.atan2(dy, dx);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        int dot = (int) Math.round(angle / (2 * Math.PI) * dots) % dots;
        mSelectedColor = colorAt(ring, dot);
        double dotAngle = 2 * Math.PI * dot / dots;
        mMarkerX = cx + (float) (Math.cos(dotAngle) * ring * step);
        mMarkerY = cy - (float) (Math.sin(dotAngle) * ring * step);
        invalidate();
    }
}
