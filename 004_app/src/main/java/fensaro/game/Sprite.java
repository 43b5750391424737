package fensaro.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of width x height cut from an image, left to right and then row by row. paint draws the
 * current frame at x, y.
 */
public class Sprite extends Bounds {

    private Image image;
    private int frame;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        width = frameWidth;
        height = frameHeight;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void paint(Graphics g) {
        int columns = image.getWidth() / width;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - frame % columns * width, y - frame / columns * height, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
