import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The position is held in distance, in thousandths of a pixel. Speed 1000 moves the ship one pixel
 * per update.
 */
public class Field extends AnimatedSprite {

	public boolean turningLeft;
	public boolean turningRight;
	public long leftEndTime;
	public long rightEndTime;
	public Vector bombs;
	public Vector shells;
	public int score;
	public int lives;
	public int timeLeft;
	public long lastBombTime = -1;
	public long lastShellTime = -1;
	public boolean droppingFar;
	public boolean dropping;
	public boolean firingLeft;
	public boolean firingRight;
	public boolean firingMiddle;

	public int distance;
	public int speed = 0;
	public int acceleration = 50;
	public int maxSpeed = 1000;
	/**
	 * maxSpeed + 1 marks "no target speed".
	 */
	public int targetSpeed = maxSpeed + 1;

	public Bomb lastBomb;
	public Torpedo lastShell;

	public Field() {

		super(SubmarineGame.shipImage, SubmarineGame.shipImage.getWidth() / 5);
		frame = 0;
		bombs = new Vector();
		shells = new Vector();

		score = 0;
		lives = 60;

		timeLeft = 35000;
		droppingFar = false;
		dropping = false;
		firingRight = false;
		firingLeft = false;
		firingMiddle = false;

		leftEndTime = -1;
		rightEndTime = -1;

	}

	/**
	 * Updates the ship, its bombs and its shells
	 */
	public void update() {

		// x is taken before the move, so shots fired in this update start from the old position.
		// The last line updates x for drawing.
		x = (distance / 1000);

		// Each update costs |speed|/100 of timeLeft. That is 10 at full speed, so 35000 lasts 3500
		// updates; speeds under 100 cost nothing.
		timeLeft -= Math.abs(speed / 100);

		if (timeLeft > 0) {

			if (turningLeft) {

				// Records the speed the turn began at, for use when the key is released.
				if (targetSpeed == (maxSpeed + 1)) {
					targetSpeed = speed;
				}

				// The clamp runs before the change, so speed can sit one step past -maxSpeed for
				// one update.
				if (speed < -maxSpeed) {
					speed = -maxSpeed;
				}

				// Reversing out of forward motion brakes at twice the acceleration. Crossing zero
				// starts the left-turn animation unless frame is already 0.
				if (speed >= 0) {
					speed -= (acceleration << 1);
					if (speed < 0) {
						rightEndTime = -1;
						if (frame != 0)
							leftEndTime = SubmarineGame.lastTime;
					}
				} else {
					speed -= acceleration;
				}

			} else {
				// Else, check if the target speed is met
				if ((targetSpeed != (maxSpeed + 1)) && (speed < targetSpeed)) {
					// From full speed ahead, settle at half speed ahead
					if ((targetSpeed <= maxSpeed) && (targetSpeed > (maxSpeed / 2))
							&& (speed <= maxSpeed) && (speed > (maxSpeed / 2))) {
						speed = (maxSpeed / 2);
						targetSpeed = (maxSpeed + 1);
					}
					// From half speed ahead, stop
					if ((targetSpeed <= (maxSpeed / 2)) && (targetSpeed > 0) && (speed <= (maxSpeed / 2))
							&& (speed > 0)) {
						speed = 0;
						targetSpeed = (maxSpeed + 1);
					}
					// From a stop, settle at half speed reverse
					if ((targetSpeed <= 0) && (targetSpeed > -(maxSpeed / 2)) && (speed <= 0)
							&& (speed > -(maxSpeed / 2))) {
						speed = -(maxSpeed / 2);
						targetSpeed = (maxSpeed + 1);
					}
					// From half speed reverse, go to full speed reverse
					if ((targetSpeed <= -(maxSpeed / 2)) && (targetSpeed > -maxSpeed)
							&& (speed <= -(maxSpeed / 2)) && (speed > -maxSpeed)) {
						speed = -maxSpeed;
						targetSpeed = (maxSpeed + 1);
					}
				}
			}

			if (turningRight) {
				if (targetSpeed == (maxSpeed + 1)) {
					targetSpeed = speed;
				}

				if (speed > maxSpeed) {
					speed = maxSpeed;
				}

				if (speed <= 0) {
					speed += (acceleration << 1);
					if (speed > 0) {
						leftEndTime = -1;
						if (frame != 4)
							rightEndTime = SubmarineGame.lastTime;
					}
				} else {
					speed += acceleration;
				}

			} else {
				// This mirrors the left case, stepping toward full speed ahead.
				if ((targetSpeed != (maxSpeed + 1)) && (speed > targetSpeed)) {
					// From full speed reverse, settle at half speed reverse
					if ((targetSpeed >= -maxSpeed) && (targetSpeed < -(maxSpeed / 2))
							&& (speed >= -maxSpeed) && (speed < -(maxSpeed / 2))) {
						speed = -(maxSpeed / 2);
						targetSpeed = (maxSpeed + 1);
					}
					// From half speed reverse, stop
					if ((targetSpeed >= -(maxSpeed / 2)) && (targetSpeed < 0) && (speed >= -(maxSpeed / 2))
							&& (speed < 0)) {
						speed = 0;
						targetSpeed = (maxSpeed + 1);
					}
					// From a stop, settle at half speed ahead
					if ((targetSpeed >= 0) && (targetSpeed < (maxSpeed / 2)) && (speed >= 0)
							&& (speed < (maxSpeed / 2))) {
						speed = (maxSpeed / 2);
						targetSpeed = (maxSpeed + 1);
					}
					// From half speed ahead, go to full speed ahead
					if ((targetSpeed >= (maxSpeed / 2)) && (targetSpeed < maxSpeed)
							&& (speed >= (maxSpeed / 2)) && (speed < maxSpeed)) {
						speed = maxSpeed;
						targetSpeed = (maxSpeed + 1);
					}
				}
			}

			distance += speed;

		} else {
			// Out of time, the ship stops, but firing below still runs.
			timeLeft = 0;
			speed = 0;

		}

		if (droppingFar) {
			// The two bomb drops share lastBombTime, so together they fire at most once per 400
			// ms. The three shells share lastShellTime and a 500 ms gap.
			if (SubmarineGame.lastTime - lastBombTime >= 400) {
				dropBomb();
			}
		}

		if (dropping) {
			if (SubmarineGame.lastTime - lastBombTime >= 400) {
				dropNearBomb();
			}
		}

		if (firingLeft) {
			if (SubmarineGame.lastTime - lastShellTime >= 500) {
				fireLeftShell();
			}
		}

		if (firingRight) {
			if (SubmarineGame.lastTime - lastShellTime >= 500) {
				fireRightShell();
			}
		}

		if (firingMiddle) {
			if (SubmarineGame.lastTime - lastShellTime >= 500) {
				fireCenterShell();
			}
		}

		for (Enumeration e = bombs.elements(); e.hasMoreElements();) {
			((Bomb) e.nextElement()).update();
		}

		for (Enumeration e = shells.elements(); e.hasMoreElements();) {
			((Torpedo) e.nextElement()).update();
		}

		// Animate the ship turning around
		if (leftEndTime != -1) {
			if (SubmarineGame.lastTime - leftEndTime >= 600) {

				leftEndTime = -1;
				frame = 0;

			} else {

				// A left turn steps frame from 3 down to 0 over 600 ms, one frame per 150 ms.
				frame = 3 - (int) (4 * (SubmarineGame.lastTime - leftEndTime) / 600);
			}
		}

		if (rightEndTime != -1) {

			// A right turn counts frame up from 1 and then holds 4.
			frame = 1 + (int) (4 * (SubmarineGame.lastTime - rightEndTime) / 600);

			if (SubmarineGame.lastTime - rightEndTime >= 600) {
				rightEndTime = -1;
				frame = 4;

			}
		}

		// Caps the score at five digits.
		if (score > 99999) {
			score = 99999;
		}

		x = (distance / 1000);
	}

