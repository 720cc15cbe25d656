// Stand-in for Firebase's Unity activity (com.google.firebase.MessagingUnityPlayerActivity), which
// is not served: it is a Unity player activity and adds nothing that this project uses.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
