package fensaro.app;

import static fensaro.app.SplashdownTest.*;
import static headless.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Races from the menus to the result screens, played through keys; one MIDlet run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceViewTest {

    @BeforeClass
    public static void startGame() {
        midlet = start("fensaro.app.Splashdown");
        boot();
    }

    static void boot() {
        waitState(2);
        press(FIRE);
        waitState(3);
        press(FIRE);
        waitState(135);
    }

    static boolean racing() throws Exception {
        return view().getClass().getSimpleName().equals("RaceView");
    }

    /** Plays the race: works the fire key until the race is over (or only waits), then the result. */
    static void race(boolean work) throws Exception {
        waitFor("the race", 5000, () -> racing());
        while (racing() && ((Number) field(view(), "endTime")).longValue() == 0) {
            if (work) {
                press(FIRE);
            } else {
                sleep(100);
            }
        }
        waitState(6);
    }

    /** A single race on the first track of set 1, the only one open at first. */
    static void singleRace() throws Exception {
        choose(0);
        waitState(148);
        press(FIRE);
        waitState(147);
        press(FIRE);
        waitState(32);
        press(FIRE);
    }

    static Object world(String name) {
        return get("fensaro.app.GameWorld", name);
    }

    static int points(Object racer) throws Exception {
        return (Integer) field(racer, "pointsA");
    }

    @Test
    public void a_singleRaceWonByWorkingTheKeys() throws Exception {
        singleRace();
        race(true);
        Object[] order = (Object[]) world("finishOrder");
        Object player = ((Object[]) world("players"))[0];
        assertSame(player, order[0]);
        assertEquals(3, new java.util.HashSet<Object>(java.util.Arrays.asList(order)).size());
        assertEquals(text(19 + (Integer) field(player, "character")), text(data()[5955]));
        assertTrue(points(order[0]) > points(order[1]) && points(order[1]) > points(order[2]));
        assertEquals(false, world("raceAborted"));
        press(FIRE);
        waitState(135);
    }

    @Test
    public void b_doingNothingLoses() throws Exception {
        singleRace();
        race(false);
        assertSame(((Object[]) world("players"))[0], ((Object[]) world("finishOrder"))[2]);
        press(FIRE);
        waitState(135);
    }

    @Test
    public void c_pauseHoldsTheRace() throws Exception {
        singleRace();
        waitFor("the race", 5000, () -> racing());
        MIDletBridge.getMIDletAccess().pauseApp();
        sleep(200);
        int[] held = ((int[]) field(view(), "distance")).clone();
        sleep(500);
        assertArrayEquals(held, (int[]) field(view(), "distance"));
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("the race goes on", 3000, () -> ((int[]) field(view(), "distance"))[1] > held[1]);
        press(BACK);
        waitState(6);
        press(FIRE);
        waitState(135);
    }

    @Test
    public void d_abortedSeasonRaceGivesNoPoints() throws Exception {
        choose(1);
        waitState(154);
        // name "z": up twice from 'a' to 'z', then down to the end mark
        press(UP);
        press(UP);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // Mara, not Finn whom the main menu assigns
        seasonRace(1);
        waitFor("the race", 5000, () -> racing());
        press(BACK);
        waitState(6);
        assertEquals(true, world("raceAborted"));
        assertEquals(0, ((int[]) field(view(), "scoresA"))[0]);
        press(FIRE);
        waitState(8);
        press(FIRE);
        waitState(22);
        assertEquals(15, world("track"));
    }

    @Test
    public void e_seasonAddsPointsAndItsLastTrackEntersTheScoreTable() throws Exception {
        press(FIRE);
        race(true);
        int won = points(((Object[]) world("players"))[0]);
        press(FIRE);
        waitState(8);
        assertEquals(won, ((int[]) field(view(), "scoresA"))[0]);
        press(FIRE);
        waitState(22);
        assertEquals(16, world("track"));
        // skip to the set's last track as saved progress: record 2 is the first set's next track
        RecordStore store = RecordStore.openRecordStore("sdv1", false);
        store.setRecord(2, new byte[] {19}, 0, 1);
        store.closeRecordStore();
        midlet = restart();
        boot();
        choose(1);
        waitState(147);
        press(FIRE);
        waitState(22);
        assertEquals(19, world("track"));
        press(FIRE);
        race(true);
        assertEquals(true, world("seasonOverA"));
        press(FIRE);
        waitState(8);
        // 2 wins beat the fourth row of table A (100 80 60 40 20)
        assertEquals("000" + 2 * won, text(69));
        assertEquals("4. z", text(82));
        press(FIRE);
        waitState(35);
        press(FIRE);
        waitState(22);
        midlet = restart();
        boot();
        assertEquals("000" + 2 * won, text(69));
        assertEquals("4. z", text(82));
        // the standings of the finished season still credit its racers
        choose(1);
        waitState(147);
        press(FIRE);
        waitState(22);
        press(FIRE);
        waitState(8);
        assertEquals(1, field(((Object[]) world("players"))[0], "character"));
    }
}
