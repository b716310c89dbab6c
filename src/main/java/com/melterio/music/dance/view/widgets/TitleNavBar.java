/*
 * Title bar built in code: a frame holding a tappable text on the start edge and a title centred
 * over the whole bar, each filled in through its setter.
 */
package com.melterio.music.dance.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar with a back button on the left and the title in the middle.
 */
public class TitleNavBar extends FrameLayout {
    private final TextView mTvLeft;
    private final TextView mTvTitle;

    public TitleNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvLeft = new TextView(context);
        mTvLeft.setText("返回");
        mTvLeft.setTextSize(16);
        mTvLeft.setGravity(Gravity.CENTER);
        // Padding is in pixels, while the text sizes above and below are in scaled sp.
        mTvLeft.setPadding(32, 0, 32, 0);
        addView(mTvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(18);
        mTvTitle.setGravity(Gravity.CENTER);
        // Centred on the frame, so the title stays in the middle whatever the width of the left
        // text.
        addView(mTvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setLeftListener(OnClickListener listener) {
        mTvLeft.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
