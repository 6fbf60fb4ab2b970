package com.selnedor.dvarmalchus.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selnedor.dvarmalchus.core.FontLoader;

/**
 * A text view in the app's Hebrew face, bold where its text style is.
 */
public class DvarMalchusTextView extends AppCompatTextView {

    public DvarMalchusTextView(Context context) {
        this(context, null);
    }

    public DvarMalchusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        Typeface face = FontLoader.getTypeface(current != null && current.isBold());
        if (face != null) setTypeface(face);
    }
}
