/*
 * A GridView that measures to the full height of all its rows and stores that height in its layout
 * params.
 */
package com.km.recoverphotos.duplicatephotofinder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 7 is 16,777,215; AT_MOST lets the grid take whatever height its
        // rows need up to that bound.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,

                View.MeasureSpec.AT_MOST));

        getLayoutParams().height = getMeasuredHeight();
    }
}
