/*
 * Moves a surface boat along x in thousandths of a pixel, turns it back toward the player once it
 * is more than half a screen plus its width away, and removes it past 3000 px. Each run it drops
 * maxDrops depth charges spaced by distance, then rests for 5000 units of SubmarineGame.lastTime
 * until reset() rearms it.
 */
import javax.microedition.lcdui.Graphics;

public class Boat extends AnimatedSprite {
    public int speed;
    public int maxDrops;
    public long lastDropTime = -1L;
    public long lastDropX = -1L;
    public int dropsLeft;
    public int baseSpeed;
    /**
     * In thousandths of a pixel; x is positionX / 1000, so 150500 gives x 150.
     */
    public int positionX;
    public DepthCharge bomb;

    public Boat() {
        this(10);
    }

    public Boat(int i) {
        super(SubmarineGame.planeImage, SubmarineGame.planeImage.getWidth() / 2);
        reset();
        baseSpeed = Math.abs(i);
        speed = i;
        maxDrops = 5;
        dropsLeft = maxDrops;
    }

    public boolean isRepeating() {
        return true;
    }

    public void update() {
        positionX += speed;
        super.x = positionX / 1000;
        if (((GameObject) SubmarineGame.player).x - GameCanvas.screenWidth / 2 - super.width > super.x) speed = baseSpeed;
        else if (((GameObject) SubmarineGame.player).x + GameCanvas.screenWidth / 2 + super.width < super.x) speed = -baseSpeed;
        if (Math.abs(super.x - ((GameObject) SubmarineGame.player).x) > 3000) SubmarineGame.removeBoat(this);
        // A lastDropTime of -1 means no rest is running.
        if (lastDropTime != -1L) {
            if (SubmarineGame.lastTime - lastDropTime >= 5000L) {
                lastDropTime = -1L;
                reset();
            }
        } else if (dropsLeft == maxDrops) {
            if (Math.abs(((GameObject) SubmarineGame.player).x - super.x) < maxDrops * 60) dropBombAndRecord();
        } else if (dropsLeft == 0) lastDropTime = SubmarineGame.lastTime;
        else if ((maxDrops - dropsLeft) * 20 <= Math.abs(super.x - lastDropX)) dropBomb();
        super.x = positionX / 1000;
    }

    public void dropBombAndRecord() {
        lastDropX = super.x;
        dropBomb();
    }

    public void dropBomb() {
        dropsLeft--;
        bomb = new DepthCharge(this, super.x + (super.width >> 1), super.y + super.height - 3, speed);
        SubmarineGame.sprites.addElement(bomb);
    }

    public void reset() {
        dropsLeft = maxDrops;
        super.x = positionX / 1000;
        // A boat already past the player in its travel direction skips this run and starts resting
        // at once.
        if (super.x > ((GameObject) SubmarineGame.player).x && speed > 0 || super.x < ((GameObject) SubmarineGame.player).x && speed < 0)
            lastDropTime = SubmarineGame.lastTime;
    }

    public void draw(Graphics graphics) {
        if (speed < 0) frame = 0;
        else frame = 1;
        super.draw(graphics);
    }
}
