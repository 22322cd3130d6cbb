// Stand-in for the Metaio AR SDK (com.metaio.sdk.jni): see README.md, "Stand-ins".
package com.metaio.sdk.jni;

/** Events of the AREL interpreter; subclasses override those they handle. */
public class IARELInterpreterCallback {
    public void onSDKReady() { }

    public void onSceneReady() { }

    /** The scene asks to share a screenshot; returns whether it was handled. */
    public boolean shareScreenshot(ByteBuffer image, boolean includeHUD) { return false; }
}
