package com.belronor.wxworks;

import android.content.Context;

/** The eight points of the compass a wind blows from, and calm. */
public enum WxWindDirectionCardinal {
    N(R.string.wxworks_wind_direction_n),
    NE(R.string.wxworks_wind_direction_ne),
    E(R.string.wxworks_wind_direction_e),
    SE(R.string.wxworks_wind_direction_se),
    S(R.string.wxworks_wind_direction_s),
    SW(R.string.wxworks_wind_direction_sw),
    W(R.string.wxworks_wind_direction_w),
    NW(R.string.wxworks_wind_direction_nw),
    CALM(R.string.wxworks_wind_direction_calm);

    private final int nameRes;

    WxWindDirectionCardinal(int nameRes) {
        this.nameRes = nameRes;
    }

    /** The point nearest to degrees (0 = north, clockwise); CALM when the speed is not positive. */
    public static WxWindDirectionCardinal fromDegrees(int degrees, int speed) {
        // The speed is tested first, so zero or negative speed is CALM whatever the degrees.
        if (speed <= 0) {
            return CALM;
        }
        // floorMod maps negative degrees into 0..359, e.g. -45 gives 315, NW. Rounding picks the
        // nearest point, and % 8 turns 338..359 (index 8) back to N. A value exactly between two
        // points goes clockwise, e.g. 22.5 gives NE. CALM is never picked here.
        return values()[Math.round(Math.floorMod(degrees, 360) / 45f) % 8];
    }

    public String getLocalizedName(WxLanguage language, Context context) {
        return Utils.getLocalizedString(context, language, nameRes);
    }
}
