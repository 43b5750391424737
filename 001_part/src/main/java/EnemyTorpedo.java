/**
 * Enemy projectile that climbs one pixel per update. It bursts once it rises more than three
 * pixels above water level, or when it overlaps the player's rectangle, which costs the player a
 * life and a vibration. Bursting removes it from the shared sprite list and adds burst sprites
 * there.
 */
public class EnemyTorpedo extends ImageSprite {
	/**
	 * Holds only the most recently added burst, since explode overwrites it up to three times.
	 */
	public ExpiringSprite explosion;

	public EnemyTorpedo() {
		this(0, 0);
	}

	public EnemyTorpedo(int x, int y) {
		super(SubmarineGame.torpedoImage);
		this.x = x;
		this.y = y;
	}

	public void update() {
		// For example, with waterLevel 40 this fires once y drops to 36.
		if (y < SubmarineGame.waterLevel - 3)
			detonate();
		Field player = SubmarineGame.player;

		if (collidesWith(player)) {
			player.loseLife();
			Submarines.vibrate(150);
			explode(player);
		}

		y--;
	}

	public void detonate() {
		explode(null);
	}

	public void explode(Field victim) {
		// With a null victim only the single burst at the torpedo's own position is added.
		SubmarineGame.sprites.removeElement(this);
		explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, x, y, 0);
		SubmarineGame.sprites.addElement(explosion);
		if (victim != null) {
			// nextInt() % n spans -(n-1) to n-1, so with width 32 the x offset from the victim's
			// centre is -3 to 3. The last argument is an even value from -18 to 18.
			explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, victim.x + (victim.width >> 1)
					+ SubmarineGame.random.nextInt() % (victim.width >> 3), victim.y + (victim.height >> 1)
					+ SubmarineGame.random.nextInt() % (victim.height >> 1), (SubmarineGame.random.nextInt() % 10) << 1);
			SubmarineGame.sprites.addElement(explosion);
			// Second burst spreads wider, using a quarter of the width and height instead.
			explosion = new ExpiringSprite(SubmarineGame.burstImage, 10, victim.x + (victim.width >> 1)
					+ SubmarineGame.random.nextInt() % (victim.width >> 2), victim.y + (victim.height >> 1)
					+ SubmarineGame.random.nextInt() % (victim.height >> 2), (SubmarineGame.random.nextInt() % 10) << 1);
			SubmarineGame.sprites.addElement(explosion);
		}
	}

	public boolean collidesWith(GameObject object) {
		// Arguments are the left, right, top and bottom of each rectangle in turn.
		return SubmarineGame.rectsOverlap(x, x + width, y, y + height, object.x, object.x
				+ object.width, object.y, object.y + object.height);
	}
}
