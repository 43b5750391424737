package fensaro.app;

import fensaro.game.GameData;
import fensaro.game.GameUtil;
import fensaro.game.GameView;
import fensaro.game.Sprite;
import fensaro.game.Viewport;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One race of the three GameWorld.players round the course of GameWorld.track, with the values
 * GameScreen gave each racer's setup: topSpeed, accel the speed it gains per frame on its own
 * (0 for the player), boost the speed a key press adds, laps, and skill plus pace
 * how near its top speed a computer player cruises. When all three have crossed the line, or on a
 * back key, it fills GameWorld.finishOrder and the points and hands over to the result screen.
 */
public final class RaceView implements GameView {

    /**
     * Distance units of one lap, whatever the course's size on screen.
     */
    private static final int LAP = 4000;
    /**
     * Speed the player loses every frame without key presses, down to two fifths of topSpeed.
     */
    private static final int DRAG = 1;
    private static final int[] PLACE_POINTS = {25, 15, 5};
    /**
     * Course of tracks 15..19, which have no outline in buffer 0: an octagon, x and y 0..15.
     */
    private static final byte[] OCTAGON = {4, 0, 11, 0, 15, 4, 15, 11, 11, 15, 4, 15, 0, 11, 0, 4};
    private static final int HOLD_MS = 1000;

    private int[] distance = new int[3];
    private int[] speed = new int[3];
    private int[] cruise = new int[3];
    /**
     * Player slots, leader first. The first `placed` of them have finished, in crossing order.
     */
    private int[] order = {0, 1, 2};
    private int placed;
    private int total;
    private int tick;
    /**
     * When the finished race hands over; 0 while it runs.
     */
    private long endTime;
    /**
     * Set while the MIDlet is paused; the race holds until it starts again.
     */
    private boolean paused;
    private Random random = new Random();

    /**
     * Number of course points.
     */
    private int points;
    private int[] courseX;
    private int[] courseY;
    /**
     * courseLength[i] is the length of the course up to point i; the last entry is the whole loop.
     */
    private int[] courseLength;

    public void init() {
        GameWorld.raceAborted = false;
        total = LAP * GameWorld.players[0].laps;
        for (int i = 0; i < 3; i++) {
            Racer racer = GameWorld.players[i];
            // Example: track 0 gives skill -1 and pace 2, so 83 * 10 / 18 = 46; track 19 gives 78.
            cruise[i] = racer.topSpeed * (9 + racer.skill + racer.pace) / 18;
        }
        buildCourse();
    }

    /**
     * Reads the track's outline as drawLineGraph does: the short at 8919 + 2 * (t + 1) ends track
     * t's points, three bytes each from 8530, x and y first. The outline is scaled to the screen
     * below the top bar and slanted by a quarter of y like the menus' outlines.
     */
    private void buildCourse() {
        byte[] data = GameData.getBuffer(0);
        byte[] src = OCTAGON;
        int at = 0;
        int step = 2;
        points = OCTAGON.length / 2;
        if (GameWorld.track < 15) {
            int base = GameWorld.track > 0 ? GameUtil.readShort(data, 8919 + GameWorld.track * 2) : 0;
            int len = (GameUtil.readShort(data, 8919 + GameWorld.track * 2 + 2) - base) / 3;
            if (len > 0) {
                src = data;
                at = 8530 + base;
                step = 3;
                points = len;
            }
        }
        int top = GameUtil.fontHeight(0) + 6;
        int s = Math.min((Viewport.width - 16) / 19, (Viewport.height - top - 24) / 15);
        int baseX = (Viewport.width - 19 * s) / 2 + 15 * s / 4;
        int baseY = top + (Viewport.height - top - 15 * s) / 2;
        courseX = new int[points];
        courseY = new int[points];
        courseLength = new int[points + 1];
        for (int i = 0; i < points; i++) {
            int y = src[at + step * i + 1] * s;
            courseX[i] = baseX + src[at + step * i] * s - y / 4;
            courseY[i] = baseY + y;
        }
        // Segment lengths use max + min / 2, near enough to the true length for spacing.
        for (int i = 0; i < points; i++) {
            int dx = Math.abs(courseX[(i + 1) % points] - courseX[i]);
            int dy = Math.abs(courseY[(i + 1) % points] - courseY[i]);
            courseLength[i + 1] = courseLength[i] + Math.max(dx, dy) + Math.min(dx, dy) / 2;
        }
    }

    public void onShow() {
        GameScreen.setSoftKeys(-1, GameScreen.SK_CONFIRM, true);
    }

    public void onHide() {
        GameScreen.clearSoftKeys();
    }

    public void onPause() {
        paused = true;
    }

    public void restart() {
        paused = false;
    }

    public void onFocus(boolean gained) {
    }

    public void onPointerDrag(int x, int y) {
        if (x != 0 || y != 0) {
            push();
        }
    }

