package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart components (description, legend, axes; not served). The
 * stand-in chart draws none of them, so enabling one changes nothing.
 */
public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
