/*
 * Draws one whole image with its top-left at x, y; the sprite's size comes from the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageSprite extends GameObject {
    public Image image;

    public ImageSprite() {
        this(null);
    }

    public ImageSprite(Image image) {
        this.image = image;
        // With no image, as from the no-argument constructor, width and height stay as they were.
        if (image != null) {
            super.width = image.getWidth();
            super.height = image.getHeight();
        }
    }

    public void draw(Graphics graphics) {
        // x,y is the top-left corner.
        graphics.drawImage(image, super.x, super.y, Graphics.TOP | Graphics.LEFT);
    }
}
