/*
 * Stand-in for Audience Network's AdView, which no registry here serves. It fetches no ad:
 * loadAd() shows a plain grey placeholder banner of the asked height, and destroy() empties it.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike Audience Network's AdView, which is a layout, this stub is a TextView.
 */
public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        setText("Ad");
        setBackgroundColor(Color.LTGRAY);
    }

    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
