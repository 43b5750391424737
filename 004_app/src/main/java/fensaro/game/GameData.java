package fensaro.game;

/**
 * Shared game data: the menu data buffer and the time of the current frame.
 */
public final class GameData {

    public static byte[] menuData;
    /**
     * Milliseconds, set by the canvas at the start of every frame.
     */
    public static long currentTime;

    public static void allocate(int size) {
        menuData = new byte[size];
    }

    // Buffer 0 is the menu data, the only one there is.
    public static byte[] getBuffer(int index) {
        return menuData;
    }
}
