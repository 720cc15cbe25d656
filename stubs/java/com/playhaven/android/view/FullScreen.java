// Stand-in for PlayHaven's FullScreen: the content screen of a placement. It shows nothing of its
// own; its result carries the placement tag.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
    private static final String PLACEMENT_TAG = "placementTag";

    public static Intent createIntent(Context context, Placement placement) {
        return new Intent(context, FullScreen.class).putExtra(PLACEMENT_TAG, placement.getPlacementTag());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(PLACEMENT_TAG, getIntent().getStringExtra(PLACEMENT_TAG)));
    }
}
