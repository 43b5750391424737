/*
 * Runs a five-event athletics game on a full-screen MIDP canvas, with menus, result screens and a
 * saved table of records. runGame loops through runUntilKey, which calls runFrame over and over.
 * Each frame advances the integer state machine in updateState, draws into an off-screen buffer in
 * drawFrame, and has paint copy that buffer to the screen. keyPressed stores the first pending key
 * in lastKey and wakes the loop through inputLock; runGame then turns it into a code (0 up, 1
 * down, 2 left, 3 right, 4 fire) for handleKey, which switches on the same state. States 100 to
 * 599 belong to one event each (1xx sprint, 2xx long jump, 3xx javelin, 4xx hurdles, 5xx discus),
 * while 0, 1 and the 1000s and 5000s are menus and result screens; loadAssets must run before
 * runGame, because drawing and the score arrays depend on what it creates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in instance fields shared by the frame loop and the key handler.
 * keyPressed, hideNotify and showNotify are platform callbacks, while runGame keeps its caller
 * busy for the whole game; the two sides exchange data through lastKey, paused, exitRequested and
 * the two lock objects.
 */
final class TrackMeetCanvas extends Canvas {

	/* Resolving the timer resolution */
	static long timerResolution;
	static{
		// Spins until the millisecond clock changes, so the difference is one step of the clock;
		// runFrame uses it as the smallest elapsed time it will count.
		long start = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		while (start == now) {
			now = System.currentTimeMillis();
		}
		// For example, if the clock advances in 10 ms steps, consecutive distinct readings differ
		// by 10, so timerResolution becomes 10.
		timerResolution = now - start;
	}

	/* Full screen, so the soft keys reach the canvas as keys; set before the sizes below are read */
	{ setFullScreenMode(true); }

	/* Generic drawing information */
	final int lineSpacing = 10;
	final int gridSize = 4;
	int boxWidth = 92;
	int boxHeight = 54;
	/**
	 * Centred horizontally and placed 3 pixels below the vertical centre; for a 176 by 208 screen,
	 * boxX = (176 - 92) >> 1 = 42 and boxY = ((208 - 54) >> 1) + 3 = 80.
	 */
	int boxX = ((getWidth() - boxWidth) >> 1);
	int boxY = (((getHeight() - boxHeight) >> 1) + 3);
	/**
	 * Set by drawAthlete once the long-jump landing pose is shown; while it is true, state 203
	 * stops moving baseY down. drawAthlete clears it again during the run-up.
	 */
	boolean inPosition = false;

	/* Double buffering */
	Image buffer;
	/**
	 * All frame drawing goes through this Graphics into buffer; paint only copies the finished
	 * image.
	 */
	Graphics bufferGraphics;

	/* Sprites */
	public Sprite arrowBack, arrowIdle, sideArrows, logoSprite;
	public Sprite groundTile, bannerLeft, fieldTile, hurdleSprite;
	public Sprite fallenHurdle, throwerAnim, trackTile, spectatorSprite;
	public Sprite runwayEnd, sandTile, postTile, sprintPoseA, sprintPoseB;
	public Sprite javelinRunPoseA, javelinRunPoseB, crouchPose, discusThrowPose, javelinThrowPose;
	public Sprite hurdlePose, longJumpPose, startPose, discSprite, throwGauge, discusCircle;
	/**
	 * Three icons along the top edge; drawMedals shows frame 1 for the one that matches
	 * highlightSlot.
	 */
	public Sprite medalIcons[], titleBanner, subtitleBanner;

	/* Strings (text) */
	public String recordNames[][], playerNames[] = {"Player 1", "Player 2", "Player 3", "Player 4", "Player 5",
		"Player 6", "Player 7", "Player 8", "Player 9", "Player 0"};
	/**
	 * Entries are picked by index elsewhere, so the order matters: pauseMenuItems[4] is the rename
	 * prompt, pauseMenuItems[3] labels the player count and menuItems[5] is the back row of the
	 * event list.
	 */
	String menuItems[] = {"Practice", "Single event", "Tournament", "Hall of fame", "Instructions", "Main menu"},
	pauseMenuItems[] = {"Try again", "Select event", "Main menu", "Players", "Rename players", "Start"},
	resultHeaders[] = {"World record:", "Final standings", "Saving...", "Best results:"},
	pressAnyKeyText = "Press any key", goText = "GO!", finishedText = "Finished", getSetText = "Get set", 
	readyText = "Ready", foulText = "Foul";

	/* Game state information */
	int state;
	/**
	 * Counts down by one at the end of every updateState call and stops at 0. Many states wait for
	 * it to reach 0 (stateTimer < 1) before they accept a key or move on.
	 */
	int stateTimer;
	/**
	 * Row in whichever menu is showing. Each menu wraps it at its own last row: 4 in the main
	 * menu, 5 in the event list, 2 in the practice menu and 3 in the setup menus.
	 */
	int menuCursor;
	/**
	 * Chooses the event strip drawBackground adds. 0 is the menu backdrop, which drifts by itself;
	 * 1 to 5 are the events in order, always eventIndex + 1 as set by startEvent.
	 */
	int scene = 0;
	/**
	 * Which medal icon is lit: 0 left, 1 centre, 2 right. The tap handlers need the matching key
	 * and then move the light to a different slot.
	 */
	int highlightSlot;
	/**
	 * World scroll position in pixels. Backdrop layers, spectators and hurdles are drawn at world
	 * x minus this value, and each event's end points are compared against it.
	 */
	int runDistance;
	int playerIndex = 0;
	/**
	 * Static copies of the canvas size, set in the constructor, so the static clip helpers can use
	 * them too.
	 */
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	int eventIndex = 0;
	/**
	 * Screen x where the long-jump sand begins. It is set once the sand scrolls into view and then
	 * moves left by runSpeed each time the backdrop is drawn.
	 */
	int jumpOffset;
	/**
	 * Running speed, 0 to 5 pixels per frame. Correct taps raise it, idling lowers it, and several
	 * events turn it into distance or score.
	 */
	int runSpeed;
	/**
	 * Screen x of the first sand tile, where the take-off post is drawn.
	 */
	int lastTrackX;
	/**
	 * Frame of fieldTile used for the far layer: 0 in practice, 1 in single events and
	 * tournaments.
	 */
	int flipMode = 0;
	int athleteX;
	int baseY;
	/**
	 * Screen position of the carried or thrown object: the javelin's tip or the disc.
	 */
	int markerX;
	int markerY;
	/**
	 * Vertical motion of the flying object, on two scales: the javelin moves one pixel per frame
	 * by its sign, while the disc moves by verticalSpeed >> 4.
	 */
	int verticalSpeed;
	/**
	 * Counts from 10 down to 0 and wraps. drawPressKey picks the prompt colour by whether it is
	 * below 5, so the prompt flashes every few frames.
	 */
	int blinkCycle = 10;
	/**
	 * Vertical offset, 0 or negative, applied to scrolling lists on result and record screens.
	 */
	int scrollOffset;
	int playerCount = 1;
	/**
	 * Set from the main menu: 0 practice, 1 single event, 2 tournament.
	 */
	int gameMode;
	/**
	 * Used in two ways. In the long jump it holds the take-off speed and sets the length of each
	 * jump phase. In the javelin it swings between 35 and 55 as the aim, then becomes the aim's
	 * distance from 45.
	 */
	int aimAngle;
	/**
	 * Try number 0 to 2 for field events; it indexes tryLabels.
	 */
	int roundIndex;
	int animFrame;
	/**
	 * Pose selector read by drawAthlete and advanceAnimation: 0 standing, 1 running or spinning, 2
	 * set, jump or throw pose, 3 hurdle jump.
	 */
	int actionPhase;
	/**
	 * Frames left to pause at each end of a scrolling list.
	 */
	int scrollDelay;
	/**
	 * Speed frozen when the javelin is aimed. It is handed over to runSpeed once the javelin has
	 * moved past screen x 40.
	 */
	int releaseSpeed;
	/**
	 * Used in two ways: sub-frame counter for the discus spin, and the direction of the javelin
	 * aim swing (1 rising, 0 falling).
	 */
	int animTick;
	/**
	 * Frames since the last valid tap. When it reaches 10 - runSpeed, the speed drops by one.
	 */
	int stallCounter;
	/**
	 * Step 0 to 13 of the highlight bar's colour cycle.
	 */
	int flashIndex = 0;

	/* Anchor combinations */
	int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
	int anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
	int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
	int anchorTopRight = Graphics.TOP | Graphics.RIGHT;
	int anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
	int anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;

	static Random random = new Random(System.currentTimeMillis());

	/* Event */
	public int recordScores[][], trialScores[][], bestTrialScores[][];
	/**
	 * rankOrder holds player indices sorted by result for each event. rankedPlayers and
	 * rankedScores hold tournament standings. distanceMarkers holds the hurdles' world x, and
	 * targetHit marks knocked hurdles with 1.
	 */
	public int rankOrder[][], distanceMarkers[], targetHit[], rankedPlayers[], rankedScores[];
	/**
	 * Needle-tip offsets of the javelin aim gauge, indexed by aimAngle - 35. Each table has 21
	 * entries, covering aimAngle 35 to 55.
	 */
	final public int arcX[] = {19, 19, 19, 18, 18, 17, 16, 15, 14, 13, 12, 11,  9,  8,  7,  5,  3,  2,  1,  0,  0},
	arcY[] = {19, 18, 17, 15, 13, 11,  9,  8,  7,  6,  5,  4,  3,  2,  1,  1,  0,  0,  0,  0,  0};
	/**
	 * tryLabels is indexed by roundIndex and eventNames by eventIndex.
	 */
	static String tryLabels[] = {"First try", "Second try", "Final try"}, eventNames[] = {"100m Dash", "Long Jump", "Javelin", "110m Hurdles", "Discus"};
	/**
	 * Text positions computed in loadAssets from the font height.
	 */
	int headerY, scoreY, bannerY, playerY, statusY;
	boolean exitRequested, paused, pendingDraw, animating, sandInView = false, thrown = false, skipResults = false, scoresSaved;
	boolean scrollDown;

	/* Drawing */
	Graphics activeGraphics;
	/**
	 * Host that shows the system menu, instructions and text prompts.
	 */
	GameHost midlet;
	Font normalFont;	
	Font titleFont;	
	Font smallFont;	
	/**
	 * Monitor for pause waits; resumeGame notifies it.
	 */
	Object paintLock = new Object();
	/* Used by hideNotify() to recognize the first call */
	private boolean firstHide = true;
	private boolean menuActive = false;

