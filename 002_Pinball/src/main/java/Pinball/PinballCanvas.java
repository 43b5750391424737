/*
 * Runs a 128-pixel pinball game on a Nokia UI full canvas. A background thread repaints about
 * every 50 ms, and each paint advances whichever screen page selects: the staged image loader,
 * logo, title menu, controls, credits, options, high scores or the table itself. On the table, up
 * to two balls move in fixed point. Each step tests a ball against polygon walls, point targets,
 * round bumpers and flipper shapes, using degree-indexed sine and cosine tables. Key callbacks
 * record a raw code in allkeys and a bitmask in keypressed, which the next frame reads. showNotify
 * must load images, reset the game and build the tables before the thread starts.
 */
package Pinball;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds the whole game. Screen page, ball physics, flipper and score state are plain
 * fields, read and written by the paint path, the key callbacks and the HighScores helper, which
 * is handed this object.
 */
public class PinballCanvas extends FullCanvas implements Runnable,CommandListener
{    
  /**
   * Values page can take; updateScreen switches on page to choose what each frame draws and
   * updates.
   */
  static final byte LOADSCREEN=0,TITLESCREEN=1,CONTROLS=2,GAMEPLAY=4,HIGHSCORES=5,LOGO=6,INFOSCREEN=7,OPTIONS=8,DAVET=9;
  //STORED GAME COMPONENTS
  Image pintabtop=null,pintabbottom=null,ball=null,sctitle=null;
  Font ingamefont=null;
  Image ghost[]=null;Image sl=null,stop=null,ifone=null;
  Image leftflipper[]=null,rightflipper[]=null,skullshit[]=null;
  /**
   * Per round bumper: skullhit is set to 4 when doRoundBumperCollision reports a hit, and
   * skullrotx/skullroty give the centre it tests against. resetGame spaces the skullrot values 120
   * apart.
   */
  int skullhit[]=null,skullrotx[]=null,skullroty[]=null,skullrot[]=null,skullroton=0;
  Image tribumpshit[]=null,skover=null;
  int tribumphit[]=null;
  Image ins=null;
  /**
   * bonuscomplete feeds flipBonusLevel, which enters bonus level bonuscomplete+1; the skull scoop
   * only opens the bonus table while it is below 6.
   */
  int bonuscomplete=0,bonusy[]={139,146,153,160,167,174},launchy=0;
  public int bonusrot=0;
  /**
   * gametime is the clock minus gamepauseadjust, so every deadline stored as gametime plus some
   * milliseconds stops advancing while the game is paused.
   */
  long attractmodetimer=0,gametime=0,gamepausetime=0,gamepauseadjust=0,gamewon=0;
  int superjackpotactive=1,dlen=0,attractmode=1,pattractmode=1,showinfo=0;
  long showinfotimer=0;
  /**
   * optionson[0] enables sound and optionson[1] the light flash on entering the bonus table.
   */
  int[] optionson={1,1,1};int optionselect=0, demomode=0;int testvar[]=null;
  int score=0,pscore=0,lives=0,plives=0,multiball=0;
  long warpball=0,multiballgo=0;int multiballhold=0;
  public int gamepaused=0;int holdpause=0;
  int bonuslevel=0;long bonusleveltimer=0;
  long bonuslevelbegins=0, bonusachieved=0;
  int page=0,ppage=0,loadpos=0;
  int fire=0,ivscroll=0;
  Random rand=null;
  int playsound=0,tone=0;
  /**
   * keypressed is a bitmask set in keyPressed: 1 left flipper, 2 right flipper, 4 both flippers, 8
   * plunger and tilt. allkeys holds the raw code of the last key pressed, or 0 once a key is
   * released.
   */
  int keypressed=0,keydown=0,allkeys=0,keyheld=0;
  int aasv=60,holdkey=0;
  boolean running=false;
  Thread thread=null;
  long starttime=0,endtime=0;                                       
  //THIS IS THE SCREEN CENTRE X,Y
  int centerx=0,centery=0; 
  //ball positions and velocities are fixed point, 10000 units per pixel
  int[] pinballx=null,pinbally=null,tpinballx=null,tpinbally=null,pinballxvelocity=null,pinballyvelocity=null,pinballcvelocity=null;
  /**
   * pinballinlaunch per ball is 1 while resting in the launch lane, 2 once fired up the lane, and
   * 0 when out on the table. pinballlaunchspeed is the plunger pull, zero or negative, in ball
   * fixed-point units. ballinskullarea marks a ball that came up through the skull entrance.
   */
  int[] pinballdir=null,pinballspeed=null,pinballinlaunch={1,0},pinballlaunchspeed={0,0},ballinskullarea={0,0},spellskull=null;  
  /**
   * Centres of the five SKULL letter targets in table pixels.
   */
  int[] spellskullx={30,43,59,76,89},spellskully={58,51,48,51,58};
  int[] bskullposx={32,82,32,82,57},bskullposy={200,200,270,270,240},bskullhit={0,0,0,0,0};
  int[] bskullmoveposx={32,82,32,52,77},bskullmoveposy={170,200,230,260,290},bskullmove={0,1,0,1,0};
  int[] ghostx={60,34,80,50},ghosty={170,210,250,280},ghostmx={0,0,0,0},ghostmy={0,0,0,0},ghostdead={0,0,0,0,0};
  int tablex=0, tabley=0, ctablex=0, ctabley=0, timer=0;
  /**
   * showgameover holds the deadline set in resetGame; while it is nonzero the table page stops
   * flipper and ball updates.
   */
  long flashextraball=0,showgameover=0;int gameovery=0;
  long tilton=0;int tiltx=0,tilttab[]={0,-2,0,2,0,-2,0,2};
  /**
   * Filled by initTables from run-length pairs; getDirection indexes it with a cosine scaled to
   * 0..1000.
   */
  int[] acos_table=null;
  Table table=null; 
  HighScores highscores=null;
  Sound sfx=null;
  DirectGraphics dg=null;
  //PIN GAME LEVEL TABLES    
  int[] pintopy={151,152,153,154,155,156,157,158,159,161,163,165,168,172,177,177,177};    
  int leftflippos=0,rightflippos=0,pleftflippos=0,prightflippos=0;
  /**
   * Polygons below are vertex lists in table pixels, tested with pnpoly against the ball's pixel
   * position. lflipcolx/lflipcoly and rflipcolx/rflipcoly are the lower flipper shapes, whose
   * vertex 1 updateFlippers moves with the flipper image.
   */
  int botlefttrix[]={3,50,3},botlefttriy[]={309,340,338},botrighttrix[]={64,108,108},botrighttriy[]={341,341,313};
  int lflipcolx[]={30,51,48,27},lflipcoly[]={307,321,330,318},rflipcolx[]={85,64,67,88},rflipcoly[]={307,321,330,318};
  /**
   * Upper flipper shapes, recomputed each frame from the lower ones.
   */
  int ltflipcolx[]=null,ltflipcoly[]=null,rtflipcolx[]=null,rtflipcoly[]=null;
  /**
   * botmidx/botmidy outlines the flipper zone between the lower bars. updatePinball tests the
   * ball's position from before the step against it, to tell which side of a diagonal bar the ball
   * came from.
   */
  int botmidx[]={12,101,101,66,47,12},botmidy[]={277,277,301,327,327,301};
  int botleftx[]={0,12,13,31,0},botlefty[]={281,281,301,315,315};
  int lbarx[]={9,15,15,9},lbary[]={277,277,304,304},ldbarx[]={15,32,28,10},ldbary[]={300,312,317,304};
  int rbarx[]={99,99,105,105},rbary[]={277,304,304,277},rdbarx[]={99,83,87,104},rdbary[]={300,311,316,305};
  int lefttribumpx[]={3,23,3},lefttribumpy[]={238,258,278},righttribumpx[]={110,90,110},righttribumpy[]={188,208,228};
  int lftx[]={0,22,0},lfty[]={194,202,224},rftx[]={90,109,109},rfty[]={202,194,222};
  int tlftx[]={0,20,0},tlfty[]={116,152,172},trftx[]={119,100,119},trfty[]={114,150,169};
  int vtlftx[]={0,32,0},vtlfty[]={31,0,0},vtrftx[]={119,89,119},vtrfty[]={31,0,0};
    
  int  swidth=0,sheight=0;
  int optionselected=0;
  int menuscroll=82, creditscroll=0;
  
  /**
   * Full-circle tables indexed by whole degrees 0..359, with 0 pointing right and 90 pointing
   * down, since screen y grows downward.
   */
  short sin_table[]=null,cos_table[]=null;
        
  public Image gameScreen = null;
  public Image status = null;
  public Image pinstat = null;
  
  private byte [] coltab=null;
  private boolean readyToPaint = false;
  
  boolean tuneplaying=false;
  /**
   * Time the last frame's wait ended; run measures the next 50 ms from it.
   */
  long lastframetime=0;
  int fps=0,cfps=0;

  /**
   * Both commands have empty labels; commandAction turns them into soft-key presses.
   */
  private Command cBlankL=new Command("",Command.SCREEN,1);
 
