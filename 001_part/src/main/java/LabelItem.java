import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LabelItem
    extends MenuRow
{
    public String label;
    public String value;
    public Sprite arrows = null;
    public int indent;
    private boolean showLabel = true;
    public Image icon;
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public int labelGap = 3;
    public int baselineY = 3;
    /**
     * -1 in both offsets draws the whole icon. The constructors set 0, which selects the clipped
     * path.
     */
    public int imageOffsetX = -1;
    public int imageOffsetY = -1;
    public int clipWidth = -1;
    public int clipHeight = -1;

    /**
     * Creates a new instance with the specified label.
     * @param label the string that will be displayed for this item
     */
    public LabelItem(String label, int indent, String value) {
    	// value must be non-null and set before loadArrows, which reads its length.
    	icon = null;
    	this.label = label;
    	this.indent = indent;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.value = value;
        loadArrows();
    }

    /**
     * Creates a new instance with the specified label.
     * @param label the string that will be displayed for this item
     */
    public LabelItem(String label, int indent) {
    	icon = null;
    	this.label = label;
    	this.indent = indent;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.value = "";
        loadArrows();
    }

    /**
     * Creates a new instance with the specified label.
     * @param label the string that will be displayed for this item
     */
    public LabelItem(String label) {
    	icon = null;
        this.label = label;
        this.indent = 0;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.value = "";
        loadArrows();
    }

    /**
     * Draws the menu item. This method is invoked by <code>MenuCanvas.paintItems()</code>
     * and can be overriden by subclasses to implement custom drawing.
     * @param g the Graphics context onto which this item will be drawn
     */
    public void draw(Graphics g) {
        if (icon != null)
        {
            if (imageOffsetX == -1 && imageOffsetY == -1)
                g.drawImage(icon, getPosX(), getPosY(), Graphics.LEFT|Graphics.TOP);
            else {
                // clipRect can only shrink the clip, so the old clip is saved and put back for
                // later drawing.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();

                g.clipRect(getPosX(), getPosY(), clipWidth, clipHeight);
                g.drawImage(icon, getPosX() - imageOffsetX, getPosY() - imageOffsetY, Graphics.LEFT|Graphics.TOP);
                g.setClip(clipX, clipY, clipW, clipH);
            }
        }

        g.setFont(font);

        if (showLabel)
        if (icon != null)
            g.drawString(label, getPosX() + clipWidth + labelGap - 2, getPosY()+baselineY, Graphics.LEFT|Graphics.TOP);
        else
            g.drawString(label, getPosX() + 2, getPosY()+baselineY, Graphics.LEFT|Graphics.TOP);

        // Layout is left arrow, value 10 px later, then right arrow. arrows exists only if value
        // was non-empty at construction, so an item built with an empty value must keep it empty.
        if (value.length() > 0)
        {
            arrows.setFrame(0);
            arrows.setPosition(getPosX() + clipWidth + labelGap - 2 + font.stringWidth(label) + 1, getPosY()+baselineY + font.getHeight()/2 - 3);
    	    arrows.paint(g);

            g.drawString(value, getPosX() + clipWidth + labelGap - 2 + font.stringWidth(label) + 1 + 10, getPosY()+baselineY, Graphics.LEFT|Graphics.TOP);
            arrows.setFrame(1);
            arrows.setPosition(getPosX() + clipWidth + labelGap - 2 + font.stringWidth(label) + 1 + 10 + font.stringWidth(value), getPosY()+baselineY + font.getHeight()/2 - 3);
    	    arrows.paint(g);
        }
	}

    public void loadArrows() {
        // Frames are 10 by 6 px in the image. The transform is set once, when the sprite is first
        // created.
        if (value.length() > 0)
        try {
            if (arrows == null) {
                    arrows = new Sprite(SubmarineGame.arrowsImage, 10, 6);
                    arrows.setTransform(Sprite.TRANS_MIRROR_ROT90);
            }

        } catch (Exception e) {System.out.println("cant load strelki");}
    }

} // class LabelItem
