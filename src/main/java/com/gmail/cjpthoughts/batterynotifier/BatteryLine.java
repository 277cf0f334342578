/*
 * One segment of the battery bar: a plain View that sets its own LinearLayout parameters of full
 * width, zero height and weight 0.01, with 1-pixel margins.
 */
package com.gmail.cjpthoughts.batterynotifier;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BatteryLine extends View {

    public BatteryLine(Context context) {
        super(context);
        // With zero height and equal weights, a vertical parent splits its free height evenly
        // among the segments.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.01f);
        lp.setMargins(1, 1, 1, 1);
        setLayoutParams(lp);
    }

    public BatteryLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.01f);
        lp.setMargins(1, 1, 1, 1);
        setLayoutParams(lp);
    }


}
