package com.selnedor.dvarmalchus.core;

import android.graphics.Typeface;

/**
 * Holds the typefaces the application loads from its assets at start, for the app's text views.
 */
public class FontLoader {
    private static Typeface openSansBold, openSansRegular, orionRegular, orionBold, orionExtraBold, orionBlack;

    public static void setTypefaces(Typeface openSansBold, Typeface openSansRegular, Typeface orionRegular,
                                    Typeface orionBold, Typeface orionExtraBold, Typeface orionBlack) {
        FontLoader.openSansBold = openSansBold;
        FontLoader.openSansRegular = openSansRegular;
        FontLoader.orionRegular = orionRegular;
        FontLoader.orionBold = orionBold;
        FontLoader.orionExtraBold = orionExtraBold;
        FontLoader.orionBlack = orionBlack;
    }

    /**
     * The Orion face for Hebrew text, bold or regular; null before the application has loaded them.
     */
    public static Typeface getTypeface(boolean bold) {
        return bold ? orionBold : orionRegular;
    }
}
