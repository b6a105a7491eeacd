package com.pelriTro.android.gtaMyTestPrep.materialshowcase;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored Material Showcase library (not served by a registry): shows its items one
 * after the other, each when the one before is dismissed, while the sequence is active.
 */
public class ShowcaseSequence {
    private final Activity activity;
    private final List<ShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private boolean active = true;

    public ShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(ShowcaseView item) {
        item.sequence = this;
        items.add(item);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void start() {
        showNext();
    }

    void showNext() {
        if (!active || items.isEmpty())
            return;
        ShowcaseView next = items.remove(0);
        if (config != null && config.delay > next.delay)
            next.delay = config.delay;
        next.show(activity);
    }
}
