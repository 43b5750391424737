import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame from a horizontal strip of equal-width frames.
 */
public abstract class AnimatedSprite extends GameObject {
    public Image image;
    public int frame;
    public int frameWidth;
    public int frameCount;

    public AnimatedSprite() {
        this(null, 0);
    }

    public AnimatedSprite(Image image, int frameWidth) {
        this.image = image;
        this.frameWidth = frameWidth;
        super.width = frameWidth;
        super.height = image.getHeight();
        frameCount = image.getWidth() / frameWidth;
    }

    public void draw(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(super.x, super.y, frameWidth, image.getHeight());
        // Shifting the strip left by frame * frameWidth puts the current frame under the clip; the
        // old clip is restored so later drawing is not cut.
        graphics.drawImage(image, super.x - frame * frameWidth, super.y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void advanceFrame() {
        // Past the last frame, it wraps to 0 when repeating and otherwise stays on the last frame.
        if (++frame >= frameCount) if (isRepeating()) frame = 0;
        else --frame;
    }

    public abstract boolean isRepeating();
}