    /**
     * Confirm keys speed the player up; the back key aborts the race, which update then ends.
     */
    public void onKey(int keyCode, boolean state) {
        if (!state || endTime != 0) {
            return;
        }
        if (keyCode == SplashCanvas.KEY_BACK) {
            GameWorld.raceAborted = true;
        } else {
            push();
        }
    }

    private void push() {
        Racer player = GameWorld.players[0];
        speed[0] = Math.min(speed[0] + player.boost, player.topSpeed);
    }

    public boolean update() {
        if (paused) {
            return true;
        }
        tick++;
        if (endTime != 0) {
            if (GameData.currentTime - endTime >= 0) {
                Splashdown.canvas.setView(new GameScreen(false));
            }
            return true;
        }
        for (int i = 0; i < 3; i++) {
            Racer racer = GameWorld.players[i];
            if (distance[i] >= total) {
                continue;
            }
            if (i == 0) {
                speed[0] = Math.max(speed[0] - DRAG, racer.topSpeed * 2 / 5);
            } else {
                // The computer players close in on their cruising speed, give or take 4.
                speed[i] += GameUtil.sign(cruise[i] + random.nextInt(9) - 4 - speed[i]) * racer.accel;
            }
            distance[i] = Math.min(distance[i] + speed[i], total);
        }
        rank();
        if (placed == 3 || GameWorld.raceAborted) {
            for (int k = 0; k < 3; k++) {
                Racer racer = GameWorld.players[order[k]];
                GameWorld.finishOrder[k] = racer;
                // An aborted race shows no points; GameScreen adds none to a season either.
                racer.pointsA = GameWorld.raceAborted ? 0 : PLACE_POINTS[k];
                racer.pointsB = racer.pointsA;
            }
            // An aborted race hands over at once; a finished one stays on screen a moment.
            endTime = GameData.currentTime + (GameWorld.raceAborted ? 0 : HOLD_MS);
        }
        return true;
    }

    /**
     * Those who reached the line this frame join the finishers, the farthest first; the others
     * follow by distance.
     */
    private void rank() {
        for (int k = placed; k < 3; k++) {
            int best = k;
            for (int j = k + 1; j < 3; j++) {
                if (distance[order[j]] > distance[order[best]]) {
                    best = j;
                }
            }
            int slot = order[best];
            order[best] = order[k];
            order[k] = slot;
            if (k == placed && distance[slot] >= total) {
                placed++;
            }
        }
    }

    public void paint(Graphics g) {
        int width = Viewport.width;
        g.setColor(2450357);
        g.fillRect(0, 0, width, Viewport.height);
        // Pass 0 draws a black shadow 2 px off, pass 1 the white course, two pixels thick.
        for (int pass = 0; pass < 2; pass++) {
            int off = 2 - 2 * pass;
            g.setColor(pass == 0 ? 0 : 16777215);
            for (int i = 0; i < points; i++) {
                int j = (i + 1) % points;
                g.drawLine(courseX[i] + off, courseY[i] + off, courseX[j] + off, courseY[j] + off);
                g.drawLine(courseX[i] + off, courseY[i] + off + 1, courseX[j] + off, courseY[j] + off + 1);
            }
        }
        // The finish line across point 0.
        g.setColor(16711680);
        g.fillRect(courseX[0] - 1, courseY[0] - 6, 3, 13);
        // The leader is drawn last, on top; each slot sits 3 px lower than the one before.
        for (int k = 2; k >= 0; k--) {
            int slot = order[k];
            Sprite sprite = GameWorld.players[slot].sprite;
            int at = distance[slot] % LAP * courseLength[points] / LAP;
            int i = 0;
            while (courseLength[i + 1] <= at) {
                i++;
            }
            int j = (i + 1) % points;
            int part = at - courseLength[i];
            int length = courseLength[i + 1] - courseLength[i];
            sprite.x = courseX[i] + (courseX[j] - courseX[i]) * part / length - sprite.width / 2;
            sprite.y = courseY[i] + (courseY[j] - courseY[i]) * part / length - sprite.height + 3 * slot;
            sprite.setFrame(distance[slot] < total ? tick / 4 % 2 : 0);
            sprite.paint(g);
        }
        // Top bar: the player's place on the left, the leader's name in the middle.
        byte[] data = GameData.getBuffer(0);
        int saveFont = GameUtil.getFont();
        GameUtil.setFont(0);
        g.setColor(2245751);
        g.fillRect(0, 0, width, GameUtil.fontHeight(0) + 6);
        int place = 0;
        while (place < 2 && order[place] != 0) {
            place++;
        }
        int scratch = GameUtil.readShort(data, 4677);
        data[scratch + GameUtil.writeNumber(place + 1, data, scratch)] = 0;
        GameUtil.drawText(g, data, scratch, 4, 3, 0, 0);
        int name = GameUtil.readShort(data, 4591 + 2 * (19 + GameWorld.players[order[0]].character));
        GameUtil.drawText(g, data, name, (width - GameUtil.textWidth(data, name)) / 2, 3, 0, 0);
        GameUtil.setFont(saveFont);
    }
}
