package com.velsanor.nextgen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.ralrevan.camera.CameraDriver;
import com.ralrevan.camera.SdkCalls;
import com.zenroria.FmRun;
import com.zenroria.server.FaceMatchingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric is the Android host. It starts MainApplication and
 * MainActivity, then plays the JavaScript side: each call "Module method arg..." (from -Dcalls,
 * separated by ';', or one a line from the file -Dcalls.file) runs on the registered native module
 * and what it returned or what its promise settled with is printed. Arguments past a method's own
 * are image files that feed the camera of the screen the call opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** what a promise settled with, or null while pending; as in JavaScript, it settles once */
    static final class RecordingPromise implements Promise {
        volatile String settled;

        @Override
        public synchronized void resolve(Object value) {
            if (settled == null) {
                settled = "resolve " + value;
            }
        }

        @Override
        public synchronized void reject(String code, String message) {
            if (settled == null) {
                settled = "reject " + code + " " + message;
            }
        }
    }

    /** the face-matching server's address that "Server start" gave, for the word @server */
    private static String serverUrl;
    /** the started MainActivity, which a cloud sync sends to the background and back */
    private static ActivityController<MainActivity> main;

    @Test
    public void start() throws Exception {
        CameraDriver.install();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = main.get();
        System.out.println("started " + activity.getClass().getSimpleName() + ", root view loaded: " + (activity.mReactRootView != null));
        final List<String> calls = readCalls();
        SdkCalls.prepare(calls);
        for (String call : calls) {
            System.out.println("> " + call);
            System.out.println(run(activity, call.trim().split("\\s+")));
        }
        main.pause().stop().destroy();
    }

    private static List<String> readCalls() throws Exception {
        final List<String> calls = new ArrayList<>();
        final String file = System.getProperty("calls.file");
        if (file != null && !file.isEmpty()) {
            calls.addAll(Files.readAllLines(Paths.get(file)));
        }
        final String inline = System.getProperty("calls");
        if (inline != null) {
            calls.addAll(Arrays.asList(inline.split(";")));
        }
        calls.removeIf(call -> call.trim().isEmpty());
        return calls;
    }

    /** Runs one call on the registered module; gives what it returned or its promise settled with. */
    public static String run(MainActivity activity, String[] words) throws Exception {
        if (words[0].equals("Sdk") || words[0].equals("Cloud")) {
            return SdkCalls.run(words, main);
        } else if (words[0].equals("Server") && words.length > 2) {
            serverUrl = FaceMatchingServer.start(words[2]).baseUrl();
            return "face-matching server at " + serverUrl;
        }
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals("@server")) {
                words[i] = serverUrl;
            }
        }
        final ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        final NativeModule module = app.getReactNativeHost().getReactInstanceManager().getNativeModule(words[0]);
        if (module == null || words.length < 2) {
            return "no such module: " + words[0];
        }
        final Method method = findMethod(module, words[1]);
        if (method == null) {
            return "no such method: " + words[1];
        }
        final Class<?>[] types = method.getParameterTypes();
        final Object[] args = new Object[types.length];
        final RecordingPromise promise = new RecordingPromise();
        int next = 2;
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == Promise.class ? promise : convert(types[i], words[next++]);
        }
        final List<String> images = Arrays.asList(words).subList(Math.min(next, words.length), words.length);
        final Object returned = method.invoke(module, args);
        idle();
        final Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null
                ? null : shadowOf(activity).getNextStartedActivityForResult().intent;
        if (started != null) {
            FmRun.runToEnd(activity, started, images);
        }
        final boolean hasPromise = Arrays.asList(types).contains(Promise.class);
        for (int i = 0; i < 100 && promise.settled == null && hasPromise; i++) {
            Thread.sleep(50);
            idle();
        }
        if (method.getReturnType() != void.class) {
            return "returned " + returned;
        } else if (!hasPromise) {
            return "done";
        }
        return promise.settled == null ? "pending" : promise.settled;
    }

    /** Runs the main looper's work, moving its clock on by a short step. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Method findMethod(Object module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, String word) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }
}