	/**
	 * Creates the frame buffer, score arrays, fonts and sprites, then loads saved records and
	 * enters state 0, the main menu. If any step throws, the rest of the method is skipped and
	 * every field it would have set later stays unset.
	 */
	public void loadAssets() {
		try { 
			GameHost.prepare(24);
			int width = getWidth();
			int height = getHeight();
			buffer = Image.createImage(width, height);
			bufferGraphics = buffer.getGraphics();
			recordScores = new int[5][8];
			recordNames = new String[5][8];
			bestTrialScores = new int[5][8];
			trialScores = new int[5][8];
			rankOrder = new int[5][8];
			rankedPlayers = new int[8];
			rankedScores = new int[8];
			// Every record slot starts as "Ace" with score 0. loadScores then overwrites the slots
			// one by one, as far as the saved data reads.
			for (int i = 0; i < 5; i++)
				for (int j = 0; j < 8; j++) {
					recordScores[i][j] = 0;
					recordNames[i][j] = "Ace";
					trialScores[i][j] = 0;
					bestTrialScores[i][j] = 0;
				}

			// collectGarbage asks GameHost to release memory and then runs System.gc; it is called
			// between the allocations below.
			collectGarbage();
			normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			collectGarbage();
			titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			collectGarbage();
			smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			collectGarbage();
			int charHeight = normalFont.getHeight();
			// The shift binds after the subtraction, so this is (screenHeight - 4 * charHeight) /
			// 2. With screenHeight 208 and charHeight 12 it is 80, which gives bannerY and statusY
			// 104 and playerY 120.
			int topY = screenHeight - 4 * charHeight >> 1;
			headerY = 2;
			scoreY = charHeight + 7;
			bannerY = topY + charHeight * 2;
			playerY = topY + charHeight * 3 + 4;
			statusY = topY + charHeight * 2;
			SoundPlayer.init();

			/* Sprite sheet loading */
			collectGarbage();
			// The sheets are loaded one after another into the same local variable, with
			// collectGarbage between the sprites cut from them.
			Image SPRITESHEET = ResourceStore.loadImage("a");
			groundTile = new Sprite(48, 40, 0, 0, false, 1, SPRITESHEET);
			collectGarbage();
			sandTile = new Sprite(48, 25, 0, 40, false, 1, SPRITESHEET);
			collectGarbage();
			trackTile = new Sprite(48, 21, 0, 65, false, 1, SPRITESHEET);
			collectGarbage();
			fieldTile = new Sprite(48, 28, 0, 85, false, 2, SPRITESHEET);
			collectGarbage();
			SPRITESHEET = ResourceStore.loadImage("b");
			bannerLeft = new Sprite(100, 13, 0, 0, false, 1, SPRITESHEET);
			collectGarbage();
			fallenHurdle = new Sprite(23, 13, 100, 0, false, 1, SPRITESHEET);
			collectGarbage();
			postTile = new Sprite(10, 25, 0, 13, false, 1, SPRITESHEET);
			collectGarbage();
			hurdleSprite = new Sprite(11, 22, 10, 13, false, 1, SPRITESHEET);
			collectGarbage();
			spectatorSprite = new Sprite(13, 19, 21, 13, false, 1, SPRITESHEET);
			collectGarbage();
			runwayEnd = new Sprite(11, 21, 34, 13, false, 1, SPRITESHEET);
			collectGarbage();
			discSprite = new Sprite(7, 5, 45, 13, false, 1, SPRITESHEET);
			collectGarbage();
			discusCircle = new Sprite(72, 21, 51, 13, false, 1, SPRITESHEET);
			collectGarbage();
			throwGauge = new Sprite(20, 20, 94, 38, false, 1, SPRITESHEET);
			collectGarbage();
			arrowBack = new Sprite(9, 7, 0, 54, false, 1, SPRITESHEET);
			arrowIdle = new Sprite(9, 7, 9, 54, false, 1, SPRITESHEET);
			sideArrows = new Sprite(9, 7, 18, 54, true, 2, SPRITESHEET);
			SPRITESHEET = ResourceStore.loadImage("s1");
			javelinRunPoseA = new Sprite(24, 33, 0, 0, true, 6, SPRITESHEET);
			collectGarbage();
			sprintPoseA = new Sprite(24, 33, 0, 33, true, 6, SPRITESHEET);
			collectGarbage();
			SPRITESHEET = ResourceStore.loadImage("s2");
			javelinRunPoseB = new Sprite(24, 33, 0, 0, true, 6, SPRITESHEET);
			collectGarbage();
			sprintPoseB = new Sprite(24, 33, 0, 33, true, 6, SPRITESHEET);
			collectGarbage();
			SPRITESHEET = ResourceStore.loadImage("c2");
			discusThrowPose = new Sprite(26, 32, 182, 0, true, 1, SPRITESHEET);
			javelinThrowPose = new Sprite(26, 32, 208, 0, true, 1, SPRITESHEET);
			throwerAnim = new Sprite(26, 32, 0, 0, true, 7, SPRITESHEET);
			collectGarbage();
			longJumpPose = new Sprite(27, 31, 0, 32, true, 3, SPRITESHEET);
			collectGarbage();
			hurdlePose = new Sprite(27, 31, 108, 32, true, 2, SPRITESHEET);
			startPose = new Sprite(27, 31, 81, 32, true, 1, SPRITESHEET);
			collectGarbage();
			SPRITESHEET = ResourceStore.loadImage("d");
			medalIcons = new Sprite[3];
			medalIcons[0] = new Sprite(15, 18, 0, 0, true, 2, SPRITESHEET);
			medalIcons[1] = new Sprite(15, 18, 30, 0, true, 2, SPRITESHEET);
			medalIcons[2] = new Sprite(15, 18, 60, 0, true, 2, SPRITESHEET);
			targetHit = new int[10];
			distanceMarkers = new int[10];
			// Hurdles stand at world x 100, 200 and so on up to 1000. checkHurdleHit and
			// drawHurdles both read these positions.
			for (int i = 0; i < 10; i++) {
				distanceMarkers[i] = 100 + i*100;
			}
			collectGarbage();
			SPRITESHEET = ResourceStore.loadImage("i");
			titleBanner = new Sprite(101, 25, 0, 0, false, 1, SPRITESHEET);
			subtitleBanner = new Sprite(101, 17, 0, 24, false, 1, SPRITESHEET);

			// Needs recordScores and recordNames, which are allocated above.
			loadScores();
			/* Start the game */
			setState(0, 40);
		} catch (Exception e) {}
	}

