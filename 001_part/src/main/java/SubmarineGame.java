/*
 * Runs the submarine game on a canvas, and keeps static state (sprites, player, images,
 * waterLevel, lastTime) that sprite classes such as Barrel read directly. showNotify starts a
 * worker thread whose run loop advances every sprite about every 70 ms while screenState is 0,
 * then requests a repaint. paint draws scrolling sky and water, the HUD gauges and score, and
 * every live sprite shifted so the player stays centred; once lives run out it draws the end
 * screen instead. Key handlers set the player's movement and firing flags, and a hidden key
 * sequence drives cheats. Menu choices come back through onStateChanged and setTransition, which
 * change screenState and the soft-key options.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SubmarineGame extends GameCanvas implements Runnable, StateListener
{
	/**
	 * Shared source of randomness; Barrel draws its refill amounts from it.
	 */
	public static Random random = new Random ();
	public GameCanvas screen;
	public static int depth, waterLevel;
	/**
	 * Assigned at the end of each run iteration, so sprites such as Barrel use it as the game
	 * clock for their lifetimes.
	 */
	public static long lastTime = System.currentTimeMillis (); //last recorded time used for working out how much time has passed
	public static long now = System.currentTimeMillis ();
	public static long startTime = System.currentTimeMillis ();
	/**
	 * While true, keyPressed ignores all input; run clears it three seconds after startTime.
	 */
	public static boolean intro = true;
	public static long frameCount = 0;
	public int idleTicks = 0;
	public static long frameWait = 0;
	/**
	 * Refers to the most recently constructed game canvas.
	 */
	public static SubmarineGame instance;
	public static Image submarineImage, planeImage, torpedoImage, bombImage, burstImage, shipImage, waterImage, skyImage, planeBombImage, indicatorImage, splashImage;
	public static Image rocketImage, rocketLeftImage, rocketRightImage, softImage, topSoftSmallImage, topSoftBigImage, arrowsImage, headingImage, barrelGreenImage, barrelRedImage, cursorImage;
	/**
	 * Progress through the cheat key sequence in keyPressed; 0 means waiting for '*'.
	 */
	public int cheatStep = 0;
	public Level level;
	public static int bottomMargin;
	public int hudX, hudY, gaugeHeight, gaugeWidth, hudTop;
	// 0 = game, 1 = transition, 2 = menu, 3 = end screen
	public int screenState = 2;
	/**
	 * Horizontal translation applied to sprites in paint, recomputed every frame from the player's
	 * position.
	 */
	public static int cameraX;
	public static Player music = null;
	public String endMessage = "", scoreSuffix = "";
	/**
	 * Every object that run updates and paint draws; resetGame leaves the level as its only
	 * element.
	 */
	public static Vector sprites;
	public static Field player;
	/**
	 * Subsets of sprites, kept in step by addEnemy/removeEnemy and addBoat/removeBoat.
	 */
	public static Vector enemies, boats;
	/**
	 * Digits typed during the score cheat, accumulated in base ten.
	 */
	public int cheatValue = 0;
	/**
	 * Toggled by a cheat; while true, run skips updates of enemy submarines and boats.
	 */
	public static boolean stopped = false;
	/**
	 * Volatile because paint spins on it while the run thread sets it after the end-of-game wait.
	 */
	public volatile boolean transitionDone = false;
	/**
	 * run loops only while this refers to the current thread, so clearing it ends the loop after
	 * the current frame.
	 */
	public Thread game = null;
  
	/**
	 * Starts a new loop thread only when none is recorded, so repeated show events do not start
	 * two loops.
	 */
	public void showNotify ()
  {
    System.out.println ("Game.showNotify()");
    if (game == null)
    {
      game = new Thread (this);
      game.start ();
    }
    
    System.out.println ("Started music, sound = " + OptionsStore.getVolume ());
    // With volume 0 the music is left alone; any failure, including a missing player, is caught
    // and logged.
    if (OptionsStore.getVolume () != 0 )
    {
      try
      {
        music.start ();
        System.out.println ("Start the music on showCanvas, sound = " + OptionsStore.getVolume ());
      }
      catch (Exception t)
      {
        System.out.println ("Can't start music");
      }
    }
    idleTicks = 0;
  }

	/**
	 * Clearing game makes run's loop test fail on its next pass, stopping the frame loop.
	 */
	public void hideNotify ()
  {
    System.out.println ("Game.hideNotify()");
    game = null;
    System.out.println ("Stopped music, sound = " + OptionsStore.getVolume ());
    if ( OptionsStore.getVolume () != 0 )
    {
      try
      {
        music.stop ();
        System.out.println ("Stop the music on showCanvas, sound = " + OptionsStore.getVolume ());
      }
      catch (Exception t)
      {
        System.out.println ("Can't stop music");
      }

      try
      {
        music.deallocate ();
        System.out.println ("deallocating music");
      }
      catch ( Exception t )
      {
        System.out.println ("Can't deallocate music");
      }
    }
  }

  /** Creates a new instance of SubmarineGame */
  public SubmarineGame ()
  {
    screen = new GameCanvas ();
    System.out.println ("Game Memory = " + Runtime.getRuntime ().freeMemory ());
    instance = this;
    
    try
    {
      bottomMargin = 20;
      // For example, a screenHeight of 208 gives depth 178; drawHud then starts the HUD at depth +
      // 10.
      depth = screenHeight - bottomMargin - 10;
      System.err.println ("depth = " + depth);
      // Y of the water surface; paint draws the water one pixel above it, and Barrel floats up
      // toward it.
      waterLevel = 86;
      // Exceptions here are only printed, so construction continues and the level and sprite list
      // are still created.
      loadImages ();
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
    // The level exists even if loading failed, so resetGame can always add it.
    level = new Level ();
    // enemies and boats are not created here; they must be assigned before addEnemy or
    // addBoat is called.
    sprites = new Vector ();

    // Passes this canvas to addListener as a StateListener, routing menu events to onStateChanged
    // and setTransition.
    addListener (this);
  }
  
  /**
   * All images share one try, so one missing resource leaves it and every later image null. Music
   * has its own try, so an image failure does not prevent music.
   */
  public void loadImages ()
  {
    try
    {
      waterImage = Image.createImage ("/osnova.png");
      torpedoImage = Image.createImage ("/torpedo.png");
      shipImage = Image.createImage ("/new_ship.png");
      bombImage = Image.createImage ("/bomb.png");
      burstImage = Image.createImage ("/burst.png");
      submarineImage = Image.createImage ("/submarine.png");
      planeImage = Image.createImage ("/plane.png");
      skyImage = Image.createImage ("/sky.png");
      planeBombImage = Image.createImage ("/plane_bomb.png");
      rocketImage = Image.createImage ("/rocket.png");
      indicatorImage = Image.createImage ("/indicator.png");
      splashImage = Image.createImage ("/splash_water.png");
      rocketLeftImage = Image.createImage ("/rocket_l.png");
      rocketRightImage = Image.createImage ("/rocket_r.png");
      softImage = Image.createImage ("/soft.png");
      topSoftBigImage = Image.createImage ("/top_soft_big.png");
      topSoftSmallImage = Image.createImage ("/top_soft_small.png");
      arrowsImage = Image.createImage ("/strelki.png");
      barrelGreenImage = Image.createImage ("/barrel_green.png");
      barrelRedImage = Image.createImage ("/barrel_red.png");
      cursorImage = Image.createImage ("/submCursor.png");
      headingImage = Image.createImage ("/heading.png");
    }
    catch (IOException e)
    {
      e.printStackTrace ();
      System.out.println ("Can not create pictures!");
    }
    try
    {
      System.out.println ("create music");
      // Realized and prefetched here, so showNotify only needs start; loop count -1 repeats the
      // tune indefinitely.
      music = Manager.createPlayer (this.getClass ().getResourceAsStream ("/music.mid"), "audio/midi");
      music.realize ();
      music.prefetch ();
      music.setLoopCount (-1);
    }
    catch (Exception e)
    {
      System.out.println (e);
      System.out.println ("can't create music");
    }

  }

  /**
   * Using this pair keeps an enemy in both vectors; removeEnemy must be used to drop it from both.
   */
  public static void addEnemy (EnemySubmarine e)
  {
    sprites.addElement (e);
    enemies.addElement (e);
  }

  public static void removeEnemy (EnemySubmarine e)
  {
    sprites.removeElement (e);
    enemies.removeElement (e);
  }

  /**
   * Same pairing as addEnemy, for boats.
   */
  public static void addBoat (Boat b)
  {
    sprites.addElement (b);
    boats.addElement (b);
  }

  public static void removeBoat (Boat b)
  {
    sprites.removeElement (b);
    boats.removeElement (b);
  }

  /**
   * Leaves the level as the only sprite and restarts the intro timer, so run() pauses again three
   * seconds later.
   */
  public void resetGame ()
  {
    sprites.removeAllElements ();
    sprites.addElement (level);
    level.start ();
    // State 2 is the menu, with resume and main-menu soft keys.
    screenState = 2;
    setActive (true);
    stopped = false;
    rightOption = GameLoader.resumeKey;
    leftOption = GameLoader.mainMenuKey;
    startTime = System.currentTimeMillis ();
    intro = true;
  }
  
	/**
	 * States 0–2 share the scene drawing; state 3 draws only the end screen. The soft-key menu is
	 * drawn last in every state.
	 */
	public void paint (Graphics g)
  {
    switch (screenState)
    {
      case 0:
      case 1:
      case 2:
        //fill the background - draw sky
        g.setClip (0, 0, screenWidth, screenHeight);
        // The sky scrolls at a quarter of the player's speed. Java's % keeps the dividend's sign,
        // so xStart lies strictly between minus and plus one image width. Drawing copies on both
        // sides covers either case. Example: player.x 400, width 176 gives -100, with copies at -276,
        // -100 and 76.
        int xStart = -(this.player.x / 4) % (skyImage.getWidth ());
        g.drawImage (skyImage, xStart, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage (skyImage, xStart + skyImage.getWidth (), 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage (skyImage, xStart - (skyImage.getWidth ()), 0, Graphics.LEFT | Graphics.TOP);
        // draw water			
        xStart = -(this.player.x % (screenWidth));
        g.drawImage (waterImage, xStart, waterLevel - 1, Graphics.LEFT | Graphics.TOP);
        g.drawImage (waterImage, xStart + screenWidth, waterLevel - 1, Graphics.LEFT | Graphics.TOP);
        g.drawImage (waterImage, xStart - screenWidth, waterLevel - 1, Graphics.LEFT | Graphics.TOP);

        // The HUD is drawn before the sprites, so a sprite below hudTop is painted over it.
        drawHud (g);
        // draw all sprites
        g.setClip (0, 0, screenWidth, screenHeight);

        // keep the player centred horizontally on the screen
        cameraX = -player.x + (screenWidth / 2) - (player.width / 2) + 1;
        // Sprites use world coordinates; this translation maps them into the view.
        g.translate (cameraX, 0);
        boolean _sprites_is_not_empty = false;
        Enumeration en = sprites.elements ();
        
				while (en.hasMoreElements ())
				{
					_sprites_is_not_empty = true;
					// An exception from fetching or drawing one sprite is printed, and the loop
					// goes on to the next sprite.
					try
					{
						GameObject sprite = (GameObject) en.nextElement ();
        		if (sprite.isAlive ())
        		{
          		sprite.draw (g);
        		}
        	} catch (Exception e) { System.out.println ("en.nextElement Exeption!"); }
				}

        if (_sprites_is_not_empty == false)
        {
          System.out.println ("false!!!!!");
        }
        // Subtracts the current translation, returning to screen coordinates for the pause label
        // and soft keys.
        g.translate (-(g.getTranslateX ()), 0);
        g.setColor (0x000000);
        // The pause label appears only when active and outside the menu; its y moves three pixels
        // per slideOffset step.
        if (active == true && screenState != 2)
        {
          g.setFont (font);
          g.drawImage (softImage, SubmarineGame.screenWidth / 2, 26 + slideOffset * 3, Graphics.HCENTER | Graphics.TOP);
          g.drawString (GameTexts.pauseLabel, SubmarineGame.screenWidth / 2, 26 + slideOffset * 3, Graphics.HCENTER | Graphics.TOP);

        }
        break;
      case 3:

        // Busy-waits until run has finished the two-second end-of-game wait and stored the best
        // score.
        while (!transitionDone)
        {
        }

        g.setColor (0);
        g.setFont (smallFont);
        g.fillRect (0, 0, screenWidth, screenHeight);
        g.setColor (0xffffff);

        drawEndScreen (g);
        break;
      default:
        break;
    }

    g.setClip (0, 0, screenWidth, screenHeight);

    // draw softkey menu
    super.paint (g);
  }

  /**
   * Builds five centred lines. cols estimates characters per line from the width of '5'; for
   * example, width 176 and char width 8 give 22. Text that would not fit is split across two
   * lines.
   */
  private void drawEndScreen (Graphics g)
  {
    // assume smallfont
    String[] s = new String[5];
    int center;
    int cols = screenWidth / Font.getDefaultFont ().charWidth ('5');
    s[0] = "";
    s[1] = GameTexts.gameOverText;

    String bestScoreWarn = GameTexts.textBeforeTag (GameTexts.bestScoreText);
    // Once run has saved a new best, OptionsStore.score equals player.score, so that case takes
    // the new-best branch.
    if (player.score < OptionsStore.score) // score doesn't beat best score
    {
      s[2] = GameTexts.textBeforeTag (GameTexts.yourScoreText) + " " + player.score;
      if (bestScoreWarn.length () + ("" + OptionsStore.score).length () <= cols)
      {
        s[3] = bestScoreWarn + " " + OptionsStore.score;
        s[4] = " ";
      }
      else
      {
        s[3] = bestScoreWarn;
        s[4] = ("" + OptionsStore.score) + " ";
      }
    }
    else // beat best score
    {
      s[2] = GameTexts.textBeforeTag (GameTexts.newBestScoreText) + " " + player.score;
      if (s[2].length () <= cols)
      {
        s[3] = GameTexts.textAfterTag (GameTexts.newBestScoreText);
        s[4] = " ";
      }
      else
      {
        s[2] = (GameTexts.textBeforeTag (GameTexts.newBestScoreText));
        s[3] = " " + player.score;
        s[4] = GameTexts.textAfterTag (GameTexts.newBestScoreText);
      }
    }

    // Centres the five-line block, then lifts it 30 pixels. For example, height 208 and font
    // height 16 give 104 - 40 - 30 = 34, with lines at 34, 65, 96, 127 and 158.
    center = screenHeight >> 1;
    center = center - ((s.length * Font.getDefaultFont ().getHeight ()) >> 1) - 30;
    for (int loop = 0; loop < s.length; ++loop)
    {
      g.drawString (s[loop], screenWidth >> 1, center, Graphics.TOP | Graphics.HCENTER);
      center += Font.getDefaultFont ().getHeight () + 15;
    }

  }

  /**
   * Fills the area below hudTop black and draws the lives gauge, then the fuel gauge to its right,
   * then the score at the right edge.
   */
  public void drawHud (Graphics g)
  {
    hudX = 11;
    hudTop = depth + 10;
    hudY = hudTop + 5;
    // gauge size is the same as indicator size so we can use indicator sizes
    gaugeHeight = indicatorImage.getHeight ();
    gaugeWidth = indicatorImage.getWidth ();
    g.setClip (0, 0, screenWidth, screenHeight);
    g.setColor (0, 0, 0);
    g.fillRect (0, hudTop, screenWidth, screenHeight);
    g.setColor (255, 255, 255);
    // the white frame stays visible even when the gauge is empty
    g.drawRect (hudX, hudY, gaugeWidth, gaugeHeight);
    // draw red barrel
    g.setClip (1, hudY, 1 + barrelRedImage.getWidth (), barrelRedImage.getHeight () + hudY);
    g.drawImage (barrelRedImage, 1, hudY, Graphics.TOP | Graphics.LEFT);

    // max lives == 60
    int amount = player.lives * (gaugeWidth - 1) / 60;
    // very few lives still show a small bar
    if (amount <= 1 && player.lives != 0) amount = 1;
    // The clip width reveals only that many pixels of the indicator image, so it works as a fill
    // bar.
    g.setClip (hudX + 1, hudY + 1, amount, gaugeHeight - 1);
    g.drawImage (indicatorImage, hudX + 1, hudY + 1, Graphics.TOP | Graphics.LEFT);
    // The fuel gauge starts 15 pixels past the lives gauge, with the green barrel 10 pixels to its
    // left.
    hudX += gaugeWidth + 15;
    g.setClip (hudX - 10, hudY, (hudX - 10 + barrelGreenImage.getWidth ()), barrelGreenImage.getHeight () + hudY);
    g.drawImage (barrelGreenImage, hudX - 10, hudY, Graphics.TOP | Graphics.LEFT);
    g.setClip (0, 0, screenWidth, screenHeight);
    g.setColor (255, 255, 255);
    g.drawRect (hudX, hudY, gaugeWidth, gaugeHeight);
    // max fuel == 35000
    amount = player.timeLeft * (gaugeWidth - 1) / 35000;
    // very little fuel still shows a small bar
    if (amount <= 2 && player.timeLeft != 0) amount = 2;
    g.setClip (hudX + 1, hudY + 1, amount, gaugeHeight - 1);
    g.drawImage (indicatorImage, hudX + 1, hudY + 1, Graphics.TOP | Graphics.LEFT);
    g.setColor (0xFF6464);
    g.setFont (SubmarineGame.font);
    g.setClip (0, 0, screenWidth, screenHeight);
    //calculate X position
    String s = formatScore (player.score);
    // Right-aligns the score with a 2-pixel margin.
    amount = SubmarineGame.screenWidth - SubmarineGame.font.stringWidth (s) - 2;
    g.drawString (s, amount, hudTop, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * This method just formates the string to have a number at the end
   * of five places.  The result at the end is s would be for example:
   * 00016 or 00500 or 09423 etc....
   */
  public String formatScore (int val)
  {
    String s = "";
    {

      if (val > 99999) s = "99999";
      if (val < 100000) s = "" + val;
      if (val < 10000) s = "0" + val;
      if (val < 1000) s = "00" + val;
      if (val < 100) s = "000" + val;
      if (val < 10) s = "0000" + val;
    }
    return s;
  }

	public void keyPressed (int key_code)
  {
    // Cheat tracking runs first, then the held-key flags, then the menu; the flags are set in any
    // screenState.
    if ( intro == false )
    {
      // cheats only while the game is running
      if (screenState == 0)
      {
        // IT'S CHEAT!
        switch (cheatStep)
        {
          case 0: // *
            if (key_code == '*')
            {
              cheatStep = 1;
              cheatValue = 0;
            }
            else cheatStep = 0;
            break;
          case 1: // 5
            if (key_code == '5') cheatStep = 2;
            else cheatStep = 0;
            break;
          case 2: // 9
            if (key_code == '9') cheatStep = 3;
            else cheatStep = 0;
            break;
          case 3: // 1 or 3
            if (key_code == '1') cheatStep = 4;
            else if (key_code == '3') cheatStep = 6;
            else cheatStep = 0;
            break;
          case 4: // #
            if (key_code == '#') cheatStep = 5;
            else
            {
              cheatStep = 0;
              System.out.println (key_code);
              System.out.println (35);
            }
            break;
          case 5: // digits, then *
            if (key_code == '*')
            {
              // Zero lives makes run switch to the end screen on its next frame.
              player.lives = 0;
              cheatStep = 0;
              if (cheatValue != 0) player.score = cheatValue;
            }
            else switch (key_code)
              {
                case '1':
                  // For example, typing 1, 2, 3 gives 1, 12, then 123.
                  cheatValue = cheatValue * 10 + 1;
                  break;
                case '2':
                  cheatValue = cheatValue * 10 + 2;
                  break;
                case '3':
                  cheatValue = cheatValue * 10 + 3;
                  break;
                case '4':
                  cheatValue = cheatValue * 10 + 4;
                  break;
                case '5':
                  cheatValue = cheatValue * 10 + 5;
                  break;
                case '6':
                  cheatValue = cheatValue * 10 + 6;
                  break;
                case '7':
                  cheatValue = cheatValue * 10 + 7;
                  break;
                case '8':
                  cheatValue = cheatValue * 10 + 8;
                  break;
                case '9':
                  cheatValue = cheatValue * 10 + 9;
                  break;
                case '0':
                  cheatValue = cheatValue * 10;
                  break;
              }
            break;
          case 6: // #
            if (key_code == '#')
            {
              stopped = !stopped;
              System.out.println ("STOP!!!!");
            }
            cheatStep = 0;
            break;
        }
      }

      // Cheat digits still reach this switch, so they also fire or steer. Keys not matched here
      // are mapped through getGameAction, so directional keys turn too.
      switch (key_code)
      {
        case '7':
          player.dropping = true;
          break;
        case '4':
          player.turningLeft = true;
          break;
        case '6':
          player.turningRight = true;
          break;
        case '1':
          player.firingLeft = true;
          break;
        case '2':
          player.firingMiddle = true;
          break;
        case '3':
          player.firingRight = true;
          break;
        case '9':
          player.droppingFar = true;
          break;
        default:
          switch (getGameAction (key_code))
          {
            case Canvas.LEFT:
              player.turningLeft = true;
              break;
            case Canvas.RIGHT:
              player.turningRight = true;
              break;
            default:
              break;
          }

      }
      // send the key presses through to the visual menu
      super.keyPressed (key_code);
    }
  }

  /**
   * Clears every flag that keyPressed can set.
   */
  public void releaseKeys ()
  {
    player.firingLeft = false;
    player.firingMiddle = false;
    player.firingRight = false;
    player.turningRight = false;
    player.turningLeft = false;
    player.dropping = false;
    player.droppingFar = false;
    idleTicks = 0;
  }

	/**
	 * Unlike keyPressed, this handler also runs during the intro and does not forward keys to the
	 * menu.
	 */
	public void keyReleased (int key_code)
  {
    switch (key_code)
    {
      case '7':
        player.dropping = false;
        break;
      case '4':
        player.turningLeft = false;
        break;
      case '6':
        player.turningRight = false;
        break;
      case '1':
        player.firingLeft = false;
        break;
      case '2':
        player.firingMiddle = false;
        break;
      case '3':
        player.firingRight = false;
        break;
      case '9':
        player.droppingFar = false;
        break;
      // '8' is consumed here, so it never reaches getGameAction.
      case '8':
        break;
      default:
        switch (getGameAction (key_code))
        {
          case Canvas.LEFT:
            player.turningLeft = false;
            break;
          case Canvas.RIGHT:
            player.turningRight = false;
            break;
          default:
            break;
        }
    }
  }

	/**
	 * Each pass ends the intro when due, handles death once, updates sprites in state 0, sleeps to
	 * pace the frame, then requests a repaint.
	 */
	public void run ()
  {
    while (game == Thread.currentThread ())
    {
      now = System.currentTimeMillis ();
      // Pauses once, three seconds after startTime; clearing intro then enables keys.
      if ( (now - startTime) >= 3000 && intro == true )
      {
        pause ();
        intro = false;
      }

      // -1 counts as "no previous frame", making that frame's wait the full 70 ms.
      if (lastTime == -1) lastTime = now;
      // lastTime is the start of the previous pass, so this includes the previous update, wait and
      // repaint. For example, 20 ms since then gives a 50 ms wait.
      frameWait = 70 - (now - lastTime);
      // Entered once per death, because screenState 3 blocks re-entry.
      if (player.lives <= 0 && screenState != 3)
      {
        screenState = 3;
        transitionDone = false;
        try
        {
          leftOption = GameLoader.mainMenuKey;
          synchronized (this)
          {
            wait (2000);
          }

          // Ties count as a new best. A failed save is logged, but the in-memory best is still
          // updated.
          if (OptionsStore.score <= player.score)
          {
            OptionsStore.score = player.score;
            try
            {
              OptionsStore.save ();
            }
            catch (Exception f)
            {
              System.out.println ("RestoreData.write() didn't work");
            }
            endMessage = GameTexts.newBestScoreText;
            scoreSuffix = "";
          }
          else
          {
            endMessage = GameTexts.bestScoreText;
            scoreSuffix = " " + Integer.toString (OptionsStore.score);
          }
          rightOption = null;
          resume ();
          // Set last, so paint's spin releases only after the messages and the score are final.
          transitionDone = true;
        }
        catch (Exception e)
        {
          e.printStackTrace ();
        }
      }

      switch (screenState)
      {
        case 0:
          // States other than 0 run no updates, so the scene stays frozen.
          if (!stopped)
          {
            if (!sprites.isEmpty ())
            {
              for (Enumeration en = sprites.elements (); en.hasMoreElements (); )
              {
                ((GameObject)en.nextElement ()).update ();
              }
            }
          }
          else
          {
            // while stopped, enemies and boats are frozen
            if (!sprites.isEmpty ())
            {
              for (Enumeration en = sprites.elements (); en.hasMoreElements (); )
              {
                GameObject obj = (GameObject)en.nextElement ();
                // While stopped, enemies and boats are skipped, but the level, player and other
                // sprites keep updating.
                if (!(obj instanceof EnemySubmarine ||
                      obj instanceof Boat))
                {
                  obj.update ();
                }
              }
            }

          }
          break;
        default:
          break;
      } //end switch (screenState)
      // A frame that ran longer than 70 ms skips the wait and repaints at once.
      if (frameWait > 0) // if we are done too early, sleep so we don't hog the CPU
      {
        try
        {
          synchronized (this)
          {
            wait (frameWait);
          } // wait for time to resync
        }
        catch (Exception e)
        {
          e.printStackTrace ();
        }
      }
      repaint (); // tell the OS to call the paint method
      lastTime = now;
      frameCount++; // count the number of frames
    }
  }

  /**
   * Edges are inclusive, so touching rectangles overlap. Each axis is true when an edge of either
   * range lies within the other; for example, 0–10 and 10–20 overlap. Both axes must overlap.
   */
  public static boolean rectsOverlap (int left, int right, int top, int bottom, int otherLeft, int otherRight, int otherTop, int otherBottom)
  {
		boolean x, y;
		x = false;
		y = false;
		if (left <= otherLeft && right >= otherLeft) x = true;
		if (left <= otherRight && right >= otherRight) x = true;
		if (otherLeft <= left && otherRight >= left) x = true;
		if (otherLeft <= right && otherRight >= right) x = true;
		if (top <= otherTop && bottom >= otherTop) y = true;
		if (top <= otherBottom && bottom >= otherBottom) y = true;
		if (otherTop <= top && otherBottom >= top) y = true;
		if (otherTop <= bottom && otherBottom >= bottom) y = true;
    
    return x && y;

  }

	/**
	 * resumeKey sets state 1, where run updates nothing, and calls resume; pauseKey sets state 0,
	 * where sprites update, and calls pause.
	 */
	public void onStateChanged(MenuItem to)
  {
    if (to == GameLoader.resumeKey) //resume game
    {
      screenState = 1;
      resume ();
    }
    
    if (to == GameLoader.pauseKey) //pause game
    {
      screenState = 0;
      pause ();
    }
  }
  
  /**
   * Ignored on the end screen. Both sides changed sets the main-menu and pause keys. Neither
   * changed sets both sides to the resume key and state 0. Exactly one change does nothing.
   */
  public void setTransition(boolean leftChanged, boolean rightChanged)
  {
    if (screenState == 3) 
    {
       return;
    }
    
    if (leftChanged && rightChanged)
    {
      leftOption = GameLoader.mainMenuKey;
      rightOption = GameLoader.pauseKey;
    } 
    if (! leftChanged && !rightChanged)
    {
      rightOption = GameLoader.resumeKey;
      leftOption = GameLoader.resumeKey;
      screenState = 0;
    }
  }
}
