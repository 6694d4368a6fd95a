/*
 * A custom view that redraws whenever its percentage or time-left text is set. It draws a grey
 * full-circle track, then a coloured arc that sweeps clockwise from the top in proportion to the
 * percentage, then two centred lines of text. Everything is scaled from the smaller side of the
 * view.
 */
package com.honeywell.tool.batterymanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the battery level as an arc with the percentage in its middle and the time left below it.
 */
public class PercentView extends View {
    /**
     * The paints and the oval are fields so that onDraw, which runs on every redraw, allocates
     * none of them; only the size-dependent settings are changed there.
     */
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mPercent;
    private String mTimeLeft = "";

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        mPercent = percent;
        invalidate();
    }

    public void setTimeLeft(String timeLeft) {
        mTimeLeft = timeLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 400 by 300 view, size is 300 and stroke 25. The oval spans 75 to 325 across and 25
        // to 275 down, inset by one stroke so the thick line stays inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - size / 2 + stroke, cy - size / 2 + stroke,
                cx + size / 2 - stroke, cy + size / 2 - stroke);
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        // Green above 20 %, red at or below
        mArcPaint.setColor(mPercent > 20 ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC6, 0x28, 0x28));
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Starts at -90 degrees, the top, and 360f forces float maths: 41 percent sweeps 147.6
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mPercent / 100, false, mArcPaint);
        mTextPaint.setTextSize(size / 5);
        // The percentage's baseline sits on the centre line, so its text rises above the middle;
        // the time left goes one sixth of size lower, in smaller type.
        canvas.drawText(mPercent + "%", cx, cy, mTextPaint);
        mTextPaint.setTextSize(size / 12);
        canvas.drawText(mTimeLeft, cx, cy + size / 6, mTextPaint);
    }
}
