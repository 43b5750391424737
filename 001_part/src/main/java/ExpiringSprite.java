import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A specialized AnimatedSprite that starts drawing its animation only after a
 * given number of game cycles. This class inherits the behavior of the
 * AnimatedSprite class, but only draws its animation after the lifetime expires.
 */
public class ExpiringSprite extends AnimatedSprite
{
    /**
     * Number of update cycles before the sprite starts drawing and animating.
     */
    public int lifetime;

    /** Whether the sprite's lifetime has expired. */
    private boolean expired;
    /** Age of the AnimatedSprite in game cycles. */
    private int age;

    /** Default constructor. */
    public ExpiringSprite()
    {
        // Builds with a null image. A real image comes later through reset().
        this(null, 0, 0, 0, 0);
    }

    /**
     * No-expiration, no-position constructor.
     * @param image must contain all frames for the animation
     * @param frameWidth pixel width of each frame
     */
    public ExpiringSprite(Image image, int frameWidth)
    {
        this(image, frameWidth, 0, 0, 0);
    }

    /**
     * Animated sprite constructor.
     * @param image must contain all frames for the animation
     * @param frameWidth pixel width of each frame
     * @param x the X coordinate of the sprite
     * @param y the Y coordinate of the sprite
     * @param lifetime the number of game cycles before the sprite starts to
     * animate
     */
    public ExpiringSprite(Image image, int frameWidth, int x, int y, int lifetime)
    {
        super(image, frameWidth);
        super.x = x;
        super.y = y;
        this.lifetime = lifetime;
        expired = false;
        age = 0;
    }

    /**
     * Resets this AnimatedSprite so it can be used as a new sprite.
     * @param image must contain all frames for the animation
     * @param frameWidth pixel width of each frame
     * @param x the X coordinate of the sprite
     * @param y the Y coordinate of the sprite
     * @param lifetime the number of game cycles before the sprite starts to
     * animate
     */
    public void reset(Image image, int frameWidth, int x, int y, int lifetime)
    {
        super.image = image;
        super.frameWidth = frameWidth;
        super.frameCount = image.getWidth() / frameWidth;
        super.width = frameWidth;
        super.height = image.getHeight();
        super.frame = 0;
        super.x = x;
        super.y = y;
        this.lifetime = lifetime;
        expired = false;
        age = 0;
    }

    /**
     * Age counts up until it reaches lifetime. With lifetime 5, the 6th update sets expired and
     * the 7th update advances the first frame. A lifetime of 0 or less expires on the first
     * update.
     */
    public void update()
    {
        if (expired)
        	advanceFrame();
        else
        {
            if (age >= lifetime)
            	expired = true;
            age++;
        }
    }

    /**
     * Asking this also removes the sprite from SubmarineGame.sprites, so the answer is never
     * requested without that effect.
     */
    public boolean isRepeating()
    {
        SubmarineGame.sprites.removeElement(this);
        return false;
    }
    
    /**
     * Nothing is drawn until the lifetime has run out.
     */
    public void draw(Graphics g)
    {
        if (expired)
        	super.draw(g);
    }
    
}