  private Command cBlankR=new Command("",Command.SCREEN,1);
 
 
  /**
   * Allocates the per-ball arrays, which hold two balls, and the other fixed-size arrays. Images
   * and tables are only loaded later, in showNotify.
   */
  public PinballCanvas()
  {
    // A full canvas takes no commands and throws here; its soft keys reach keyPressed as key codes.
    try{
    addCommand(cBlankL);
    addCommand(cBlankR);
    
    setCommandListener(this);
    }catch(IllegalStateException e){}
    
    ghost = new Image[2];
    leftflipper=new Image[3];
    rightflipper=new Image[3];
    skullshit=new Image[3];
    skullhit=new int[3];
    skullrotx=new int[3];
    skullroty=new int[3];
    skullrot=new int[3];
    skullroton=1;
    tribumpshit=new Image[2];
    tribumphit = new int[2];
    bonuscomplete = 0;
    launchy = 0;
    bonusrot = 0;
    attractmodetimer = 0;
    gametime = 0;
    gamepausetime = 0;
    gamepauseadjust = 0;
    gamewon = 0;
    superjackpotactive = 1;
    dlen = 0;
    attractmode = 1;
    pattractmode = 1;
    showinfo = 0;
    showinfotimer = 0;
    optionselect = 0;
    demomode = 0;
    testvar=new int[3];
    multiball = 0;
    warpball = 0;
    multiballgo = 0;
    multiballhold = 0;
    gamepaused = 0;
    holdpause = 0;
    bonuslevel = 0;
    bonusleveltimer = 0;
    bonuslevelbegins = 0;
    bonusachieved = 0;
    page = 0;
    ppage = 0;
    loadpos = 0;
    fire = 0;
    rand = new Random();
    playsound = 0;
    tone = 0;
    keypressed = 0;
    keydown = 0;
    allkeys = 0;
    keyheld = 0;
    aasv = 60;
    holdkey = 0;
    running=false;
    pinballx= new int[2];
    pinbally=new int[2];
    tpinballx= new int[2];
    tpinbally=new int[2];

    pinballxvelocity=new int[2];
    pinballyvelocity=new int[2];
    pinballcvelocity=new int[2];
    pinballdir=new int[2];
    pinballspeed=new int[2];
    spellskull=new int[5];

    timer = 0;
    flashextraball = 0;
    showgameover = 0;
    gameovery = 0;
    tilton = 0;
    tiltx = 0;
    acos_table = new int[1002];

    highscores = new HighScores();
    // One Sound object is reused for every effect; run and updatePinball re-initialise it with a
    // frequency from Table.freqlist before each play.
    sfx = new Sound(0,250);
    
    
    leftflippos = 0;
    rightflippos = 0;
    pleftflippos = 0;
    prightflippos = 0;
    
    
    ltflipcolx = new int[4];
    ltflipcoly = new int[4];
    rtflipcolx = new int[4];
    rtflipcoly = new int[4];
    optionselected = 0;
    menuscroll = 82;

    sin_table=new short[360];
    cos_table=new short[360];
    gameScreen = null;
    status = null;
    pinstat = null;
    readyToPaint = false;
    tuneplaying = false;
    lastframetime = 0;
    fps = 0;
    cfps = 0;
    
    
  }

  /**
   * Forwards the two blank commands to keyPressed as soft-key codes, so both input paths reach the
   * same handling.
   */
  public void commandAction(Command c,Displayable d)
  {
    if(c==cBlankL)
    {
      keyPressed(KEY_SOFTKEY1);
      return;
    }

    if(c==cBlankR)
    {
      keyPressed(KEY_SOFTKEY2);
      return;
    }

  }
  

    
    //SETUP GAME
    protected void showNotify()
    {
        // ifone doubles as a first-show flag, so loading, game reset and table building happen
        // once. If any of it throws, the method returns before readyToPaint is set and no thread
        // starts.
        if(ifone==null)
        {
            try
            {
                
                page=LOADSCREEN;
                 
                // The game lays out for a 128 by 128 area whatever the canvas reports.
                swidth=128;
                sheight=128;

                if(!isDoubleBuffered())
                    gameScreen = Image.createImage(swidth, sheight);
                ifone = Image.createImage("/Pinball/"+"ifone.png");
                ingamefont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);

                DeviceControl.setLights(0, 100);

                // initialiseGame needs sfx and the ball arrays from the constructor. initTables
                // must run before any frame uses the sine, cosine or acos tables.
                initialiseGame();
                initTables();
		
                ivscroll=sheight;


            }catch(Exception e)
            {

                return;
            }
        }
        // Reached on every show, including after a hide, so painting and the game loop resume.
        readyToPaint = true;
        running = true;
        centerx=swidth / 2;
        centery=sheight / 2;
    
