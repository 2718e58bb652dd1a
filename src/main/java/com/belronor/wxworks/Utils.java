package com.belronor.wxworks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Resource and number helpers of the SDK. Resources named at run time are looked up in the app's
 * package, in the given language's resources.
 */
public final class Utils {

    private Utils() {
    }

    /** The id named idName, or 0 when there is none. */
    public static int getIdRes(Context context, WxLanguage language, String idName) {
        return getIdentifier(context, language, idName, "id");
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    public static void setText(Context context, WxLanguage language, int stringRes, TextView view) {
        view.setText(getLocalizedString(context, language, stringRes));
    }

    /** Sets the string resource named resName. */
    public static void setText(Context context, WxLanguage language, String resName, TextView view) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        setText(context, language, getIdentifier(context, language, resName, "string"), view);
    }

    public static Drawable getDrawable(Context context, WxLanguage language, String name) {
        // An unknown name gives id 0, which throws Resources.NotFoundException here.
        return language.getResources(context)
                .getDrawable(getIdentifier(context, language, name, "drawable"), context.getTheme());
    }

    public static void setDrawable(Context context, WxLanguage language, String name, ImageView view) {
        view.setImageDrawable(getDrawable(context, language, name));
    }

    /** A raster drawable by name; throws when the name is unknown. */
    public static BitmapDrawable getBitmapDrawable(Context context, WxLanguage language, String name) {
        // Throws ClassCastException when the drawable is not a bitmap, e.g. a vector or a shape.
        return (BitmapDrawable) getDrawable(context, language, name);
    }

    public static String getLocalizedString(Context context, WxLanguage language, int stringRes) {
        return language.getResources(context).getString(stringRes);
    }

    /** The first non-empty of the strings, or null when all are empty. */
    public static String getFirst(String... strings) {
        for (String string : strings) {
            // Null and "" are both skipped.
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
        return null;
    }

    /** The multiple of step nearest to value, e.g. 42 gives 40 and 43 gives 45 with step 5. */
    public static int round(int value, int step) {
        // Math.round takes halves up: with step 5, 42 gives 8.4 → 40 and -42 gives -8.4 → -40;
        // step 0 gives NaN, which rounds to 0.
        return Math.round(value / (float) step) * step;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // e.g. 20 gives 68 and -40 gives -40.
        return celsius * 9 / 5 + 32;
    }

    public static double kphToMph(double kph) {
        // Kilometres per international mile; e.g. 100 km/h gives about 62.1 mph.
        return kph / 1.609344;
    }

    private static int getIdentifier(Context context, WxLanguage language, String name, String type) {
        Resources resources = language.getResources(context);
        return resources.getIdentifier(name, type, context.getPackageName());
    }
}
