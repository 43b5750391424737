/**
 * Falls from a boat as a charge that keeps five sixths of the boat's horizontal speed and sinks
 * 0.55 px per update, both kept in thousandths of a pixel in fixedX and fixedY. At
 * SubmarineGame.waterLevel - 3 it splashes and leaves the sprite list; overlapping the player
 * bursts it, costs a life and vibrates for 150. frame is 1 when it moves right, else 0.
 */
public class DepthCharge extends AnimatedSprite {
    public int horizontalSpeed;
    public int initialSpeed;
    public int fallSpeed;
    public int fixedX;
    public int fixedY;
    public ExpiringSprite explosion;
    public Boat boat;

    public DepthCharge(Boat boat, int x, int y, int speed) {
        super(SubmarineGame.planeBombImage, SubmarineGame.planeBombImage.getWidth() / 2);
        this.boat = boat;
        initialSpeed = speed;
        // Integer division truncates toward zero: speed 1200 gives 1000, and speed -700 gives
        // -583.
        horizontalSpeed = speed * 5 / 6;
        fallSpeed = 550;
        if (horizontalSpeed > 0) frame = 1;
        else frame = 0;
        super.x = x;
        super.y = y;
        fixedX = super.x * 1000;
        fixedY = super.y * 1000;
    }

    public boolean isRepeating() {
        return true;
    }

    public void update() {
        fixedX += horizontalSpeed;
        super.x = fixedX / 1000;
        fixedY += fallSpeed;
        super.y = fixedY / 1000;
        if (super.y > SubmarineGame.waterLevel - 3) explode();
        // The player's box starts 3 px below its top, so a charge must reach that deep to hit.
        if (SubmarineGame.rectsOverlap(super.x, super.x + super.width, super.y, super.y + super.height, ((GameObject) SubmarineGame.player).x, ((GameObject) SubmarineGame.player).x + ((GameObject) SubmarineGame.player).width, SubmarineGame.player.y + 3, SubmarineGame.player.y + ((GameObject) SubmarineGame.player).height)) {
            explodeOnShip(SubmarineGame.player);
            SubmarineGame.player.loseLife();
            Submarines.vibrate(150);
        }
    }

    public void explode() {
        SubmarineGame.sprites.removeElement(this);
        explosion = new ExpiringSprite(SubmarineGame.splashImage, 10, super.x, super.y - 6, 0);
        SubmarineGame.sprites.addElement(explosion);
    }

    public void explodeOnShip(Field field) {
        SubmarineGame.sprites.removeElement(this);
        explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, super.x, super.y - 3, 0);
        SubmarineGame.sprites.addElement(explosion);
        if (field != null) {
            // % binds before >> and <<, so the x offset stays within an eighth of the width and
            // the last argument is an even number from -18 to 18.
            explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, ((GameObject) field).x + (((GameObject) field).width >> 1) + SubmarineGame.random.nextInt() % (((GameObject) field).width >> 3), field.y + (((GameObject) field).height >> 1) + SubmarineGame.random.nextInt() % (((GameObject) field).height >> 1), SubmarineGame.random.nextInt() % 10 << 1);
            SubmarineGame.sprites.addElement(explosion);
            // Here the remainder comes first, as (nextInt() % width) >> 2, which gives an x offset
            // of up to a quarter width either way; y may stray by a whole height.
            explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, ((GameObject) field).x + (((GameObject) field).width >> 1) + (SubmarineGame.random.nextInt() % ((GameObject) field).width >> 2), field.y + (((GameObject) field).height >> 1) + SubmarineGame.random.nextInt() % ((GameObject) field).height, SubmarineGame.random.nextInt() % 10 << 1);
            SubmarineGame.sprites.addElement(explosion);
        }
    }
}
