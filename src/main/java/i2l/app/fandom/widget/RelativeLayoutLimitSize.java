/*
 * Caps the measured height of a RelativeLayout at a limit given through setLimitHeight. With no
 * positive limit it keeps the height its parent offers. Either way the height is passed on as
 * EXACTLY, so the layout takes the whole capped height.
 */
package i2l.app.fandom.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import common.lib.utility.Util;

/**
 * 일반 RelativeLayout 는 width, height 가 MATCH_PARENT 값일 경우 전체 화면에 꽉 차게되므로, 최대 사이즈를 지정해주어 사이즈가 넘어가지 않데
 * 제한을 거는 용도
 */

public class RelativeLayoutLimitSize extends RelativeLayout {


    /**
     * Maximum height in pixels; the default of 0 means no cap.
     */
    private int limHeight;

    public RelativeLayoutLimitSize(Context context) {
        super(context);
    }

    public RelativeLayoutLimitSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutLimitSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RelativeLayoutLimitSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the value, and it takes effect on the next measure pass.
     */
    public void setLimitHeight(int height){
        limHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with an offered height of 1920 and a limit of 800 the height becomes 800; with
        // an offered height of 600 it stays 600.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(limHeight > 0 && height > limHeight)
            height = limHeight;

        // EXACTLY replaces an AT_MOST or UNSPECIFIED mode from the parent, so the layout takes the
        // full height; an UNSPECIFIED spec of size 0 yields a height of 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Logs the name of a MeasureSpec mode; any other value logs nothing.
     */
    private void printMode(int mode){
        switch (mode){
            case MeasureSpec.AT_MOST:
                Util.log("CustomView-MeasureSpec = AT_MOST");
                break;
            case MeasureSpec.UNSPECIFIED:
                Util.log("CustomView-MeasureSpec UNSPECIFIED");
                break;
            case MeasureSpec.EXACTLY:
                Util.log("CustomView-MeasureSpec EXACTLY");
                break;
        }
    }
}
