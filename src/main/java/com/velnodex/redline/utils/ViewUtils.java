/*
 * Returns an EditText's text with surrounding whitespace trimmed, so "  ab " gives "ab".
 */
package com.velnodex.redline.utils;

import android.widget.EditText;

public class ViewUtils {

    public static String getEditText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
