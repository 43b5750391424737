/*
 * Plays the pinball game through its keys in one emulator run, in name order: the title menu, a
 * game with launch, flippers, bumpers, skull letters, drains, pause and quit, then name entry, the
 * info pages, settings, the demo, an extra ball, multiball, the warp hole and both ends of the
 * bonus table, and last a restart and exit. Most tests start on the title, page 1, and quit back
 * to it with #. The ball's position is kept at 10000 units per pixel, and place sets it straight
 * onto a target instead of playing there. hold counts frames through the canvas's timer field, so
 * every key press falls on a frame the game loop sees.
 */
package Pinball;

import static headless.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.sound.Sound;

/** The pinball game played through its keys in the emulator; one MIDlet run, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PinballTest {
    /**
     * Key codes for the arrows and soft keys; right, -4, is written out where it is used.
     */
    static final int UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * restart replaces midlet in y_highScoreKeptAfterRestart, so that z_exitEndsTheGame waits for
     * the new one to end.
     */
    static MIDlet midlet;
    static PinballCanvas c;
    /**
     * Counts the plays of the sound object that e_settingsSoundAndLights puts in place.
     */
    static int tones;

    @BeforeClass
    public static void startGame() {
        midlet = start("Pinball.PinballMIDlet");
        // The canvas shown at start; the tests read and write its package-visible fields directly.
        c = (PinballCanvas) current();
    }

    /**
     * Holds the key until the condition holds, then lets it go. Two frames pass first: a key
     * already down when a screen's first frame runs counts as held and does nothing.
     */
    static void hold(int key, String what, Condition done) {
        int frame = frame();
        // Waits for the frame counter to move twice before pressing; the key then stays down until
        // the condition holds or 5 s pass.
        waitFor("two frames", 5000, () -> frame() > frame + 1);
        keyDown(key);
        waitFor(what, 5000, done);
        keyUp(key);
    }

    /** Moves the title menu's cursor to the row and selects it with the right soft key. */
    static void choose(int row) {
        // Page 1 is the title; each row takes one hold of DOWN, and the right soft key opens the
        // row, which moves page off 1.
        waitFor("the title shows", 8000, () -> c.page == 1);
        while (c.optionselected != row) {
            int before = c.optionselected;
            hold(DOWN, "the cursor moves", () -> c.optionselected != before);
        }
        hold(SOFT_RIGHT, "the entry opens", () -> c.page != 1);
    }

    static void newGame() {
        choose(0);
        // Page 4 is play, and pinballinlaunch[0] of 1 marks the ball waiting on the plunger.
        waitFor("the ball is on the plunger", 3000, () -> c.page == 4 && c.pinballinlaunch[0] == 1);
    }

    static void launch() {
        // 8 is held until the launch speed reaches -90000, and on release the launch state must
        // turn to 2.
        hold(Canvas.KEY_NUM8, "8 pulls the plunger", () -> c.pinballlaunchspeed[0] == -90000);
        waitFor("the ball is launched", 2000, () -> c.pinballinlaunch[0] == 2);
    }

    /** Puts ball 0 at the pixel, at rest, and waits for the condition (three tries). */
    static void place(int x, int y, String what, Condition done) {
        // Each try resets the ball to rest outside the launch lane and sets it at pixel times
        // 10000, so (8,250) becomes 80000 and 2500000; a try that times out is run again, and the
        // third failure is thrown.
        for (int i = 0; ; i++) {
            c.pinballinlaunch[0] = 0;
            c.pinballxvelocity[0] = 0;
            c.pinballyvelocity[0] = 0;
            c.pinballx[0] = x * 10000;
            c.pinbally[0] = y * 10000;
            try {
                waitFor(what, 2000, done);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** Drops ball 0 onto the flipper and kicks it with the key. */
    static void kick(int key, int x) {
        // A ball placed at y 300 must first fall below pixel 300, 3000000 units; tpinbally is in
        // pixels, and 309 is the height it waits for. The key is then held until the y velocity is
        // below -20000, upward, and both flippers must be back at 0 before the next kick.
        place(x, 300, "the ball drops", () -> c.pinbally[0] > 3000000);
        waitFor("the ball reaches the flipper", 2000, () -> c.tpinbally[0] >= 309);
        hold(key, "the flipper kicks the ball up", () -> c.pinballyvelocity[0] < -20000);
        waitFor("the flipper falls back", 2000, () -> c.leftflippos == 0 && c.rightflippos == 0);
    }

    @Test
    public void a_loadingLogoTitleAndMenu() {
        // Page 6 is the logo after loading; loadpos 12 and the loaded table top image show that
        // loading finished.
        waitFor("the logo shows after loading", 8000, () -> c.page == 6);
        assertEquals(12, c.loadpos);
        assertNotNull(c.pintabtop);
        waitFor("the title follows", 5000, () -> c.page == 1);
        assertEquals(6, Text.OTITLE.length);
        // UP from row 0 wraps to row 5, EXIT, and DOWN from 5 wraps back to 0.
        hold(DOWN, "down moves to the next entry", () -> c.optionselected == 1);
        hold(UP, "up moves back", () -> c.optionselected == 0);
        hold(UP, "up wraps to EXIT", () -> c.optionselected == 5);
        hold(DOWN, "down wraps to PLAY", () -> c.optionselected == 0);
        assertEquals(1, c.page);
    }

    @Test
    public void b_playLaunchFlippersScoreDrainPauseQuit() {
        newGame();
        // A new game starts with two lives here; the drain below lowers them to 1.
        assertEquals(2, c.lives);
        launch();
        waitFor("the ball flies up the lane", 2000, () -> c.tpinbally[0] < 200);

        // 4 kicks with the left flipper at x 40, 6 with the right at x 75, and 2 with both, again
        // at 40.
        kick(Canvas.KEY_NUM4, 40);
        kick(Canvas.KEY_NUM6, 75);
        kick(Canvas.KEY_NUM2, 40);

        int score = c.score;
        // A ball resting at (8,250) hits a triangle bumper for at least 200 points, and one on
        // skull letter 2 lights it for at least 100 more.
        place(8, 250, "a triangle bumper scores", () -> c.score >= score + 200);
        int bumped = c.score;
        place(c.spellskullx[2], c.spellskully[2], "a skull letter lights", () -> c.spellskull[2] != 0);
        assertTrue("the letter scores", c.score >= bumped + 100);

        // (60,345) lies below the flippers: the drain takes a life, puts the ball back on the
        // plunger and clears the lit letters.
        place(60, 345, "the ball drains", () -> c.lives == 1);
        assertEquals(1, c.pinballinlaunch[0]);
        assertEquals(0, c.spellskull[2]);

        launch();
        // While paused the ball's y must stay put for 300 ms, and # must not quit, so page stays
        // 4.
        hold(Canvas.KEY_STAR, "* pauses", () -> c.gamepaused == 1);
        int y = c.pinbally[0];
        sleep(300);
        assertEquals("the ball stands still", y, c.pinbally[0]);
        hold(Canvas.KEY_POUND, "# is ignored while paused", () -> true);
        assertEquals(4, c.page);
        hold(Canvas.KEY_STAR, "* resumes", () -> c.gamepaused == 0);
        waitFor("the ball moves again", 2000, () -> c.pinbally[0] != y);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    @Test
    public void c_gameOverNameEntryStored() throws Exception {
        newGame();
        // A score of 30000 with no lives left makes the next drain end the game; the name entry,
        // page 5 with entername 1, must follow within 6 s, with 30000 already first in the table.
        c.score = 30000;
        c.lives = 0;
        place(60, 345, "the last ball drains", () -> c.showgameover > 0);
        waitFor("the name entry opens after the game over", 6000,
                () -> c.page == 5 && c.highscores.entername == 1);
        HighScores h = c.highscores;
        assertEquals(30000, h.highscoretable[0]);
        // Letters go forward with UP or 2 and back with DOWN; on the new place DOWN gives letter
        // 28, and 4 back to place 0 shows its letter 2 again.
        hold(UP, "up: next letter", () -> h.currentchr == 1);
        hold(Canvas.KEY_NUM2, "2: next letter", () -> h.currentchr == 2);
        hold(Canvas.KEY_NUM6, "6: next place", () -> h.currentpos == 1);
        hold(DOWN, "down: previous letter", () -> h.currentchr == 28);
        hold(Canvas.KEY_NUM4, "4: back a place", () -> h.currentpos == 0 && h.currentchr == 2);
        hold(-4, "right: next place", () -> h.currentpos == 1);
        hold(-4, "right: next place", () -> h.currentpos == 2);
        hold(Canvas.KEY_STAR, "* saves", () -> h.entername == 0);
        assertEquals("CA      ", h.highscorenames[0]);
        // Record 1 of hsdata holds the eight-character name at bytes 16 to 23 and the score at
        // bytes 2 and 3, high byte first, so 30000 reads as 117 * 256 + 48.
        RecordStore rs = RecordStore.openRecordStore("hsdata", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals("CA      ", new String(data, 16, 8));
        assertEquals(30000, ((data[2] & 0xff) << 8) + (data[3] & 0xff));
        waitFor("the title follows", 4000, () -> c.page == 1);
    }

    @Test
    public void d_highScoresControlsCredits() {
        // Row 3 opens the high scores on page 5 and row 4 the credits on page 9; each stays for
        // 0.5 s and then goes back to the title by time, while row 1, the controls on page 2,
        // leaves only by the left soft key.
        choose(3);
        assertEquals(5, c.page);
        sleep(500);
        assertEquals(5, c.page);
        // Taking time off gamepauseadjust moves the page's clock forward, so the rest can be
        // waited out within 2 s.
        c.gamepauseadjust -= 4000; // 4.5 of its 5 s pass
        waitFor("the high scores return to the title", 2000, () -> c.page == 1);
        choose(1);
        assertEquals(2, c.page);
        hold(SOFT_LEFT, "back leaves the controls", () -> c.page == 1);
        choose(4);
        assertEquals(9, c.page);
        sleep(500);
        assertEquals(9, c.page);
        c.gamepauseadjust -= 4000;
        waitFor("the credits return to the title", 2000, () -> c.page == 1);
    }

    @Test
    public void e_settingsSoundAndLights() {
        // Row 2 opens the settings on page 8; the right soft key flips the row's optionson entry,
        // and UP and DOWN move optionselect between sound, 0, and lights, 1.
        choose(2);
        assertEquals(8, c.page);
        hold(SOFT_RIGHT, "sound goes off", () -> c.optionson[0] == 0);
        hold(DOWN, "down: the lights row", () -> c.optionselect == 1);
        hold(SOFT_RIGHT, "lights go off", () -> c.optionson[1] == 0);
        hold(SOFT_RIGHT, "lights go on", () -> c.optionson[1] == 1);
        hold(UP, "up: the sound row", () -> c.optionselect == 0);
        hold(SOFT_LEFT, "back to the title", () -> c.page == 1);

        // The sound object is swapped for one that counts its plays: with sound off a bumper hit
        // must play nothing, and with sound back on the launch must play at least once.
        c.sfx = new Sound(0, 250) {
            public void play(int loops) {
                tones++;
            }
        };
        newGame();
        launch();
        int score = c.score;
        place(8, 250, "a bumper is hit", () -> c.score > score);
        sleep(300);
        assertEquals("no tone with sound off", 0, tones);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);

        choose(2);
        hold(SOFT_RIGHT, "sound goes on", () -> c.optionson[0] == 1);
        hold(SOFT_LEFT, "back to the title", () -> c.page == 1);
        newGame();
        launch();
        assertTrue("the launch tone plays", tones > 0);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    @Test
    public void f_demoStartsWhenIdleAndAKeyEndsIt() {
        // With the title left idle, the demo starts on page 4 with demomode 1, the ball already
        // out of the lane and the flippers moving; key 5 must end it.
        waitFor("the demo starts on an idle title", 8000, () -> c.demomode == 1 && c.page == 4);
        assertEquals(0, c.pinballinlaunch[0]);
        waitFor("the demo flaps the flippers", 2000, () -> c.leftflippos > 0);
        hold(Canvas.KEY_NUM5, "a key ends the demo", () -> c.page == 1);
        assertEquals(0, c.demomode);
    }

    @Test
    public void g_skullLettersGiveAnExtraBall() {
        newGame();
        int lives = c.lives;
        for (int s = 0; s < 5; s++) {
            int k = s;
            // The wait also accepts a rise in lives, since the fifth letter can clear all the
            // letters at once and its lit check would then never hold. All five letters give one
            // extra life, flash the extra ball message and set every letter back to 0.
            place(c.spellskullx[s], c.spellskully[s], "letter " + s + " lights",
                    () -> c.spellskull[k] != 0 || c.lives > lives);
        }
        waitFor("all five give a ball", 2000, () -> c.lives == lives + 1);
        assertTrue(c.flashextraball > 0);
        for (int s = 0; s < 5; s++) {
            assertEquals(0, c.spellskull[s]);
        }
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    @Test
    public void h_multiball() {
        newGame();
        // (97,215) is the hole: multiballhold 1 keeps ball 0 there at y 2150000 while ball 1 comes
        // to the plunger. Ball 1 is launched and then moved below the held ball, at rest at pixel
        // 260, which lets ball 0 go while multiball stays on.
        place(97, 215, "the hole holds the ball", () -> c.multiballhold == 1);
        waitFor("a second ball comes to the plunger", 5000, () -> c.multiball == 1);
        assertEquals(1, c.pinballinlaunch[1]);
        assertEquals(2150000, c.pinbally[0]);
        hold(Canvas.KEY_NUM8, "8 pulls the plunger", () -> c.pinballlaunchspeed[1] == -90000);
        waitFor("the second ball leaves the lane", 4000, () -> c.pinballinlaunch[1] == 0);
        assertEquals("the first ball waits while the second is above it", 1, c.multiballhold);
        c.pinballyvelocity[1] = 0;
        c.pinbally[1] = 2600000;
        waitFor("the held ball is let go once the second is below it", 2000, () -> c.multiballhold == 0);
        assertEquals(1, c.multiball);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    @Test
    public void i_warpHole() {
        newGame();
        // The warp hole at (100,255) stops the ball and lets it out at (94,165) or (7,177).
        // Quitting while a warp runs must not carry it into the next game: warpball stays 0 and
        // the ball stays on the plunger at x 115.
        place(100, 255, "the warp hole takes the ball", () -> c.warpball > 0);
        assertEquals(0, c.pinballyvelocity[0]);
        waitFor("the ball comes out after the warp", 4000, () -> c.warpball == 0);
        assertTrue("at (94,165) or (7,177)", c.pinballx[0] == 940000 || c.pinballx[0] == 70000);
        place(100, 255, "the warp hole takes the ball again", () -> c.warpball > 0);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
        newGame();
        int frame = frame();
        waitFor("a few frames", 2000, () -> frame() > frame + 2);
        assertEquals("no warp left over", 0, c.warpball);
        assertEquals("the ball stays on the plunger", 1150000, c.pinballx[0]);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    static void enterBonusTable() {
        newGame();
        // ballinskullarea is set so that the ball placed at the skull hole, (60,108), opens the
        // bonus table; bonuslevelbegins 0 marks the end of its intro.
        c.ballinskullarea[0] = 1;
        place(60, 108, "the skull hole opens a bonus table", () -> c.bonuslevel == 1);
        waitFor("the bonus table starts", 5000, () -> c.bonuslevelbegins == 0);
    }

    @Test
    public void j_bonusTableSuccess() {
        enterBonusTable();
        int score = c.score;
        // Each of the five bonus skulls is hit by placing the ball on it; all five end the table
        // with exactly 5000 added and bonuscomplete 1.
        for (int s = 0; s < 5; s++) {
            int k = s;
            place(c.bskullposx[s], c.bskullposy[s], "skull " + s + " is hit", () -> c.bskullhit[k] == 1);
        }
        waitFor("the table is left with the bonus", 5000, () -> c.bonuslevel == 0);
        assertEquals(score + 5000, c.score);
        assertEquals(1, c.bonuscomplete);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    @Test
    public void k_bonusTableOutOfTime() {
        enterBonusTable();
        int score = c.score;
        // Moving the clock 30 s forward runs the table's time out; OUT OF TIME then stays for 3 s,
        // so 2 s later the table is still on, and it ends with no points and no complete flag.
        c.gamepauseadjust -= 30000; // the 30 s pass
        sleep(2000);
        assertEquals("out of time shows for 3 s", 1, c.bonuslevel);
        waitFor("the table is left", 3000, () -> c.bonuslevel == 0);
        assertEquals(score, c.score);
        assertEquals(0, c.bonuscomplete);
        hold(Canvas.KEY_POUND, "# quits to the title", () -> c.page == 1);
    }

    /** A field of the shown canvas, also after a restart, when its class is another one. */
    static Object field(Object o, String name) throws Exception {
        // getSuperclass is needed because the shown canvas is the anonymous subclass that
        // PinballMIDlet builds, so the fields are declared one level up.
        java.lang.reflect.Field f = o.getClass().getSuperclass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int frame() {
        try {
            // The canvas's timer field is the frame counter that hold and the other waits count.
            return (Integer) field(current(), "timer");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void y_highScoreKeptAfterRestart() throws Exception {
        // The new MIDlet's canvas is read only through reflection, and the name CA saved in
        // c_gameOverNameEntryStored must be first in the reloaded table.
        midlet = restart();
        Object canvas = current();
        waitFor("the new start loads the table", 10000, () -> (Integer) field(canvas, "page") == 1);
        Object h = field(canvas, "highscores");
        java.lang.reflect.Field names = h.getClass().getDeclaredField("highscorenames");
        assertEquals("CA      ", ((String[]) names.get(h))[0]);
    }

    @Test
    public void z_exitEndsTheGame() throws Exception {
        Object canvas = current();
        // On the title, UP from row 0 wraps to EXIT; the right soft key then ends the MIDlet,
        // since the canvas's destroy also calls notifyDestroyed.
        hold(UP, "up wraps to EXIT", () -> (Integer) field(canvas, "optionselected") == 5);
        int frame = frame();
        waitFor("two frames", 5000, () -> frame() > frame + 1);
        keyDown(SOFT_RIGHT); // no release: the MIDlet is gone
        waitFor("EXIT ends the MIDlet", 3000, () -> ended(midlet));
    }
}
