package com.dalvalia.tsukinopark;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import stubs.CatalogueStore;

/**
 * The start: launches TsukinoParkActivity under Robolectric as Android does (create, start,
 * resume), with the billing store stand-in bound and a back camera registered, launched by a view
 * intent when the system property start.url gives a URL. Then each line of standard input is one
 * call of the native game, a public method of the activity and its arguments separated by blanks
 * (the last String argument takes the rest of the line). It prints what each call returns and each
 * activity the app starts, once the main looper and the app's threads have finished.
 */
@RunWith(RobolectricTestRunner.class)
public class TsukinoParkStart {
    static Set<Thread> knownThreads = new HashSet<>();

    @Test
    public void run() throws Exception {
        TsukinoParkActivity activity = launch(System.getProperty("start.url")).get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            String reply;
            try {
                reply = show(call(activity, line.trim()));
            } catch (InvocationTargetException e) {
                reply = "threw " + e.getCause();
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                reply = "cannot call: " + e.getMessage();
            }
            System.out.println(line.trim().split("\\s+")[0] + " -> " + reply);
            settle();
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + started.getAction() + " " + started.getDataString()
                        + (started.getExtras() == null ? "" : " " + started.getExtras()));
            }
        }
    }

    /** Binds the store, registers a back camera and launches the activity, settled. */
    static ActivityController<TsukinoParkActivity> launch(String url) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        bindStore(new CatalogueStore("stubs/catalogue.tsv"));
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityController<TsukinoParkActivity> controller = Robolectric.buildActivity(TsukinoParkActivity.class, intent).setup();
        settle();
        return controller;
    }

    static void bindStore(IInAppBillingService.Stub store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** Runs the main looper and waits for the threads started since, until neither has work. */
    static void settle() throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
            started.removeAll(knownThreads);
            started.removeIf(t -> t.isDaemon() || !t.isAlive());
            if (started.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                knownThreads.addAll(Thread.getAllStackTraces().keySet());
                return;
            }
            for (Thread thread : started) {
                thread.join(10000);
                knownThreads.add(thread);
            }
        }
    }

    static Object call(TsukinoParkActivity activity, String line) throws ReflectiveOperationException {
        String[] words = line.split("\\s+", 2);
        for (Method method : TsukinoParkActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0])) {
                continue;
            }
            String[] given = types.length == 0 ? new String[0] : (words.length < 2 ? "" : words[1]).split("\\s+", types.length);
            if (given.length != types.length) {
                throw new IllegalArgumentException(words[0] + " takes " + types.length + " arguments");
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(given[i])
                        : types[i] == boolean.class ? (Object) Boolean.parseBoolean(given[i]) : given[i];
            }
            Object result = method.invoke(activity, args);
            return method.getReturnType() == void.class ? "done" : result;
        }
        throw new NoSuchMethodException(words[0]);
    }

    static String show(Object value) {
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }
}
