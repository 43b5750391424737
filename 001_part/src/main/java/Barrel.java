/**
 * Floating pickup: kind 1 refills fuel, kind 2 refills lives. It disappears after ten seconds or
 * when off-screen.
 */
public class Barrel extends AnimatedSprite
{
	public int amount, kind;
	public long spawnTime, lastUpdate;

  public Barrel ()
  {
	this (0, 0, 0);
  }
  // 1 = barrel green - fuel, 2 - barrel red - lives
	public Barrel (int x, int y, int kind)
  {
    super (SubmarineGame.barrelGreenImage, SubmarineGame.barrelGreenImage.getWidth ());
		frame = 0;
		this.x = x;
    this.y = y;
    if (kind == 2)
    {
      // abs(nextInt() % 15) is 0 to 14, so red barrels give 5 to 19 percent and green ones 5 to
      // 24.
      amount = Math.abs (SubmarineGame.random.nextInt () % 15) + 5;
    }
    else amount = Math.abs (SubmarineGame.random.nextInt () % 20) + 5;
    this.kind = kind;
    if (this.kind == 2)
    {
      super.image = SubmarineGame.barrelRedImage;
    }
		spawnTime = SubmarineGame.lastTime;
		lastUpdate = spawnTime;
	}
  
  public boolean isRepeating ()
  {
    return true;
  }

	public void update ()
  {
		// while under water, float up towards the surface
		if (y >= SubmarineGame.waterLevel - height + 5) y--;
    int left		= SubmarineGame.player.x - (SubmarineGame.screenWidth / 2);
    int rightCache		= SubmarineGame.player.x + (SubmarineGame.screenWidth / 2) + (SubmarineGame.player.width / 2) + 1;
		// remove it if it's off-screen horizontally
    if (x < left || x > rightCache)
    {
      removeSelf ();
    }

		lastUpdate = SubmarineGame.lastTime;
		// remove it after ten seconds
		if (lastUpdate - spawnTime >= 10000)
    {
      removeSelf ();
		}
		// now check if we've collected it
    
		Field player = SubmarineGame.player;
		if (collidesWith (player))
    {
			collect (player);
    } 
  }

	public void removeSelf ()
  {
    SubmarineGame.sprites.removeElement (this);
	}

	public void collect (Field player)
  {
    removeSelf ();
    if (kind == 1)
    {
      // Example: amount 10 adds 3500 fuel or 6 lives, capped at 35000 and 60.
      player.timeLeft += (35000 * amount) / 100;
        if (player.timeLeft > 35000)
        {
          player.timeLeft = 35000;
        }
      }
    if (kind == 2)
      {
      player.lives += (60 * amount) / 100;
        if (player.lives > 60)
        {
          player.lives = 60;
        }
      }
  }

	public boolean collidesWith (GameObject other)
  {
    return SubmarineGame.rectsOverlap (x, x + super.width, y, y + height, other.x, other.x + other.width, other.y, other.y + other.height);
	}
}
