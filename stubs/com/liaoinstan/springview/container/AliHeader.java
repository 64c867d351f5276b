// Stands in for SpringView's AliHeader: a plain text header shown while refreshing.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AliHeader extends TextView {
    public AliHeader(Context context, boolean showText) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        if (showText) {
            setText("下拉刷新");
        }
    }
}
