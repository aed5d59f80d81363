// Stand-in for the com.fuzzproductions.ratingbar library, which no registry serves: a star rating
// view built on the platform RatingBar, with the library's own change listener type.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A star rating view. Its listener gets this view, the new rating and whether the user set it.
 */
public class RatingBar extends android.widget.RatingBar {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener fired on every rating change; null removes it.
     */
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        if (listener == null) {
            super.setOnRatingBarChangeListener(null);
            return;
        }
        super.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChanged(RatingBar.this, rating, fromUser);
            }
        });
    }
}
