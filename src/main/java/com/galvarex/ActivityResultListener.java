package com.galvarex;

import android.content.Intent;

/**
 * Receives the activity results that GalvaRexUnityActivity forwards; Unity scripts hand in the
 * implementations.
 */
public interface ActivityResultListener {
    void OnActivityResult(int requestCode, int resultCode, Intent data);
}
