// Stand-in for the Metaio AR SDK (com.metaio.sdk.jni): see README.md, "Stand-ins".
package com.metaio.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;

/** The device camera the AR view uses, opened when first asked for; no preview is shown. */
public class IMetaioSDKAndroid {
    private static Camera camera;

    public static synchronized Camera getCamera(Activity activity) {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    /** Closes the camera when the AR activity ends. */
    public static synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
