import javax.microedition.lcdui.Image;

/**
 * Represents an enemy submarine. Submarines will try to keep a fixed distance between
 * them and the player ship, within which they will attempt to fire at the player.
 *
 */
public class EnemySubmarine extends AnimatedSprite
{
    public int pattern = 0;
	/** Current movement speed in X, scaled by 1000 for subpixel movement. */
    public int speed = 0;
    /* Submarine attributes. */
    public int maxSpeed = 1500;
    /** Speed, below which the submarine will stop upon adjusting course. */
    public int stopThreshold = 50;
    /** Minimum firing interval. */
    public long fireCooldown = 3000L;
    /** Distance to the player within which the submarine attacks instead of adjusting course. */
    public int range = 280;
    public long interval = 3000L;
    public int aimOffset = 0;
    /** Time of last shot. */
    public long lastShotTime = -1L;
    public long moveTime = -1L;
    /** X coordinate with subpixel precision. */
    public int xScaled;
    /** Y coordinate with subpixel precision. */
    public int yScaled;
	
    public int aimRandom;
    public ExpiringSprite explosion;
    public Barrel barrel;
    public EnemyTorpedo bomb;


    /** Default constructor. */
    public EnemySubmarine()
    {
        this(0, 0, 0, 0);
    }

    /**
     * Creates a submarine with the default submarine image, heading towards
     * the player.
     * @param x the X coordinate in pixels to place the sub at
     * @param y the Y coordinate in pixels
     * @param pattern selects the submarine picture and weapons
     * @param maxSpeed
     */
    public EnemySubmarine(int x, int y, int pattern, int maxSpeed)
    {
        // The image holds six frames, one left-facing and one right-facing for each of patterns
        // 0..2.
        this(SubmarineGame.submarineImage, SubmarineGame.submarineImage.getWidth() / 6, x, y, pattern, maxSpeed);
    }

    /**
     * Creates a submarine heading towards the player.
     * @param image must contain six submarine frames
     * @param frameWidth pixel width of each frame
     * @param x the X coordinate in pixels to place the sub at
     * @param y the Y coordinate in pixels
     * @param pattern selects the submarine picture and weapons
     * @param maxSpeed
     */
    public EnemySubmarine(Image image, int frameWidth, int x, int y, int pattern, int maxSpeed)
    {
        super(image, frameWidth);
        
        // The height is fixed at 6 px whatever the image size.
        super.height = 6;

        super.x = x;
        super.y = y;
        xScaled = x * 1000;
        yScaled = y * 1000;

        this.pattern = pattern;

        // Gives 0 up to half the player width minus one. The player must be at least 2 px wide, or
        // the modulo divides by zero.
        aimRandom = Math.abs(SubmarineGame.random.nextInt() % (((GameObject) SubmarineGame.player).width >> 1));
        System.out.println("aimFactor = " + aimRandom);

        this.maxSpeed = maxSpeed;

        // The starting heading always points toward the player.
        if (super.x < ((GameObject) SubmarineGame.player).x) speed = this.maxSpeed;
        else                                              speed = -this.maxSpeed;
    }


    /* GamebObject overrides. */
    /**
     * Calculates the movement of hte submarine. Adjusts speed according to its
     * relative position to the player, fires if possible.
     */
    public void update()
    {
        // Only x moves. The distance checks below still use x from the previous update, which is
        // refreshed at the end.
        this.xScaled += this.speed;
        if (Math.abs(x - ((GameObject) SubmarineGame.player).x) < range)
        { // player nearby, fire if possible
            
        	if (getHitZone() == 0)
            {
                if (canFire()) dropBomb();
            }
            else
            { // player unaimable, try to turn around
                // Turns back only once it has passed the player by more than two thirds of the
                // screen width.
                if (this.speed > 0 && x > ((GameObject) SubmarineGame.player).x + GameCanvas.screenWidth*2/3)
                    turnLeft();
                
                if (this.speed < 0 && x < ((GameObject) SubmarineGame.player).x - GameCanvas.screenWidth*2/3)
                    turnRight();
            }
        }
        else
        { // player too far, adjust course to approach
            adjustCourse();
        }
        
        // remove sub if too far from player
        if (Math.abs(((GameObject) SubmarineGame.player).x - x) > 250)
        {
            SubmarineGame.removeEnemy(this);
        }

        // Integer division truncates toward zero: 12345 gives 12, and -1500 gives -1.
        x = this.xScaled/1000; y = this.yScaled/1000;
        // Frame is 2*pattern, plus 1 when facing right. At speed 0 the last frame is kept.
        if (speed < 0)
        { // sprites facing left
            switch (pattern)
	        {
        		case 0: frame = 0;
        				break;
        		case 1: frame = 2;
                		break;
        		case 2: frame = 4;
        				break;
        		default: break;
       	    }
        }
        if (speed > 0)
        { // sprites facing right
        	switch (pattern)
 	        {
         		case 0: frame = 1;
         				break;
         		case 1: frame = 3;
         				break;
         		case 2: frame = 5;
         				break;
         		default: break;
        	}
        }
    }

