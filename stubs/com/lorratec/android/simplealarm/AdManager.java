/*
 * Stand-in for the ad service (not the real ads SDK): it shows no ad and leaves the banner
 * container empty, so that the screens that load a banner run without the service.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdManager {
    public AdManager(Context context, Activity activity) {
    }

    public void loadAdBanner(FrameLayout container, String adUnitId) {
        Log.d("lorratec", "ads stand-in: no banner for " + adUnitId);
    }
}
