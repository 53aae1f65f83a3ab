/*
 * Starts the splash activity under Robolectric, reads the intent it launched, then builds and sets
 * up the activity that intent names. Its window's view tree is walked depth-first, printing the
 * activity's class name and then the text of each shown button in tree order.
 */
package com.dorlazo.forcelte;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): launches ActSplash under Robolectric,
 * follows it to the activity it opens, and prints that activity's name and its buttons' texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        // Returns null if the splash started no activity, which the assertion turns into a
        // failure.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        System.out.println("Screen: " + type.getName());
        printButtons(screen.getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        // isShown also checks ancestors, so buttons inside hidden containers are skipped.
        if (view instanceof Button && view.isShown()) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printButtons(group.getChildAt(i));
            }
        }
    }
}
