/*
 * Clips the image to a rounded rectangle whose radius for each corner comes from cornerRadii, so
 * any mix of round and square corners is possible. onLayout saves the laid-out size into width and
 * height, and onDraw reads those saved values to decide whether to clip before ImageView draws.
 * The clip path is rebuilt on every draw, so it always follows the current view bounds.
 */
package com.fendevio.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义圆角图片，通过各角半径实现任意个圆角
 */
public class CustomRoundAngleImageView extends ImageView {

    /**
     * Zero until the first onLayout, so a draw before layout skips the clip.
     */
    int width, height;
    /**
     * 用Path描述圆角矩形的路径，再通过Canvas的clipPath()按该路径裁剪出圆角区域。
     */
    Path path;

    /**
     * Four x/y radius pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. Here the top two corners get 15px and the bottom two stay square.
     */
    private float[] cornerRadii = new float[]{15f, 15f, 15f, 15f, 0, 0, 0, 0};

    public CustomRoundAngleImageView(Context context) {
        super(context);
        init();
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化Path
     */
    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is applied only when width is at least 10 and height is over 10. For example, a
        // 10x10 view is drawn unclipped because its height fails the strict check.
        if (width >= 10 && height > 10) {
            // 按cornerRadii给出的各角半径生成圆角矩形路径，Path.Direction.CW为顺时针绘制
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii,
                    Path.Direction.CW);
            // The clip must be set before super.onDraw so that the image pixels are cut by it.
            canvas.clipPath(path);

            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();
        height = getHeight();

    }
}
