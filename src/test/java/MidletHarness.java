/*
 * Runs one emulated MIDlet at a time for the tests. launch starts MicroEmulator headless on the
 * packaged descriptor and keeps the MIDlet it reports, and stop destroys it; the static midlet
 * field is the shared state every other call checks. Key presses and pixel reads are timed against
 * the game thread: awaitLoopSleep finds the thread running GameCanvas.run and waits for its sleep
 * between frames, the key then goes through the emulator's event queue, and sync waits until that
 * queue has been handled. Fields are reached by reflection through the MIDlet's class loader, so
 * reads see the suite's own classes and their static state.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Runs the packaged MIDlet suite (target/quiz.jad, made by `mvn package`) in MicroEmulator's headless
 * mode in this JVM, at 240x320, with file record stores under a temporary home. MicroEmulator's MIDlet
 * class loader loads the suite (resources come from the jar, as on a phone), so game classes are
 * reached by name: {@link #cls}, {@link #get}, {@link #set}. One MIDlet at a time; all static.
 */
public final class MidletHarness {
    /**
     * The path to the suite descriptor, which -Dmidlet.jad can override.
     */
    private static final String JAD = System.getProperty("midlet.jad", "target/quiz.jad");
    private static MIDlet midlet;
    /**
     * Threads that were alive before the current launch; findGameLoop skips them, so a game loop
     * left over from an earlier MIDlet is never picked.
     */
    private static Set<Thread> earlierThreads = Collections.emptySet();
    /**
     * The cached game thread; each launch clears it, and it is looked up again when it is missing
     * or dead.
     */
    private static Thread gameLoop;

