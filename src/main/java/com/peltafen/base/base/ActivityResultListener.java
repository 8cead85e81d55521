/*
 * Contract for receiving a request code, result code and returned intent from another activity.
 */
package com.peltafen.base.base;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
