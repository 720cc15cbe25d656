// Stand-in for PlayHaven's PlayHavenView: only its DismissType is used here.
package com.playhaven.android.view;

public class PlayHavenView {
    public enum DismissType {
        SelfClose
    }
}
