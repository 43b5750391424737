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

    public int topSpeed;
    public int accel;
    public int boost;
    public int laps;
    /**
     * Values for the computer players that grow with the track; 0 for players[0].
     */
    public int skill;
    public int pace;

    public Racer(int character) {
        this.character = character;
    }

    public void setup(int topSpeed, int accel, int boost, int laps, int skill, int pace) {
        this.topSpeed = topSpeed;
        this.accel = accel;
        this.boost = boost;
        this.laps = laps;
        this.skill = skill;
        this.pace = pace;
    }
}
