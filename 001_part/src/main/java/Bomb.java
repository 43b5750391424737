/*
 * Sinks a bomb 2 px per update while its horizontal push, in thousandths of a pixel, drains by 30
 * each update. It bursts on reaching SubmarineGame.depth - 3, or on the first enemy it overlaps,
 * which is destroyed. Bursting removes it from its owner's bombs list and adds explosion sprites.
 */
import java.util.Enumeration;

public class Bomb extends ImageSprite {
    public int velocity;
    public int fixedX;
    public Field owner;
    public ExpiringSprite explosion;

    public Bomb(Field field) {
        super(SubmarineGame.bombImage);
        owner = field;
    }

    public void update() {
        fixedX += velocity;
        // fixedX moves before the decay, so a velocity of 100 moves it 100, 70, 40 and 10, then
        // stops.
        if (Math.abs(velocity) <= 30) velocity = 0;
        else if (velocity > 0) velocity -= 30;
        else velocity += 30;
        if (super.y > SubmarineGame.depth - 3) explode();
        Enumeration enumeration = SubmarineGame.enemies.elements();
        while (enumeration.hasMoreElements()) {
            EnemySubmarine enemy;
            if (collidesWith(enemy = (EnemySubmarine) enumeration.nextElement())) {
                enemy.destroy();
                explodeOn(enemy);
                break;
            }
        }
        super.y += 2;
        super.x = fixedX / 1000;
    }

    public void explodeOn(EnemySubmarine enemy) {
        owner.bombs.removeElement(this);
        explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, super.x, super.y, 0);
        SubmarineGame.sprites.addElement(explosion);
        if (enemy != null) try {
            // nextInt() % n can be negative, so this second burst lands up to half the enemy's
            // size either side of its centre.
            explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, enemy.x + (enemy.width >> 1) + SubmarineGame.random.nextInt() % (enemy.width >> 1), enemy.y + (enemy.height >> 1) + SubmarineGame.random.nextInt() % (enemy.height >> 1), 1 + SubmarineGame.random.nextInt() % 5);
            SubmarineGame.sprites.addElement(explosion);
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("anim in bomb!!!");
        }
    }

    public void explode() {
        explodeOn(null);
    }

    public boolean collidesWith(GameObject object) {
        // Both boxes shrink by 2 px on each side, so touching edges do not count.
        return SubmarineGame.rectsOverlap(super.x + 2, super.x + super.width - 2, super.y + 2, super.y + super.height - 2, object.x + 2, object.x + object.width - 2, object.y + 2, object.y + object.height - 2);
    }
}
