package fensaro.app;

import fensaro.game.Sprite;

/**
 * One of the three characters: its sprite, its place in the last race and in the standings, and
 * the values the race starts it with.
 */
public final class Racer {

    public Sprite sprite;
    /**
     * 0..2, the character this racer is.
     */
    public int character;
    /**
     * Points of the last race, for the first set and the second set.
     */
    public int pointsA;
    public int pointsB;
    /**
     * 0-based rank in the standings of the first set and the second set.
     */
    public int rankA;
    public int rankB;

    public int dx;
    public int lead;
    public int dy;
    public int copies;
    /**
     * Values for the computer players that grow with the track; 0 for players[0].
     */
    public int skill;
    public int pace;

    public Racer(int character) {
        this.character = character;
    }

    public void setup(int dx, int lead, int dy, int copies, int skill, int pace) {
        this.dx = dx;
        this.lead = lead;
        this.dy = dy;
        this.copies = copies;
        this.skill = skill;
        this.pace = pace;
    }
}
