/*
 * Test harness that boots the MIDlet once per JVM under MicroEmulator's headless launcher and then
 * reaches into it by reflection. The MIDlet's classes come from the emulator's class loader, so
 * every type is looked up by name through loader, and fields and methods are opened with
 * setAccessible. Tests call startToMenu first, may stop the canvas thread with stopClock, and then
 * drive time with tick and input with key. waitFor and waitForLauncher poll until a deadline and
 * throw AssertionError when it passes.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main headless in this JVM, as MicroEmulator's window does: its classes come
 * through the emulator's MIDlet class loader, so the tests reach them by name.
 */
final class Host {
    /**
     * Set once start() has found the canvas; type() and therefore every by-name lookup depend on
     * it.
     */
    static ClassLoader loader;

    /**
     * The Main MIDlet's current displayable, which these tests take to be the canvas.
     */
    static Object canvas;

    private Host() {
    }

    /** Starts Main once a JVM and waits for its canvas. */
    static synchronized void start() throws Exception {
        // Later test classes in the same JVM reuse the running MIDlet.
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "Main"});
        // Polls for up to 200 * 50 ms = 10 s until Main is the current MIDlet and has shown its
        // canvas.
        for (int i = 0; (i < 200) && (canvas == null); i++) {
            Thread.sleep(50);
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if ((midlet != null) && midlet.getClass().getName().equals("Main")) {
                canvas = Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).getCurrent();
            }
        }
        loader = canvas.getClass().getClassLoader();
    }

    /** Starts Main and answers the sound question with the given key, then waits for the main menu. */
    static void startToMenu(int answer) throws Exception {
        start();
        waitFor(71, 5000);
        key(answer);
        waitFor(3, 20000);
    }

    /** Opens main menu item i with the left soft key. */
    static void open(int item) throws Exception {
        set("menuIndex", item);
        key(-6);
    }

    /** Ends the canvas thread, so that the test is the clock: each tick() is one 80 ms tick. */
    static void stopClock() throws Exception {
        set("GameCanvas", "exiting", true);
        // Waits 200 ms, longer than two 80 ms ticks, before the test starts calling ticks itself.
        Thread.sleep(200);
    }

    static void tick(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Runs the canvas's own per-tick method directly on the test thread.
            call(canvas, "updateFrame", new Class<?>[0]);
        }
    }

    /** Paints the canvas into an image of the screen's size. */
    static Image paint() throws Exception {
        Image image = Image.createImage(240, 320);
        call(canvas, "paint", new Class<?>[] {Graphics.class}, image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Waits for the MIDlet to be destroyed: the host then starts its launcher in its place. */
    static void waitForLauncher() throws Exception {
        // Polls up to 100 * 20 ms while Main is still the current MIDlet.
        for (int i = 0; (i < 100) && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main"); i++) {
            Thread.sleep(20);
        }
        if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main")) {
            throw new AssertionError("the MIDlet still runs");
        }
    }

    static Class<?> type(String name) throws Exception {
        return loader.loadClass(name);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of the canvas, or a static field of GameCanvas. */
    static Object get(String name) throws Exception {
        return field(canvas.getClass(), name).get(canvas);
    }

    static Object get(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(String name, Object value) throws Exception {
        field(canvas.getClass(), name).set(canvas, value);
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    static int screen() throws Exception {
        return ((Byte) get("screen")).intValue();
    }

    /** Calls a method of the target (a class name for static ones) with the given parameter types. */
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // A String target names a class for a static call; anything else is the instance whose own
        // class is searched, again without inherited methods.
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target instanceof String ? null : target, args);
    }

    /** Presses and releases a key on the canvas, as the host's key thread does. */
    static void key(int code) throws Exception {
        call(canvas, "keyPressed", new Class<?>[] {int.class}, code);
        call(canvas, "keyReleased", new Class<?>[] {int.class}, code);
    }

    static void waitFor(int screen, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms until the canvas shows the screen or the deadline passes.
        while ((screen() != screen) && (System.currentTimeMillis() < end)) {
            Thread.sleep(20);
        }
        if (screen() != screen) {
            throw new AssertionError("screen " + screen() + " where " + screen + " was awaited");
        }
    }

}
