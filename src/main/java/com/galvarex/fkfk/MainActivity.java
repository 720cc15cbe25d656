package com.galvarex.fkfk;

import com.galvarex.BaseActivity;

/**
 * The game's own activity and the start of the native-engine program.
 */
public class MainActivity extends BaseActivity {
}
