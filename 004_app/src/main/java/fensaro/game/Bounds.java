package fensaro.game;

/**
 * A rectangle on the screen.
 */
public class Bounds {

    public int x;
    public int y;
    public int width;
    public int height;
}
