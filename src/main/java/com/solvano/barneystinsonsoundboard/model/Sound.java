/*
 * Pairs a display title with a raw audio resource id, both fixed at construction.
 */
package com.solvano.barneystinsonsoundboard.model;

public class Sound {
    int resId;
    String title;

    public Sound(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }
}
