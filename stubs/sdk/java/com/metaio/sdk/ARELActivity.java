// Stand-in for the Metaio AR SDK (com.metaio.sdk): see README.md, "Stand-ins".
// An Activity that runs its subclass's lifecycle: onCreate puts the subclass's GUI layout
// (getGUILayout) over the AREL web view (mWebView) and keeps it as mGUIView; after onCreate the
// "SDK" is ready: onSurfaceCreated(), then the interpreter callback's onSDKReady(). loadARELScene
// keeps the scene file from the intent and reports onSceneReady(). No camera preview, no rendering.
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;

public abstract class ARELActivity extends Activity {
    protected WebView mWebView;
    protected View mGUIView;
    private File arelScene;

    /** The layout shown over the AR view. */
    protected abstract int getGUILayout();

    /** Receives the interpreter's events; none by default. */
    protected IARELInterpreterCallback getARELInterpreterCallback() { return null; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGUIView = getLayoutInflater().inflate(getGUILayout(), root, false);
        root.addView(mGUIView);
        setContentView(root);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                onSurfaceCreated();
                IARELInterpreterCallback callback = getARELInterpreterCallback();
                if (callback != null) {
                    callback.onSDKReady();
                }
            }
        });
    }

    /** The rendering surface exists. */
    public void onSurfaceCreated() { }

    /** Loads the scene named by the intent extra "<package>.AREL_SCENE" (a File). */
    protected void loadARELScene() {
        arelScene = (File) getIntent().getSerializableExtra(getPackageName() + ".AREL_SCENE");
        IARELInterpreterCallback callback = getARELInterpreterCallback();
        if (callback != null) {
            callback.onSceneReady();
        }
    }

    /** The scene file last loaded, or null. */
    public File getARELScene() { return arelScene; }

    /** A screenshot the scene asked to share; not handled by default. */
    protected boolean onScreenshot(Bitmap bitmap, boolean saveToGalleryWithoutDialog) { return false; }

    @Override
    protected void onDestroy() {
        IMetaioSDKAndroid.releaseCamera();
        super.onDestroy();
    }
}
