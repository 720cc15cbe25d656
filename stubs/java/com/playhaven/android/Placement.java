// Stand-in for PlayHaven's Placement: a preload reports loaded to its listener once PlayHaven is
// configured, and failed before that.
package com.playhaven.android;

import android.content.Context;

public class Placement {
    private final String tag;
    private PlacementListener listener;

    public Placement(String tag) {
        this.tag = tag;
    }

    public String getPlacementTag() {
        return tag;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public void preload(Context context) {
        if (listener == null) return;
        if (PlayHaven.token != null) listener.contentLoaded(this);
        else listener.contentFailed(this, new PlayHavenException("PlayHaven is not configured"));
    }
}
