/*
 * Stand-in for MPAndroidChart's chart description (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it). The project only switches it off; this stand-in
 * has no description text, so a chart draws none either way.
 */
package com.github.mikephil.charting.components;

/**
 * Only an on/off flag; MPAndroidChart's Description also holds text.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
