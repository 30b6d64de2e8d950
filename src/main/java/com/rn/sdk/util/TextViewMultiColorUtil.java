/*
 * Shows several text pieces in one TextView, each in its own foreground colour.
 */
package com.rn.sdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewMultiColorUtil {

    public static void setMultiColor(TextView textView, int[] colors, String[] texts) {
        StringBuffer textBuffer = new StringBuffer("");
        for (String text : texts) {
            textBuffer.append(text);
        }

        Spannable spannable = new SpannableString(textBuffer.toString());
        int start = 0;
        // Spans are laid end to end: texts {"ab","cde"} with two colours colour ranges [0,2) and
        // [2,5). colors must not be longer than texts, or texts[i] goes out of bounds. Texts
        // beyond the colours stay uncoloured.
        for (int i = 0; i < colors.length; i++) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i]);
            spannable.setSpan(colorSpan, start, start + texts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += texts[i].length();
        }

        textView.setText(spannable);
    }
}
