/*
 * A TextView that reports itself as focused whatever its real focus state, so focus-dependent
 * behaviour such as marquee scrolling runs without the view holding input focus.
 */
package com.fendevio.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }



    public MarqueeText(Context context,AttributeSet attrs){

        super(context,attrs);

    }



    public MarqueeText(Context context){

        super(context);

    }



    @Override

    public boolean isFocused() {

        return true;

    }

}
