// Stands in for SpringView's AliFooter: a plain text footer shown while loading more.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AliFooter extends TextView {
    public AliFooter(Context context, boolean showText) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        if (showText) {
            setText("上拉加载");
        }
    }
}
