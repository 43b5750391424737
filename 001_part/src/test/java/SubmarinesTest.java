/*
 * Drives the submarine game end to end through key presses in one emulator run: the main menu,
 * About and Help, the options store, play with bombs, rockets, hits and fuel, pausing, cheat codes
 * with a best score, a restart and exit. The tests run in name order and share the one MIDlet, so
 * each leaves the display where the next one expects it, mostly on the main menu or the running
 * game. Keys are handled on the game's own threads, so the helpers choose, settled and newGame
 * wait for each visible result before going on. After the restart the tests reach the game's
 * fields by class name through get.
 */
import static headless.Emulator.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The submarine game played through its keys in the emulator; one MIDlet run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubmarinesTest {
    /**
     * Negative key codes for the arrows, fire and the two soft keys, as press passes them to the
     * canvas; digit keys are sent as chars such as '6'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Starts the MIDlet once for the whole class; every test goes on from the screen the test
     * before it left.
     */
    @BeforeClass
    public static void startGame() {
        start("Submarines");
    }

    /** Moves the main menu's cursor to the row and selects it. */
    static void choose(int row) {
        waitFor("the main menu shows", 5000, () -> current() == GameLoader.mainMenu);
        // Steps down one row at a time and waits for each move before the next press, so presses
        // do not pile up; from row 0, row 4 takes four presses, and FIRE comes only once the
        // cursor is on the row.
        while (GameLoader.mainMenu.getSelectedIndex() != row) {
            int before = GameLoader.mainMenu.getSelectedIndex();
            press(DOWN);
            waitFor("the cursor moves", 2000, () -> GameLoader.mainMenu.getSelectedIndex() != before);
        }
        press(FIRE);
    }

    /** Waits for the menu's first update pass, which would otherwise undo a key pressed before it. */
    static void settled(Object menu) {
        // Reads the public upRequested and downRequested flags by reflection, so it takes any menu
        // object, also the restarted one that g_exitEndsTheMidlet gets through get.
        waitFor("the menu's first pass", 5000, () -> !menu.getClass().getField("upRequested").getBoolean(menu)
                && !menu.getClass().getField("downRequested").getBoolean(menu));
    }

    static SubmarineGame newGame() {
        choose(0);
        SubmarineGame game = GameLoader.gameScreen;
        // The intro flag cleared and screenState 0 are what the later tests take as the running
        // game.
        waitFor("the game runs", 8000, () -> current() == game && !SubmarineGame.intro && game.screenState == 0);
        return game;
    }

    @Test
    public void a_mainMenuMovesAndGoesBack() {
        waitFor("the main menu shows", 5000, () -> current() == GameLoader.mainMenu);
        // The main menu has five rows, with the cursor starting on row 0.
        assertEquals(5, GameLoader.mainMenu.itemCount());
        assertEquals(0, GameLoader.mainMenu.getSelectedIndex());
        // The first key follows right after the menu appears, so the test waits for the menu's
        // first pass before pressing it.
        settled(GameLoader.mainMenu);
        press(DOWN);
        waitFor("down moves the cursor", 2000, () -> GameLoader.mainMenu.getSelectedIndex() == 1);
        press(UP);
        waitFor("up moves it back", 2000, () -> GameLoader.mainMenu.getSelectedIndex() == 0);
        press(UP);
        waitFor("up wraps to Exit", 2000, () -> GameLoader.mainMenu.getSelectedIndex() == 4);
        // This last DOWN is not waited for; choose in the next test steps from whatever row the
        // cursor is on.
        press(DOWN);
    }

    @Test
    public void b_aboutAndHelpScrollAndReturn() {
        choose(2);
        waitFor("About shows", 5000, () -> current() instanceof InfoCanvas);
        InfoCanvas about = (InfoCanvas) current();
        String text = about.lines.toString();
        assertTrue(text, text.contains("v.05.00.04.") && text.contains("Copyright"));
        // The right soft key leaves About, and choose then waits for the main menu again.
        press(SOFT_RIGHT);
        choose(3);
        waitFor("Help shows", 5000, () -> current() instanceof InfoCanvas && current() != about);
        InfoCanvas help = (InfoCanvas) current();
        assertTrue(help.canScrollDown());
        // scrollOffset is read straight after each press, so a press must move the text by one
        // line at once, not on a later frame.
        press(DOWN);
        assertEquals(1, help.scrollOffset);
        press(UP);
        assertEquals(0, help.scrollOffset);
        press(SOFT_RIGHT);
        waitFor("OK goes back", 5000, () -> current() == GameLoader.mainMenu);

        String word = "Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
        for (String wide : new String[] {"A " + word + " b " + word, word + " Copyright " + word + ", " + word + " c"}) {
            InfoCanvas info = new InfoCanvas("");
            // setText runs on a thread of its own, and the wait only checks that it returns within
            // 3 s, so the test fails instead of hanging if it does not.
            Thread wrap = new Thread(() -> info.setText(wide));
            wrap.start();
            waitFor("a word wider than the line gets a line of its own", 3000, () -> !wrap.isAlive());
            // Each result must keep the long word on a line with its trailing space and use at
            // most five lines.
            assertTrue(info.lines.toString(), info.lines.contains(word + " ") && info.lines.size() <= 5);
        }
    }

    @Test
    public void c_optionsStoreAndBack() throws Exception {
        // The volume is read first, so the test works from whatever value earlier runs stored.
        int volume = OptionsStore.getVolume();
        choose(1);
        GraphicMenuCanvas options = GameLoader.optionsMenu;
        waitFor("Options shows", 5000, () -> current() == options);
        press(DOWN);
        waitFor("the volume row", 2000, () -> options.getSelectedIndex() == 1);
        press(RIGHT);
        // RIGHT changes the live volume at once; Back on the left soft key must then give back the
        // value read before.
        assertEquals(volume + 1, OptionsStore.getVolume());
        press(SOFT_LEFT);
        waitFor("Back returns", 5000, () -> current() == GameLoader.mainMenu);
        assertEquals("Back discards the change", volume, OptionsStore.getVolume());

        choose(1);
        // On reopening, the cursor is expected to still be on the volume row, row 1.
        waitFor("Options shows", 5000, () -> current() == options && options.getSelectedIndex() == 1);
        press(LEFT);
        press(UP);
        waitFor("the vibrate row", 2000, () -> options.getSelectedIndex() == 0);
        // RIGHT on the vibrate row sets vibrate to 1; Store on the right soft key then writes the
        // saved values, vibrate 1 and volume 0.
        press(RIGHT);
        assertEquals(1, OptionsStore.getVibrate());
        press(SOFT_RIGHT);
        waitFor("Store returns", 5000, () -> current() == GameLoader.mainMenu);
        assertEquals(1, OptionsStore.savedVibrate);
        assertEquals(0, OptionsStore.savedVolume);
        // The emulator's in-memory record stores sit in a private field, so they are reached by
        // reflection to look up SubmRestData and check that Store closed it.
        java.lang.reflect.Field stores = MemoryRecordStoreManager.class.getDeclaredField("recordStores");
        stores.setAccessible(true);
        Object store = ((Hashtable<?, ?>) stores.get(MIDletBridge.getRecordStoreManager())).get("SubmRestData");
        assertFalse("the options store is closed after Store", ((RecordStoreImpl) store).isOpen());
    }

    @Test
    public void d_playSailBombShootAndRefill() {
        SubmarineGame game = newGame();
        Field ship = SubmarineGame.player;
        int x = ship.x;
        // Digit keys are held down and released rather than pressed: 6 sails right, 7 drops a bomb
        // and 2 fires a rocket.
        keyDown('6');
        waitFor("6 sails right", 3000, () -> ship.x > x + 5);
        keyUp('6');
        keyDown('7');
        waitFor("7 drops a bomb", 2000, () -> ship.bombs.size() > 0);
        keyUp('7');
        keyDown('2');
        waitFor("2 fires a rocket", 2000, () -> ship.shells.size() > 0);
        keyUp('2');
        // Enemies appear over time, so this waits up to 20 s for at least one submarine and one
        // plane.
        waitFor("submarines and planes come", 20000,
                () -> !SubmarineGame.enemies.isEmpty() && SubmarineGame.boats.size() > 0);

        int score = ship.score;
        EnemySubmarine sub = (EnemySubmarine) SubmarineGame.enemies.firstElement();
        // The bomb's fixedX is in thousandths of a pixel, so sub.x * 1000 sets it right over the
        // submarine at its depth; sinking it adds exactly one point.
        Bomb bomb = new Bomb(ship);
        bomb.fixedX = sub.x * 1000;
        bomb.y = sub.y;
        ship.bombs.addElement(bomb);
        waitFor("the bomb sinks the submarine", 3000, () -> !SubmarineGame.enemies.contains(sub));
        assertEquals(score + 1, ship.score);

        Boat plane = (Boat) SubmarineGame.boats.firstElement();
        Torpedo rocket = ship.spawnShell(SubmarineGame.rocketImage, 0, 0);
        // The rocket starts under the middle of the plane, at its bottom edge and at its speed, so
        // it meets the plane at once; downing it brings the score to two above the start.
        rocket.position = (plane.x + plane.width / 2) * 1000;
        rocket.speed = plane.speed;
        rocket.y = plane.y + plane.height;
        waitFor("the rocket downs the plane", 3000, () -> !SubmarineGame.boats.contains(plane));
        assertEquals(score + 2, ship.score);

        int lives = ship.lives;
        // A depth charge placed at the ship's middle must cost a life.
        SubmarineGame.sprites.addElement(new DepthCharge(null, ship.x + ship.width / 2, ship.y, 0));
        waitFor("a hit costs a life", 3000, () -> ship.lives < lives);

        // Fuel is set low to 1000, so a refill from the green barrel shows as a rise above 2500.
        ship.timeLeft = 1000;
        SubmarineGame.sprites.addElement(new Barrel(ship.x + ship.width / 2, ship.y, 1));
        waitFor("a green barrel refills fuel", 3000, () -> ship.timeLeft > 2500);

        // A barrel is drawn into an 8 by 10 image and pixel (0,9), its bottom row, is compared
        // with the same pixel of the green barrel image, so a barrel drawn short of its last row
        // fails.
        Image image = Image.createImage(8, 10);
        new Barrel(0, 0, 1).draw(image.getGraphics());
        int[] drawn = new int[1], barrel = new int[1];
        image.getRGB(drawn, 0, 1, 0, 9, 1, 1);
        SubmarineGame.barrelGreenImage.getRGB(barrel, 0, 1, 0, 9, 1, 1);
        assertEquals("a barrel is drawn to its bottom row", barrel[0], drawn[0]);
        assertSame(game, current());
    }

    @Test
    public void e_pauseResumeAndMenu() {
        SubmarineGame game = GameLoader.gameScreen;
        waitFor("the game runs", 5000, () -> current() == game && game.screenState == 0);
        press(SOFT_RIGHT);
        // Pausing sets screenState to 1 and puts the pause key on the right option.
        waitFor("the right soft key pauses", 3000, () -> game.screenState == 1 && game.rightOption == GameLoader.pauseKey);
        int x = SubmarineGame.player.x;
        // Key 4 is held for 300 ms while paused, and the ship's x must not change.
        keyDown('4');
        sleep(300);
        keyUp('4');
        assertEquals("nothing moves while paused", x, SubmarineGame.player.x);
        Field ship = SubmarineGame.player;
        // Setting rightEndTime 600 ms before lastTime makes the right turn over; one update must
        // leave frame on 4, the last of frames 0 to 4.
        ship.rightEndTime = SubmarineGame.lastTime - 600;
        ship.update();
        assertEquals("a right turn ends on the last of five frames", 4, ship.frame);
        press(SOFT_RIGHT);
        // Resuming gives screenState 0 with active false; then the left soft key pauses as well,
        // showing the main menu key on the left.
        waitFor("it resumes", 3000, () -> game.screenState == 0 && !game.active);
        press(SOFT_LEFT);
        waitFor("the left soft key pauses too", 3000, () -> game.leftOption == GameLoader.mainMenuKey);
        press(SOFT_LEFT);
        waitFor("Menu goes to the main menu", 3000, () -> current() == GameLoader.mainMenu);

        // A new game is started and paused while the soft keys are still sliding away, with
        // pauseStart not -1; after 1.5 s it must still be paused, with screenState 1 and active
        // true.
        choose(0);
        waitFor("the soft keys slide away", 8000, () -> current() == game && game.pauseStart != -1);
        press(SOFT_RIGHT);
        sleep(1500);
        assertTrue("pausing while the soft keys slide away stays paused", game.screenState == 1 && game.active);
        press(SOFT_LEFT);
        waitFor("Menu goes to the main menu", 3000, () -> current() == GameLoader.mainMenu);
    }

    @Test
    public void f_cheatsFreezeAndEndWithBestScore() {
        SubmarineGame game = newGame();
        // type sends the keys of *593#, and the static stopped flag is checked right after it.
        type("*593#");
        assertTrue("*593# freezes the enemies", SubmarineGame.stopped);
        // *591#4321* sets the score to 4321 and ends the game; being a new best, it shows the best
        // score message and puts 4321 in OptionsStore.score.
        type("*591#4321*");
        waitFor("the game is over", 5000, () -> game.screenState == 3 && game.transitionDone);
        assertEquals(4321, SubmarineGame.player.score);
        assertEquals(GameTexts.newBestScoreText, game.endMessage);
        assertEquals(4321, OptionsStore.score);

        // After the restart the fields are read by class name through get; the best score 4321 and
        // the vibrate value 1 stored in c_optionsStoreAndBack must both survive.
        MIDlet again = restart();
        waitFor("options are loaded again", 8000, () -> get("GameLoader", "mainMenu") != null);
        assertEquals("the best score is kept", 4321, get("OptionsStore", "score"));
        assertEquals("the stored vibrate is kept", 1, get("OptionsStore", "vibrate"));
        assertNotNull(again);
    }

    @Test
    public void g_exitEndsTheMidlet() throws Exception {
        MIDlet game = midlet();
        // The menu belongs to the restarted MIDlet, so it is handled only through get and
        // reflection; UP from row 0 wraps to Exit, row 4, and FIRE there must end the MIDlet.
        Object menu = get("GameLoader", "mainMenu");
        waitFor("the main menu shows", 5000, () -> current() == menu);
        settled(menu);
        press(UP);
        waitFor("up wraps to Exit", 2000, () -> menu.getClass().getMethod("getSelectedIndex").invoke(menu).equals(4));
        press(FIRE);
        waitFor("Exit ends the game", 5000, () -> ended(game));
    }

    @Test
    public void h_textsFollowTheLocale() {
        String[][] cases = {{"de", "Neu"}, {"fr", "Nouveau"}, {"it", "Nuovo"}, {"es", "Nuevo"}, {"pt", "New"}};
        for (String[] c : cases) {
            // Each locale is set through the microedition.locale property, and a new GameTexts
            // loads the static labels again; pt expects the English New.
            System.setProperty("microedition.locale", c[0]);
            new GameTexts();
            assertEquals(c[1], GameTexts.newGameLabel);
            assertNotNull(GameTexts.storeLabel);
        }
        // The property is cleared so it does not reach any code that runs after this test.
        System.clearProperty("microedition.locale");
    }
}
