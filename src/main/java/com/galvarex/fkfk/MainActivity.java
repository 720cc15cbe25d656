package com.galvarex.fkfk;

import android.os.Bundle;

import com.galvarex.BaseActivity;

/**
 * The game's own activity and the start of the native-engine program.
 */
public class MainActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        upgradeURL = "market://details?id=" + getPackageName();
        moreGamesURL = "market://search?q=pub:GalvaRex";
        super.onCreate(savedInstanceState);
    }
}