        // Each show starts a new game thread, and an older one still running ends on its next
        // pass. hideNotify ends it by clearing running.
        thread=new Thread(this);
        thread.start();
    
    }
    
    /**
     * Clearing running ends the loop in run at its next check; the next showNotify starts a fresh
     * thread.
     */
    protected void hideNotify()
    {
        running = false;
    }
    
    
    //DESTROY
    void destroy()
    {
        // Stops the loop by clearing running and releases the large images before asking for
        // garbage collection.
        running = false;
        pintabtop = null;
	pintabbottom=null;
        ball=null;
        for(int k=0;k<3;k++)
        {
            leftflipper[k]=null;
            rightflipper[k]=null;
        }
        skullshit[0]=null;
        skullshit[1]=null;
        gameScreen = null;
        ghost[0] = null;
        sl = null;
        
        System.gc();
        
    }
    
    
    
     /**
      * Starts a new game: score, multiball, warp and game-over state are cleared, then
      * resetGame(0) serves the first ball. lives starts at 3 and resetGame takes one for the ball
      * it serves, leaving 2 in reserve; in demo mode resetGame returns before that decrement.
      */
     public void initialiseGame()
    {

            score=0;
            dlen=0;
            pscore=1;
            lives=3;
            plives=-1;
            multiballhold=0;
            multiball=0;
            multiballgo=0;
            pinballinlaunch[1]=0;
            warpball=0;
            gamewon = 0;
	    superjackpotactive=1;
	    showgameover=0;

            resetGame(0);

            bonuscomplete=0;
	    
        sfx.setGain(255);
            
    }
     

     
     /**
      * Puts a ball back at its start. Ball 1 goes straight to the launch lane at pixel (115,310)
      * and turns multiball on. Ball 0 also clears the skull letters and, outside demo mode, costs
      * a life and resets the view and bonus state.
      */
     public void resetGame(int ball)
     {
	 pinballxvelocity[ball]=0;
	 pinballyvelocity[ball]=0;
	 pinballlaunchspeed[ball]=0;
	 ballinskullarea[ball]=0;
	 
	 if(ball==1)
	 {
	     pinballx[ball]=1150000;
	     pinbally[ball]=3100000;
	     multiball=1;
	     pinballinlaunch[ball]=1;
	     return;
	 }
	 
	 for(int s=0;s<5;s++)
	     spellskull[s]=0;
	 
         // Demo balls start on the table at pixel (30,122), skipping the launch lane and the life
         // count.
         if(demomode==1)
         {
	     //defaults
	     pinballinlaunch[ball]=0;
	     pinballx[ball]=300000;
	     pinbally[ball]=1220000;
	     return;
	 }
	 
	 pinballinlaunch[ball]=1;
	 pinballx[ball]=1150000;
	 pinbally[ball]=3100000;
	 ballinskullarea[ball]=0;
	 tablex=-20000;
	 tabley=-400000;
	 skullroton=1;
	 superjackpotactive=1;
         bonuscomplete=0;
	 lives--;


	 // Going below zero schedules the game-over display 4 s ahead and clamps lives at 0. Example:
	 // lives 0 becomes -1 after the decrement, so showgameover becomes gametime+4000.
	 if(lives<0)
	 {
	     showgameover=gametime+4000;
	     gameovery=getHeight();
	     lives=0;

	 }
     
	 // The three bumpers start evenly spaced around the circle.
	 skullrot[0]=0;
	 skullrot[1]=120;
	 skullrot[2]=240;

	 
     }
     
     
     /**
      * Toggles between the main table and the bonus table; both callers pass ball 0. Entering sets
      * bonuslevel to bonuscomplete+1, places the ball at (45,294) and marks the bonus start 3 s
      * ahead. Leaving puts the ball at (94,164), and leaving level 6 sets gamewon 3 s ahead.
      * Either way the ball stops and the bonus targets and ghosts are reset.
      */
     public void flipBonusLevel(int ball)
     {
	 
	 if(bonuslevel>0)
	 {
	     pinballx[ball]=940000;
	     pinbally[ball]=1640000;
	     if(bonuslevel==6)
		 gamewon=gametime+3000;
	     
	     bonuslevel=0;
	 }
	 else
	 {
	     bonuslevel=bonuscomplete+1;
	     pinballx[ball]=450000;
	     pinbally[ball]=2940000;
	     bonuslevelbegins=gametime+3000;
	     bonusachieved=0;
	     bskullmoveposx[4]=77;
	     
	 }
	 
	 pinballyvelocity[ball]=0;
	 pinballxvelocity[ball]=0;
	 
	 for(int u=0;u<5;u++)
	 {
	     bskullhit[u]=0;
	     ghostdead[u]=0;
	 }
	 
	 
     }
     
     //builds full sin/cos tables from the quarter table and expands the run-length acos table
     private void initTables()
     {
       
         // Reads tsin[0] through tsin[90] and fills all four quadrants. It uses
         // sin(90+i)=sin(90-i), sin(180+i)=-sin(i) and sin(270+i)=-sin(90-i), and builds cosine
         // the same way from cos(i)=sin(90-i).
         for(int i=0;i<90;i++)
         {
           sin_table[i]=Table.tsin[i];
           sin_table[i+90]=Table.tsin[(90-i)];
         sin_table[i+180]=(short)(-Table.tsin[i]);
         sin_table[i+270]=(short)(-Table.tsin[(90-i)]);
           
           cos_table[i]=Table.tsin[(90-i)];
           cos_table[i+270]=Table.tsin[i];
         cos_table[i+180]=(short)(-Table.tsin[(90-i)]);
         cos_table[i+90]=(short)(-Table.tsin[i]);
         }  
         
         int count=0;
	 
	 // Table.acos holds pairs of repeat count and value. The counts together must not exceed the
	 // 1002 entries of acos_table, which getDirection indexes from 0 to 1000.
	 for(int u=0;u<Table.acos.length;u+=2)
	 {
	   for(int i=0;i<Table.acos[u];i++)
	   {
	       acos_table[count++]=Table.acos[u+1];
	       
	   }
         }
     }

    
    
    /**
     * Game loop: paint synchronously, wait out the rest of the 50 ms frame, then tick the delayed
     * sound. It exits when running is cleared or when a newer thread has replaced this one in
     * thread.
     */
    public void run()
    {    
      while(running&&thread==Thread.currentThread())
      {
        //paint the game screen
        repaint(0,0,swidth,sheight);
        // serviceRepaints blocks until paint has finished, so a frame's physics completes before
        // the wait is measured.
        serviceRepaints();
	
	// Frames are paced to 50 ms, 20 a second, since all motion is counted per frame.
	try{Thread.sleep(Math.max(1,lastframetime+50-System.currentTimeMillis()));}catch(Exception tt){}
	// Taken after the wait, so the next wait is 50 ms minus that frame's paint time; Math.max
	// keeps at least a 1 ms sleep when painting runs over.
	lastframetime=System.currentTimeMillis();
	
	// playsound is a countdown that collisions set to 2, with tone choosing the Table.freqlist
	// entry. It only counts down while tuneplaying is false and sound is on, and it plays once it
	// reaches 0. A hit repeated every frame keeps resetting it to 2, so that tone waits until the
	// hits stop.
	if(playsound>0)
	{
	    if(!tuneplaying&&optionson[0]==1)
	    {
		playsound--;
		if(playsound==0&&optionson[0]==1)
		{
		    sfx.init(Table.freqlist[tone],200);
		    sfx.setGain(255);
		    sfx.play(1);
		}
	    }
	    
	}	
      }
    }
    
    /**
     * Drawing is skipped until showNotify has finished loading.
     */
    public void paint(Graphics g)
    {
      //paint the game
      if (readyToPaint)
        updateScreen(g);
      
    }
    
    
    //* Screen updates */
    protected void updateScreen(Graphics g)
    {
        
        if (!readyToPaint)
            return;
      
      // Recomputed once per frame; every deadline in this method and in the physics is compared
      // against it.
      gametime=System.currentTimeMillis()-gamepauseadjust;
      
      switch(page)
      {
          
          // The first 8 frames only draw the empty progress box. Frames with loadpos 8 to 11 each
          // load one group of images and advance loadpos, filling the 20-pixel bar 5 pixels per
          // step. At 12 the high scores load and the logo page starts with a 3 s timer.
          case LOADSCREEN:

          
                g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL));

                g.setColor(0);
                g.fillRect(0,0,swidth,sheight);

                drawTextCentered(g,Text.LOADING,centery-20,0xffff00);
                g.setColor(0xffffff);
                g.drawRect(50,centery+20,20,4);
                if(loadpos>=8)
                  g.fillRect(50,centery+20,(loadpos-8)*5,4);

                if(loadpos<8)
                {
                    loadpos++;
                    break;
                }
                
		// A failed load is swallowed without advancing loadpos, so the same group is tried again
		// on the next frame.
		try
		{

		    if(loadpos==8)
		    {
			pintabtop=Image.createImage("/Pinball/"+"pintab10.png");
			pintabbottom=Image.createImage("/Pinball/"+"pintab11.png");
			
			loadpos++;
		    }    
		    
		    else if(loadpos==9)
		    {
			ball=Image.createImage("/Pinball/"+"pinball.png");
			leftflipper[0]=Image.createImage("/Pinball/"+"lflip0.png");
			leftflipper[1]=Image.createImage("/Pinball/"+"lflip1.png"); 
			leftflipper[2]=Image.createImage("/Pinball/"+"lflip2.png"); 
			rightflipper[0]=Image.createImage("/Pinball/"+"rflip0.png");
			rightflipper[1]=Image.createImage("/Pinball/"+"rflip1.png"); 
			rightflipper[2]=Image.createImage("/Pinball/"+"rflip2.png"); 
			loadpos++;
		    }
		    else if(loadpos==10)
		    {
			skullshit[0]=Image.createImage("/Pinball/"+"sk1hit.png");
			skullshit[1]=Image.createImage("/Pinball/"+"sk2hit.png");
			loadpos++;
		    }
		    else if(loadpos==11)
		    {
			sl=Image.createImage("/Pinball/"+"sl.png");
			stop=Image.createImage("/Pinball/"+"stop.png");
			ghost[0]=Image.createImage("/Pinball/"+"ghost1.png"); 
			loadpos++;
		    }
		    else
		    {
			System.gc();

			highscores.lsHighScores(this,0);

			attractmodetimer=gametime+3000;
			page=LOGO;
		    }
	    
		}catch(Exception e){}
                
                break;
            
            case TITLESCREEN://TITLE SCREEN

		// timer&127 scrolls the table image up through 128 px, then jumps back.
		g.drawImage(pintabtop,4,-40-(timer&127),0);
		// The bottom image follows 175 rows below the top image, the same split the game page
		// uses.
		g.drawImage(pintabbottom,4,(-40-(timer&127))+175,0);
                g.setColor(0xffaa00);
                g.fillRect(124,0,4,sheight);
                g.fillRect(0,0,4,sheight);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_LARGE));
                drawTextCentered(g,Text.SKULL_CASTLE,14,0xffff00);
                g.setFont(ingamefont);
            
                //start the demo after a while without input
                if(gametime>attractmodetimer)
                {
                    // Once the wait passes without input, a demo game starts; demomode is set
                    // first so resetGame serves the ball straight onto the table.
                    attractmodetimer=gametime+20000;
                    demomode=1;
                    initialiseGame();
                    page=GAMEPLAY;
                    
                }

                g.setColor(0xffffff);
                for(int s=0;s<Text.OTITLE.length;s++)
                {
		    //selected entry blinks
		    if(optionselected==s&&(System.currentTimeMillis()&1023)<512){continue;}
                    // Hidden while the clock's low 10 bits are under 512, about half of each
                    // second.
                    drawTextCentered(g,Text.OTITLE[s],40+(s*12),0x0fffff);
                }
            
                drawTextAgainstBlack(g,"Select",swidth-getStringWidth(g,"Select"),sheight-12, 0xfffff0);
                // holdkey is 1 whenever a key was down at the end of the previous title frame, so
                // a held key acts only once per press. It is recomputed after the checks below.
                if(holdkey==0)
                {
                    // allkeys holds the raw key code. Each key resets the 20 s wait before the demo.
                    if(allkeys==KEY_DOWN_ARROW)
                    {
                        optionselected++;//select next entry
                        if(optionselected>=Text.OTITLE.length)
                        optionselected=0;//wrap to the first entry
                        attractmodetimer=gametime+20000;
                    }
               
               
                    if(allkeys==KEY_UP_ARROW)
                    {
                        optionselected--;//select previous entry
                        if(optionselected<0||optionselected==255)
                        optionselected=Text.OTITLE.length-1;//wrap to the last entry
                        attractmodetimer=gametime+20000;
                    }
               
                    // The right soft key confirms the highlighted entry.
                    if(allkeys==KEY_SOFTKEY2)
                    {
                        switch(optionselected)
                        {
                  
                        case 0://PLAY
                            page=GAMEPLAY;
                            demomode=0;
                            initialiseGame();
                            holdkey=0;
                            break;
                  
                        case 1://CONTROLS
                            page=CONTROLS;
                            attractmodetimer=gametime+3000;
                            break;
                            
                        case 2://SETTINGS
                            page=OPTIONS;
                            holdkey=1;
                            break;

                        case 3://HIGH SCORES
                            page=HIGHSCORES;
                            attractmodetimer=gametime+5000;
                            break;
			    
			case 4://CREDITS
			    page=DAVET;
			    attractmodetimer=gametime+5000;
			    break;
                  
                        case 5://EXIT
                            destroy();
                        break;
               
                        }
                    }
                }
                if(allkeys==0)
                    holdkey=0;
                else holdkey=1;
                break;	
                
                	
            case CONTROLS://CONTROLS
            {
                g.setColor(0x000000);
                g.fillRect(0,0,swidth,sheight);
                g.setFont(ingamefont);
                highscores.showControls(this,g);                
            }
            break;
            

            case DAVET://CREDITS
	        g.setColor(0x000000);
                g.fillRect(0,0,swidth,sheight);
                g.setFont(ingamefont);
		for(int q=0;q<Text.CREDITS.length;q++)
                {
		    drawTextCentered(g,Text.CREDITS[q],10+(q*13),0xffff00);
		}

                if(gametime>attractmodetimer)
                {
                    page=TITLESCREEN;
                    attractmodetimer=gametime+6000;
                }

	        break;

          case GAMEPLAY:
            
	    g.setColor(0xffaa00);
	    g.fillRect(124,0,4,sheight);
	    g.fillRect(0,0,4,sheight);

            g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            
	    //the view follows the lower ball
	    int actball=0;
	    // The view follows ball 1 when it is the lower ball in multiball, when ball 0 has drained
	    // past row 350, or while ball 0 is held in the multiball hole.
	    if((multiball>0&&pinbally[1]>pinbally[0])||pinbally[0]>3500000||(multiballhold>0&&multiball>0)) actball=1;
            
	    // Centres the followed ball vertically, then clamps the view to rows 0..222. Example: a
	    // ball at row 300 gives 300-64=236, clamped to 222, so rows 222..349 show.
	    tabley=(pinbally[actball]-((centery)*10000));

	    // The horizontal offset is fixed at -4 pixels, so the table is drawn 4 pixels right of the
	    // screen edge.
	    tablex=-40000;
            
            
            
            if(tabley>2220000) tabley=2220000;
            else if(tabley<0) tabley=0;
            if(tablex>220000) tablex=220000;
            
            
            ctablex=tablex/10000;
            ctabley=tabley/10000;

            if(bonuslevel<=0)
            {

                // pintabtop covers rows 0..174 and pintabbottom starts at row 175. Once ctabley reaches
                // 175, the top image is entirely off screen.
                if(ctabley<175)
                {
                    g.drawImage(pintabtop,0-ctablex,0-ctabley,0);
                }
                
                g.drawImage(pintabbottom,0-ctablex,0-ctabley+175,0);

		for(int q=0;q<2;q++)
		{
		    if(pinballinlaunch[q]>0)
		    {
			//launch plunger
			g.setColor(0xffffff);
			// The bar keeps its bottom at row 342 while its top drops by the pull in pixels. At
			// full pull, -90000, it starts 9 pixels lower and is 7 pixels tall.
			g.fillRect(114-ctablex,326-ctabley-(pinballlaunchspeed[q]/10000),2,16+(pinballlaunchspeed[q]/10000));
		    }
		}


                if(showgameover==0)
                {
		    // Flippers update before the balls, so the collision shapes match this frame's
		    // positions. Each ball steps twice per frame, 40 physics steps a second at the 50 ms
		    // pace.
		    updateFlippers(g);
                    // Ball 0 stops moving once it is below row 350, the drain line checked further
                    // down.
                    if(pinbally[0]<3500000)
		    {
			updatePinball(g,0);
			updatePinball(g,0);
                    }
		    
		    if(multiball>0)
		    {
			updatePinball(g,1);
                        updatePinball(g,1);
		    }
                }

		updateSpellSkull(g);

		highscores.updateLights(this,g);

            }
            else
            {
        //black background
        //draw area frame
                g.setColor(0);
                g.fillRect(0,0,swidth,sheight);
                g.setColor(0xffffff);
        
                g.drawRect(0-ctablex+10,0-ctabley+150, 94,190);             //bottom area frame
                //flipper triangles

                g.drawLine(12-ctablex,303-ctabley,30-ctablex,315-ctabley);
                g.drawLine(85-ctablex,315-ctabley,102-ctablex,303-ctabley);

				//apron
				g.drawLine(47-ctablex,326-ctabley, 47-ctablex,339-ctabley);
				g.drawLine(68-ctablex,326-ctabley, 68-ctablex,339-ctabley);
				//apron bumper
				g.drawRect(40-ctablex,289-ctabley,10,10);
				//apron open
				g.setColor(0);
				g.drawLine(48-ctablex,339-ctabley,68-ctablex,339-ctabley);
				
				updateFlippers(g);
				
				// flipBonusLevel sets bonuslevelbegins to a future time, so the bonus ball stays
				// still until that value is cleared and bonusleveltimer is ahead of gametime.
				if(bonuslevelbegins==0&&bonusleveltimer>gametime&&bonusachieved==0)
	                {
					updateBonusPinball(g,0);updateBonusPinball(g,0);
				}
				
				highscores.updateBonusTable(this,0,g);
            }
            
            //draw pinball
	    if(showgameover==0&&warpball==0)
	    {
                // Pixel position relative to the view, offset 4 pixels up and left. A warped ball
                // and the game-over state hide the balls.
                g.drawImage(ball,((pinballx[0]-tablex)/10000)-4,((pinbally[0]-tabley)/10000)-4,0);
                
                if(multiball==1)
		    g.drawImage(ball,((pinballx[1]-tablex)/10000)-4,((pinbally[1]-tabley)/10000)-4,0);
            }
            
	    highscores.updateStatus(this,g);

                  // Row 350 is the drain. In a demo any drain returns to the title. Otherwise ball
                  // 0 draining alone either leaves the bonus table without costing a life or
                  // serves a new ball through resetGame, and ball 1 draining just ends multiball.
                  // If ball 0 drains first in multiball, neither branch runs and it waits below
                  // the line; once ball 1 drains, the next frame serves a new ball.
                  if((pinbally[0]>3500000)||((pinbally[1]>3500000)&&multiball>0))
                  {
                      if(demomode>0)
                      {
                          //GAME OVER - RETURN TO TITLE
                          endDemoMode();
                          break;
                      }
                      else
                      {

                          if(pinbally[0]>3500000&&multiball==0) 
                          {
                              if(lives<=0)
                              {
                                  
                              }
                              if(bonuslevel>0) flipBonusLevel(0);
			      else resetGame(0);

			  }
                          else if(pinbally[1]>3500000&&multiball>0)
                          {
			      // Zeroing the row stops ball 1 from counting as drained on later frames.
			      multiball=0;
			      pinbally[1]=0;
                          }
                      }
                  } 
                    
            if(demomode>0)
            {
                drawTextCentered(g,Text.DEMO,20,0xffffff);
            }

		if(gamepaused==1)
                	drawTextCentered(g,"PAUSED",20,0xffffff);
		  
            break;
            

            case OPTIONS:
                g.setColor(0x000000);
                g.fillRect(0,0,swidth,sheight);
		
                highscores.drawOptions(this,g);
            break;
            
		case HIGHSCORES:
			highscores.drawHighScores(this,g);
		break;

	case LOGO:
		
		g.setColor(0xffffff);
                g.fillRect(0,0,swidth,sheight);

		g.drawImage(ifone,6,34,0);
                

                if(gametime>attractmodetimer)
                {
                    attractmodetimer=gametime+6000;
                    page=TITLESCREEN;
                }
		
		break;
		
      }
      
      // Counts frames; it drives the title scroll, the tilt shake and the demo flipper rhythm.
      timer++;

    }
    
    
    //lit SKULL letters; all five lit gives an extra ball
    private void updateSpellSkull(Graphics g)
    {

	// Each lit letter is drawn 6 pixels above its spot. A hit stores 0xffffff in spellskull, and
	// only when all five hold that value is a life added, the extra-ball flash set for 3 s and the
	// letters cleared.
	String[] letters={"S","K","U","L","L"};
	int[] xl={28,41,58,75,88};
	int[] yl={46,39,36,39,46};

	
	for(int s=0;s<5;s++)
	{
	    if(spellskull[s]>0)
		drawText(g,letters[s],xl[s]-ctablex,yl[s]-ctabley-6,0xff0000);
	}
	
	// Returns at the first unlit letter, so the award below needs all five.
	for(int s=0;s<5;s++)
	    if(spellskull[s]!=0xffffff)
		return;
	
	tuneplaying=true;
	flashextraball=gametime+3000;
	lives++;
	for(int s=0;s<5;s++)
	    spellskull[s]=0;
    }
    
    
    private void updateFlippers(Graphics g)
    {
	// Previous positions are kept so testFlippers can tell a rising flipper from a still one.
	pleftflippos=leftflippos;
	prightflippos=rightflippos;
	
	if(demomode>0)
	{
	    // The demo raises both flippers for 4 of every 16 frames.
	    if((timer&15)<4) keypressed=4;
	    else keypressed=0;
	}
	
	// During the 1 s tilt window tiltx cycles 0..7 with the frame counter; afterwards both reset.
	if(tilton>0)
	{
	    if(tilton>gametime)
		tiltx=timer&7;
	    else
	    {
		tiltx=0;
		tilton=0;
	    }
	}
	
	// Each flipper moves one step per frame between 0 (down) and 2 (up), so a full swing takes two
	// frames. Bit 4 drives both flippers.
	if(((keypressed&1)==1||(keypressed&4)==4)&&leftflippos<2)
	{
	    leftflippos++;
	}
	else if((keypressed&1)==0&&(keypressed&4)==0&&leftflippos>0)
	    leftflippos--;
	
	if(((keypressed&2)==2||(keypressed&4)==4)&&rightflippos<2)
	{
	    rightflippos++;

	}
	else if((keypressed&2)==0&&(keypressed&4)==0&&rightflippos>0)
	    rightflippos--;
	
	//tilt: nudge the ball when no ball is in the launch lane
	if((keypressed&8)==8&&tilton==0)
	if(pinballinlaunch[0]==0&&pinballinlaunch[1]==0)
	{
	    // Pressing down with no ball in either launch lane nudges ball 0 left by one pixel per
	    // step of velocity. The 1 s tilton window blocks another nudge until it expires.
	    tilton=gametime+1000;
	    pinballxvelocity[0]-=10000;
	}
	
	
	if(leftflippos==0)
	{
	    // Vertex 1 of the collision shape is the flipper tip, moved to match each of the three
	    // images. The upper pair is drawn only on the main table.
	    lflipcolx[1]=51;
	    lflipcoly[1]=322;
	    g.drawImage(leftflipper[0],30-(tablex/10000),314-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(leftflipper[0],1-(tablex/10000),189-(tabley/10000),0);
	}
	else if(leftflippos==1)
	{
	    lflipcolx[1]=54;
	    lflipcoly[1]=315;
	    g.drawImage(leftflipper[1],30-(tablex/10000),314-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(leftflipper[1],1-(tablex/10000),189-(tabley/10000),0);
	}
	else
	{
	    lflipcolx[1]=54;
	    lflipcoly[1]=308;
	    g.drawImage(leftflipper[2],30-(tablex/10000),311-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(leftflipper[2],1-(tablex/10000),186-(tabley/10000),0);
	}
	
	if(rightflippos==0)
	{
	    rflipcolx[1]=64;
	    rflipcoly[1]=322;
	    g.drawImage(rightflipper[0],68-(tablex/10000),315-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(rightflipper[0],92-(tablex/10000),189-(tabley/10000),0);
	}
	else if(rightflippos==1)
	{
	    rflipcolx[1]=61;
	    rflipcoly[1]=315;
	    g.drawImage(rightflipper[1],66-(tablex/10000),315-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(rightflipper[1],90-(tablex/10000),189-(tabley/10000),0);
	}
	else
	{
	    rflipcolx[1]=61;
	    rflipcoly[1]=308;
	    g.drawImage(rightflipper[2],66-(tablex/10000),312-(tabley/10000),0);
	    if(bonuslevel==0)
		g.drawImage(rightflipper[2],90-(tablex/10000),186-(tabley/10000),0);
	}
	
	//upper flipper collision shapes follow the lower ones
	for(int k=0;k<4;k++)
	{
	    // The upper left flipper sits 29 pixels left of and 125 rows above the lower left one; the
	    // upper right one sits 24 pixels right and 125 rows up.
	    ltflipcolx[k]=lflipcolx[k]-29;
	    ltflipcoly[k]=lflipcoly[k]-125;
	    rtflipcolx[k]=rflipcolx[k]+24;
	    rtflipcoly[k]=rflipcoly[k]-125;
	}
	
    }
    
    
    /**
     * One physics step for one ball: move by velocity, apply lane or wall limits, add gravity,
     * then test each table feature whose band of rows or columns holds the ball. The bonus scoop,
     * multiball hole and warp hole move or stop the ball and return at once.
     */
    private void updatePinball(Graphics g,int ball)
    {
	
	// Pixel position from before this step; the diagonal bar and flipper tests use it to decide
	// which side the ball came from.
	int tx=(tpinballx[ball]);
	int ty=(tpinbally[ball]);
	
	if(gamepaused==1) return;
	
	
	if(ball==0)
	{
	    // A warped ball stays put while warpball is set.
	    if(warpball>0) return;
	    
	    //hold the first ball until the second one has left the launch lane
	    if(multiballhold>0)
	    {

		// Ball 0 stays parked until ball 1 is below it and out of the launch lane, then restarts
		// at rest from (91,222).
		if(pinbally[1]>pinbally[0]&&pinballinlaunch[1]==0)
		{
		    multiballhold=0;
		    pinballyvelocity[0]=0;
		    pinballxvelocity[0]=0;
		    pinballx[0]=910000;
		    pinbally[0]=2220000;
		}
		else return;
	    }
        }
	
	// Position moves by the previous velocity, before this step's gravity is added.
	pinbally[ball]+=pinballyvelocity[ball];
	pinballx[ball]+=pinballxvelocity[ball];
	
	
	if(pinballinlaunch[ball]>0)
	{
	    
	    
	    // The lane floor is row 320, lowered by the plunger pull, so the ball sinks with a pulled
	    // plunger and bounces off the floor at half speed.
	    if(pinbally[ball]>3200000-pinballlaunchspeed[ball])
	    {
		pinballyvelocity[ball]=-(pinballyvelocity[ball]/2);
		pinbally[ball]=3200000-pinballlaunchspeed[ball];
	    }
	    
	    // Only the plunger bit on its own pulls. The pull grows by 5000 per step and stops at
	    // -90000, reached after 18 steps since -90000 is a multiple of 5000.
	    if(keypressed==8) 
	    {
		if(pinballlaunchspeed[ball]!=-90000)
		    pinballlaunchspeed[ball]-=5000;
	    }
	    else if(allkeys==0)
		if(pinballlaunchspeed[ball]!=0)
		{
		    // Once no key is down, the pull becomes the upward velocity, but only if the ball sits
		    // below row 320 on the lowered floor. Example: a full pull of -90000 fires the ball up
		    // at 9 pixels per step.
		    if(pinbally[ball]>3200000)
		    {
			pinballyvelocity[ball]=pinballlaunchspeed[ball];
			pinballlaunchspeed[ball]=0;
			pinbally[ball]=3200000;
			pinballinlaunch[ball]=2;
			if(optionson[0]==1)
			{
			    sfx.init(Table.freqlist[30],200);
			    sfx.play(1);
			}
		    }
		}
	    
	    // A fired ball counts as on the table once it is left of column 112 and falling, after the
	    // top-right curve has turned it.
	    if(tpinballx[ball]<112&&pinballinlaunch[ball]>1)
		if(pinballyvelocity[ball]>0)
		    pinballinlaunch[ball]=0;
	    
            
	}
        else
	{
	    // Table walls: the shooter-lane wall at column 106 applies only below row 164, and the
	    // outer walls are at columns 6 and 115. Each bounce reverses x velocity without loss.
	    if(pinballx[ball]>1060000&&pinbally[ball]>1640000)
	    {
		pinballx[ball]=1060000;
		pinballxvelocity[ball]=-(pinballxvelocity[ball]);
	    }
	    else if(pinballx[ball]<60000)
	    {
		pinballx[ball]=60000;
		pinballxvelocity[ball]=-(pinballxvelocity[ball]);
		
	    }
	    else if(pinballx[ball]>1150000)
	    {
		pinballx[ball]=1150000;
		pinballxvelocity[ball]=-(pinballxvelocity[ball]);
		
	    }
	}
	
        // Ceiling at row 10.
        if(pinbally[ball]<100000)
        {
        pinbally[ball]=100000;
        pinballyvelocity[ball]=-(pinballyvelocity[ball]);
        }

       
        tpinballx[ball]=pinballx[ball]/10000;
        tpinbally[ball]=pinbally[ball]/10000;

        // Gravity adds 1200 per step plus a random 0..399, since the absolute value of
        // nextInt()%400 lies in 0..399.
        pinballyvelocity[ball]+=1200;
        
	pinballyvelocity[ball]+=Math.abs(rand.nextInt()%400);//random extra bounce
	
        // Scalar speed used by the deflections that keep the ball's pace. Example: velocities
        // 30000 and -45000 give 75000/500=150.
        pinballcvelocity[ball]=(Math.abs(pinballxvelocity[ball])+Math.abs(pinballyvelocity[ball]))/500;
		
        //TEST TOP RIGHT CURVE
       
        if(tpinballx[ball]>100&&tpinbally[ball]>150&&tpinbally[ball]<pintopy[tpinballx[ball]-100]+3)
        {
            // A ball right of column 100 and below row 150 cannot rise above the curve row plus 3.
            // A ball in the lane is turned left here at 2 pixels per step with extra downward
            // speed; a ball on the table only loses its upward speed.
            pinbally[ball]=(pintopy[(tpinballx[ball]-100)]+3)*10000;                //new ball position
            
	    if(pinballinlaunch[ball]>0)
            {
                pinballxvelocity[ball]=-20000;
                pinballyvelocity[ball]+=5000;
            }
            else
            {
	        if(pinballyvelocity[ball]<0)
                    pinballyvelocity[ball]=0;
            }
        }

        // While a ball is in the lane, no other feature is tested.
        if(pinballinlaunch[ball]>0) return;
        //SKULL LETTERS

        if(tpinbally[ball]<80)
        {
	    // Each letter target has radius 6 and scores 100 times superjackpotactive when
	    // doPointCollision bounces the ball.
	    for(int s=0;s<5;s++)
	    {
		if(doPointCollision(ball,spellskullx[s],spellskully[s],6))
                {
		    spellskull[s]=0xffffff;
		    score+=100*superjackpotactive;
		}
		
	    }
        }
        
        //entering the skull area from below
        if(tpinballx[ball]>=40&&tpinballx[ball]<=80&&tpinbally[ball]<132&&tpinbally[ball]>122)
        {
            // The entrance band at columns 40..80, rows 123..131 records whether the ball is
            // entering the skull area (moving up) or leaving it (moving down).
            if(pinballyvelocity[ball]<0)
	    {
                ballinskullarea[ball]=1;
	    }
	    else
	    {
		ballinskullarea[ball]=0;
	    }
        }
	
	if(tpinbally[ball]<150)
	{
	    // The skull is a ring centred on (60,96) with its opening between 50 and 130 degrees, 90
	    // being straight down. A ball inside is turned back toward the centre at speed 100 once
	    // past radius 36, and a ball outside is bounced away at speed 50 within radius 48.
	    // Example: a ball at (100,96) gets d 41 from getDistance, past 36.
	    int d=getDistance(tpinballx[ball],tpinbally[ball],60,96);
	    if(d>36&&ballinskullarea[ball]>0)
	    {
		int dir=getDirection(tpinballx[ball],tpinbally[ball],60,96,d);
		if(dir<50||dir>130)
		{
		    dir+=180;
		    if(dir>=360)
			dir-=360;
		    
		    testvar[0]=dir;
		    setPinballDir(ball,dir,100);
                }
	    }
	    else if(d<48&&ballinskullarea[ball]==0)
	    {
		int dir=getDirection(tpinballx[ball],tpinbally[ball],60,96,d);
		if(dir<60||dir>120)
		    setPinballDir(ball,dir,50);
	    }
	    
	    if(ballinskullarea[ball]>0)
	    {
		if(ball==0)
		if(getDistance(tpinballx[ball],tpinbally[ball],60,108)<6)
		{
		    // The scoop, within 6 pixels of (60,108), sends ball 0 to the bonus table while fewer
		    // than 6 bonus levels are done, never in demo mode.
		    if(demomode==0)
		    if(bonuscomplete<6)
		    {
			flipBonusLevel(0);
			if( optionson[1]==1)
				DeviceControl.flashLights(2000);
			return;
		    }
		    
		}

	    	// Each of the three round bumpers scores 200 times superjackpotactive per hit.
	    	for(int k=0;k<3;k++)
	    	{
			if(doRoundBumperCollision(ball,skullrotx[k],skullroty[k]))
			{
		    	skullhit[k]=4;
		    	score+=200*superjackpotactive;
			}
		
	    	}
	    
	    }
            
	}
        
        
	
    //TEST MIDDLE
        
        if(tpinbally[ball]>270)
        {
        //DROP DOWNS
            doPointCollision(ball,26,286,8);
            // Both targets only deflect the ball; their hits are not scored here.
            doPointCollision(ball,89,286,8);
        
        }
    //TEST SLINGSHOTS BESIDE THE UPPER FLIPPERS
        if(tpinbally[ball]<228&&tpinbally[ball]>180)
        {
	    // The slingshots beside the upper flippers send the ball down and away at speed 150: 30
	    // degrees from the left one, 150 from the right.
	    if(tpinballx[ball]<56)
	    {
		if(pnpoly(lftx,lfty,tpinballx[ball],tpinbally[ball])==1)
		    setPinballDir(ball,30,150);
	    }
	    else
	    {
		if(pnpoly(rftx,rfty,tpinballx[ball],tpinbally[ball])==1)
		    setPinballDir(ball,150,150);
	    }
            
	}

	//multiball hole
	if(ball==0)
	{
	    // Outside demo and multiball, ball 0 within 8 pixels of (97,215) is captured and parked.
	    // multiballhold freezes it until ball 1 passes below, and multiballgo is set 3 s ahead.
	    if(multiball==0&&demomode==0)
	    {
		if(tpinballx[ball]>70&&tpinbally[ball]<230&&tpinbally[ball]>200)
		{
		    if(doPointCollision(ball,97,215,8))
		    {
			multiballhold=1;
			pinballx[0]=970000;
			pinbally[0]=2150000;
			multiballgo=gametime+3000;
			return;
		    }
		}
	    }
	}
	
	// On the upper side walls, above row 150 a falling ball drifts off at speed 50 and a rising
	// one is sent straight up. Below row 150 the ball is kicked back in and skullroton flips
	// between 0 and 1.
	if(tpinballx[ball]<25&&tpinbally[ball]>106&&tpinbally[ball]<178)
	{
	    if(pnpoly(tlftx,tlfty,tpinballx[ball],tpinbally[ball])==1)
	    {
		if(tpinbally[ball]<150)
		{
		    if(pinballyvelocity[ball]>0)
			setPinballDir(ball,30,50);
		    else setPinballDir(ball,270,150);
		}
		else
		{
		    setPinballDir(ball,30,150);
		    skullroton=1-skullroton;
		}
		
	    }
	}

	if(tpinballx[ball]>90&&tpinbally[ball]>106&&tpinbally[ball]<178)
	{
	    if(pnpoly(trftx,trfty,tpinballx[ball],tpinbally[ball])==1)
	    {
		if(tpinbally[ball]<150)
		{
		    if(pinballyvelocity[ball]>0)
			setPinballDir(ball,150,50);
		    else setPinballDir(ball,265,200);
		}
		else
		{
		    setPinballDir(ball,150,100);
		    skullroton=1-skullroton;
		    }
	    }
	}
	
	// The top corners deflect the ball back down.
	if(tpinbally[ball]<40)
        {
	    if(pnpoly(vtlftx,vtlfty,tpinballx[ball],tpinbally[ball])==1)
		setPinballDir(ball,30,150);
	    
	    if(pnpoly(vtrftx,vtrfty,tpinballx[ball],tpinbally[ball])==1)
		setPinballDir(ball,150,100);
			
	    
	}
	
	
	//warp hole
	if(tpinballx[ball]>75&&tpinbally[ball]>234&&tpinbally[ball]<277)
	{
	    // The warp hole, within 4 pixels of (100,255), stops ball 0 and sets warpball 2 s ahead;
	    // while warpball is set, that ball is neither moved nor drawn.
	    if(ball==0)
	    if(doPointCollision(ball,100,255,4))
	    {
		warpball=gametime+2000;
		pinballxvelocity[ball]=0;
		pinballyvelocity[ball]=0;
		return;
	    }
	    
	    
	}
	//TEST LEFT TRIANGLES

	if(tpinbally[ball]>235&&tpinballx[ball]<34)
	{          
	    // The upper half of the left triangle bumper kicks up-right at 330 degrees and the lower
	    // half down-right at 30, scoring 200 with tone 40.
	    if(pnpoly(lefttribumpx,lefttribumpy,tpinballx[ball],tpinbally[ball])==1)
	    {
		if(tpinbally[ball]<258)
		    setPinballDir(ball,330,150);
		else setPinballDir(ball,30,150);
		tribumphit[0]=4;score+=200*superjackpotactive;playsound=2;tone=40;
	    }
	    
	}

	if(tpinbally[ball]>270)
	{
	    if(tpinballx[ball]>92&&pnpoly(rbarx,rbary,tpinballx[ball],tpinbally[ball])==1)
	    {
		// The ball is backed out along its own velocity in quarter steps until it leaves the bar.
		// A hit on the top edge at row 277 then halves and reverses y speed; any other hit halves
		// and reverses x speed.
		while(pnpoly(rbarx,rbary,tpinballx[ball],tpinbally[ball])==1)
		    reversePinball(ball);                 
		
		if(tpinbally[ball]<=277)
		    pinballyvelocity[ball]=-(pinballyvelocity[ball]/2);
		else pinballxvelocity[ball]=-(pinballxvelocity[ball]/2);
		
	    }
	    
	    if(tpinballx[ball]>70&&pnpoly(rdbarx,rdbary,tpinballx[ball],tpinbally[ball])==1)
	    {
		// The previous position decides the side. From inside the flipper zone the ball is pushed
		// up out of the bar and sent up-left at 240 degrees at its current speed; from outside it
		// is pushed down and sent down-right at 60.
		if(pnpoly(botmidx,botmidy,tx,ty)==1)
		{
		    while(pnpoly(rdbarx,rdbary,tpinballx[ball],tpinbally[ball])==1)
			movePinball(ball,270,40);
		    
		    setPinballDir(ball,240,pinballcvelocity[ball]);
		}
		else
		{
		    while(pnpoly(rdbarx,rdbary,tpinballx[ball],tpinbally[ball])==1)
			movePinball(ball,90,40);
		    
		    setPinballDir(ball,60,pinballcvelocity[ball]);
		    
		}
		
	    }
	    
	    
	    if(tpinballx[ball]<24&&pnpoly(lbarx,lbary,tpinballx[ball],tpinbally[ball])==1)
	    {
		while(pnpoly(lbarx,lbary,tpinballx[ball],tpinbally[ball])==1)
		    reversePinball(ball);
		
		if(tpinbally[ball]<=277)
		    pinballyvelocity[ball]=-(pinballyvelocity[ball]/2);
		else pinballxvelocity[ball]=-(pinballxvelocity[ball]/2);
		
	    }
	    
	    // Mirror of the right diagonal bar: up-right at 300 from inside the flipper zone,
	    // down-left at 135 from outside.
	    if(tpinballx[ball]<42&&pnpoly(ldbarx,ldbary,tpinballx[ball],tpinbally[ball])==1)
	    {
		if(pnpoly(botmidx,botmidy,tx,ty)==1)
		{
		    while(pnpoly(ldbarx,ldbary,tpinballx[ball],tpinbally[ball])==1)
			movePinball(ball,270,40);
		    
		    setPinballDir(ball,300,pinballcvelocity[ball]);
		}
		else
		{
		    while(pnpoly(ldbarx,ldbary,tpinballx[ball],tpinbally[ball])==1)
			movePinball(ball,90,40);
		    
		    setPinballDir(ball,135,pinballcvelocity[ball]);
		    
		}
		
	    }
	    
	}
	
	if(tpinbally[ball]>300)
	{
	    
       if(tpinballx[ball]<57)
	   {
	   // The outlane floors halve vertical speed, roll the ball toward the drain at speed 40 and
	   // lift it out of the triangle.
	   if(pnpoly(botlefttrix,botlefttriy,tpinballx[ball],tpinbally[ball])==1)
	   {
	       pinballyvelocity[ball]/=2;
	       setPinballDir(ball,0,40);
	       while(pnpoly(botlefttrix,botlefttriy,tpinballx[ball],tpinbally[ball])==1)
		   movePinball(ball,270,40);
	   }
	   }
	   else if(tpinballx[ball]>=57)
        {
	    if(pnpoly(botrighttrix,botrighttriy,tpinballx[ball],tpinbally[ball])==1){
		pinballyvelocity[ball]/=2;
		setPinballDir(ball,180,40);
		
		while(pnpoly(botrighttrix,botrighttriy,tpinballx[ball],tpinbally[ball])==1)
		    movePinball(ball,270,40);
            
	    }
	    
        }
	    
	    // Lower flippers are tested only when the ball was inside the flipper zone before this
	    // step.
	    if(pnpoly(botmidx,botmidy,tx,ty)==1)
		testFlippers(ball,lflipcolx,lflipcoly,rflipcolx,rflipcoly);
	    
	    
	}
	
	if(tpinbally[ball]>170&&tpinbally[ball]<210)
	{
	    // Upper flippers are tested within rows 171..209.
	    testFlippers(ball,ltflipcolx,ltflipcoly,rtflipcolx,rtflipcoly);
	}
	
	//BUMPER-TIPS & SIDE TIPS
	
	if(tpinbally[ball]>280&&tpinbally[ball]<296)
	{
	    // At these columns, rows 281..295 score 50 on every step the ball spends there, which is
	    // two steps per frame.
	    if(tpinballx[ball]<10||tpinballx[ball]>102||(tpinballx[ball]>92&&tpinballx[ball]<101)||(tpinballx[ball]>13&&tpinballx[ball]<22))
	    {
		score+=50*superjackpotactive;
		playsound=2;tone=30;
	    }
	}
	
	//keep the ball inside the drain gap
	if(tpinbally[ball]>340)
	{
	    // Below row 340 the ball is held inside the drain gap, columns 51..64.
	    if(tpinballx[ball]>64)
	    {
		pinballx[ball]=640000;
	    }
	    else if(tpinballx[ball]<51)
		pinballx[ball]=510000;
	}
	
	
    }
    
    
    /**
     * Pushes a ball out of a flipper shape and sets its new direction. A still flipper deflects
     * the ball at its current speed, left at 300 degrees and right at 240, or, when held fully up,
     * lets it roll off at quarter speed (150 left, 30 right). A rising flipper kicks by the ball's
     * offset from its pivot; a falling one only pushes the ball out. Columns 55..59 are tested
     * against both sides.
     */
    private void testFlippers(int ball,int[] lcolx,int[] lcoly,int[] rcolx,int[] rcoly)
    {
	// x velocity on entry, compared at the end so the flipper tone plays only when the ball's
	// course changed.
	int pv=pinballxvelocity[ball];

	if(tpinballx[ball]<60)
	{
	    while(pnpoly(lcolx,lcoly,tpinballx[ball],tpinbally[ball])==1)
	    {
		// Each pass moves the ball up by 100 table units and re-applies the rule, so the loop runs
		// until the ball clears the shape.
		movePinball(ball,270,100);
		
		if(pleftflippos==leftflippos)
		{
		    if(leftflippos==2)
			setPinballDir(ball,150,pinballcvelocity[ball]/4);
		    else
			setPinballDir(ball,300,pinballcvelocity[ball]);
		    
		}
		else if(pleftflippos<leftflippos)
		{
		    // A rising flipper kicks steeper and harder the farther the ball is from the pivot
		    // lcolx[0]. Example: pivot 30 and ball at x 40 give offset 8, angle 284, speed 164.
		    setPinballDir(ball,260+(3*(tpinballx[ball]-2-lcolx[0])),100+(8*(tpinballx[ball]-2-lcolx[0])));
		    
		}
		
	    }
	}

	if(tpinballx[ball]>54)
	{
	    while(pnpoly(rcolx,rcoly,tpinballx[ball],tpinbally[ball])==1)
	    {
		movePinball(ball,270,100);
		
		// Same rules mirrored. Held up rolls off at 30, resting deflects at 240, and rising kicks
		// at 280 minus 3 per pixel from rcolx[0]+1. Example: 85 and x 75 give offset 11, angle 247,
		// speed 188.
		if(prightflippos==rightflippos)
		{
		    if(rightflippos==2)
			setPinballDir(ball,30,pinballcvelocity[ball]/4);
		    else
			setPinballDir(ball,240,pinballcvelocity[ball]);
		}
		else if(prightflippos<rightflippos)
		    setPinballDir(ball,280-(3*(rcolx[0]+1-tpinballx[ball])),100+(8*(rcolx[0]+1-tpinballx[ball])));
		
	    }
	}
	
	if(pinballxvelocity[ball]!=pv)
	{
	    playsound=2;tone=20;
	}
	
	
    }
    
    //ball movement on the bonus table
    private void updateBonusPinball(Graphics g,int ball)
    {
	
	// Same step order as updatePinball on an open box: walls at columns 12 and 98, ceiling at row
	// 156, and below row 320 only the gap between columns 50 and 65. A ball falling through that
	// gap reaches the drain check in updateScreen, which returns it to the main table through
	// flipBonusLevel.
	if(gamepaused==1) return;
	
	
	pinbally[ball]+=pinballyvelocity[ball];
	pinballx[ball]+=pinballxvelocity[ball];
	
	
	pinballcvelocity[ball]=(Math.abs(pinballxvelocity[ball])+Math.abs(pinballyvelocity[ball]))/500;
	
	if(pinballx[ball]>980000)
	{
	    pinballx[ball]=980000;
	    pinballxvelocity[ball]=-(pinballxvelocity[ball]);
	}
	else if(pinballx[ball]<120000)
	{
	    pinballx[ball]=120000;
	    pinballxvelocity[ball]=-(pinballxvelocity[ball]);
	    
	}
        if(pinbally[ball]<1560000)
        {
	    pinbally[ball]=1560000;
	    pinballyvelocity[ball]=-(pinballyvelocity[ball]);
        }
	
	if(pinbally[ball]>=3200000)
	{
	    if(pinballx[ball]<500000)
	    {
		pinballx[ball]=500000;
		pinballxvelocity[ball]=-(pinballxvelocity[ball]);
	    }
	    else if(pinballx[ball]>650000)
	    {
		pinballx[ball]=650000;
		pinballxvelocity[ball]=-(pinballxvelocity[ball]);
	    }
	}
	
       
        tpinballx[ball]=pinballx[ball]/10000;
        tpinbally[ball]=pinbally[ball]/10000;

        pinballyvelocity[ball]+=1200;
        
	pinballyvelocity[ball]+=Math.abs(rand.nextInt()%400);//random extra bounce
	
	// Both diagonal bars push the ball up and send it inward, and the flippers are tested wherever
	// the ball is.
	if(pnpoly(ldbarx,ldbary,tpinballx[ball],tpinbally[ball])==1)
	{
	    while(pnpoly(ldbarx,ldbary,tpinballx[ball],tpinbally[ball])==1)
		movePinball(ball,270,40);
	    
	    setPinballDir(ball,300,pinballcvelocity[ball]);
	}
	
	if(pnpoly(rdbarx,rdbary,tpinballx[ball],tpinbally[ball])==1)
	{
	    while(pnpoly(rdbarx,rdbary,tpinballx[ball],tpinbally[ball])==1)
		movePinball(ball,270,40);
	    
		setPinballDir(ball,240,pinballcvelocity[ball]);
	}

	testFlippers(ball,lflipcolx,lflipcoly,rflipcolx,rflipcoly);
	
    }
    

    /**
     * Sets velocity from a degree angle and a speed multiplied by the table value; dir must stay
     * within 0..359. 0 goes right, 90 down, 180 left and 270 up.
     */
    private void setPinballDir(int ball,int dir,int speed)
    {
	pinballxvelocity[ball]=cos_table[dir]*speed;
	pinballyvelocity[ball]=sin_table[dir]*speed;
    }
    
    /**
     * Moves the ball by distance along dir without touching velocity and refreshes its pixel
     * position, so callers can loop on pnpoly until it leaves a shape.
     */
    private void movePinball(int ball,int dir,int distance)
    {
        pinballx[ball]+=(cos_table[dir]*distance);
        pinbally[ball]+=(sin_table[dir]*(distance));
        tpinballx[ball]=pinballx[ball]/10000;
        tpinbally[ball]=pinbally[ball]/10000;
    }
    
    /**
     * Steps the ball back by a quarter of its velocity. Callers repeat it until the ball leaves a
     * bar, which needs a nonzero velocity.
     */
    private void reversePinball(int ball)
    {
        pinballx[ball]-=pinballxvelocity[ball]/4;
        pinbally[ball]-=pinballyvelocity[ball]/4;
        tpinballx[ball]=pinballx[ball]/10000;
        tpinbally[ball]=pinbally[ball]/10000;
    }

   
    public boolean doRoundBumperCollision(int ball,int targetx,int targety)
    {
	// A 20-pixel box test comes before the distance. A hit under 17 by getDistance reflects the
	// ball away from the bumper centre at speed 150 with a random -3..3 degree offset, and queues
	// tone 40.
	if(tpinballx[ball]<=targetx+20&&tpinballx[ball]>=targetx-20)
	    if(tpinbally[ball]<=targety+20&&tpinbally[ball]>=targety-20)
	    {
		int d=getDistance(tpinballx[ball],tpinbally[ball],targetx,targety);
		if(d<17)
		{
		    //REFLECT WITH A SMALL RANDOM OFFSET
		    int dir=getDirection(tpinballx[ball],tpinbally[ball],targetx,targety,d)+(rand.nextInt()%4);
		    // Wraps the offset angle back into 0..359. Example: 358 plus 3 gives 361, which
		    // becomes 1.
		    if(dir>=360) dir-=360;
		    else if(dir<0) dir+=360;
		    
		    pinballxvelocity[ball]=cos_table[dir]*150;
		    pinballyvelocity[ball]=sin_table[dir]*150;
		    
		    playsound=2;tone=40;
		    return true;
		}
	    }
	
	return false;
    }
    
    /**
     * Works like doRoundBumperCollision, using maxhit as both the box half-width and the radius,
     * with hit tone 10.
     */
    public boolean doPointCollision(int ball,int targetx,int targety,int maxhit)
    {
	
        if(tpinballx[ball]<=targetx+maxhit&&tpinballx[ball]>=targetx-maxhit)
            if(tpinbally[ball]<=targety+maxhit&&tpinbally[ball]>=targety-maxhit)
            {
		int d=getDistance(tpinballx[ball],tpinbally[ball],targetx,targety);
		if(d<maxhit)
		{
		    //REFLECT WITH A SMALL RANDOM OFFSET
		    int dir=getDirection(tpinballx[ball],tpinbally[ball],targetx,targety,d)+(rand.nextInt()%4);
		    if(dir>=360) dir-=360;
		    else if(dir<0) dir+=360;
		    
		    pinballxvelocity[ball]=cos_table[dir]*150;
		    pinballyvelocity[ball]=sin_table[dir]*150;
		    
		    playsound=2;tone=10;
		    return true;
		}
	    }
	
	return false;
    }
    
	
 public int getStringWidth(Graphics g,String text)
    {
        Font font=g.getFont();
        return font.stringWidth(text);
    }
    
    /**
     * Returns to the title with a 6 s wait before the attract timer fires.
     */
    private void endDemoMode()
    {
	page=TITLESCREEN;
	attractmodetimer = gametime + 6000;
	demomode=0;
    }
    
    /**
     * Records the raw code and sets flipper and plunger bits. Star toggles pause, and resuming
     * adds the paused span to gamepauseadjust. Example: paused at gametime 10000 and resumed when
     * gametime reads 15000 adds 5000, so timers carry on where they stopped.
     */
    public void keyPressed(int key)
    {	
	allkeys=key;
	
		if(demomode==1)
		{
			// Any key ends a demo; holdkey keeps that same key from also acting on the title menu.
			if(allkeys!=0)
			{					
			endDemoMode();
			holdkey=1;
			}
			
			return;
		}
	
	
	/* pause */
	if(allkeys==KEY_STAR&&page==GAMEPLAY)
	{
		gamepaused=1-gamepaused;
		if(gamepaused==1)
		{
			gamepausetime=gametime;
		}
		else
		{
			gamepauseadjust+=(gametime-gamepausetime);
		}
	}
	
	// While paused, every key but star is ignored.
	if(gamepaused==1) return;
	
	// Pound leaves the game for the title and clears bonuslevel.
	if(allkeys==KEY_POUND&&page==GAMEPLAY)
	{
		page=TITLESCREEN;
		attractmodetimer = gametime + 6000;
		bonuslevel=0;

	}
	
	
	// One press sets at most one of left or right and one of up or down, but bits from earlier
	// presses stay set until a release.
	if(allkeys==KEY_NUM4 || allkeys==KEY_LEFT_ARROW )
	{                  
		keypressed |= 1;
	}                              
	else if(allkeys==KEY_NUM6 || allkeys==KEY_RIGHT_ARROW )
	{                  
		keypressed |= 2;
	} 
	
	
	if(allkeys==KEY_NUM2 || allkeys==KEY_UP_ARROW )
	{                  
		keypressed |= 4;
	}                              
	else if(allkeys==KEY_NUM8 || allkeys==KEY_DOWN_ARROW )
	{        
		keypressed |= 8;
	} 
    }
    
    /* Key released */
    public void keyReleased(int key)
    {
	int act = getGameAction(key);
	// Releasing any key clears allkeys and every keypressed bit at once; the cases below then
	// update keyheld, holdkey and fire.
	allkeys=0;keypressed=0;
	switch(act)
	{
                  
	        case Canvas.LEFT:	
		    keypressed&=~1;
		    keyheld=0;
		    break;
			
	        case Canvas.RIGHT:
		    keypressed&=~2;
		    keyheld=0;
		    break;
			
	        case Canvas.UP:						
		    keypressed&=~4;
		    keyheld=0;
		    break;
			
	        case Canvas.DOWN:
		    keypressed&=~8;
		    holdkey=0;
		    keyheld=0;
		    break;
			
	        case Canvas.FIRE:
		    if(fire==1) fire=2;
		    break;
        }
    
    }

    //angle in degrees from (x2,y2) to (x1,y1), d being their distance
    int getDirection(int x1,int y1,int x2,int y2,int d)
    {          
        int res=0,neg=0;
        
        // res is the cosine scaled by 1000, clamped to 0..1000 as an index into acos_table; a zero
        // distance leaves it 0.
        if(d!=0) res=((x1-x2)*1000)/d;
        
        if(res<0)
        {
            res=-res;
            neg=1;
        }
        
        if(res>1000) res=1000;
        
        res=acos_table[res];
        
        // Left of the reference point the angle becomes 180 minus itself, and above it (smaller y)
        // 360 minus itself, giving 0..359 with 90 pointing down.
        if(neg==1)
            res=180-res;
        
        if((y1-y2)<0) res=360-res;
        
        return res;
    }
    
    //integer distance, counted up from the larger axis difference
    private int getDistance(int x,int y,int x2,int y2)
    {
        
        // Returns the smallest whole number whose square exceeds the squared distance, one above
        // the exact length for perfect squares. Example: offsets 3 and 4 give dd 25; counting
        // starts at 4, passes 5 since 25<=25, and stops at 6. A negative start counts up through
        // zero to the same result.
        int dy2=(y-y2)*(y-y2);
        int dx2=(x-x2)*(x-x2);
        
        int dd=dy2+dx2;
        int cnt=0;
        
        if(dy2>dx2) cnt=(y-y2);                 //difference of center to py
        else cnt=(x-x2);
        
        while((cnt*cnt)<=(dd))
        {
            cnt++;
        }
        
        return cnt;          
    }
    
    public void drawTextCenteredAgainstBlack(Graphics g,String text,int y)
    {
        Font font=g.getFont();
        
        
        g.setColor(0x000000);
        // Clears a black box the size of the text, then draws the text centred in white.
        g.fillRect((swidth - font.stringWidth(text))/2,y,font.stringWidth(text),font.getHeight());
        
        g.setColor(0xffffff);
        g.drawString(text,(swidth - font.stringWidth(text))/2,y,0);
    }
    
    public void drawTextCentered(Graphics g,String text,int y,int color)
    {
	Font font=g.getFont();
        
	
	g.setColor(0x000000);
	// A black copy one pixel up and left gives the text a shadow.
	g.drawString(text,((swidth - font.stringWidth(text))>>1)-1,y-1,0);
	
	g.setColor(color);
	g.drawString(text,(swidth - font.stringWidth(text))>>1,y,0);
	
    }
    
    public void drawText(Graphics g,String text,int x,int y,int color)
    {
        g.setColor(0x000000);
        g.drawString(text,x-1,y-1,0);
	
        g.setColor(color);
        g.drawString(text,x,y,0);
    }
    
    public void drawTextAgainstBlack(Graphics g,String text,int x,int y,int textcolor)
    {
	
	Font font=g.getFont();
        g.setColor(0x000000);
        // The black box is 4 pixels taller than the font.
        g.fillRect(x,y ,font.stringWidth(text),font.getHeight()+4);
	
	g.setColor(textcolor);
	g.drawString(text,x,y,0);
	
    }

    //point in polygon test, returns 1 when (x,y) is inside
    private int pnpoly(int vertx[],int verty[],int x,  int y)
    {
	// Crossing-number test. Each edge spanning row y, counted half-open so a shared vertex counts
	// once, toggles c when its crossing lies right of x. Horizontal edges fail the span test and
	// never reach the division.
	int i, j, c = 0;
	int  nvert=vertx.length;
	for (i = 0, j = nvert-1; i < nvert; j = i++) {
	    if ( ((verty[i]<=y) && (y<verty[j])) ||
		 ((verty[j]<=y) && (y<verty[i])) )
		if (x < (vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i]) + vertx[i])
		c = 1-c;}
	
	return c;
    }
    
    
    
    
}
