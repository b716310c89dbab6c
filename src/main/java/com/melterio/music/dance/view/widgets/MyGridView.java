/*
 * A GridView that sizes itself to fit every row instead of scrolling inside itself.
 */
package com.melterio.music.dance.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so all rows show inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 fits into the 30 size bits that MeasureSpec leaves beside its two mode
        // bits. AT_MOST, unlike UNSPECIFIED, makes GridView add up the heights of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
