/*
 * Short toast helpers; the second overload also positions the toast.
 */
package com.velnodex.redline.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toastShow(Context context, String text) {
        // Uses LENGTH_SHORT, so every toast from this class has the short duration.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(Context context, String text, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Offsets are in pixels relative to the gravity edge; they must be set before show.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
