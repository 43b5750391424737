package fensaro.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows one canvas for the whole game and starts with the boot screens; starting
 * again after a pause shows the current view's resume screen.
 */
public final class Splashdown extends MIDlet {

    public static SplashCanvas canvas;

    private boolean started;

    protected void startApp() {
        if (started) {
            canvas.resume();
            return;
        }
        started = true;
        canvas = new SplashCanvas(this);
        canvas.setView(new GameScreen(true));
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
        GameWorld.stopMusic();
    }

    /**
     * Called by the canvas when a view's update returns false.
     */
    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
