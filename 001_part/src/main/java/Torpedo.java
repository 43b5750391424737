/*
 * Moves a shell fired by a Field up 2 px per update, keeping its horizontal position in
 * thousandths of a pixel. Once it is wholly above the screen it leaves the owner's shells. Hitting
 * a boat instead bursts it, removes both the shell and the boat, and adds to the owner's score and
 * the level's shot count.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Torpedo extends AnimatedSprite {
    public Field owner;
    public int speed;
    public int position;
    public ExpiringSprite explosion;

    public Torpedo(Field field, Image image, int direction) {
        // The strip is cut into 5 px frames.
        super(image, 5);
        owner = field;
        // direction is -1, 0 or 1 whole pixels per update, plus the owner's speed, both in thousandths.
        speed = 1000 * direction + field.speed;
    }

    public boolean isRepeating() {
        return true;
    }

    public void update() {
        super.y -= 2;
        position += speed;
        if (super.y + super.height < 0) owner.shells.removeElement(this);
        Enumeration enumeration = SubmarineGame.boats.elements();
        while (enumeration.hasMoreElements()) {
            Boat boat;
            if (SubmarineGame.rectsOverlap(super.x + 2, super.x + super.width - 2, super.y + 2, super.y + super.height - 2, (boat = (Boat) enumeration.nextElement()).x + 2, boat.x + boat.width - 2, boat.y + 2, boat.y + boat.height - 2)) {
                explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, super.x, super.y, 0);
                SubmarineGame.sprites.addElement(explosion);
                owner.shells.removeElement(this);
                SubmarineGame.removeBoat(boat);
                owner.score++;
                // The level goes up each time the player's score lands on a multiple of 100, up to
                // 10.
                if (SubmarineGame.player.score % 100 == 0 && Level.level < 10) Level.level++;
                SubmarineGame.instance.level.shots++;
                // One torpedo takes down at most one boat.
                break;
            }
        }
        // x follows position after the move; y was already changed above.
        super.x = position / 1000;
    }

    public void draw(Graphics graphics) {
        super.draw(graphics);
    }
}
