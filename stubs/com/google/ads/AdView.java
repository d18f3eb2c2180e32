// Stand-in for the ad SDK's AdView, which no registry here serves: inflated from the layout, it
// shows a plain placeholder banner once an ad is loaded. No network.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores request; SDK fetches ads remotely.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.YELLOW);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}
