package com.pelriTro.android.gtaMyTestPrep.materialshowcase;

/**
 * Stand-in for the vendored Material Showcase library (not served by a registry): the settings a
 * ShowcaseSequence gives its items; only the delay before each item shows.
 */
public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
