package com.weldatra.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Runs the example: {@code ExampleMain ACCOUNT PASSWORD}, from the project's root (see README.md,
 * "Example"). Robolectric stands in for Android, and it runs through JUnit, so the host
 * ({@link ExampleHost}) is run with JUnitCore.
 */
public class ExampleMain {

    /** androidx.test's monitor, which Robolectric needs: the build takes it out of its AAR. */
    private static final String MONITOR_JAR = "target/aar/classes.jar";

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ExampleMain ACCOUNT PASSWORD");
            System.exit(2);
        }
        // The SDK's texts are Chinese: print them as UTF-8 whatever the platform's default is.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8.name()));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("example.account", args[0]);
        System.setProperty("example.password", args[1]);
        boolean ok;
        ClassLoader here = ExampleMain.class.getClassLoader();
        if (here.getResource("androidx/test/platform/app/InstrumentationRegistry.class") == null
                && here instanceof URLClassLoader) {
            // Maven leaves the AAR off the class path: run the host in a loader that has it too.
            URL[] urls = ((URLClassLoader) here).getURLs();
            urls = Arrays.copyOf(urls, urls.length + 1);
            urls[urls.length - 1] = new File(MONITOR_JAR).toURI().toURL();
            ClassLoader loader = new URLClassLoader(urls, here.getParent());
            Thread.currentThread().setContextClassLoader(loader);
            ok = (Boolean) loader.loadClass(ExampleMain.class.getName()).getMethod("runHost").invoke(null);
        } else {
            ok = runHost();
        }
        System.out.flush();
        // Robolectric's looper thread is not a daemon thread: end the JVM (Maven's, under exec:java) here.
        System.exit(ok ? 0 : 1);
    }

    /** Runs the host; true if it ran through. */
    public static boolean runHost() {
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure f : result.getFailures()) {
            System.out.println("[host] failed: " + f.getTrace());
        }
        return result.wasSuccessful();
    }
}
