// Stand-in for com.alphamovie.lib.AlphaMovieView (a GL video renderer with alpha, not served):
// a plain view that plays nothing.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AlphaMovieView extends View {
    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the asset, which the library would play.
     */
    public void setVideoFromAssets(String assetName) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