	/**
	 * Stores the size and centre in the statics used by the drawing code. loadAssets reads
	 * screenHeight, so construction must come first.
	 */
	TrackMeetCanvas(GameHost midlet) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		this.midlet = midlet;
	}

	void playEffect(int id) {
		SoundPlayer.playEffect(id);
	}
	/***********************************/

	/***
	 * Marks the game as paused.
	 */
	protected void pauseGame() {
		paused = true;
	}
	/***
	 * Resumes execution after pauseGame(). 
	 */
	protected void resumeGame() { 
		// The flag is cleared before notifying, so a waiter that wakes sees paused as false and
		// leaves its loop.
		paused = false;
		synchronized(paintLock){
			paintLock.notifyAll();
		}
	}
	/***
	 * Asks runGame() to quit.
	 */
	protected void requestExit() { 
		exitRequested = true;
	}
	/***
	 * Waits while the game is paused, until it is resumed or an exit is requested.
	 */
	protected void waitWhilePaused(){
		// Waits in 5-second slices, so even without a notify the loop rechecks exitRequested and
		// paused at least that often. An interruption or other exception just ends the wait.
		try{
			while(!exitRequested && paused){
				synchronized(paintLock){
					paintLock.wait(5000);
				}
			}
		}catch(Exception e){}
	}

	/* Canvas's method overrides */
	protected     void hideNotify() {if (!firstHide) {pauseGame();} else {firstHide = false;}} 
	/**
	 * hideNotify skips pausing on its first call only; every later hide pauses. Every show resumes
	 * the game and clears menuActive.
	 */
	protected     void showNotify() {resumeGame(); menuActive = false;} 
	/***********************************/

	void collectGarbage() {
		GameHost.releaseMemory();
		System.gc();
	}

	Image[] getEmptyImages() {
		return new Image[0];
	}

	void onPrepare() {
	}

	/* Game logic */
	/**********/
	private int scaleForEvent(int event, int result) {
		// Converts a raw score to display units: it multiplies by a per-event factor and divides
		// by 256 through >> 8. For example, event 0 with raw 700 gives 700 * 365 = 255500, and
		// 255500 >> 8 = 998. For an event outside 0 to 4 the score is only shifted.
		if (event == 0) result *= 365;
		else if (event == 1) result *= 315;
		else if (event == 2) result *= 358;
		else if (event == 3) result *= 448;
		else if (event == 4) result *= 300;
		return result >> 8;
	}
	/**
	 * Formats by event after scaling: the two races as two two-digit fields split at 60, the long
	 * jump as metres with two-digit centimetres, the javelin as result / 4 metres and the discus
	 * as result / 5 metres. Any other event gives an empty string.
	 */
	public String formatResult(int event, int result) {
		String resultText = "";
		result = scaleForEvent(event, result);
		switch (event) {
		case 0:
		case 3:
			String mins = "", secs = "";
			// For example, scaled 998 gives 998 / 60 = 16 and 998 % 60 = 38, shown as "16:38". A
			// result of 0 shows as "00:00".
			int seconds = result%60;
			int minutes = (result/60);
			if (seconds < 10) {
				secs = "0"+seconds;
			} else {
				secs = ""+seconds;
			}
			if (minutes < 10) {
				mins = "0"+minutes;
			} else {
				mins = ""+minutes;
			}
			resultText = ""+mins+":"+secs;
			break;
		case 2:
			resultText = ""+(result/4)+"m";
			break;
		case 1:
			// The long jump halves the scaled value into centimetres: for example, 1234 becomes
			// 617, shown as "6.17m".
			int length = result >> 1;
			int centimetres = (length%100);
			int metres = (length/100);
			String cmText = "";
			if (centimetres < 10) {
				cmText = "0"+centimetres;
			} else {
				cmText = ""+centimetres;
			}
			resultText = ""+metres+"."+cmText+"m";
			break;
		case 4:
			resultText = ""+(result/5)+"m";
			break;
		}
		return resultText;
	}

	/* Graphics */
	/**********/

	public int drawShadowedText(String str, int color, int shadowColor, int x, int y) {
		// Measures with the font currently set on activeGraphics and draws there, not to a passed
		// Graphics, so callers set activeGraphics and its font first.
		Font f = activeGraphics.getFont();
		int width = f.stringWidth(str);
		int fHeight = f.getHeight();
		int xoff = (width >> 1);
		// The text is centred on x. The outline is always black and is drawn only for a
		// nonzero colour away from the bottom edge. The four outline copies surround the main copy
		// at y+1. Returns the font height so callers can stack lines.
		if ((color > 0) && (y < screenHeight - fHeight-6)) {
			// The four outline copies are drawn in black first, so the coloured copy on top of
			// them stays readable.
			activeGraphics.setColor(0);
			activeGraphics.drawString(str, x-xoff+1, y+1, anchorTopLeft);
			activeGraphics.drawString(str, x-xoff-1, y+1, anchorTopLeft); 
			activeGraphics.drawString(str, x-xoff, y+2, anchorTopLeft);
			activeGraphics.drawString(str, x-xoff, y, anchorTopLeft);
		}
		activeGraphics.setColor(color);
		activeGraphics.drawString(str, x-xoff, y+1, anchorTopLeft);
		return fHeight;
	}

	/* Level drawing */
	/****************/

	public void drawBackground(Graphics g) {
		// Draws three layers from the bottom up, each tiled across the whole width. Ground moves
		// with runDistance, banners with half of it and the field with a quarter, so the nearer
		// layers scroll faster.
		int toY = screenHeight;
		int fontHeight = normalFont.getHeight();
		String scoreString = "";
		// Starting at minus the remainder lines the tiles up with the scroll. For example,
		// runDistance 100 with 48-pixel tiles starts at x -4, then 44, 92 and so on.
		int x = -(runDistance % groundTile.width);
		while (x < screenWidth) {
			groundTile.draw(g, 0, x, toY, anchorBottomLeft);
			x += groundTile.width;
		}
		toY -= groundTile.height;
		x = -((runDistance >> 1) % bannerLeft.width);
		while (x < screenWidth) {
			bannerLeft.draw(g, 0, x, toY, anchorBottomLeft);
			x += bannerLeft.width;
		}
		toY -= bannerLeft.height;
		x = -((runDistance >> 2) % fieldTile.width);
		while (x < screenWidth) {
			fieldTile.draw(g, flipMode, x, toY, anchorBottomLeft);
			x += fieldTile.width;
		}
		// The event strips end at screenHeight - fontHeight + 1, where fontHeight is the font
		// height before this step, so the HUD bar drawn later covers their lowest 3 pixels.
		fontHeight -= 3;
		/* Scene dependent data */
		switch (scene) {
		/* Menu */
		case 0:
			// With scene 0, each call moves the backdrop one pixel, so it drifts with no input.
			runDistance += 1;
			break;
			/* Sprint */
		case 1:
			x = -(runDistance % trackTile.width);
			while (x < screenWidth) {
				trackTile.draw(g, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
				x += trackTile.width;
			}
			// Spectators stand at world x 20 and 1002; the screen x is world x minus runDistance.
			spectatorSprite.draw(activeGraphics, 0, -runDistance+20, screenHeight - fontHeight-3, anchorBottomLeft);
			spectatorSprite.draw(activeGraphics, 0, -runDistance+1002, screenHeight - fontHeight-3, anchorBottomLeft);
			break;
			/* Long jump */
		case 2:
			x = -(runDistance % trackTile.width);
			if (sandInView) {
				/* Draw track */
				while (x < (jumpOffset-trackTile.width)) {
					// Track tiles stop one tile short of jumpOffset, and from there sand fills the
					// rest of the row. The post is drawn at the first sand tile while jumpOffset +
					// 10 is still positive.
					trackTile.draw(activeGraphics, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
					x += trackTile.width;
				}
				lastTrackX = x;
				/* Draw sand */
				while (x < screenWidth) {
					sandTile.draw(activeGraphics, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
					x += trackTile.width;
				}
				if ((jumpOffset+10) > 0) {
					postTile.draw(activeGraphics, 0, lastTrackX, screenHeight-fontHeight, anchorBottomLeft);
				}

				if (state == 203) {
					jumpOffset -= runSpeed;
				} else {
					jumpOffset -= runSpeed;
				}
			} else {
				/* Draw track */
				while (x < screenWidth) {
					trackTile.draw(g, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
					x += trackTile.width;
				}
				// Sand appears once the run passes 96 pixels and the tiling has gone past the
				// right edge. jumpOffset starts at screenWidth minus the overshoot: for example,
				// screenWidth 176 and runDistance 100 give 172.
				if ((runDistance >= 96) && (x > screenWidth)) {
					jumpOffset = (screenWidth - (runDistance - 96));
					sandInView = true;
				}
			}
			break;
			/* Javelin */
		case 3:
			x = -(runDistance % trackTile.width);
			// Runway tiles stop after world x 144, and runwayEnd is drawn at the first tile past
			// that point.
			if (runDistance < screenWidth + 144 + runwayEnd.width) {
				// Each tile is drawn only while its right end, in world x, stays within 144.
				while ((x < screenWidth) && ((runDistance + x)-trackTile.width <= 144)) {
					trackTile.draw(g, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
					x += trackTile.width;
				}
				if (x < screenWidth) {
					runwayEnd.draw(g, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
				}
			}
			break;
			/* Hurdles */
		case 4:
			x = -(runDistance % trackTile.width);
			while (x < screenWidth) {
				trackTile.draw(g, 0, x, screenHeight-fontHeight-2, anchorBottomLeft);
				x += trackTile.width;
			}
			spectatorSprite.draw(g, 0, -runDistance+20, screenHeight - fontHeight-3, anchorBottomLeft);
			spectatorSprite.draw(g, 0, -runDistance+1102, screenHeight - fontHeight-3, anchorBottomLeft);
			break;
			/* Discus */
		case 5:
			discusCircle.draw(g, 0, -runDistance, screenHeight - fontHeight-2, anchorBottomLeft);
			break;
		}		
		
		// Only the event scenes get a HUD: the current player's name and running result from
		// trialScores. An empty scoreString skips the bar.
		if ((scene >= 1) && (scene <= 5)) {
			scoreString = formatResult(eventIndex, trialScores[eventIndex][playerIndex]);
		}
		
		/* HUD */
		if (scoreString.length() > 0) {
			int h = normalFont.getHeight();
			activeGraphics.setColor(0);
			activeGraphics.fillRect(0, screenHeight-h-2, screenWidth, h+2);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(playerNames[playerIndex], 1, screenHeight-1, anchorBottomLeft); 
			activeGraphics.setColor(0xd700);
			activeGraphics.drawString(scoreString, screenWidth-1, screenHeight-1, anchorBottomRight); 
		}
	}

	/* Game logic */
	/*************/


	private void flushFrame() {
		// repaint queues a paint and serviceRepaints blocks until it has run, so the buffer
		// reaches the screen before the next frame draws into it.
		repaint();
		serviceRepaints();
		Thread.yield();
	}

	/**
	 * Clears every player's current results in all events and returns to the main menu with a
	 * fresh random medal slot. Records and player names are kept.
	 */
	void resetEvent() {
		exitRequested = false;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 8; j++) {
				trialScores[i][j] = 0;
			}
		setState(0, 5);
		scene = 0;
		runDistance = 0;
		menuCursor = 0;
		highlightSlot = nextRandom()%3;
		flushFrame();
	}

	// Runs frames until a key is pressed
	void runUntilKey() {
		// Clearing lastKey first means a key pressed before this point is dropped. Frames run
		// until keyPressed stores a new key or an exit is requested.
		lastKey = 0;
		while ((lastKey == 0) && !exitRequested) {
			runFrame();
		}
	}
	/**
	 * One tick: waits out a pause, advances the state, draws, shows the frame, then sleeps on
	 * inputLock for the rest of a 50 ms frame. A key press notifies inputLock and ends the sleep
	 * early. The result tells whether a key is waiting.
	 */
	boolean runFrame() {
		if (exitRequested)
			return false;
		if(paused)
			waitWhilePaused();
		long tstart = System.currentTimeMillis();
		updateState();
		drawFrame();
		flushFrame();
		serviceRepaints();
		/* Frame rate control */
		long dt = System.currentTimeMillis() - tstart;
		// A frame shorter than one clock step may read as 0, so it counts as a full step. For
		// example, with 10 ms steps a frame that reads 0 ms sleeps 40 ms, not 50.
		dt = dt < timerResolution ? timerResolution : dt;
		long sleeptime =  50L - dt;
		if (sleeptime < 0)
			sleeptime = 0;
		if(sleeptime > 0){
			synchronized(inputLock) {
				try{
					inputLock.wait(sleeptime);
				}catch(Exception e){}
			}
		}
		return lastKey != 0;
	}

	/* Input logic */
	/**************/

	private boolean waitForKeyTimeout(int timeout) throws Exception {
		if(paused)
			waitWhilePaused();
		lastKey = 0;
		synchronized (inputLock) {
			inputLock.wait(timeout);
		}
		if(paused)
			waitWhilePaused();
		return lastKey != 0;
	}
	/**
	 * Shared by runFrame's frame sleep and keyPressed's notify.
	 */
	Object inputLock = new Object();
	/**
	 * Raw code of the first key since the last clear, 0 if none. Later keys are ignored until the
	 * loop clears it, so one key is handled per wait.
	 */
	int lastKey;
	int lastGameAction;
	/**
	 * A key that ResourceStore treats as the menu key pauses the game, asks the host to show its
	 * menu and discards any pending key. Any other key is stored only if none is pending, and in
	 * every case it wakes the frame sleep.
	 */
	protected void keyPressed(int k) {
		if (ResourceStore.isMenuKey(k)) {
			menuActive = true;
			pauseGame();
			midlet.showMenu(this);
			lastGameAction = 0;
			lastKey = 0;
		} else {
			if (lastKey == 0) {
				lastKey = k;
				lastGameAction = getGameAction(k);
			}
			synchronized (inputLock) {
				inputLock.notifyAll();
			}
		}
	}
	/* Utility functions */
	/*********************/
	public void setState(int toState, int timer) {	
		// Sets the state and its countdown together; updateState ticks the countdown once per
		// frame.
		state = toState;
		stateTimer = timer;
	}
	static int nextRandom() {
		// The unsigned shift drops the sign bit, so the value is 0 to 2^31 - 1 and a following % n
		// is never negative.
		return random.nextInt() >>> 1;
	}

	/**
	 * Merges the nonzero results of the first playerCount players for evt into that event's
	 * 8-entry table, one slot per player. Field events keep the highest scores first; sprint (0)
	 * and hurdles (3) keep the lowest times first and treat empty (0) slots as worst. Later
	 * entries shift down one place, so the last one drops off.
	 */
	private void insertRecord(int evt) {
		int score;
		String name;
		for (int i = 0; i < 8; i++) {
			if (i >= playerCount) {
				return;
			}
			score = trialScores[evt][i];
			name = playerNames[i];
			if (score != 0) {
				boolean inserted = false;
				for (int j = 0; j < recordScores[evt].length; j++) {
					if (inserted) break;
					if ((evt != 0) && (evt != 3)) {
						// <= puts a new score ahead of an equal one. For example, with a table of
						// 500, 400, 0 and a score of 450, index 1 is the first slot at or below
						// 450, so 400 and the rest move down and 450 takes index 1.
						if (recordScores[evt][j] <= score) {
							for (int k = recordScores[evt].length-1; k > j; k--) {
								recordScores[evt][k] = recordScores[evt][k-1];
								recordNames[evt][k] = recordNames[evt][k-1];
							}											
							recordNames[evt][j] = name;
							recordScores[evt][j] = score;
							break;
						}
					} else {
						// For times, the first slot that is slower, equal or empty takes the
						// entry. For example, with a table of 300, 0 and a time of 280, the entry
						// goes to index 0.
						if ((recordScores[evt][j] >= score) || (recordScores[evt][j] == 0)) {
							for (int k = recordScores[evt].length-1; k > j; k--) {
								recordScores[evt][k] = recordScores[evt][k-1];
								recordNames[evt][k] = recordNames[evt][k-1];
							}											
							recordNames[evt][j] = name;
							recordScores[evt][j] = score;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Writes all 5 by 8 records, event by event, as a UTF name followed by an int score, and
	 * stores the bytes under "Scores". scoresSaved becomes true after the attempt whatever its
	 * outcome; result screens show the key prompt only once it is set.
	 */
	private void saveScores() {
		scoresSaved = false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < recordScores[i].length; j++) {
					dos.writeUTF(recordNames[i][j]);
					dos.writeInt(recordScores[i][j]);
				}
			}
			byte[] payload = baos.toByteArray();					
			ResourceStore.save("Scores", payload);
		} catch (Exception e) { }
		scoresSaved = true;
	}

	/**
	 * Reads the layout saveScores writes, in the same order. If loading or reading throws, the
	 * slots not yet read keep their defaults.
	 */
	private void loadScores() {
		try {
			byte[] payload = ResourceStore.load("Scores");
			ByteArrayInputStream bais = new ByteArrayInputStream(payload);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < recordScores[i].length; j++) {
					recordNames[i][j] = dis.readUTF();
					recordScores[i][j] = dis.readInt();
				}
			}
		} catch (Exception e) { }
	}

	/* Input handlers */
	/******************/
	/* Trigger inputs; key codes: 0 up, 1 down, 2 left, 3 right, 4 fire */

	public void handleSpinTap(int btn) {
		// Only up, left and right count. The key must match the highlighted medal: slot 0 needs
		// left, slot 1 up, slot 2 right. A correct key plays tone 8+runSpeed and raises the
		// speed to at most 5. A wrong key plays sound 14 and resets speed to 1.
		if ((btn == 0) || (btn == 2) || (btn == 3)) {
			// Only the slot decides which key counts; a fire or down key never reaches this
			// switch.
			switch (highlightSlot) {
			case 0:
				if (btn == 2) {
					// For example, at runSpeed 3 a correct tap plays sound 11 and raises the speed
					// to 4.
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}
				break;
			case 1:
				if (btn == 0) {
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}
				break;
			case 2:
				if (btn == 3) {
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}	
				break;
			}
			if (runSpeed > 5) runSpeed = 5;
			int prevSlot = highlightSlot;
			// Draws again until a different slot comes up, so the key needed next always differs
			// from the one just pressed.
			while (prevSlot == highlightSlot) {
				highlightSlot = nextRandom()%3;
			}
			// A valid key, right or wrong, restarts the idle count used by checkDistance and
			// checkRunEnd.
			stallCounter = 0;
		}
	}

	/**
	 * Before pos is reached, speed decays. After 10-runSpeed frames without a correct tap,
	 * runSpeed drops by one but never below 1. For example, speed 5 decays every 5 frames.
	 */
	public boolean checkDistance(int pos) {
		// The test is strictly greater, so standing exactly on pos still counts as not there yet.
		if (runDistance > pos) { 
			return true;
		} else {
			stallCounter += 1;
			if (stallCounter >= 10-runSpeed) {
				if (runSpeed > 1) runSpeed -= 1;
				stallCounter = 0;
			}
			return false;
		}
	}

	public void handleRunTap(int btn) {
		// Same rule as handleSpinTap: left for slot 0, up for slot 1, right for slot 2.
		if ((btn == 0) || (btn == 2) || (btn == 3)) {
			// Same check as handleSpinTap; all running events share it.
			switch (highlightSlot) {
			case 0:
				if (btn == 2) {
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}
				break;
			case 1:
				if (btn == 0) {
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}
				break;
			case 2:
				if (btn == 3) {
					SoundPlayer.play(8+runSpeed);
					runSpeed += 1;
				} else {
					SoundPlayer.play(14);
					runSpeed = 1;
				}	
				break;
			}
			if (runSpeed > 5) runSpeed = 5;
			int prevSlot = highlightSlot;
			// As in handleSpinTap, the next key needed always differs from the last one.
			while (prevSlot == highlightSlot) {
				highlightSlot = nextRandom()%3;
			}
			stallCounter = 0;
		}
	}
	/**
	 * athleteX = 8 + 3*runSpeed, so a faster runner is drawn further right (11..23). Once past
	 * pos, a stopping event ends at once. Otherwise speed drops by one per frame until it reaches
	 * 0, and only then does the method return true, so runners coast past the finish.
	 */
	public boolean checkRunEnd(int pos, boolean hasStopped) {
		athleteX = 8+runSpeed*3;
		// The test uses the athlete's front. For example, pos 1000 at speed 5 gives athleteX 23,
		// so the finish counts once runDistance is above 987.
		if (runDistance > (pos+10-athleteX)) {
			if (hasStopped) {
				return true;
			} else {
				runSpeed -= 1;
				if (runSpeed < 1) {
					runSpeed = 0;
					return true;
				} else {
					return false;
				}
			}
		} else {
			stallCounter += 1;
			if (stallCounter >= 10-runSpeed) {
				if (runSpeed > 1) runSpeed -= 1;
				stallCounter = 0;
			}
			return false;
		}
	}

	public void checkHurdleHit() {
		// Skips the check for the first 75 pixels of the run, before the first hurdle at world 100
		// is near.
		if (runDistance < 76) {
			return;
		}
		// Compares the athlete's world x with each hurdle. Within 3 pixels of a standing hurdle,
		// unless mid-jump (actionPhase 3), the hurdle falls, 20 is added to the time and the speed
		// drops to 1. The loop returns at the first hurdle in range, knocked or not.
		int worldX = runDistance+athleteX;
		for (int i = 0; i < 10; i++) {
			if (Math.abs(distanceMarkers[i]-worldX) < 4) {
				if ((targetHit[i] == 0) && (actionPhase != 3)) {
					targetHit[i] = 1;
					trialScores[eventIndex][playerIndex] += 20;
					runSpeed = 1;
					SoundPlayer.play(2);
					playEffect(60);
				}
				return;
			}
		}
	}
	/* Stepped animation update */

	public void advanceAnimation() {
		// Advances the frame for the current event. The running events loop frames 0 to 11 while
		// running, and drawAthlete splits them across two 6-frame sprites.
		switch (eventIndex) {
		case 0:
		case 1:
		case 3:
			switch (actionPhase) {
			case 0:
				break;
			case 1:
				animFrame += 1;
				if (animFrame > 11) animFrame = 0;
				break;
			case 3:		
				break;
			}
			break;
		case 2:
			// During the javelin run-up, the tip follows the arm: markerX is athleteX + 9 at frame
			// 6 and athleteX + 14 at frames 0, 9 and 11, with steps in between.
			if (actionPhase == 1) {
				animFrame += 1;
				if (animFrame > 11) animFrame = 0;
				switch (animFrame) {
				case 1:
				case 10:
					markerX = athleteX+13;
					break;
				case 2:
				case 8:
					markerX = athleteX+12;
					break;
				case 3:
				case 7:
					markerX = athleteX+11;
					break;
				case 4:
				case 5:
					markerX = athleteX+10;
					break;
				case 6:
					markerX = athleteX+9;
					break;
				default:
					markerX = athleteX+14;
					break;
				}
			}
			if (actionPhase == 2) {
				// The throw pose always uses frame 0.
				animFrame = 0;
			}
			break;
		// Discus spin: the frame advances once every max(1, 4-runSpeed) updates, over the
		// thrower's 7 frames 0..6.
		case 4:
			switch (actionPhase) {
			case 0:
				animTick = 0;
				break;
			default:
				animTick += 1;
				if (animTick > 3-runSpeed) { 
					animTick = 0;
					animFrame += 1;
					if (animFrame > 6) animFrame = 0;
				}
				break;
			}
			break;
		}
	}

	/* Menus */
	/********/

	/* Moving on from the event list, a try or an event's results */

	public void proceed(int index) {
		// Moves on after a finished screen. Index 0 comes from the event list: row 5 returns to
		// the main menu and any other row starts that event. Index 1 ends a try, and index 2
		// leaves an event's results.
		switch (index) {
		case 0:
			switch (menuCursor) {
			/* Main menu */
			case 5:
				setState(0,3);
				menuCursor = 0;
				break;
			default:
				startEvent(menuCursor);
				break;
			}
			break;
		// Practice goes straight to the retry menu. Single events and tournaments keep each
		// player's best try and move to the next player. The field events then run three rounds of
		// all players; the two races run one.
		case 1:/* Try and proceed to next player/event - Includes tally of results */
			switch (gameMode) {
			case 0:
				menuCursor = 0;
				setState(1000, 3);
				break;
			case 1: 
			case 2:
				/* Save scores */
				if ((trialScores[eventIndex][playerIndex] > 0) && (bestTrialScores[eventIndex][playerIndex] < trialScores[eventIndex][playerIndex])) {
					// A best is replaced only by a larger nonzero score, even in the races, where
					// trialScores holds a time.
					bestTrialScores[eventIndex][playerIndex] = trialScores[eventIndex][playerIndex];
				}
				if (playerIndex < playerCount-1) {
					playerIndex += 1;/* Next player */
					startEvent(eventIndex);
					break;
				} else {
					/* Get another round */
					if ((eventIndex == 0) || (eventIndex == 3)) {
						// 100m sprint and hurdles
					} else {
						// roundIndex counts finished rounds; reaching 3 falls through to scoring.
						roundIndex += 1;
						if (roundIndex < 3) {
							playerIndex = 0;
							startEvent(eventIndex);
							break;
						}
					}
					/* We're done with the event */
					for (int i = 0; i < 8; i++) {
						// The bests replace the current scores, so sorting, points, records and
						// the results table all see each player's best. The bests are then cleared
						// for the next event.
						trialScores[eventIndex][i] = bestTrialScores[eventIndex][i];
					}			
					for (int i = 0; i < 8; i++) {
						bestTrialScores[eventIndex][i] = 0;
					}
					/* Sort the player list and award ranking points */

					sortLanes();
					// Awards 3, 2 and 1 points down the ranking. updateRanks gives the same points
					// to everyone tied with place i and returns the first index after the tie. A
					// two-way tie uses up the next award: two players tied first both get 3, and
					// the next player gets 1. A tie of three or more while awarding 3 or 2 ends
					// the awards there.
					int points = 3;
					for (int i = 0, j = 0, tieEnd; (i < playerCount) && (points > 0); i = j, points--) {
						tieEnd = updateRanks(i, points);
						if (tieEnd == (++j)) {
							continue;
						}
						if (points == 3 || points == 2) {
							if (tieEnd-j >= 2) {
								break;
							}
							points -= 1;
						}
						j = tieEnd;
					}
					// Record insertion reads trialScores, which now holds the bests.
					insertRecord(eventIndex);
					scrollOffset = 0;
					scrollDown = false;
					scrollDelay = 15;
					setState(1003, 3);
					roundIndex = 0;
					// Single events save at once. In a tournament, state 1003 saves when its timer
					// runs out.
					if (gameMode != 2) {
						scoresSaved = false;
						saveScores();
					}
					menuCursor = 0;
					break;
				}
			}
			break;
		case 2:
			switch (gameMode) {
			case 1:
				setState(1001, 3);
				break;
			case 2:
				/* Pick next event */
				eventIndex += 1;
				// After the fifth event the tournament ends: standings are sorted and the
				// best-results screen, state 5002, follows.
				if (eventIndex > 4) { 
					/* Sort the players' ranks by their respective match scores */
					eventIndex = 0;
					// Bubble sort over all 8 slots by points, highest first, carrying the player
					// indices along. The strict comparison never swaps equal totals, so tied
					// players keep their order.
					for (int i = 0; i < 8; i++) for (int j = 0; j < 7; j++) {
						if (rankedScores[j] < rankedScores[j+1]) {
							int tmp = rankedScores[j+1];
							rankedScores[j+1] = rankedScores[j];
							rankedScores[j] = tmp;
							tmp = rankedPlayers[j+1];
							rankedPlayers[j+1] = rankedPlayers[j];
							rankedPlayers[j] = tmp;
						}
					}
					scrollOffset = 0;
					scrollDown = false;
					scrollDelay = 15;
					setState(5002, 20);
					break;
				}
				playerIndex = 0;
				startEvent(eventIndex);
				break;
			}
			break;
		}
	}

	/**
	 * Adds add points to the player ranked at start and to each following player with an identical
	 * result, stopping at the first different result or at playerCount; it returns the stopping
	 * index. For example, results ranked 50, 50, 40 with start 0 give points to the first two and
	 * return 2.
	 */
	private int updateRanks(int start, int add) {
		try {
			rankedScores[rankOrder[eventIndex][start]] += add;
		} catch (Exception e) {
			System.out.print(":::::");
			e.printStackTrace();
			System.out.println("1! "+eventIndex+" "+start);
			System.out.println(rankOrder[eventIndex][start]);
			System.out.println("---");
		}
		int k;
		for (k = start+1; k < playerCount; k++) {
			try {
				if (trialScores[eventIndex][rankOrder[eventIndex][start]] != 
					trialScores[eventIndex][rankOrder[eventIndex][k]]) {
					break;
				}
				rankedScores[rankOrder[eventIndex][k]] += add;
			} catch (Exception e) {
				System.out.print(":::::");
				e.printStackTrace();
				System.out.println("2! "+eventIndex+" "+start+" "+k);
				System.out.println(rankOrder[eventIndex][start]);
				System.out.println(rankOrder[eventIndex][k]);
				System.out.println("---");
			}
		}
		return k;
	}

	/**
	 * Rebuilds rankOrder for the current event as a bubble sort of player indices over all 8
	 * slots: lowest first for sprint and hurdles, highest first otherwise.
	 */
	public void sortLanes() {
		for (int i = 0; i < 8; i++) {
			rankOrder[eventIndex][i] = i;
		}	
		switch (eventIndex) {
		case 0:
		case 3:
			/* Sort with minimum value on top */
			for (int i = 0; i < 8; i++) for (int j = 0; j < 7; j++) {
				// A swap needs the lower entry to be nonzero, so a zero result is never moved
				// upward.
				if ((trialScores[eventIndex][rankOrder[eventIndex][j]] > trialScores[eventIndex][rankOrder[eventIndex][j+1]]) &&
						(trialScores[eventIndex][rankOrder[eventIndex][j+1]] > 0)) {
					int tmp = rankOrder[eventIndex][j+1];
					rankOrder[eventIndex][j+1] = rankOrder[eventIndex][j];
					rankOrder[eventIndex][j] = tmp;
				}
			}
			break;
		default:
			/* Sort with maximum value on top */
			for (int i = 0; i < 8; i++) for (int j = 0; j < 7; j++) {
				if ((trialScores[eventIndex][rankOrder[eventIndex][j]] < trialScores[eventIndex][rankOrder[eventIndex][j+1]]) &&
						(trialScores[eventIndex][rankOrder[eventIndex][j+1]] > 0)) {
					int tmp = rankOrder[eventIndex][j+1];
					rankOrder[eventIndex][j+1] = rankOrder[eventIndex][j];
					rankOrder[eventIndex][j] = tmp;
				}
			}
			break;
		}
	}
	/* Sprite blinking (one range shared by all) */
	/*********************************************/	
	public void tickBlink() {
		blinkCycle -= 1;
		if (blinkCycle < 0) {
			blinkCycle = 10;
		}
	}

	/* Event setup and updates */
	/***************************/
	public void startEvent(int evt) {
		// Prepares one try of evt for the current player: the intro state (evt + 1) * 100, for
		// example 300 for the javelin, a zeroed score and scroll, a standing athlete at x 10,
		// scene evt + 1 and every hurdle standing.
		setState((1+evt)*100, 5);
		if ((roundIndex < 0) && (roundIndex > 2)) {
			roundIndex = 0;
		}
		thrown = false;
		sandInView = false;
		animFrame = 0;
		actionPhase = 0;
		athleteX = 10;
		// The athlete's feet sit 17 pixels above the bottom edge, for example at y 191 on a
		// 208-pixel screen.
		baseY = screenHeight-23+6;
		eventIndex = evt;
		trialScores[evt][playerIndex] = 0;
		runDistance = 0;
		scene = 1+evt;

		/* Sprite centering */
		markerX = athleteX+13;		
		markerY = baseY-29;		
		for (int i = 0; i < 10; i++) {
			targetHit[i] = 0;
		}
	}

	/**
	 * Per-frame logic keyed on state. Intro and end screens only advance the blink, countdown
	 * states wait for stateTimer, and action states move the athlete and build the score. It runs
	 * before drawFrame every frame, and its last step ticks stateTimer down.
	 */
	public void updateState() {
		switch (state) {
			/* Reset player index */
		case 1:
			// Keeps playerIndex at 0 while the event list is showing.
			playerIndex = 0;
			break;
		case 100:
		case 105:
		case 200:
		case 202:
		case 204:
		case 300:
		case 302:
		case 305:
		case 400:
		case 405:
		case 500:
		case 502:
		case 504:
			tickBlink();
			break;
		case 101:
			// Countdown: 101, then 102 ("Ready"), then 103 ("Get set"), then 104, about 10 frames
			// apart; 104 starts the run at speed 1.
			if (stateTimer < 1) {setState(102, 10); SoundPlayer.play(15);}
			break;
		case 102:
			if (stateTimer < 1) {setState(103, 10); SoundPlayer.play(15);}
			break;
		case 103:
			if (stateTimer < 1) {actionPhase = 1; runSpeed = 1; setState(104, 10); SoundPlayer.play(7);}
			break;
		case 104:
			advanceAnimation();
			// The race score is a time, so 2 is added every frame and a slower run scores more.
			trialScores[eventIndex][playerIndex] += 2;
			runDistance += runSpeed;

			// The finish is at world 1000. Coasting after the line ends the race only when the
			// speed reaches 0, and the time keeps counting until then.
			if (checkRunEnd(1000, false)) {
				SoundPlayer.play(19);
				setState(105,10);
			}
			break;
			/* Freeze player and proceed out of jump */
		case 201:
			// The run-up ends at world 186 with hasStopped set, so reaching it without taking off
			// ends at once in state 202, which shows the foul text.
			advanceAnimation();
			runDistance += runSpeed;
			if (checkRunEnd(186, true)) {
				runSpeed = 0;
				setState(202,10);
				SoundPlayer.play(6);
			}
			break;
			/* Proceed out of jump in held state */
		case 203:					
			// Phase 0 lifts the athlete one pixel per frame until the timer set from the take-off
			// speed runs out. Phase 1 hangs and phase 2 descends, each with a timer of take-off
			// speed + 5, so a faster take-off gives a higher and longer jump. Landing stops the
			// scroll.
			switch (animFrame) {
			case 0:
				baseY -= 1;
				if (stateTimer < 1) {
					animFrame = 1;
					stateTimer = aimAngle + 5;
				}
				break;
			case 1:
				if (stateTimer < 1) {
					animFrame = 2;
					stateTimer = aimAngle + 5;
				}
				break;
			case 2:
				if (!inPosition) baseY += 1;
				if (stateTimer < 1) {
					setState(204, 10);
					SoundPlayer.play(5);
					playEffect(50);
					runSpeed = 0;
				}
				break;
			}
			runDistance += runSpeed;
			// Distance is added only once the athlete is past world x 186, the same point
			// checkRunEnd uses in state 201.
			if (runDistance+athleteX >= 186) {
				// Each airborne frame past the board adds 10 per speed unit plus 0 to 9 at random;
				// for example, speed 5 adds 50 to 59.
				trialScores[eventIndex][playerIndex] += 10*runSpeed+nextRandom()%10;
			}
			break;
		case 301:
			advanceAnimation();
			runDistance += runSpeed;
			// The run-up limit is world 232. Reaching it without aiming ends in state 302, the
			// foul screen.
			if (checkRunEnd(232, true)) {
				setState(302,10);
				SoundPlayer.play(6);
				runSpeed = 0;
			}
			break;
		case 303:
			advanceAnimation();
			runDistance += runSpeed;
			// The athlete keeps running while aiming, and crossing world 240 before fire is also a
			// foul.
			if (runDistance+athleteX > 240) {
				setState(302,10);
				SoundPlayer.play(6);
				runSpeed = 0;
			}
			// The aim moves one step per frame between 35 and 55 and turns at each end, so arcX
			// and arcY stay in range.
			if (animTick > 0) {
				aimAngle += 1;
				if (aimAngle >= 55) {
					animTick = 0;
				}
			} else {
				aimAngle -= 1;
				if (aimAngle <= 35) {
					animTick = 1;
				}
			}
			break;
		case 304:
			// verticalSpeed is the javelin's vertical speed. It rises while negative and grows by
			// one per frame up to 6, so the javelin falls once the offset turns positive.
			if (verticalSpeed < 0) { 
				markerY -= 1;		
			} else {
				markerY += 1;
			}
			if (verticalSpeed < 6) verticalSpeed += 1;
			// The javelin lands once markerY is greater than screenHeight - 22; on a 208-pixel
			// screen that is markerY 187.
			if (markerY > (screenHeight-25-1)+4) {
				setState(305, 10); 
				SoundPlayer.play(5);
				playEffect(50); 
				runSpeed = 0;
			}
			// With runSpeed 0 the javelin moves across the screen by releaseSpeed (the speed at
			// release). Once it passes x 40 the speed moves into runSpeed and the backdrop
			// scrolls instead.
			if (runSpeed == 0) {
				if (markerX > 40) {
					runSpeed = releaseSpeed;
					releaseSpeed = 0;
				} else {
					markerX += releaseSpeed;
				}
				// Distance counts only beyond world 180. While the javelin moves on screen, its
				// world x is runDistance + markerX, and afterwards runDistance alone is compared.
				// Each counted frame adds runSpeed, which is 0 on frames where only markerX moves.
				if (runDistance+(markerX) > 180) {
					trialScores[eventIndex][playerIndex] += runSpeed;
				}
			} else {
				if (runDistance > 180) {
					trialScores[eventIndex][playerIndex] += runSpeed;
				}
			}
			runDistance += runSpeed;
			// athleteX moves back by the scroll amount, so the thrower stays at the same world x
			// while the view follows the javelin.
			athleteX -= runSpeed;
			advanceAnimation();
			break;
		case 401:
			if (stateTimer < 1) {setState(402, 10); SoundPlayer.play(15);}
			break;
		case 402:
			if (stateTimer < 1) {setState(403, 10); SoundPlayer.play(15);}
			break;
		case 403:
			if (stateTimer < 1) {actionPhase = 1; runSpeed = 1; setState(404, 10); SoundPlayer.play(7);}
			break;
		case 404:
			advanceAnimation();
			// As in the sprint, the score is a time growing by 2 per frame; knocked hurdles add
			// more through checkHurdleHit.
			trialScores[eventIndex][playerIndex] += 2;
			checkHurdleHit();

			runDistance += runSpeed;
			// Phase 3 is a hurdle jump, started with stateTimer 36 by fire. It shows frame 0 until
			// the timer drops below 33 and frame 1 from 32 to 30; below 30 the athlete is back to
			// running and the timer is cleared.
			if (actionPhase > 2) {
				/* Handle jump stutter */
				if (stateTimer < 30) {
					actionPhase = 1;
					stateTimer = 0;
				} else if (stateTimer < 33) {
					animFrame = 1;
				}
			}
			// The finish is at world 1100, past the last hurdle at 1000.
			if (checkRunEnd(1100, false)) {
				setState(405,10);
				SoundPlayer.play(19);
			}
			break;
		case 501:
			// runDistance grows one pixel each time the spin frame changes, so spinning faster
			// moves the thrower toward the line at world 58. Passing it before release is the foul
			// of state 502.
			int startFrame = animFrame;
			advanceAnimation();
			if (startFrame != animFrame) runDistance += 1;
			if (checkDistance(58)) {
				setState(502,10);
				SoundPlayer.play(6);
				runSpeed = 0;
			}
			break;
		case 503:
			// The disc moves in sixteenths of a pixel: verticalSpeed starts at -60 and gains 6 per
			// frame, and markerY moves by verticalSpeed >> 4. For example, -60 >> 4 lifts it 4
			// pixels, and it stops rising after 10 frames.
			markerY += (verticalSpeed>>4);
			verticalSpeed += 6;

			// Clamped to the landing line so the disc rests exactly on the ground.
			if (markerY >= (screenHeight-26)+4) {
				markerY = (screenHeight-26)+4;
				setState(504, 10); 
				SoundPlayer.play(7);
				playEffect(50); runSpeed = 0;
			}
			// Score counts only past world 58. Each frame adds runSpeed times 3, 2 or 1 at random,
			// plus 0 or 1.
			if (runDistance > 58) {
				trialScores[eventIndex][playerIndex] += runSpeed*(3-nextRandom()%3)+nextRandom()%2;
			}
			// The disc flies 1.5 times the run speed. For example, runSpeed 3 gives 3 + 1 = 4
			// pixels per frame.
			runDistance += runSpeed+(runSpeed>>1);
			// athleteX moves back by the same amount, keeping the thrower at the same world x.
			athleteX -= runSpeed+(runSpeed>>1);
			break;

			/* Assign names */
		case 1002:
			// Each active player's name becomes the value midlet.promptText returns for a prompt
			// such as "Rename players: 1" and the current name. Afterwards this canvas is made
			// current again and the current mode's setup menu returns.
			playerIndex = 0;
			while (playerIndex < playerCount) {
				menuActive = true;
				playerNames[playerIndex] = midlet.promptText(pauseMenuItems[4] + ": " + (playerIndex+1), playerNames[playerIndex]);
				playerIndex++;
			}
			Start.display.setCurrent(this);
			if (gameMode == 1) {
				setState(1001,3);
			} else {
				setState(1004,3);
			}
			break;
			/* Wait and display event/final results */
		case 1003:
		case 5001:
			// Scrolls the list up until its last row is above the footer, pauses 5 frames, scrolls
			// back to 0 and repeats; a list that already fits never moves.
			if (scrollDelay < 1) {
				if (!scrollDown) {
					if ((scrollOffset+((1+playerCount)*normalFont.getHeight())) > (screenHeight-normalFont.getHeight()-8)) {
						scrollOffset -= 1;
					} else { 
						scrollDelay = 5;
						scrollDown = true;
					}
				} else {
					if (scrollOffset < 0) {
						scrollOffset += 1;
					} else {
						scrollDelay = 5;
						scrollDown = false;
					}
				}
			} else {
				scrollDelay -= 1;
			}
			tickBlink();
			// In a tournament the save runs when the timer first runs out. Setting the timer to
			// 10000 keeps it from running again for that many frames.
			if (stateTimer < 1) {
				if (gameMode == 2) {
					skipResults = false;
					scoresSaved = false;
					saveScores();
					stateTimer = 10000;
				}
			}
			break;
			/* View record scores */
		case 5000:
			if (scrollDelay < 1) {
				if (!scrollDown) {
					scrollOffset -= 1;
					// Scrolls between a bound derived from the font height and 0, pausing 5 frames
					// at each end. With 12-pixel text it turns at -40 going up and at 0 going
					// down.
					if (scrollOffset < (14-(4*normalFont.getHeight()-4)-arrowBack.height-2)) {
						scrollDelay = 5;
						scrollDown = true;
					}
				} else {
					scrollOffset += 1;
					if (scrollOffset > (-1)) {
						scrollDelay = 5;
						scrollDown = false;
					}
				}
			} else {
				scrollDelay -= 1;
			}
			break;

		case 5002:
			if (scrollDelay < 1) {
				if (!scrollDown) {
					// The list height is 5 events times (2 lines + 5) plus 5; with 12-pixel text
					// that is 5 + 29 * 5 = 150.
					if ((scrollOffset+((5+((normalFont.getHeight()*2)+5)*5))) > (screenHeight-normalFont.getHeight()-8)) {
						scrollOffset -= 1;
					} else { 
						scrollDelay = 15;
						scrollDown = true;
					}
				} else {
					if (scrollOffset < 0) {
						scrollOffset += 1;
					} else {
						scrollDelay = 15;
						scrollDown = false;
					}
				}
			} else {
				scrollDelay -= 1;
			}
			tickBlink();
			break;
		}

		// Only positive timers tick, so stateTimer stops at 0 and a state can rely on it staying
		// there.
		if (stateTimer > 0) stateTimer -= 1;
	}

	/* Game loop */
	/*************/
	public int runGame() {
		// Returns -1 when the loop ended because exitRequested was set, or 0 when an exception
		// ended it.
		try {
			midlet.onGameStart();
			setState(0, 10);
			exitRequested = false;
			while (!exitRequested) {
				runUntilKey();
				// Game actions come first. Keys without one fall back to the keypad: 2, 4, 6 and 8
				// as arrows, 1 and 7 as left, 3 and 9 as right, and 5, star, pound and raw code
				// -11 as fire.
				switch (lastGameAction) {
				case UP:     handleKey(0);   break;
				case LEFT:   handleKey(2);   break;
				case RIGHT:  handleKey(3);   break;
				case DOWN:   handleKey(1);   break;
				case FIRE:   handleKey(4);   break;
				default:
					switch (lastKey) {
					case -11: case KEY_POUND: case KEY_STAR:
						handleKey(4);
						break;
					case KEY_NUM1:
						handleKey(2);
						break;
					case KEY_NUM2:
						handleKey(0);
						break;
					case KEY_NUM3:
						handleKey(3);
						break;
					case KEY_NUM4:
						handleKey(2);
						break;
					case KEY_NUM5:
						handleKey(4);
						break;
					case KEY_NUM6:
						handleKey(3);
						break;
					case KEY_NUM7:
						handleKey(2);
						break;
					case KEY_NUM8:
						handleKey(1);
						break;
					case KEY_NUM9:
						handleKey(3);
						break;
					}
				}
			}
		} catch (Exception ouch) {
		}
		// menuActive is set again once the loop is over.
		menuActive = true;
		return exitRequested ? -1 : 0;
	}

	/* Drawing code */
	/****************/

	public void drawAthlete() {
		// Picks the sprite for the event and actionPhase and draws it bottom-centred at (athleteX,
		// baseY). Run cycles use frames 0 to 5 of one sheet and show frames 6 to 11 as frames 0 to
		// 5 of the second.
		switch (eventIndex) {
		case 0:
		case 3:
			switch (actionPhase) {
			case 0:
			case 1:
				if (animFrame < 6) {
					sprintPoseA.draw(activeGraphics, animFrame, athleteX, baseY, anchorBottomCenter);
				} else {
					sprintPoseB.draw(activeGraphics, animFrame-6, athleteX, baseY, anchorBottomCenter);
				}
				break;
			case 2:
				startPose.draw(activeGraphics, 0, athleteX, baseY, anchorBottomCenter);
				break;
			case 3:
				hurdlePose.draw(activeGraphics, animFrame, athleteX, baseY-5, anchorBottomCenter);
				break;
			}
			break;
		case 1:
			switch (actionPhase) {
			case 0:
			case 1:
				// The long jump clears inPosition while running. In the jump, frame 2 switches to
				// the landing pose once the timer has run out and then keeps it, which also stops
				// state 203 moving baseY down.
				inPosition = false;
				if (animFrame < 6) {
					sprintPoseA.draw(activeGraphics, animFrame, athleteX, baseY, anchorBottomCenter);
				} else {
					sprintPoseB.draw(activeGraphics, animFrame-6, athleteX, baseY, anchorBottomCenter);
				}
				break;
			case 2:
				if (animFrame == 2) {
					if ((inPosition) || (stateTimer < 1)) {
						inPosition = true;
						longJumpPose.draw(activeGraphics, 2, athleteX, baseY-5, anchorBottomCenter);
					} else {
						longJumpPose.draw(activeGraphics, 1, athleteX, baseY-3, anchorBottomCenter);
					}
				} else {
					longJumpPose.draw(activeGraphics, animFrame, athleteX, baseY-3, anchorBottomCenter);
				}
				break;
			}
			break;
		case 2:
			switch (actionPhase) {
			case 0:
			case 1:
				if (animFrame < 6) {
					javelinRunPoseA.draw(activeGraphics, animFrame, athleteX, baseY, anchorBottomCenter);
				} else {
					javelinRunPoseB.draw(activeGraphics, animFrame-6, athleteX, baseY, anchorBottomCenter);
				}
				break;
			case 2:
				javelinThrowPose.draw(activeGraphics, 0, athleteX, baseY, anchorBottomCenter);
				break;
			}
			break;
		case 4:
			switch (actionPhase) {
			case 0: 
			case 1:
				throwerAnim.draw(activeGraphics, animFrame, athleteX, baseY, anchorBottomCenter);
				break;
			case 2:
				discusThrowPose.draw(activeGraphics, 0, athleteX, baseY, anchorBottomCenter);
				break;
			}
			break;
		}
	}

	public void drawPressKey(int y) {
		// When y is exactly the bottom text row that result screens pass, the prompt moves up 9
		// pixels. That also puts it above drawShadowedText's bottom limit, so the outline is
		// drawn.
		if (y == screenHeight-normalFont.getHeight()-1) {
			y -= 9;
		}
		// blinkCycle 0 to 4 gives white text, and 5 to 10 the other colour.
		if (blinkCycle < 5) {
			drawShadowedText(pressAnyKeyText, 0xffffff, 0, centerX, y);
		} else {
			drawShadowedText(pressAnyKeyText, 0xd700, 0xffffff, centerX, y);
		}
	}

	public void drawHurdles() {	
		// Nothing is drawn until the first hurdle is within a screen width. After that all ten are
		// drawn at world x minus runDistance, with fallen ones shown by the fallen sprite.
		if (runDistance < distanceMarkers[0]-screenWidth) {
			return;
		}
		for (int i = 0; i < 10; i++) {
			if (targetHit[i] == 0) {
				hurdleSprite.draw(activeGraphics, 0, (distanceMarkers[i]-runDistance), screenHeight-16+2, anchorBottomLeft);
			}
			else {
				fallenHurdle.draw(activeGraphics, 0, (distanceMarkers[i]-runDistance), screenHeight-16+2, anchorBottomLeft);
			}
		}
	}
	public void drawMedals() {
		// Frame 1 lights the icon for highlightSlot; any other slot value lights none.
		switch (highlightSlot) {
		case 0:
			medalIcons[0].draw(activeGraphics, 1, 0, 0, anchorTopLeft);
			medalIcons[1].draw(activeGraphics, 0, centerX, 0, anchorTopCenter);
			medalIcons[2].draw(activeGraphics, 0, screenWidth, 0, anchorTopRight);
			break;
		case 1:
			medalIcons[0].draw(activeGraphics, 0, 0, 0, anchorTopLeft);
			medalIcons[1].draw(activeGraphics, 1, centerX, 0, anchorTopCenter);
			medalIcons[2].draw(activeGraphics, 0, screenWidth, 0, anchorTopRight);
			break;
		case 2:
			medalIcons[0].draw(activeGraphics, 0, 0, 0, anchorTopLeft);
			medalIcons[1].draw(activeGraphics, 0, centerX, 0, anchorTopCenter);
			medalIcons[2].draw(activeGraphics, 1, screenWidth, 0, anchorTopRight);
			break;
		default:
			medalIcons[0].draw(activeGraphics, 0, 0, 0, anchorTopLeft);
			medalIcons[1].draw(activeGraphics, 0, centerX, 0, anchorTopCenter);
			medalIcons[2].draw(activeGraphics, 0, screenWidth, 0, anchorTopRight);
			break;
		}
	}

	/* Canvas draw function */
	public void paint(Graphics g) {
		// Only copies the finished buffer. Before loadAssets creates it, nothing is drawn.
		if(buffer != null) 
			g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
	}

	private void drawScene(Graphics g) {
		// Plain menu background with arrow icons in both bottom corners; it leaves the colour set
		// to white for the caller.
		g.setColor(0x5fff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		arrowBack.drawAt(g, 1, (screenHeight-1), Graphics.BOTTOM|Graphics.LEFT);
		arrowIdle.drawAt(g, (screenWidth-1), (screenHeight-1), Graphics.BOTTOM|Graphics.RIGHT);
		g.setColor(0xffffff);
	}
	private void drawRainbowBar(Graphics g, int top, int h) {
		// The colour steps up and back down over 14 values, one step per call, which means one
		// step per frame.
		switch(flashIndex){
		case 0: case 13:
			g.setColor(0x7fff);
			break;
		case 1: case 12:
			g.setColor(0x7fff);
			break;
		case 2: case 11:
			g.setColor(0x8fff);
			break;
		case 3: case 10:
			g.setColor(0x9fff);
			break;
		case 4: case 9:
			g.setColor(0xafff);
			break;
		case 5: case 8:
			g.setColor(0xbfff);
			break;
		case 6: case 7:
			g.setColor(0xbfff);
		}
		// The bar starts a pixel above top and is h tall; callers pass one more than the line
		// height.
		g.fillRect(0, top - 1, screenWidth, h);
		flashIndex += 1;
		if (flashIndex > 13) flashIndex = 0;
	}
	/* Draws nothing */
	private void drawPlaceholder(Graphics g, int x, int y, int w, int h, int rgba) {
	}
	/**
	 * Renders the whole frame into the buffer. It resets the clip, clears to white, sets
	 * normalFont, adds the scrolling backdrop for state 20 and states 51 to 999, then draws the
	 * overlay for the current state.
	 */
	public void drawFrame() {
		/* Draw a single frame according to the game state variables */
		activeGraphics = bufferGraphics;
		setClipRect(activeGraphics, 0, 0, screenWidth, screenHeight);
		activeGraphics.setColor(0xffffff);
		activeGraphics.fillRect(0, 0, screenWidth, screenHeight);
		activeGraphics.setFont(normalFont);
		if ((state == 20) || ((state > 50) && (state < 1000))) {
			drawBackground(activeGraphics);
		}
		int h = normalFont.getHeight();
		switch (state) {
		case 0:
		{
			drawScene(activeGraphics);
			// rowY is the bottom of the first row of a block centred on the screen. The bar for
			// row menuCursor spans from rowY + h * (menuCursor - 1) - 1 down to that row's bottom;
			// for example, menuCursor 2 covers the third row.
			int rowY = h + (screenHeight - (5 * h) >> 1) - 1;
			drawRainbowBar(activeGraphics, rowY + h * (menuCursor-1), h + 1);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(menuItems[0], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(menuItems[1], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(menuItems[2], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(menuItems[3], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(menuItems[4], centerX, rowY, anchorBottomCenter);
		}
		break;
		case 1:
		{
			drawScene(activeGraphics);
			int rowY = h + (screenHeight - (6 * h) >> 1) - 4;
			drawRainbowBar(activeGraphics, rowY + h * (menuCursor-1), h + 1);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(eventNames[0], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(eventNames[1], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(eventNames[2], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(eventNames[3], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(eventNames[4], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.setColor(0);
			activeGraphics.drawString(menuItems[5], centerX, rowY, anchorBottomCenter);
		}
		break;
		case 20:
			logoSprite.draw(activeGraphics, 0, centerX, 3, anchorTopCenter);
			break;
		case 100:
		case 400:
			drawAthlete();
			h = activeGraphics.getFont().getHeight();
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(eventNames[eventIndex], 0xffffff, 0x8fff, centerX, headerY);
			drawPressKey(scoreY);
			drawShadowedText(playerNames[playerIndex], 0xffffff, 0x8fff, centerX, playerY);
			break;
		case 101:
		case 401:
			drawAthlete();
			break;
		case 102:
		case 402:
			drawAthlete();
			drawPlaceholder(activeGraphics, 10, 21, (screenWidth-10), (screenHeight-21), -1610612736);
			drawShadowedText(readyText, 0xffffff, 0x8fff, (screenWidth >> 1), statusY);
			break;
		case 103:
		case 403:
			drawAthlete();
			drawPlaceholder(activeGraphics, 10, 21, (screenWidth-10), (screenHeight-21), -1610612736);
			drawShadowedText(getSetText, 0xffffff, 0x8fff, (screenWidth >> 1), statusY);
			break;
		case 104:
			drawAthlete();
			drawMedals();
			// "GO!" shows while the timer set on entering 104 is still above 1.
			if ((stateTimer > 1)) {
				drawPlaceholder(activeGraphics, 10, 21, (screenWidth-10), (screenHeight-21), -1610612736);
				drawShadowedText(goText, 0xffffff, 0x8fff, (screenWidth >> 1), statusY);
			}
			break;
		case 105:
		case 405:
			drawAthlete();
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawPressKey(headerY);
			drawShadowedText(finishedText, 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			break;
		case 200:
		case 500:
			drawAthlete();
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(eventNames[eventIndex], 0xffffff, 0x8fff, (screenWidth >> 1), headerY);
			// Try labels appear only in modes that run several tries.
			if (gameMode > 0) {
				drawShadowedText(tryLabels[roundIndex], 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			}
			drawPressKey(scoreY);
			drawShadowedText(playerNames[playerIndex], 0xffffff, 0x8fff, centerX, playerY);
			break;
		case 201:
			drawAthlete();
			drawMedals();
			break;
		case 202:
			drawAthlete();
			drawPlaceholder(activeGraphics, 5,8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(foulText, 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			drawPressKey(headerY);
			break;
		case 203:
			drawAthlete();
			break;
		case 204:
			drawAthlete();
			drawPlaceholder(activeGraphics, 5,18, (screenWidth-5), (screenHeight-24), -1610612736);
			drawPressKey(headerY);
			break;
		case 300:
			h = activeGraphics.getFont().getHeight();
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(eventNames[eventIndex], 0xffffff, 0x8fff, (screenWidth >> 1), headerY);
			if (gameMode > 0) {
				drawShadowedText(tryLabels[roundIndex], 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			}
			activeGraphics.setColor(0xffb93f);
			// The javelin is two lines, a coloured one and a black one a pixel lower. Both run
			// from markerX + 2 back to markerX - 22, dropping 3 pixels toward the rear.
			activeGraphics.drawLine(markerX+2, markerY, (markerX-22), markerY+3);
			activeGraphics.setColor(0);
			activeGraphics.drawLine(markerX+1, markerY+1, (markerX-23), (markerY+3)+1);			
			drawAthlete();
			drawPressKey(scoreY);
			drawShadowedText(playerNames[playerIndex], 0xffffff, 0x8fff, centerX, playerY);
			break;
		case 301:
			activeGraphics.setColor(0xffb93f);
			activeGraphics.drawLine(markerX+2, markerY, (markerX-22), markerY+3);			
			activeGraphics.setColor(0);
			activeGraphics.drawLine(markerX+1, markerY+1, (markerX-23), (markerY+3)+1);			
			drawAthlete();
			drawMedals();
			break;
		case 302:
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(foulText, 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			activeGraphics.setColor(0xffb93f);
			activeGraphics.drawLine(markerX+2, markerY, (markerX-22), markerY+3);			
			activeGraphics.setColor(0);
			activeGraphics.drawLine(markerX+1, markerY+1, (markerX-23), (markerY+3)+1);
			drawAthlete();
			drawPressKey(headerY);
			break;
		case 303:
			throwGauge.draw(activeGraphics, 0, centerX-10, centerY-9, anchorTopLeft);
			activeGraphics.setColor(0);
			// The gauge needle runs from the gauge's lower-left corner to the arc point for
			// aimAngle, read at index aimAngle - 35.
			activeGraphics.drawLine(centerX-10, centerY+10, centerX-10+arcX[aimAngle-35], centerY-10+arcY[aimAngle-35]);				
			activeGraphics.drawLine(markerX+1, markerY+1, (markerX-23), (markerY+3)+1);			
			drawAthlete();
			drawMedals();
			break;
		case 304:
			activeGraphics.setColor(0xffb93f);
			// The tail's y is markerY - verticalSpeed, so the javelin tilts nose-up while rising
			// and nose-down while falling, by up to 16 and 6 pixels.
			activeGraphics.drawLine(markerX+2, markerY, (markerX-22), markerY-verticalSpeed);			
			activeGraphics.setColor(0);
			activeGraphics.drawLine(markerX+2, markerY+1, (markerX-22), markerY-verticalSpeed+1);

			activeGraphics.setColor(0x5d00);
			// A flat line at ground level, screenHeight - 21, under the javelin.
			activeGraphics.drawLine(markerX+2, (screenHeight-25+4), (markerX-22), (screenHeight-25+4));
			drawAthlete();
			break;
		case 305:
			activeGraphics.setColor(0xffb93f);
			activeGraphics.drawLine(markerX+2, markerY, (markerX-22), markerY-verticalSpeed);			
			activeGraphics.setColor(0);
			activeGraphics.drawLine(markerX+2, markerY+1, (markerX-22), markerY-verticalSpeed+1);			
			activeGraphics.setColor(0x5d00);
			activeGraphics.drawLine(markerX+2, (screenHeight-25+4), (markerX-22), (screenHeight-25+4));
			drawPlaceholder(activeGraphics, 5,18, (screenWidth-5), (screenHeight-24), -1610612736);
			drawPressKey(headerY);
			break;
		case 404:
			drawHurdles();
			drawAthlete();
			drawMedals();
			// The hurdles "GO!" shows while the entry timer of 10 is between 2 and 9.
			if ((stateTimer > 1) && (stateTimer < 10)) {
				drawPlaceholder(activeGraphics, 10, 21, (screenWidth-10), (screenHeight-21), -1610612736);
				drawShadowedText(goText, 0xffffff, 0x8fff, (screenWidth >> 1), centerY-3);
			}
			break;
		case 501:
			drawMedals();
			drawAthlete();
			break;
		case 502:
			drawAthlete();
			drawPlaceholder(activeGraphics, 5, 8, (screenWidth-5), (screenHeight-12), -1610612736);
			drawShadowedText(foulText, 0xffffff, 0x8fff, (screenWidth >> 1), bannerY);
			drawPressKey(headerY);
			break;
		case 503:
			// The disc is centred on the marker, with a short ground line under it at the same
			// level as the javelin's.
			discSprite.drawAt(activeGraphics, markerX, markerY-1, Graphics.HCENTER | Graphics.VCENTER);
			activeGraphics.setColor(0x5d00);
			activeGraphics.drawLine((markerX-3), (screenHeight-25+4), (markerX+3), (screenHeight-25+4));
			drawAthlete();
			break;
		case 504:
			discSprite.drawAt(activeGraphics, markerX, markerY-1, Graphics.HCENTER | Graphics.VCENTER);
			activeGraphics.setColor(0x5d00);
			activeGraphics.drawLine((markerX-3), (screenHeight-25+4), (markerX+3), (screenHeight-25+4));
			drawAthlete();
			drawPlaceholder(activeGraphics, 5,18, (screenWidth-5), (screenHeight-24), -1610612736);
			drawPressKey(headerY);	
			break;
		case 1000:
		{
			drawScene(activeGraphics);
			int rowY = h + (screenHeight - (3 * h) >> 1);
			drawRainbowBar(activeGraphics, rowY + h * (menuCursor-1), h + 1);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(pauseMenuItems[0], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(pauseMenuItems[1], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.setColor(0);
			activeGraphics.drawString(pauseMenuItems[2], centerX, rowY, anchorBottomCenter);
		}
		break;
		case 1001:
		{
			drawScene(activeGraphics);
			subtitleBanner.draw(activeGraphics, 0, centerX, 0, Graphics.TOP | Graphics.HCENTER);
			int rowY = subtitleBanner.getHeight() + 2 + h;
			drawRainbowBar(activeGraphics, rowY + h * (menuCursor-1), h + 1);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(pauseMenuItems[1], centerX, rowY, anchorBottomCenter);
			rowY += h;
			String countText = " "+pauseMenuItems[3]+": "+(playerCount)+" ";
			int halfWidth = activeGraphics.getFont().stringWidth(countText);
			halfWidth = halfWidth >> 1;
			sideArrows.draw(activeGraphics, 0, centerX-halfWidth, rowY-2, anchorBottomRight);
			sideArrows.draw(activeGraphics, 1, centerX+halfWidth, rowY-2, anchorBottomLeft);
			activeGraphics.drawString(countText, centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(pauseMenuItems[4], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.setColor(0);
			activeGraphics.drawString(pauseMenuItems[2], centerX, rowY, anchorBottomCenter);
		}
		break;
		case 1003:
		{
			// Lists players in rankOrder with their formatted results. Rows are offset by
			// scrollOffset and clipped between the title and the arrow row.
			int listTop = normalFont.getHeight();
			drawScene(activeGraphics);
			activeGraphics.setFont(titleFont);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(eventNames[eventIndex], centerX, 0, anchorTopCenter);
			setClipRect(activeGraphics, 0, listTop, screenWidth, screenHeight-listTop-arrowBack.height-2);
			activeGraphics.setFont(normalFont);
			for (int i = 0; i < playerCount; i++) {
				String scoreText = formatResult(eventIndex, trialScores[eventIndex][rankOrder[eventIndex][i]]);
				activeGraphics.drawString((i+1)+". "+playerNames[rankOrder[eventIndex][i]], 0, scrollOffset+((i+1)*normalFont.getHeight()), anchorTopLeft);
				activeGraphics.drawString(scoreText, screenWidth, scrollOffset+((i+1)*normalFont.getHeight()), anchorTopRight);
			}
			// "Saving..." replaces the key prompt until saveScores has finished.
			if (scoresSaved) {
				drawPressKey(screenHeight-h-1);
			} else {
				drawShadowedText(resultHeaders[2], 0xffffff, 0x8fff, centerX, screenHeight-h-1);
			}
		}
		break;
		case 1004:
		{
			drawScene(activeGraphics);
			subtitleBanner.draw(activeGraphics, 0, centerX, 0, Graphics.TOP | Graphics.HCENTER);
			int rowY = subtitleBanner.getHeight() + 2 + h;
			drawRainbowBar(activeGraphics, rowY + h * (menuCursor-1), h + 1);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(pauseMenuItems[5], centerX, rowY, anchorBottomCenter);
			rowY += h;
			String countText = " "+pauseMenuItems[3]+": "+(playerCount)+" ";
			int halfWidth = activeGraphics.getFont().stringWidth(countText);
			halfWidth = halfWidth >> 1;
			sideArrows.draw(activeGraphics, 0, centerX-halfWidth, rowY-2, anchorBottomRight);
			sideArrows.draw(activeGraphics, 1, centerX+halfWidth, rowY-2, anchorBottomLeft);
			activeGraphics.drawString(countText, centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.drawString(pauseMenuItems[4], centerX, rowY, anchorBottomCenter);
			rowY += h;
			activeGraphics.setColor(0);
			activeGraphics.drawString(pauseMenuItems[2], centerX, rowY, anchorBottomCenter);
		}
		break;
		case 5000:
		{
			// Shows the selected event's eight records under the first header. Rows are a fixed 9
			// pixels apart, with 6 extra after the first entry.
			int rowY = normalFont.getHeight();
			activeGraphics.setFont(titleFont);
			drawScene(activeGraphics);
			activeGraphics.setColor(0xffffff);
			String titleText = " "+eventNames[eventIndex]+" ";
			int halfWidth = activeGraphics.getFont().stringWidth(titleText);
			halfWidth = halfWidth >> 1;
			sideArrows.draw(activeGraphics, 0, centerX - halfWidth, 1, anchorTopRight);
			sideArrows.draw(activeGraphics, 1, centerX + halfWidth, 1, anchorTopLeft);
			activeGraphics.drawString(titleText, centerX, 0, anchorTopCenter);
			rowY++;
			setClipRect(activeGraphics, 0, rowY, screenWidth, screenHeight-rowY-arrowBack.height-2);
			activeGraphics.setFont(normalFont);
			for (int i = 0; i < 8; i++) {
				if (i == 0) {
					activeGraphics.drawString(resultHeaders[0], centerX, rowY+scrollOffset, anchorTopCenter);
					rowY += 9;
				}
				activeGraphics.drawString(""+(i+1)+"."+recordNames[eventIndex][i], 5, rowY+scrollOffset, anchorTopLeft);
				String recordText = formatResult(eventIndex, recordScores[eventIndex][i]);
				activeGraphics.drawString(recordText, screenWidth-5, rowY+scrollOffset, anchorTopRight);
				if (i == 0) {
					rowY += 6;
				}
				rowY += 9;
			}
		}
		break;
		case 5001:
		{
			int rowY = normalFont.getHeight();
			drawScene(activeGraphics);
			activeGraphics.setFont(titleFont);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(resultHeaders[1], centerX, 0, anchorTopCenter);
			setClipRect(activeGraphics, 0, rowY, screenWidth, screenHeight-rowY-arrowBack.height-2);
			activeGraphics.setFont(normalFont);
			for (int i = 0; i < playerCount; i++) {
				// Final standings list rankedPlayers with their tournament points, already sorted
				// by proceed.
				activeGraphics.drawString(((i+1))+". "+playerNames[rankedPlayers[i]], 5, rowY+scrollOffset, anchorTopLeft);
				String scoreString = Integer.toString(rankedScores[i]);
				activeGraphics.drawString(scoreString, screenWidth-5, rowY+scrollOffset, anchorTopRight);
				rowY += normalFont.getHeight();
			}
			// Coming from the best-results screen, skipResults is set, so neither the prompt nor
			// "Saving..." appears.
			if (!skipResults) {
				if (scoresSaved) {
					drawPressKey(screenHeight-h-1);
				} else {
					drawShadowedText(resultHeaders[2], 0xffffff, 0x8fff, centerX, screenHeight-h-1);
				}
			}
		}
		break;
		case 5002:
		{
			int lineHeight = normalFont.getHeight();
			drawScene(activeGraphics);
			activeGraphics.setFont(titleFont);
			activeGraphics.setColor(0xffffff);
			activeGraphics.drawString(resultHeaders[3], centerX, 0, anchorTopCenter);
			setClipRect(activeGraphics, 0, lineHeight, screenWidth, screenHeight-lineHeight-arrowBack.height-2);
			activeGraphics.setFont(normalFont);
			int rowY = lineHeight+1;
			for (int i = 0; i < 5; i++) {
				// Each event's winner is rankOrder[i][0], and the shown result is their
				// trialScores entry, which proceed replaced with the player's best.
				String scoreData = formatResult(i, trialScores[i][rankOrder[i][0]]);
				activeGraphics.drawString(eventNames[i], centerX, scrollOffset+rowY, anchorTopCenter); 
				rowY += lineHeight;
				activeGraphics.drawString(playerNames[rankOrder[i][0]]+" ("+scoreData+")", centerX, scrollOffset+rowY, anchorTopCenter);
				rowY += (lineHeight+5);
			}
			drawPressKey(screenHeight-h-1);
		}
		break;
		}
	}

	/* Key codes: 0 up, 1 down, 2 left, 3 right, 4 fire */
	void handleKey(int k) {
		// Applies one key code to the current state; states not listed ignore keys.
		switch (state) {
			/* Main menu */
		case 0:
			switch (k) {
			case 0:
				menuCursor -= 1;
				SoundPlayer.play(17);
				if (menuCursor < 0) {
					menuCursor = 4;
				}
				break;
			case 1:
				SoundPlayer.play(18);
				menuCursor += 1;
				if (menuCursor > 4) {
					menuCursor = 0;
				}
				break;
			// Fire enters the chosen mode. Practice goes straight to the event list with gameMode
			// 0, single event and tournament go to their player setup, hall of fame starts on
			// event 0, and instructions are shown by the host.
			case 4:
				SoundPlayer.play(16);
				switch (menuCursor) {
				case 0:
					setState(1, 3);				
					gameMode = 0;
					flipMode = 0;
					break;
				case 1:
					setState(1001, 3);				
					gameMode = 1;
					flipMode = 1;
					break;
				case 2:
					setState(1004, 3);				
					gameMode = 2;				
					flipMode = 1;
					break;
				case 3:
					eventIndex = 0;
					scrollDelay = 5;
					// Starts at the upper turning point of state 5000's scroll, for example -40
					// with 12-pixel text.
					scrollOffset = (4-(4*normalFont.getHeight()-4));
					setState(5000, 3);
					break;
				case 4:
					menuActive = true;
					midlet.showInstructions();
					break;
				}
				menuCursor = 0;
				break;
			}
			break;
			/* Event selection */
		case 1:
			switch (k) {
			case 0:
				SoundPlayer.play(17);
				menuCursor -= 1;
				if (menuCursor < 0) {
					menuCursor = 5;
				}
				break;
			case 1:
				SoundPlayer.play(18);
				menuCursor += 1;
				if (menuCursor > 5) {
					menuCursor = 0;
				}
				break;
			case 4:
				SoundPlayer.play(16);
				proceed(0);
				break;
			}
			break;
		// Any key leaves state 20 for the main menu.
		case 20:
			setState(0,3);
			break;
			/* Sprint */
		case 100:
			SoundPlayer.play(16);
			// The first key puts the sprinter in the set pose and starts the countdown.
			actionPhase = 2;
			setState(101, 3);
			break;
		case 104:
			handleRunTap(k);
			break;
			/* Event end - proceed */
		case 105:
		case 202:
		case 204:
		case 302:
		case 305:
		case 405:
		case 502:
		case 504:
			// End screens take a key only after stateTimer reaches 0, so keys in the first 10 or
			// so frames are ignored.
			if (stateTimer < 1) proceed(1);
			break;
			/* Long jump */
		case 200:
			// The long jump has no countdown: the first key starts running at speed 1.
			SoundPlayer.play(7);
			actionPhase = 1;
			runSpeed = 1;
			setState(201, 3);
			break;
		case 201:
			handleRunTap(k);
			// Fire also passes through handleRunTap, which ignores it, and then takes off: the
			// current speed becomes aimAngle and the timer of the first jump phase.
			if (k == 4) {
				actionPhase = 2;
				aimAngle = runSpeed;
				animFrame = 0;
				setState(203, runSpeed);
				SoundPlayer.play(4);
			}
			break;
			/* Javelin */
		case 300:
			releaseSpeed = 0;
			actionPhase = 1;
			runSpeed = 1;
			setState(301, 3);
			SoundPlayer.play(7);
			break;
		case 301:
			handleRunTap(k);
			// Aiming is allowed only after 50 pixels of run-up. releaseSpeed keeps the speed at
			// that moment for the flight.
			if ((k == 4) && (runDistance > 50)) {
				aimAngle = 35;
				animTick = 1;
				releaseSpeed = runSpeed;
				setState(303, 3);
				SoundPlayer.play(15);
			}
			break;
		case 303:
			if (k == 4) {
				animFrame = 0;
				actionPhase = 2;
				// Converts the aim into its deviation from 45, which is 0..10. verticalSpeed becomes
				// -16 + 2*dev, capped at 0. For example, dev 0 gives -16 and dev 8 or more gives
				// 0.
				aimAngle = Math.abs(aimAngle-45);
				verticalSpeed = -16 + (aimAngle << 1);
				if (verticalSpeed > 0) verticalSpeed = 0;
				// The scroll stops, with runSpeed 0, until the javelin reaches screen x 40 in
				// state 304.
				setState(304, 0);
				runSpeed = 0;
				SoundPlayer.play(3);
			}
			break;
			/* Hurdles */
		case 400:
			SoundPlayer.play(16);
			actionPhase = 2;
			setState(401, 3);
			break;
		case 404:
			handleRunTap(k);
			// A jump starts only when the athlete is not already jumping.
			if ((k == 4) && (actionPhase != 3)) {
				actionPhase = 3;
				animFrame = 0;
				stateTimer = 36;
				SoundPlayer.play(4);
			}
			break;
			/* Discus */
		case 500:
			SoundPlayer.play(7);
			releaseSpeed = 0;
			actionPhase = 1;
			runSpeed = 1;
			setState(501, 3);
			break;
		case 501:
			handleSpinTap(k);
			if (k == 4) {
				// The disc starts at the thrower's hand, rising at -60 in sixteenths of a pixel.
				verticalSpeed = -60;
				markerX = athleteX+13;
				markerY = baseY-30+4;
				actionPhase = 2;
				setState(503, 20);
				SoundPlayer.play(3);
			}
			break;
			/* Practice end menu */
		case 1000:
			switch (k) {
			case 0:
				SoundPlayer.play(17);
				menuCursor -= 1;
				if (menuCursor < 0) {
					menuCursor = 2;
				}
				break;
			case 1:
				SoundPlayer.play(18);
				menuCursor += 1;
				if (menuCursor > 2) {
					menuCursor = 0;
				}
				break;
			case 4:
				SoundPlayer.play(16);
				switch (menuCursor) {
				case 0:
					startEvent(eventIndex);
					break;
				case 1:
					setState(1, 3);
					scene = 0;
					runDistance = 0;
					break;
				default:
					resetEvent();
					setState(0, 3);
					break;
				}
				menuCursor = 0;
				break;
			}
			break;
			/* Single event player setup */
		case 1001:
			switch (k) {
			case 0:
				SoundPlayer.play(17);
				menuCursor -= 1;
				if (menuCursor < 0) {
					menuCursor = 3;
				}
				break;
			case 1:
				SoundPlayer.play(18);
				menuCursor += 1;
				if (menuCursor > 3) {
					menuCursor = 0;
				}
				break;
			case 2:
				// Left and right change the player count only on row 1, wrapping between 1 and 8.
				if (menuCursor == 1) {
					SoundPlayer.play(16);
					playerCount -= 1;
					if (playerCount < 1) {
						playerCount = 8;
					}
				}
				break;
			case 3:
				if (menuCursor == 1) {
					SoundPlayer.play(16);
					playerCount += 1;
					if (playerCount > 8) {
						playerCount = 1;
					}
				}
				break;
			case 4:
				playerIndex = 0;
				SoundPlayer.play(16);
				switch (menuCursor) {
				case 0:
					setState(1, 3);				
					break;
				case 1:
					playerCount += 1;
					if (playerCount > 8) {
						playerCount = 1;
					}
					break;
				case 2:
					setState(1002, 3);
					break;
				case 3:
					menuCursor = 0;
					resetEvent();
					setState(0, 3);
					break;
				}
				// Row 1 keeps the cursor, so repeated fire presses keep stepping the count.
				if (menuCursor != 1) menuCursor = 0;
				break;
			}
			break;
			/* Event results - proceed */
		case 1003:
			SoundPlayer.play(16);
			proceed(2);
			break;
			/* Tournament player setup */
		case 1004:
			switch (k) {
			case 0:
				SoundPlayer.play(17);
				menuCursor -= 1;
				if (menuCursor < 0) {
					menuCursor = 3;
				}
				break;
			case 1:
				SoundPlayer.play(18);
				menuCursor += 1;
				if (menuCursor > 3) {
					menuCursor = 0;
				}
				break;
			case 2:
				if (menuCursor == 1) {
					SoundPlayer.play(16);
					playerCount -= 1;
					if (playerCount < 1) {
						playerCount = 8;
					}
				}
				break;
			case 3:
				if (menuCursor == 1) {
					SoundPlayer.play(16);
					playerCount += 1;
					if (playerCount > 8) {
						playerCount = 1;
					}
				}
				break;
			case 4:
				playerIndex = 0;
				SoundPlayer.play(16);
				switch (menuCursor) {
				case 0:
					// Starting a tournament resets the standings, with each player's own index and
					// 0 points, then the sprint starts.
					for (int i = 0; i < 8; i++) {
						rankedPlayers[i] = i;
						rankedScores[i] = 0;
					}
					eventIndex = 0;
					startEvent(0);
					break;
				case 1:
					playerCount += 1;
					if (playerCount > 8) {
						playerCount = 1;
					}
					break;
				case 2:
					setState(1002, 3);
					break;
				case 3:
					menuCursor = 0;
					resetEvent();
					setState(0, 3);
					break;
				}
				if (menuCursor != 1) menuCursor = 0;
				break;
			}
			break;
			/* Hall of fame */
		case 5000:
			// Left and right cycle through the five events' records; fire returns to the main
			// menu.
			switch (k) {
			case 2:
				SoundPlayer.play(17);
				eventIndex -= 1;
				if (eventIndex < 0) {
					eventIndex = 4;
				}
				break;
			case 3:
				SoundPlayer.play(18);
				eventIndex += 1;
				if (eventIndex > 4) {
					eventIndex = 0;
				}
				break;
			case 4:
				SoundPlayer.play(16);
				runDistance = 0;
				setState(0,3);
				menuCursor = 0;
				break;
			}
			break;
			/* Final standings - back to the main menu */
		case 5001:
			// Any key leaves the final standings for the main menu.
			setState(0,3);
			scene = 0;
			runDistance = 0;
			break;
			/* Best results - proceed to final standings */
		case 5002:
			SoundPlayer.play(1);
			// Setting skipResults hides the prompt and "Saving..." on the final standings shown
			// next.
			skipResults = true;
			scrollOffset = 0;
			scrollDown = false;
			setState(5001, 20);
			break;
		}
	}

	/* Utility functions */
	/*********************/
	public static void drawClippedImage(Image subImage, int fx, int fy, int fw, int fh, Graphics g, int gx, int gy) {
		// Draws the fw by fh region at (fx, fy) of subImage at screen position (gx, gy). Regions
		// entirely off screen are rejected, and the size is trimmed at the right and bottom edges.
		// The whole image is then drawn offset by (gx - fx, gy - fy) under a clip of just that
		// region. For example, fx 48 at gx 10 draws the image at x -38, and the clip shows only
		// the region.
		if ((gx + fw) < 0) {
			return;
		} else if ((gy + fh) < 0) {
			return;
		}
		if (gx > screenWidth) {
			return;
		} else if (gy > screenHeight) {
			return;
		}
		if (gx+fw > screenWidth) {
			fw = (screenWidth-gx);
		}
		if (gy+fh > screenHeight) {
			fh = (screenHeight-gy);
		}
		setClipRect(g, 0, 0, screenWidth, screenHeight);
		intersectClipRect(g, gx, gy, fw, fh);
		// The clip is reset to the full screen afterwards, so later drawing is not confined to the
		// region.
		g.drawImage(subImage, gx-fx, gy-fy, Graphics.TOP | Graphics.LEFT);
		setClipRect(g, 0, 0, screenWidth, screenHeight);
	}


	/**
	 * Replaces the current clip.
	 */
	public static void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	/**
	 * Narrows the current clip to its overlap with the given rectangle.
	 */
	public static void intersectClipRect(Graphics g, int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}
}
