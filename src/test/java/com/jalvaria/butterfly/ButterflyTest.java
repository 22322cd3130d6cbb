/*
 * Follows the butterfly catch from the main screen through the splash and the AR scene to the
 * result screen. The scene's page is a WebView. Its JavaScript interface object is fetched from
 * the shadow and called directly, as the page's scripts would call it. Button clicks are checked
 * by the javascript: URL they load into the page. Screens.advance(0) after each interface call
 * runs whatever is due on the main looper before the views are checked.
 */
package com.jalvaria.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.R;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.atys.delgo.ActivityDelgo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(AppTestRunner.class)
public class ButterflyTest {

    @Test
    public void theArEntryCatchesAButterflyAndSubmitsIt() {
        Screens.click(Screens.startLoggedIn("13900001240"), R.id.aty_main_select1_layout);
        SplashActivity splash = Screens.follow(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.progressBar));
        // The splash must already have written this file under external storage while it is still
        // showing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "butterfly/placeholder.txt").isFile());
        // One second on the clock lets the splash start the scene and finish itself.
        Screens.advance(1000);
        ARELViewActivity ar = Screens.follow(ARELViewActivity.class);
        assertTrue(splash.isFinishing());
        WebView page = webView(ar.getWindow().getDecorView());
        ARELViewActivity.CatchButterfly bf = bridge(page);

        bf.closeLoading();
        Screens.advance(0);
        // Once closeLoading is called, the ready frame is hidden. The second test shows that
        // before this, the catch button loads nothing.
        assertEquals(View.GONE, ar.findViewById(R.id.metaio_ready_frame).getVisibility());
        Screens.click(ar, R.id.catch_btn);
        assertEquals("javascript:catchBf()", shadowOf(page).getLastLoadedUrl());
        // The page answers catchBf through sendCatchBf; with "1" the catch button goes away.
        bf.sendCatchBf("1");
        Screens.advance(0);
        assertEquals(View.GONE, ar.findViewById(R.id.catch_btn).getVisibility());
        Screens.click(ar, R.id.metaio_received);
        assertEquals("javascript:collectBf()", shadowOf(page).getLastLoadedUrl());
        bf.sendCollectBf("1");
        Screens.advance(0);

        ActivityDelgo delgo = Screens.follow(ActivityDelgo.class);
        // The result screen receives the catch type the page reported.
        assertEquals(1, delgo.getIntent().getIntExtra("catch_type", 0));
        TextView result = delgo.findViewById(R.id.aty_delgo_result);
        // The result text arrives by a network request, so the test waits with the looper running.
        TestSupport.waitFor(() -> result.getText().toString().equals("免费洗车券一张"));
    }

    @Test
    public void catchWaitsForTheSceneAndResetRestoresTheButtons() {
        Intent scene = new Intent().putExtra("actionpath", ActivityDelgo.class.getName());
        ARELViewActivity ar = Screens.open(ARELViewActivity.class, scene);
        WebView page = webView(ar.getWindow().getDecorView());
        ARELViewActivity.CatchButterfly bf = bridge(page);
        Screens.click(ar, R.id.catch_btn);
        // Before closeLoading, a click on catch loads no URL at all.
        assertNull(shadowOf(page).getLastLoadedUrl());

        bf.closeLoading();
        Screens.advance(0);
        Screens.click(ar, R.id.catch_btn);
        bf.sendCatchBf("2");
        Screens.advance(0);
        // A reply of "2" leads to the reset button being shown instead.
        assertEquals(View.VISIBLE, ar.findViewById(R.id.metaio_reset).getVisibility());
        Screens.click(ar, R.id.metaio_reset);
        // Reset reloads the scene through reStart and puts the buttons back to their starting
        // state.
        assertEquals("javascript:reStart()", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ar.findViewById(R.id.catch_btn).getVisibility());
        assertEquals(View.GONE, ar.findViewById(R.id.metaio_received).getVisibility());
        assertEquals(View.GONE, ar.findViewById(R.id.metaio_reset).getVisibility());
    }

    @Test
    public void aCatchTheBackendRefusesShowsItsMessage() {
        // No user logs in within this test, so the backend's reply for this catch is a request to
        // log in first.
        TextView result = Screens.open(ActivityDelgo.class, new Intent().putExtra("catch_type", 1)).findViewById(R.id.aty_delgo_result);
        TestSupport.waitFor(() -> result.getText().toString().equals("请先登录"));
    }

    /** The interface object the scene registers for its page as "BF". */
    private static ARELViewActivity.CatchButterfly bridge(WebView page) {
        // The interface only appears once the scene has set up its page, so this waits instead of
        // reading it at once.
        TestSupport.waitFor(() -> shadowOf(page).getJavascriptInterface("BF") != null);
        return (ARELViewActivity.CatchButterfly) shadowOf(page).getJavascriptInterface("BF");
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // This searches the view tree depth first. For a view that is neither a WebView nor a
        // ViewGroup, the loop never runs and null is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
