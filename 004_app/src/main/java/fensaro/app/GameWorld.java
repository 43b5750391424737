package fensaro.app;

import fensaro.game.Sprite;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * State shared by the menus and the race: the track, the three characters in player order, the
 * last race's finish, the season flags and the music.
 */
public final class GameWorld {

    /**
     * 0..14 are the second set, 15..19 the first set.
     */
    public static int track;
    public static Racer[] players = new Racer[3];
    public static Racer[] finishOrder = new Racer[3];
    public static Racer[] ranking = new Racer[3];
    public static Racer firstCharacter;
    public static Racer secondCharacter;
    public static Racer thirdCharacter;

    public static boolean seasonOverA;
    public static boolean seasonOverB;
    public static boolean musicEnabled = true;
    public static boolean effectsEnabled = true;
    public static boolean singleRace;
    public static boolean raceAborted;

    static Player music;

    /**
     * Builds the three characters once and gives each a sprite made of its images (slots 41, 57
     * and 73 on) joined side by side; every image holds ten frames. The counts say how many
     * images each character has.
     */
    public static void preload(int countA, int countB, int countC) {
        if (firstCharacter == null) {
            firstCharacter = new Racer(0);
            secondCharacter = new Racer(1);
            thirdCharacter = new Racer(2);
        }
        firstCharacter.sprite = joinFrames(41, countA);
        secondCharacter.sprite = joinFrames(57, countB);
        thirdCharacter.sprite = joinFrames(73, countC);
    }

    private static Sprite joinFrames(int slot, int count) {
        Image first = GameScreen.images[slot];
        int w = first.getWidth();
        int h = first.getHeight();
        Image strip = Image.createImage(w * count, h);
        Graphics g = strip.getGraphics();
        for (int i = 0; i < count; i++) {
            g.drawImage(GameScreen.images[slot + i], w * i, 0, Graphics.TOP | Graphics.LEFT);
        }
        return new Sprite(strip, w / 10, h);
    }

    /**
     * Player slot 0 gets character a, slot 1 character b and slot 2 character c.
     */
    public static void assignCharacters(int a, int b, int c) {
        Racer[] all = {firstCharacter, secondCharacter, thirdCharacter};
        players[0] = all[a];
        players[1] = all[b];
        players[2] = all[c];
    }

    /**
     * Creates the looping MIDI player once, and only while music is on.
     */
    public static void loadMusic(String path) {
        if (music != null || !musicEnabled) {
            return;
        }
        try {
            InputStream is = GameWorld.class.getResourceAsStream(path);
            music = Manager.createPlayer(is, "audio/midi");
            music.setLoopCount(-1);
            music.prefetch();
        } catch (Exception e) {
            music = null;
        }
    }

    public static void playMusic() {
        if (music != null && musicEnabled) {
            try {
                music.start();
            } catch (Exception e) {
            }
        }
    }

    public static void stopMusic() {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {
            }
        }
    }
}
