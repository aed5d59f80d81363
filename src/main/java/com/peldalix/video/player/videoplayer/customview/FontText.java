/*
 * Declares a text view that adds nothing to AppCompatTextView; its three constructors pass
 * straight through so it can be inflated from XML or built in code.
 */
package com.peldalix.video.player.videoplayer.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the popup menus and the rows.
 */
public class FontText extends AppCompatTextView {

    public FontText(Context context) {
        super(context);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
