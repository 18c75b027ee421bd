/*
 * MIDlet entry point: it keeps itself in a static field so that quit() can end it from anywhere,
 * and it shows one GameCanvas, built only on the first startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口.
 */
public final class Main extends MIDlet {
    /**
     * 当前实例.
     */
    public static Main instance;

    /**
     * 游戏画布.
     */
    private GameCanvas canvas;

    public Main() {
        instance = this;
    }

    public final void startApp() {
        // The host calls startApp again after a pause, so the canvas is built only once.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * 退出游戏.
     */
    public static final void quit() {
        // destroyApp is called by hand first, because the host does not call it after
        // notifyDestroyed.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
