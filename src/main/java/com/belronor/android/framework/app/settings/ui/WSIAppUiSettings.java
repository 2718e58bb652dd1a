/*
 * Reads the app's UI settings from a private SharedPreferences file.
 */
package com.belronor.android.framework.app.settings.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.weather.R;

/** The app's UI settings. */
public class WSIAppUiSettings {
    private static final String PREFERENCES = "wsi_app_ui_settings";
    private static final String KEY_FIRST_USER_EXPERIENCE_FLOW_PASSED = "first_user_experience_flow_passed";
    private static final String KEY_UI_THEME = "ui_theme";

    private final Context context;
    private final SharedPreferences preferences;

    public WSIAppUiSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isFirstUserExperienceFlowPassed() {
        // False until something stores true under this key in the same preferences file.
        return preferences.getBoolean(KEY_FIRST_USER_EXPERIENCE_FLOW_PASSED, false);
    }

    /** The theme of the home screen; the default comes from R.string.host_default_ui_theme. */
    public UITheme getUiTheme() {
        // The stored or default string goes through UITheme.valueOf, so it must exactly match
        // CLASSIC or SCROLL. Any other value, including a wrong default resource, throws
        // IllegalArgumentException.
        return UITheme.valueOf(preferences.getString(KEY_UI_THEME, context.getString(R.string.host_default_ui_theme)));
    }
}
