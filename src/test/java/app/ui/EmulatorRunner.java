/*
 * Starts one headless MicroEmulator per JVM running MPE, then hands JUnit each test class as the
 * emulator's MIDlet class loader defines it. The loader is built when the first runner is
 * constructed, and every later test class reuses it. JUnit's annotation and assertion classes and
 * FtpServerHolder stay with the parent loader.
 */
package app.ui;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Boots MicroEmulator headless once (JSR-75 file system under target/phone, RMS in memory) and
 * runs each test class as loaded by the emulator's MIDlet class loader, so that tests use the
 * project's classes exactly as the emulator does.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader;

    public EmulatorRunner(Class<?> testClass) throws Exception {
        // Reloads the test class by name through the emulator's loader, so its references to
        // app.ui classes resolve to the classes the running MIDlet uses.
        super(Class.forName(testClass.getName(), true, loader()));
    }

    static File phoneRoot() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem");
    }

    private static synchronized ClassLoader loader() throws InitializationError, InterruptedException {
        if (loader != null) return loader;
        // Must come before Headless.main, so the emulator's file system is placed under
        // target/phone, where phoneRoot then points.
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        Headless.main(new String[]{"--impl", "org.microemu.cldc.file.FileSystem",
                "--appclasspath", classes, "--appclassloader", "delegating", "app.ui.MPE"});
        // Polls up to 200 times at 50 ms, about 10 seconds, for the MIDlet to start.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(50);
        if (MIDletBridge.getCurrentMIDlet() == null) throw new InitializationError("MicroEmulator did not start");
        loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Class<?>[] parentOnly = {Test.class, Before.class, After.class, Assert.class, FtpServerHolder.class};
        // Left to the parent so the annotations match those JUnit looks for and FtpServerHolder's
        // static server is shared.
        for (Class<?> c : parentOnly) loader.disableClassPreporcessing(c);
        return loader;
    }
}
