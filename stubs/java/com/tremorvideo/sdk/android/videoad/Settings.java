// Stand-in for Tremor Video's ad settings (com.tremorvideo.sdk.android.videoad.Settings).
package com.tremorvideo.sdk.android.videoad;

public class Settings {
}
