package com.peldalix.video.player.videoplayer.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad. The banner place stays
 * empty and no full-screen ad is loaded.
 */
public class AdManager {

    public AdManager(Activity activity) {
    }

    /**
     * Would put a banner into adView; here the place is left empty and hidden.
     */
    public void LoadBanner(Activity activity, RelativeLayout adView) {
        adView.removeAllViews();
        adView.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Would load a full-screen ad for the given place; here nothing is loaded.
     */
    public void LoadFullScreenAddDialog(int place) {
    }
}
