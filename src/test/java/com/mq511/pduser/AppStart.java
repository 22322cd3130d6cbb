package com.mq511.pduser;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app (README: "Start the app"): the backend replacement and ActivityInit under
 * Robolectric, printing each screen it reaches, its activity and visible text, until no screen
 * opens for 5 s. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = Screens.launch(System.getProperty("pduser.imei", "860000000000001"));
        while (screen != null) {
            System.out.println("== " + screen.getClass().getName());
            System.out.print(Screens.visibleText(screen.getWindow().getDecorView()));
            screen = next();
        }
        System.out.println("== no further screen opens by itself");
    }

    private static Activity next() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Screens.advance(100);
            Intent intent = Screens.nextStarted();
            if (intent != null) {
                return Screens.open(intent);
            }
        }
        return null;
    }
}
