package fensaro.game;

/**
 * Size of the drawing area; the canvas sets it before each frame.
 */
public final class Viewport {

    public static int width;
    public static int height;
}