	/**
	 * Spawns a bomb
	 */

	public void spawnBomb(int xOffset) {
		// At most 5 bombs are live at once, and lastBombTime only resets when one is spawned.
		if (bombs.size() < 5) {
			lastBombTime = SubmarineGame.lastTime;
			lastBomb = new Bomb(this);
			lastBomb.x = x + xOffset;
			// fixedX uses the same thousandths scale as distance, and the bomb inherits the ship's
			// speed.
			lastBomb.fixedX = 1000 * lastBomb.x;
			lastBomb.y = SubmarineGame.waterLevel - height / 2;
			lastBomb.velocity = speed;
			bombs.addElement(lastBomb);
		}
	}

	/**
	 * Spawns a shell
	 */
	public Torpedo spawnShell(Image image, int xOffset, int leftright) {
		lastShellTime = SubmarineGame.lastTime;
		lastShell = new Torpedo(this, image, leftright);
		lastShell.x = x + xOffset;
		lastShell.position = 1000 * lastShell.x;
		lastShell.y = y + 2;
		// The centre shell starts 3 pixels above y; the side shells start 2 below.
		if (leftright == 0)
			lastShell.y = y - 3;

		shells.addElement(lastShell);
		return lastShell;
	}

	/**
	 * Drops a close bomb
	 */
	public void dropNearBomb() {
		spawnBomb(-5);
	}

	/**
	 * Drops a long range bomb
	 */
	public void dropBomb() {
		spawnBomb(width - 2);
	}

	public void fireLeftShell() {
		if (shells.size() < 5) {
			spawnShell(SubmarineGame.rocketLeftImage, -2, -1);
		}
	}

	public void fireRightShell() {
		if (shells.size() < 5) {
			spawnShell(SubmarineGame.rocketRightImage, width, 1);
		}
	}

	public void fireCenterShell() {
		if (shells.size() < 5) {
			spawnShell(SubmarineGame.rocketImage, width / 2, 0);
		}
	}

	public void loseLife() {
		// There is no lower bound, so lives can go below zero.
		lives--;
	}

	/**
	 * Draws the element
	 */
	public void draw(Graphics g) {
		super.draw(g);

		for (Enumeration e = bombs.elements(); e.hasMoreElements();) {
			((Bomb) e.nextElement()).draw(g);
		}

		for (Enumeration e = shells.elements(); e.hasMoreElements();) {
			((Torpedo) e.nextElement()).draw(g);
		}
	}

	/**
	 * Returns true if this sprite should be repeated
	 */
	public boolean isRepeating() {
		return true;
	}
}
