package fensaro.app;

import fensaro.game.GameData;
import fensaro.game.GameView;
import fensaro.game.Viewport;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas every view draws on. A thread runs one frame every FRAME_MS: it sets the frame time
 * and size, updates the view and repaints it. Keys and commands become the view's calls.
 */
public final class SplashCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Codes of onKey: one of the confirm group and one of the back group.
     */
    public static final int KEY_CONFIRM = 512;
    public static final int KEY_BACK = 16384;

    private static final int FRAME_MS = 50;
    private static final int KEY_CLEAR = -8;

    private final Splashdown midlet;
    private volatile GameView view;
    private volatile boolean running;

    SplashCanvas(Splashdown midlet) {
        this.midlet = midlet;
        setCommandListener(this);
    }

    /**
     * The old view is hidden, which takes its commands off the canvas, and the new one shown.
     */
    public void setView(GameView next) {
        if (view != null) {
            view.onHide();
        }
        view = next;
        next.onShow();
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    void stop() {
        running = false;
    }

    void pause() {
        view.onPause();
    }

    void resume() {
        view.restart();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            GameData.currentTime = start;
            Viewport.width = getWidth();
            Viewport.height = getHeight();
            if (!view.update()) {
                running = false;
                midlet.exit();
                return;
            }
            // Screens move on in paint, so it runs every frame.
            repaint();
            serviceRepaints();
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        view.paint(g);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_CLEAR) {
            view.onKey(KEY_BACK, true);
            return;
        }
        int action = getGameAction(keyCode);
        if (keyCode == KEY_NUM5 || action == FIRE) {
            view.onKey(KEY_CONFIRM, true);
        } else if (action == UP) {
            view.onPointerDrag(0, -1);
        } else if (action == DOWN) {
            view.onPointerDrag(0, 1);
        } else if (action == LEFT) {
            view.onPointerDrag(-1, 0);
        } else if (action == RIGHT) {
            view.onPointerDrag(1, 0);
        }
    }

    protected void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != KEY_NUM5 && (action == UP || action == DOWN || action == LEFT || action == RIGHT)) {
            view.onPointerDrag(0, 0);
        }
    }

    protected void showNotify() {
        if (view != null) {
            view.onFocus(true);
        }
    }

    protected void hideNotify() {
        if (view != null) {
            view.onFocus(false);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            view.onKey(KEY_CONFIRM, true);
        } else if (c.getCommandType() == Command.BACK) {
            view.onKey(KEY_BACK, true);
        }
    }
}