    static { // MicroEmulator keeps file record stores in ${user.home}/.microemulator/suite-<MIDlet-Name>
        try {
            // Setting user.home at class initialisation, before any MicroEmulator call, puts every
            // record store under a new temporary directory for this JVM.
            System.setProperty("user.home", Files.createTempDirectory("microemu-home").toString());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("java.awt.headless", "true");
    }

    private MidletHarness() {
    }

    /** Starts the suite afresh: destroys the running MIDlet, if any, and deletes all record stores. */
    public static void start() {
        stop();
        // Deleting the emulator's config tree, which holds the file record stores, makes each
        // start begin with empty storage.
        deleteTree(Config.getConfigPath());
        launch();
    }

    /** Destroys the running MIDlet and starts the suite again, in a new class loader; record stores stay. */
    public static void restart() {
        stop();
        launch();
    }

    private static void launch() {
        if (!new File(JAD).isFile()) {
            throw new IllegalStateException(JAD + " missing: run `mvn verify` (it packages before the tests)");
        }
        // The snapshot is taken before Headless.main, so only threads that the new MIDlet starts
        // count as its game loop.
        earlierThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        gameLoop = null;
        // With --rms file the records are kept on disk, so they survive restart; the device is
        // resized to 240x320.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", JAD});
        MIDlet m = MIDletBridge.getCurrentMIDlet(); // startApp has returned by now
        // A current MIDlet from the test's own class loader, or one from org.microemu, means the
        // suite's MIDlet did not take over.
        if (m == null || m.getClass().getClassLoader() == MidletHarness.class.getClassLoader()
                || m.getClass().getName().startsWith("org.microemu.")) {
            throw new IllegalStateException("MIDlet did not start (see the log above), current: " + m);
        }
        midlet = m;
    }

    /** Calls destroyApp(true) on the running MIDlet, unless it is already destroyed. */
    public static void stop() {
        // destroyApp is skipped for a MIDlet that has already ended itself, as the exit question
        // does.
        if (midlet != null && !isDestroyed()) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        midlet = null;
    }

    /** True once the MIDlet called notifyDestroyed() (or was stopped). */
    public static boolean isDestroyed() {
        // A MIDlet with no context, or one whose private destroyed flag is set, counts as ended;
        // the flag is read by reflection.
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null
                || (Boolean) read(MIDlet.class, midlet, "destroyed");
    }

    /** The running MIDlet instance. */
    public static MIDlet midlet() {
        if (midlet == null) {
            throw new IllegalStateException("no MIDlet: call start() first");
        }
        return midlet;
    }

    /** A class of the suite, loaded and initialised by the MIDlet's class loader. */
    public static Class<?> cls(String className) {
        try {
            // Initialising the class with the MIDlet's loader gives the same static state that the
            // running game uses.
            return Class.forName(className, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A static field's value, e.g. get("GameCanvas", "screenState"); primitives come boxed. */
    public static Object get(String className, String field) {
        return read(cls(className), null, field);
    }

    /** Sets a static field, e.g. set("GameCanvas", "screenState", 3). */
    public static void set(String className, String field, Object value) {
        try {
            field(cls(className), field).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses a key by raw MIDP key code (53 = '5', 42 '*', 35 '#', -1..-4 up/down/left/right, -5 fire,
     *  -6/-7 left/right soft key) while the game loop sleeps between frames, holds it until the next frame
     *  has taken it, and releases it. */
    public static void press(int keyCode) {
        pressIf(keyCode, () -> true);
    }

    /** Presses the key as {@link #press} does if the condition holds while the game loop sleeps (the game
     *  stands still then); says whether it pressed. */
    public static boolean pressIf(int keyCode, BooleanSupplier condition) {
        DisplayAccess display = displayAccess();
        // The condition is checked only after the loop has started sleeping, so it sees the game
        // between frames.
        awaitLoopSleep();
        if (!condition.getAsBoolean()) {
            return false;
        }
        display.keyPressed(keyCode); // through MicroEmulator's event queue, as the emulator window sends it
        sync(display);
        long end = System.currentTimeMillis() + 10000;
        // The wait lasts up to 10 s, until GameCanvas.keyCode is back to -1; it ends early if the
        // MIDlet is destroyed.
        while (!isDestroyed() && (Integer) get("GameCanvas", "keyCode") != -1 && System.currentTimeMillis() < end) {
            sleep(1); // each frame's paint clears the key
        }
        // No release is sent once the key has ended the MIDlet.
        if (!isDestroyed()) {
            display.keyReleased(keyCode);
            sync(display);
        }
        // The result is true even when the 10 s wait ran out.
        return true;
    }

    /** The emulated screen's pixels (ARGB) in a rectangle, read while the game loop sleeps between frames. */
    public static int[] pixels(int x, int y, int w, int h) {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // The array is row-major with stride w, so pixel (col, row) of the rectangle is argb[row *
        // w + col].
        int[] argb = new int[w * h];
        awaitLoopSleep();
        screen.getRGB(argb, 0, w, x, y, w, h);
        return argb;
    }

    /** Waits (up to 2 s) until the game thread starts its sleep between frames: a key that lands while
     *  the loop is between its key check and the end of its paint is cleared by that paint, as on a phone. */
    private static void awaitLoopSleep() {
        // After 2 s, or once the MIDlet is destroyed, this returns without reporting anything.
        long end = System.currentTimeMillis() + 2000;
        // The thread must first be seen running, so a sleep already under way at the call does not
        // count; the return comes during a sleep that began after the call.
        boolean seenAwake = false;
        while (System.currentTimeMillis() < end && !isDestroyed()) {
            if (gameLoop == null || !gameLoop.isAlive()) {
                gameLoop = findGameLoop();
                sleep(5);
            } else if (gameLoop.getState() != Thread.State.TIMED_WAITING) {
                seenAwake = true;
            } else if (seenAwake && inLoopSleep(gameLoop.getStackTrace())) {
                return;
            }
            Thread.yield(); // a frame's work can take under a millisecond
        }
    }

    /** The current MIDlet's game thread (game loops of stopped MIDlets run on), or null. */
    private static Thread findGameLoop() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (earlierThreads.contains(e.getKey())) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                // Any thread with GameCanvas.run anywhere on its stack is taken.
                if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static boolean inLoopSleep(StackTraceElement[] stack) {
        return stack.length > 1 && stack[0].getMethodName().startsWith("sleep") && stack[1].getMethodName().equals("run");
    }

    /** Waits until the events queued so far on the MIDlet's event thread are handled, or the MIDlet is destroyed. */
    private static void sync(DisplayAccess display) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the countdown behind the events already queued, so once it runs,
        // those events have been handled.
        display.getDisplay().callSerially(done::countDown);
        waitUntil("the event thread to handle queued events", 10000, () -> done.getCount() == 0 || isDestroyed());
    }

    /** Polls the condition every 10 ms; throws AssertionError naming {@code what} if it is not true in time. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the clock, so a condition that is already true succeeds
        // even with a timeout of 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
            }
            sleep(10);
        }
    }

    /** A record store's records by record id (deleted ids left out), or null if there is no such store. */
    public static Map<Integer, byte[]> records(String storeName) {
        Map<Integer, byte[]> out = new TreeMap<>();
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false); // file RMS: a copy read from disk
            try {
                // Record ids run from 1 to getNextRecordID - 1; a deleted id throws
                // InvalidRecordIDException and is skipped.
                for (int id = 1; id < rs.getNextRecordID(); id++) {
                    try {
                        out.put(id, rs.getRecord(id));
                    } catch (InvalidRecordIDException deleted) {
                        // skip
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static DisplayAccess displayAccess() {
        // A destroyed MIDlet, or one without display access, makes this throw
        // IllegalStateException.
        MIDletAccess access = isDestroyed() ? null : MIDletBridge.getMIDletAccess(midlet);
        if (access == null || access.getDisplayAccess() == null) {
            throw new IllegalStateException("MIDlet is not running");
        }
        return access.getDisplayAccess();
    }

    private static Field field(Class<?> c, String name) {
        // The search walks up the superclass chain, so a field declared in a superclass is found
        // from a subclass.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c.getName());
    }

    /**
     * A null target reads a static field.
     */
    private static Object read(Class<?> c, Object target, String name) {
        try {
            return field(c, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first: children are deleted before their directory, since a directory that is not
     * empty cannot be deleted; failed deletes are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }
}
