package com.belronor.android.framework.app.ui;

/** The home screen's look: the classic UI or the scrolling one. */
public enum UITheme {
    /**
     * The names are stored and parsed as text, so renaming one breaks saved values.
     */
    CLASSIC,
    SCROLL
}
