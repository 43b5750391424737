/*
 * Plays the game in a headless emulator by pressing keys and commands, then waiting until the
 * shown view reaches a given state. Helpers read private fields of the view and of static classes
 * by reflection, and they decode texts from the menu data. The tests share one MIDlet run in name
 * order, so each test starts where the last one stopped. For example, h turns music off and quits,
 * and i pauses the restarted game. RaceViewTest imports these helpers statically and reuses the
 * same midlet field.
 */
package fensaro.app;

import static headless.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The racing game's screens played through keys and commands; one MIDlet run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashdownTest {
    /**
     * Emulator key codes; -8 is the code that SplashCanvas.keyPressed turns into KEY_BACK.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -8;

    /**
     * Replaced on every restart, so ended and later tests look at the running MIDlet.
     */
    static MIDlet midlet;

    @BeforeClass
    public static void startGame() {
        midlet = start("fensaro.app.Splashdown");
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared by the runtime class itself, not by its
        // superclasses; setAccessible lets private fields be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The view on the canvas of the running MIDlet, whichever class loader it came from. */
    static Object view() throws Exception {
        return field(get("fensaro.app.Splashdown", "canvas"), "view");
    }

    static int state() throws Exception {
        return (Integer) field(view(), "state");
    }

    static int number(String name) throws Exception {
        return ((Number) field(view(), name)).intValue();
    }

    static void waitState(int state) {
        // The view's stateChanged flag must also be false, so the state has settled rather than
        // only been set; the wait fails after 8000 ms.
        waitFor("state " + state, 8000, () -> state() == state && !(Boolean) field(view(), "stateChanged"));
    }

    static byte[] data() {
        return (byte[]) get("fensaro.game.GameData", "menuData");
    }

    static int at(int offset) {
        // Big-endian, matching GameUtil.readShort.
        return (data()[offset] << 8) | (data()[offset + 1] & 0xFF);
    }

    /** Text id's bytes up to the 0. */
    static String text(int id) {
        // 4591 starts a table of 16-bit text offsets; text(5) reads its offset from bytes 4601 and
        // 4602.
        int o = at(4591 + 2 * id);
        StringBuilder sb = new StringBuilder();
        // Stops only at a 0 byte, so the text must be 0-terminated.
        while (data()[o] != 0) {
            sb.append((char) data()[o++]);
        }
        return sb.toString();
    }

    /** Moves the main menu to the entry and selects it. */
    static void choose(int entry) throws Exception {
        waitState(135);
        // Test a shows that UP from entry 0 reaches Quit, so the menu wraps and DOWN alone reaches
        // any entry.
        while (number("selectedIndex") != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    static boolean musicPlays() {
        return GameWorld.music.getState() == Player.STARTED;
    }

    /** From the racer choice, takes that racer and the first set and starts the hub's race. */
    static void seasonRace(int racer) {
        // 148 is the racer choice, 147 the set choice and 22 the season hub, whose FIRE starts the
        // race.
        waitState(148);
        for (int i = 0; i < racer; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitState(147);
        press(FIRE);
        waitState(22);
        press(FIRE);
    }

    /** Ends the race as the race view does: players in order, then a new result screen. */
    static void finishRace() throws Exception {
        waitFor("the race takes over", 5000, () -> view() instanceof RaceView);
        for (int i = 0; i < 3; i++) {
            // Player i finishes i-th with 3 - i points, so players[0] wins with 3.
            GameWorld.finishOrder[i] = GameWorld.players[i];
            GameWorld.players[i].pointsA = 3 - i;
        }
        GameWorld.raceAborted = false;
        // A new GameScreen(false) is the result path; it must reach state 6.
        Splashdown.canvas.setView(new GameScreen(false));
        waitState(6);
    }

    @Test
    public void a_bootTitleAndMainMenu() throws Exception {
        // Here states 2 and 3 pass without a key, unlike RaceViewTest.boot.
        waitState(2);
        waitState(3);
        waitState(135);
        assertEquals(6, number("itemCount"));
        // Byte 5218 holds the text id of the selected entry: UP twice from Season goes past entry
        // 0 to Quit.
        assertEquals("Single race", text(data()[5218]));
        press(DOWN);
        assertEquals("Season", text(data()[5218]));
        press(UP);
        press(UP);
        assertEquals("Quit", text(data()[5218]));
        press(DOWN);
        assertTrue(musicPlays());
    }

    /** Items 3, 5 .. 11 are the name texts, left of the scores drawn at 24 + 102, 54 + 23 * i. */
    static void assertNamesBesideScores(int firstName) throws Exception {
        for (int i = 0; i < 5; i++) {
            int item = 3 + 2 * i;
            // Byte 2 of the item's 5-byte record after screenOffset + 1 is its text id; item rects
            // are 8 bytes each, with x first and y second.
            assertEquals(firstName + i, data()[number("screenOffset") + 1 + item * 5 + 2]);
            int rect = at(4591) + item * 8;
            assertEquals(24, at(rect));
            assertTrue("name row " + i + " beside its score", Math.abs(at(rect + 2) - (54 + 23 * i)) < 12);
        }
    }

    @Test
    public void b_recordsSwitchAndReturn() throws Exception {
        // FIRE switches between table A (state 25, names from text 79) and table B (state 27, from
        // 84).
        choose(2);
        waitState(25);
        assertNamesBesideScores(79);
        press(FIRE);
        waitState(27);
        assertNamesBesideScores(84);
        press(FIRE);
        waitState(25);
        command("Back");
        waitState(135);
    }

    @Test
    public void c_musicEntryTogglesMusicAndLabel() throws Exception {
        choose(3);
        // Choosing the entry toggles music at once; text 5 is its label.
        waitFor("music off", 3000, () -> !GameWorld.musicEnabled && text(5).equals("No music"));
        assertFalse(musicPlays());
        press(FIRE);
        waitFor("music on", 3000, () -> GameWorld.musicEnabled && text(5).equals("Music on"));
        assertTrue(musicPlays());
    }

    @Test
    public void d_helpPagesScroll() throws Exception {
        choose(4);
        // Page p is entry p of the help menu (state 138) and opens state 11 + p; holding a key
        // scrolls until scrollPos hits scrollMax or 0.
        for (int page = 0; page < 3; page++) {
            waitState(138);
            for (int i = 0; i < page; i++) {
                press(DOWN);
            }
            press(FIRE);
            waitState(11 + page);
            keyDown(DOWN);
            waitFor("scrolls down", 3000, () -> number("scrollPos") == number("scrollMax"));
            keyUp(DOWN);
            assertTrue(number("scrollMax") > 0);
            keyDown(UP);
            waitFor("scrolls up", 3000, () -> number("scrollPos") == 0);
            keyUp(UP);
            press(BACK);
        }
        // the version under Points keeps its dots
        assertEquals("1.37.0", text(256));
        waitState(138);
        press(BACK);
        waitState(135);
    }

    @Test
    public void e_singleRaceChoosesRacerSetAndTrack() throws Exception {
        choose(0);
        waitState(148);
        press(DOWN);
        // Byte 5317 holds the text id of the shown racer's name.
        waitFor("second racer", 3000, () -> text(data()[5317]).equals("Mara"));
        press(FIRE);
        waitState(147);
        press(DOWN);
        press(FIRE);
        waitState(149);
        // After DOWN on the set choice, the second set offers 3 tracks, Harbour first; taking
        // Lagoon sets track 1 and racer 1 (Mara).
        assertEquals(3, number("itemCount"));
        assertEquals("Harbour", text(54));
        press(DOWN);
        waitFor("next track", 3000, () -> text(54).equals("Lagoon"));
        press(FIRE);
        waitFor("the race takes over", 5000, () -> view() instanceof RaceView);
        assertEquals(1, GameWorld.track);
        assertEquals(1, GameWorld.players[0].character);
        finishRace();
        assertEquals("Mara", text(data()[5955]));
        press(FIRE);
        waitState(135);
    }

    @Test
    public void f_seasonNameRacerHubAndNewSeason() throws Exception {
        choose(1);
        waitState(154);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(BACK);
        press(UP);
        press(UP);
        // The name shows 'a' followed by '{', the end mark; FIRE takes it as "a" (text 89).
        waitFor("'{' ends the name", 3000, () -> text(89).equals("a{"));
        press(FIRE);
        waitState(148);
        assertEquals("a", text(89));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(147);
        press(FIRE);
        waitState(22);
        // The hub's first track for the third racer; DOWN and FIRE open state 24, where DOWN and
        // FIRE start a new season at name entry.
        assertEquals("Pond", text(54));
        press(DOWN);
        press(FIRE);
        waitState(24);
        press(DOWN);
        press(FIRE);
        waitState(154);
        assertEquals(15, ((Number) get("fensaro.app.GameScreen", "levelB")).intValue());
        // These keys name the new season "b", which test h reads back after restart.
        press(DOWN);
        press(FIRE);
        press(UP);
        press(UP);
        press(FIRE);
        seasonRace(0);
        finishRace();
        press(FIRE);
        waitState(8);
        press(FIRE);
        waitState(22);
        // A finished race moves the hub on to the next track.
        assertEquals("Lake", text(54));
    }

    @Test
    public void g_pauseShowsResumeScreen() throws Exception {
        // startApp on a started MIDlet calls canvas.resume, which shows the resume screen (state
        // 34) with music stopped.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitState(34);
        assertFalse(musicPlays());
        press(FIRE);
        waitState(135);
        assertTrue(musicPlays());
    }

    @Test
    public void h_quitSavesAndProgressComesBack() throws Exception {
        choose(3);
        waitFor("music off", 3000, () -> !GameWorld.musicEnabled);
        // Music is on again after test c, so it is toggled off first; two DOWNs reach Quit and
        // FIRE opens the yes/no screen (state 16).
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(16);
        // setItemX puts the yes/no rows at x 80
        assertEquals(80, at(at(4591) + 3 * 8));
        press(FIRE);
        waitFor("the game ends", 5000, () -> ended(midlet));
        // The season level, the name and the music setting must all come back from the save.
        midlet = restart();
        waitState(2);
        press(FIRE);
        waitState(3);
        press(FIRE);
        waitState(135);
        assertEquals(true, get("fensaro.app.GameScreen", "saveLoaded"));
        assertEquals(16, ((Number) get("fensaro.app.GameScreen", "levelB")).intValue());
        assertEquals("b", text(89));
        assertEquals(false, get("fensaro.app.GameWorld", "musicEnabled"));
    }

    @Test
    public void i_resumeScreenQuits() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitState(34);
        // The second entry of the resume screen ends the game.
        press(DOWN);
        press(FIRE);
        waitFor("the game ends", 5000, () -> ended(midlet));
    }
}
