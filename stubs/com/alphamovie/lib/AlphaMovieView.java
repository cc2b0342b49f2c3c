// Stand-in for com.alphamovie.lib.AlphaMovieView (a GL video renderer with alpha, not served):
// a plain view that keeps the asset name and plays nothing.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AlphaMovieView extends View {
    private String assetName;

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoFromAssets(String assetName) {
        this.assetName = assetName;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
