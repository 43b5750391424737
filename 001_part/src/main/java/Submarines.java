/*
 * Handles the MIDlet lifecycle and screen switching for the game. The constructor grabs the
 * Display and builds the texts; the first startApp creates the GameLoader, and later calls resume
 * the game screen. pauseApp and startApp cooperate through ignoreNextStart and restoreState,
 * chosen by screenState values 1 and 3. showDisplayable switches screens and, for the options
 * canvas, reloads the stored options into the menu rows. vibrate is a static helper that
 * rate-limits vibration.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main MIDlet of the game. Creates the GameLoader and handles lifecycle events.
 *
 */
public class Submarines extends MIDlet {
    public GameLoader loader;
    /**
     * Set by pauseApp when the game was already in state 1, so the next startApp leaves the screen
     * as it is.
     */
    public boolean ignoreNextStart = false;
    /**
     * Set when paused in state 3, so startApp puts screenState back to 3.
     */
    public boolean restoreState = false;

    public static Display display;
    public static long now;
    /**
     * Shared time of the last tick: startApp resets it and vibrate uses it as the time of its
     * previous call.
     */
    public static long lastTick;
    public static long elapsed;

    public GameTexts texts;
    public static boolean firstStart = true;
    public static boolean muted = false;

    public Submarines() {
        super();


        display = Display.getDisplay(this);
        display.flashBacklight(10000000);

        texts = new GameTexts();
        texts.buildVersionLabel();
    }

    public synchronized void startApp() throws MIDletStateChangeException {
        lastTick = System.currentTimeMillis();


        // Static, so only the first startApp builds the GameLoader; every later call is treated as
        // a resume.
        if (firstStart) {

            firstStart = false;
            loader = new GameLoader(this);

        } else if (Display.getDisplay(this).getCurrent() == GameLoader.gameScreen) {
            GameLoader.gameScreen.releaseKeys();

            // Three resume cases: paused in state 1 changes nothing, paused in state 3 restores 3,
            // and any other state calls selectRight on the game canvas.
            if (ignoreNextStart) {
                ignoreNextStart = false;
            } else if (restoreState) {
                GameLoader.gameScreen.screenState = 3;
                restoreState = false;
            } else {
              ((GameCanvas) GameLoader.gameScreen).selectRight();
            }

            ((Canvas) GameLoader.gameScreen).repaint();
            ((Canvas) GameLoader.gameScreen).serviceRepaints();
            System.out.println("startApp()");
        }


    }


    public void pauseApp() {

        if (Display.getDisplay(this).getCurrent() == GameLoader.gameScreen) {
            // Pausing forces screenState to 1 unless it is 3; for example, state 2 becomes 1, and
            // the next startApp calls selectRight.
            if (GameLoader.gameScreen.screenState == 1) {
                ignoreNextStart = true;
            }

            if (GameLoader.gameScreen.screenState == 3) {
                restoreState = true;
            } else {
                GameLoader.gameScreen.screenState = 1;
            }

            ((Canvas) GameLoader.gameScreen).repaint();
            ((Canvas) GameLoader.gameScreen).serviceRepaints();
            GameLoader.gameScreen.releaseKeys();
            System.out.println("pauseApp()");
        }

    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }


    public void showDisplayable(Displayable d) {
        display.setCurrent(d);

        // The options screen reloads from the store, so the menu starts from persisted values and
        // restore() has a matching baseline.
        if (d instanceof GraphicMenuCanvas) {
            // go to options screen
            GraphicMenuCanvas.opening = true;

            // set options
            OptionsStore.load(); // sets savedVibrate and savedVolume

            GameLoader.vibrateToggleItem.value = OptionsStore.vibrateLabel;
            GameLoader.soundToggleItem.value = OptionsStore.soundLabel;

            // save indicators of the options menu
            GraphicMenuCanvas.lastVibrateState = OptionsStore.getVibrate();
            // storeOptions in MenuCanvas updates these copies again after a save.
            GraphicMenuCanvas.lastSoundState = OptionsStore.getVolume();
        }
    }

    static public void vibrate(int milliseconds) {
        // When the vibrate option is off, nothing happens and lastTick is left untouched.
        if (OptionsStore.getVibrate() == 1) {

            // vibrate only if at least 100 ms passed since the last call

            now = System.currentTimeMillis();
            elapsed = now - lastTick;
            lastTick = now;
            // Example: calls at 1000 and 1050 ms give an elapsed time of 50, so there is no
            // vibration, yet lastTick moves to 1050; calls always under 100 ms apart never
            // vibrate.
            if (elapsed >= 100L) {
                display.vibrate(150);
            }
        }

    }

}
