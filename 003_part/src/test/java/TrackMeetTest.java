import static headless.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * The track meet played through its keys in the emulator: one MIDlet run, tests in name order,
 * each from the main menu back to it; the last ones start it again and end it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackMeetTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The keys of the left, middle and right medal. */
    static final int[] MEDAL_KEYS = {LEFT, UP, RIGHT};
    static TrackMeetCanvas c;
    static Thread game;

    @BeforeClass
    public static void startGame() {
        start("Start");
        waitFor("the game loads", 10000, () -> (c = (TrackMeetCanvas) current()).subtitleBanner != null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getMethodName().equals("runGame")) game = t;
            }
        }
    }

    @Before
    public void atTheMainMenu() {
        if (!(midlet() instanceof Start)) return; // started again: another class loader
        waitFor("the main menu", 3000, () -> c.state == 0 && c.menuCursor == 0 && current() == c);
    }

    /**
     * A key straight into the event queue, without the harness's pauses, once the game waits out
     * a frame: a key then ends the frame at once, one that comes while the last is still being
     * handled is dropped.
     */
    static void post(int key) {
        within(100, () -> c.lastKey == 0 && game.getState() == Thread.State.TIMED_WAITING);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static boolean within(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** Lets frames pass quickly, each ended early as a key would, until the condition holds. */
    static void tickUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            within(100, () -> game.getState() == Thread.State.TIMED_WAITING);
            if (within(0, condition)) return;
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            synchronized (c.inputLock) {
                c.inputLock.notifyAll();
            }
        }
    }

    /** Presses the lit medal's key once the game takes keys, and waits until it has taken it. */
    static void tap() {
        int slot = c.highlightSlot, state = c.state;
        post(MEDAL_KEYS[slot]);
        within(200, () -> c.highlightSlot != slot || c.state != state);
    }

    /**
     * Taps (at full speed only as often as it takes to keep it) while the athlete runs in the
     * state and is short of the distance; in the hurdles, fire jumps each hurdle.
     */
    static void run(int state, int distance) {
        long end = System.currentTimeMillis() + 20000;
        while (c.state == state && c.runDistance < distance) {
            assertTrue("timed out running in state " + state, System.currentTimeMillis() < end);
            int stall = c.stallCounter;
            int ahead = c.distanceMarkers[Math.min(9, (c.runDistance + c.athleteX) / 100)] - c.runDistance - c.athleteX;
            if (state == 404 && ahead > 2 && ahead < 16 && c.actionPhase != 3) {
                post(FIRE);
                within(200, () -> c.actionPhase == 3);
            } else if (c.runSpeed == 5 && c.stallCounter < 3) {
                tickUntil("a frame", () -> c.stallCounter != stall || c.state != state);
            } else {
                tap();
            }
        }
    }

    /** A key that moves a cursor or changes a count: waits until it has. */
    static void move(int key, IntSupplier value) {
        int before = value.getAsInt();
        post(key);
        waitFor("the key takes effect", 2000, () -> value.getAsInt() != before && c.lastKey == 0);
    }

    static void fire(int from) {
        post(FIRE);
        waitFor("fire leaves state " + from, 2000, () -> c.state != from && c.lastKey == 0);
    }

    /** Moves a menu's cursor down to the row and selects it. */
    static void choose(int row) {
        waitFor("a fresh menu", 2000, () -> c.menuCursor == 0);
        for (int i = 0; i < row; i++) move(DOWN, () -> c.menuCursor);
        assertEquals(row, c.menuCursor);
        fire(c.state);
    }

    /** Sets the player count on a setup screen and goes back to its first row. */
    static void players(int n) {
        move(DOWN, () -> c.menuCursor);
        while (c.playerCount != n) move(RIGHT, () -> c.playerCount);
        move(UP, () -> c.menuCursor);
    }

    /** A field of the shown screen, for a game started again (the emulator loads it anew). */
    static Object field(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /**
     * Plays one try of the event from its intro screen as a player would: the lit medal's key to
     * speed up, fire to jump, throw or release in time, and over each hurdle. Stops on the result.
     */
    static void play(int event) {
        int intro = (event + 1) * 100;
        waitFor("the intro of event " + event, 3000, () -> c.state == intro);
        post(FIRE);
        int running = intro + (event == 0 || event == 3 ? 4 : 1);
        tickUntil("the run starts", () -> c.state == running);
        switch (event) {
        case 1:
            run(201, 120);
            fire(201);
            break;
        case 2:
            run(301, 60);
            fire(301);
            tickUntil("the aim near 45", () -> Math.abs(c.aimAngle - 45) < 3);
            fire(303);
            break;
        case 4:
            run(501, 40);
            fire(501);
            break;
        default:
            // Tapping on past the finish would keep the athlete running.
            run(running, event == 0 ? 960 : 1060);
        }
        tickUntil("the result of event " + event, () -> isResult(c.state));
    }

    static boolean isResult(int state) {
        return state % 100 == 5 || state == 202 || state == 204 || state == 302 || state == 502 || state == 504;
    }

    /** The key that leaves a result or score screen, once it takes keys. */
    static void next() {
        int state = c.state;
        if (isResult(state)) tickUntil("the result takes keys", () -> c.stateTimer < 1);
        fire(state);
    }

    @Test
    public void a_canvasTakesTheFullScreenSize() {
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), TrackMeetCanvas.screenHeight);
    }

    @Test
    public void a_mainMenuOffersFiveItemsAndWraps() {
        assertArrayEquals(new String[] {"Practice", "Single event", "Tournament", "Hall of fame", "Instructions"},
                Arrays.copyOf(c.menuItems, 5));
        for (int i = 1; i <= 5; i++) {
            move(DOWN, () -> c.menuCursor);
            assertEquals(i % 5, c.menuCursor);
        }
        move(UP, () -> c.menuCursor);
        assertEquals(4, c.menuCursor);
        move(DOWN, () -> c.menuCursor);
    }

    @Test
    public void b_practicePlaysEachEventThenTryAgainSelectOrMenu() {
        choose(0);
        for (int event = 0; event < 5; event++) {
            waitFor("the event list", 2000, () -> c.state == 1);
            choose(event);
            play(event);
            assertTrue("a result in event " + event, c.trialScores[event][0] > 0);
            next();
            assertEquals(1000, c.state);
            if (event == 1) {
                choose(0);
                play(1);
                next();
            }
            choose(event < 4 ? 1 : 2);
        }
    }

    @Test
    public void c_tournamentPlaysTheFiveEventsWithPointsAndStandings() {
        choose(2);
        waitFor("the tournament setup", 2000, () -> c.state == 1004);
        players(1);
        choose(0);
        for (int event = 0; event < 5; event++) {
            for (int round = 0; round < (event == 0 || event == 3 ? 1 : 3); round++) {
                assertEquals(event, c.eventIndex);
                play(event);
                next();
            }
            assertEquals(1003, c.state);
            assertEquals(3 * (event + 1), c.rankedScores[0]);
            tickUntil("the results are saved", () -> c.stateTimer > 100);
            next();
        }
        assertEquals("the best results", 5002, c.state);
        next();
        assertEquals("the final standings", 5001, c.state);
        assertEquals(15, c.rankedScores[0]);
        next();
    }

    @Test
    public void d_hallOfFameSwitchesEvents() {
        choose(3);
        waitFor("the hall of fame", 2000, () -> c.state == 5000);
        assertEquals(0, c.eventIndex);
        move(RIGHT, () -> c.eventIndex);
        assertEquals(1, c.eventIndex);
        move(LEFT, () -> c.eventIndex);
        move(LEFT, () -> c.eventIndex);
        assertEquals(4, c.eventIndex);
        post(FIRE);
    }

    @Test
    public void e_instructionsShowAndReturn() {
        for (int i = 0; i < 4; i++) move(DOWN, () -> c.menuCursor);
        post(FIRE);
        waitFor("the instructions", 2000, () -> current() instanceof Form);
        Form form = (Form) current();
        assertEquals("Instructions", form.getTitle());
        for (String event : TrackMeetCanvas.eventNames) {
            assertTrue(event, ((StringItem) form.get(0)).getText().contains(event));
        }
        command("Back");
        waitFor("back in the game", 2000, () -> current() == c && !c.paused);
        move(DOWN, () -> c.menuCursor);
        assertEquals(1, c.menuCursor);
        move(UP, () -> c.menuCursor);
    }

    @Test
    public void f_longJumpWithoutTakeOffIsAFoul() {
        choose(0);
        choose(1);
        assertEquals(200, c.state);
        fire(200);
        run(201, 400);
        assertEquals(202, c.state);
        assertEquals(0, c.trialScores[1][0]);
        next();
        choose(2);
    }

    @Test
    public void g_newRecordTakesItsPlaceInTheTable() {
        choose(1);
        waitFor("the player setup", 2000, () -> c.state == 1001);
        players(1);
        choose(0);
        waitFor("the event list", 2000, () -> c.state == 1);
        c.recordScores[0] = new int[] {300, 1000, 2000, 3000, 4000, 5000, 6000, 7000};
        c.recordNames[0] = new String[] {"A", "B", "C", "D", "E", "F", "G", "H"};
        post(FIRE);
        play(0);
        next();
        int time = c.trialScores[0][0];
        assertTrue(time > 300 && time < 1000);
        assertArrayEquals(new int[] {300, time, 1000, 2000, 3000, 4000, 5000, 6000}, c.recordScores[0]);
        assertEquals(c.playerNames[0], c.recordNames[0][1]);
        assertEquals("G", c.recordNames[0][7]);
        next();
        choose(3);
    }

    @Test
    public void h_pointsGoToTheFirstThree() {
        // A single event tallies the points as a tournament does.
        choose(1);
        waitFor("the player setup", 2000, () -> c.state == 1001);
        players(4);
        choose(0);
        waitFor("the event list", 2000, () -> c.state == 1);
        int[] before = c.rankedScores.clone();
        post(FIRE);
        // Tapping longer makes a faster run: player 1 is first, 3 second, 4 third, 2 last.
        int[] tapsUntil = {960, 600, 800, 700};
        for (int player = 0; player < 4; player++) {
            waitFor("the intro", 3000, () -> c.state == 100);
            post(FIRE);
            tickUntil("the run starts", () -> c.state == 104);
            run(104, tapsUntil[player]);
            tickUntil("the finish", () -> c.state == 105);
            next();
        }
        assertEquals(1003, c.state);
        int[] points = new int[4];
        for (int i = 0; i < 4; i++) points[i] = c.rankedScores[i] - before[i];
        assertArrayEquals(new int[] {3, 0, 2, 1}, points);
        next();
        choose(3);
    }

    @Test
    public void i_fewerPlayersLeaveNoOldResultsBehind() {
        choose(1);
        waitFor("the player setup", 2000, () -> c.state == 1001);
        players(2);
        choose(0);
        waitFor("the event list", 2000, () -> c.state == 1);
        post(FIRE);
        play(0);
        next();
        play(0);
        next();
        int old = c.trialScores[0][1];
        next();
        players(1);
        choose(0);
        waitFor("the event list", 2000, () -> c.state == 1);
        post(FIRE);
        // A slower run: the second player's old time would be better.
        waitFor("the intro", 3000, () -> c.state == 100);
        post(FIRE);
        tickUntil("the run starts", () -> c.state == 104);
        run(104, 700);
        tickUntil("the finish", () -> c.state == 105);
        next();
        assertEquals(1003, c.state);
        assertEquals(0, c.rankOrder[0][0]);
        int entries = 0;
        for (int i = 0; i < 8; i++) {
            if (c.recordNames[0][i].equals(c.playerNames[1]) && c.recordScores[0][i] == old) entries++;
        }
        assertEquals("the second player's old time once in the hall of fame", 1, entries);
        next();
        choose(3);
    }

    @Test
    public void y_singleEventRenamesPlaysRanksAndKeepsTheHallOfFame() throws Exception {
        choose(1);
        waitFor("the player setup", 2000, () -> c.state == 1001);
        players(2);
        move(DOWN, () -> c.menuCursor);
        move(DOWN, () -> c.menuCursor);
        post(FIRE);
        waitFor("the first name prompt", 3000, () -> current() instanceof TextBox);
        TextBox box = (TextBox) current();
        assertEquals("Player 1", box.getString());
        box.setString("Ann");
        command("OK");
        waitFor("the second name prompt", 3000, () -> current() instanceof TextBox && current() != box);
        ((TextBox) current()).setString("Bob");
        command("Back");
        waitFor("back at the setup", 3000, () -> current() == c && c.state == 1001);
        assertEquals("Ann", c.playerNames[0]);
        assertEquals("Player 2", c.playerNames[1]);
        choose(0);
        waitFor("the event list", 2000, () -> c.state == 1);
        choose(3);
        play(3);
        next();
        play(3);
        next();
        assertEquals(1003, c.state);
        int[] times = c.trialScores[3];
        int first = c.rankOrder[3][0];
        assertTrue(times[first] > 0 && times[first] <= times[1 - first]);
        int place = Arrays.asList(c.recordNames[3]).indexOf("Ann");
        assertTrue("Ann is in the hall of fame", place >= 0);
        int time = c.recordScores[3][place];

        restart();
        waitFor("the scores are loaded again", 10000, () -> ((String[][]) field(current(), "recordNames"))[3][place].equals("Ann"));
        assertEquals(time, ((int[][]) field(current(), "recordScores"))[3][place]);
    }

    @Test
    public void z_softKeyMenuResumesAndExits() throws Exception {
        MIDlet meet = midlet();
        Object canvas = current();
        press(SOFT_LEFT);
        waitFor("the menu", 2000, () -> current() instanceof Form);
        assertEquals(true, field(canvas, "paused"));
        command("Resume");
        waitFor("the game again", 2000, () -> current() == canvas && field(canvas, "paused").equals(false));
        press(DOWN);
        waitFor("down moves the cursor", 2000, () -> field(canvas, "menuCursor").equals(1));
        press(SOFT_RIGHT);
        waitFor("the menu", 2000, () -> current() instanceof Form);
        command("Exit");
        waitFor("the game ends", 3000, () -> ended(meet));
    }
}