    public void turnRight()
    {
        speed = this.maxSpeed;
    }

    public void turnLeft()
    {
        speed = -this.maxSpeed;
	}

    /** 
     * Stops the submarine when its speed is below a given amount, otherwise
     * makes it turn around.
     */
    public void adjustCourse()
    {
        // With speed at ±maxSpeed, this reverses the heading. Only a speed under 50 in magnitude
        // stops the sub.
        if (Math.abs(speed) < this.stopThreshold)
        {
        	System.out.println("submarine stop!");
        	speed = 0;
        }
        else if (speed > 0)
        {
        	System.out.println("submarine goLeft!");
            turnLeft();
        }
        else
        {
        	System.out.println("submarine goRight!");
            turnRight();
        }
    }

    /**
     * Destroys this sub. Patterns 1 and 2 also leave a Barrel. The burst delay is 5 + nextInt() %
     * 6, which is 0..10 because Java's % keeps the dividend's sign.
     */
    public void destroy()
    {
        if (pattern == 2 || pattern == 1)
        {
            int centerX = this.x + super.width / 2;
            barrel = new Barrel(centerX, this.y,pattern);
            SubmarineGame.sprites.addElement(barrel);
        }
        SubmarineGame.removeEnemy(this);

        explosion = new ExpiringSprite(SubmarineGame.burstImage, 10,
                                      this.x + super.width / 2,
                                      this.y + super.height / 2,
                                      5 + SubmarineGame.random.nextInt() % 6);
        SubmarineGame.sprites.addElement(explosion);
		SubmarineGame.instance.level.score++;
		SubmarineGame.player.score++;
		
		// The level rises at kill counts 40, 80 and so on, and never goes above 10.
		if((SubmarineGame.player.score%40 == 0)&&Level.level<10){
		Level.level++;
		System.out.println("!!!!!! level up !!!!!! " + Level.level);}
    }
    
    public boolean isRepeating()
    {
        return true;
    }


    /* EnemySubmarine attributes. */

    public void dropBomb()
    {
        // The time is stamped before the bomb exists, so the cooldown runs from this call.
        this.lastShotTime = SubmarineGame.lastTime;

        bomb = new EnemyTorpedo(x + super.width / 2 , this.y);
        SubmarineGame.sprites.addElement(bomb);
        
        // The aim is rerolled after each drop, so consecutive bombs narrow the hit zone
        // differently.
        aimRandom = Math.abs(SubmarineGame.random.nextInt() % (((GameObject) SubmarineGame.player).width >> 1));
    }

    /** Tells whether the submarine is allowed to fire at this time. */
    public boolean canFire()
    {
        // -1 means this sub has never fired.
        if (this.lastShotTime == -1) return true;

        // Strictly greater: with a 3000 ms cooldown, exactly 3000 ms is not enough.
        if (SubmarineGame.lastTime - this.lastShotTime > this.fireCooldown)
            return true;

        return false;
    }

    /**
     * Tells whether the submarine's center is above the player, narrowed by
     * the random aim offset.
     * @return 0 if the player can be hit, 10 otherwise.
     */
    public int getHitZone()
    {
        // With player x 100, width 40 and aimRandom 5, the center must lie strictly between 105
        // and 135.
        int center = x + super.width / 2;

        if (center > ((GameObject) SubmarineGame.player).x + aimRandom && center < ((GameObject) SubmarineGame.player).x + ((GameObject) SubmarineGame.player).width - aimRandom)
             return 0;
        else
            return 10;
    }
}
