import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame from a horizontal strip of equal-width frames.
 */
public abstract class AnimatedSprite extends GameObject {
    public Image image;
    public int frame;
    public int frameCount;
    public int frameWidth;

    public AnimatedSprite() {
        this(null, 0);
    }

    public AnimatedSprite(Image image, int i) {
        this.image = image;
        frameCount = i;
        // i is the width of one frame in pixels, so frameWidth holds the number of frames in the
        // strip.
        super.width = i;
        super.height = image.getHeight();
        frameWidth = image.getWidth() / i;
    }

    public void draw(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(super.x, super.y, frameCount, image.getHeight());
        // Shifting the strip left by frame * frameCount puts the current frame under the clip; the
        // old clip is restored so later drawing is not cut.
        graphics.drawImage(image, super.x - frame * frameCount, super.y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void advanceFrame() {
        // Past the last frame, it wraps to 0 when repeating and otherwise stays on the last frame.
        if (++frame >= frameWidth) if (isRepeating()) frame = 0;
        else --frame;
    }

    public abstract boolean isRepeating();
}
