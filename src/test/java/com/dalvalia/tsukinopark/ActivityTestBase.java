package com.dalvalia.tsukinopark;

import static org.robolectric.util.ReflectionHelpers.getField;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Launches the activity as the start does and captures what the native stand-in prints.
 */
abstract class ActivityTestBase {
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;
    ActivityController<TsukinoParkActivity> controller;
    TsukinoParkActivity activity;

    String url() {
        return null;
    }

    @Before
    public void launch() throws Exception {
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        controller = TsukinoParkStart.launch(url());
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** What the native stand-in printed since the last call, once the app has settled. */
    String printed() throws Exception {
        TsukinoParkStart.settle();
        String text = printed.toString("UTF-8");
        printed.reset();
        return text;
    }

    static <T> T field(Object owner, String... path) {
        Object value = owner;
        for (String name : path) {
            value = getField(value, name);
        }
        return (T) value;
    }
}
