/*
 * Turns a horizontal seek bar upright: measuring and sizing are done with width and height
 * swapped, drawing is rotated so progress grows from bottom to top, and touches are mapped from
 * the vertical position. The change listener is kept here and called by this class itself, on
 * touch start, stop, every move and every setProgress.
 */
package com.peldalix.video.player.videoplayer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    protected int savedWidth;
    protected int savedHeight;
    protected int savedOldWidth;
    protected int savedOldHeight;
    protected SeekBar.OnSeekBarChangeListener changeListener;
    Context context;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected synchronized void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Passes the sizes swapped so the parent lays out the track along the view's height, and
        // saves the unswapped ones for setProgress to replay.
        super.onSizeChanged(height, width, oldHeight, oldWidth);
        savedWidth = width;
        savedHeight = height;
        savedOldWidth = oldWidth;
        savedOldHeight = oldHeight;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Width becomes the bar's thickness and height its length plus 30 pixels, after measuring
        // with the specs swapped.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth() + 30);
    }

    protected void onDraw(Canvas c) {
        c.rotate(-90f);
        // Together with the rotation this sends a horizontal x to screen y = height - x, so the
        // track starts at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Top gives max and bottom 0: with max 100 and height 400, y = 100 gives 100 - 25
                // = 75; touches below the view give negative values that setProgress raises to 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (changeListener != null) {
                    changeListener.onProgressChanged(this, progress, true);
                }
                break;
        }
        return true;
    }

    /**
     * Only stored: onTouchEvent and setProgress call it themselves, so super's would fire twice.
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public synchronized void setProgress(int progress) {
        // Only the value passed to super is raised to 0; the listener still gets the original
        // number.
        if (progress < 0) {
            super.setProgress(0);
        } else {
            super.setProgress(progress);
        }
        onSizeChanged(savedWidth, savedHeight, savedOldWidth, savedOldHeight);

        try {
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress, true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        invalidate();
    }
}
