import javax.microedition.lcdui.Graphics;

/**
 * The base GameObject class from which all game objects derive. Defines methods
 * that should be implemented by all GameObject subclasses.
 *
 */
public abstract class GameObject
{
    /* Attributes. */
    /** The X coordinate (in pixels) of the object. */
    public int x;
    /** The Y coordinate (in pixels) of the object. */
    public int y;
    /** The width (in pixels) of the object's bounding area. */
    public int width;
    /** The height (in pixels) of the object's bounding area. */
    public int height;
    /* Instance methods. */
    /**
     * Any subclass of GameObject must be able to handle itself in each update
     * iteration.
     */
    public abstract void update();

    /**
     * Draws the object to the specified graphics context. Must be implemented
     * by subclasses.
     * @param g the graphics context to render the object at
     */
    public abstract void draw(Graphics g);

    /**
     * Subclasses should override this method if it is possible for the object
     * to be expired or killed.
     */
    public boolean isAlive()
    {
        // The default is always alive. Objects that can expire or be killed override this.
        return true;
    }
}
