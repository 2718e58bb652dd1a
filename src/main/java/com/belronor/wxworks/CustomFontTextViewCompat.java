package com.belronor.wxworks;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

/** A text view whose font is one of the SDK's fonts in assets/fonts, chosen by name. */
public class CustomFontTextViewCompat extends AppCompatTextView {

    /** Fonts by name, each loaded once (used on the main thread only). */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /** The font set by name, kept over text appearances; null until one is set. */
    private Typeface fontTypeface;

    /**
     * This constructor with attributes is the one layout inflation calls.
     */
    public CustomFontTextViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the font of assets/fonts/NAME.ttf, e.g. "OpenSansSemibold". */
    public void setFontFamily(String fontName) {
        // Kept before setTypeface so that a later setTextAppearance can put it back.
        fontTypeface = loadTypeface(getContext(), fontName);
        setTypeface(fontTypeface);
    }

    /** Applies the style and keeps the font set by name (a style would reset it to the default). */
    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        if (fontTypeface != null) {
            setTypeface(fontTypeface);
        }
    }

    static Typeface loadTypeface(Context context, String fontName) {
        // Cached typefaces are shared by every view and never dropped.
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null) {
            // A missing font file makes createFromAsset throw, and nothing is cached for that
            // name.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }
}
