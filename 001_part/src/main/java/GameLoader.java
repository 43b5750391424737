/*
 * Shows a splash canvas, then loads the game on a second thread: it reads the saved options,
 * builds the soft keys, the game screen and the main and options menus, and wires their listeners.
 * After a pause of about one second it sets the splash's start flag and wakes it, and the splash's
 * own thread then shows the main menu. The menus, keys and screens live in static fields, so the
 * listeners and GraphicMenuCanvas's toggle code can reach them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameLoader builds the game screen and the menus
 * while the splash screen is shown.
 */
public class GameLoader extends Thread {

	// the MIDlet that this thread will load resources for
	public static Submarines midlet;

	/**
	 * Set by the constructor to the most recently built loader.
	 */
	public static GameLoader instance;
   
	public static SubmarineGame gameScreen;
   
	/**
	 * Its animator thread sleeps on this canvas's monitor until a key press or wakeUp notifies it.
	 * Each wake-up opens the main menu only after startRequested is true.
	 */
	public class SplashCanvas extends Canvas implements Runnable {
		public Image logo;
		public Thread animator = null;
		
		// once set, the next wake-up shows the main menu
		public boolean startRequested = false; 
      
		public SplashCanvas() {
			try {
				logo = Image.createImage("/logo.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.setFullScreenMode(true);
		}

		public void paint(Graphics g) {
			g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		public void showNotify() {
			// A thread is started only when none is running, so repeated showNotify calls do not
			// stack threads.
			if (animator == null) {
				animator = new Thread(this);
				animator.start();
			}
		}

		public void hideNotify() {
			// Clearing the reference makes the loop test in run fail, so the thread ends after its
			// next wake-up.
			animator = null;
		}

		/**
		 * Synchronized so notify holds the same monitor that run waits on. Before loading ends,
		 * the thread just waits again.
		 */
		public synchronized void keyPressed(int key) {
			notify();
		}
		
		public void run() {
			while (animator == Thread.currentThread()) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
		            if (startRequested) {
		            	// mainMenu is the outer class's static field, which initialize fills
		            	// before it sets startRequested.
		            	midlet.showDisplayable(mainMenu);
		            }
				}
			}
		}
		
		public synchronized void wakeUp() {
			notify();
		}
	}

	public static LabelItem playItem;
	public static LabelItem aboutItem;
	public static LabelItem helpItem;
	public static LabelItem quitItem;

	public static LabelItem optionsItem;
	public static LabelItem soundToggleItem;
	public static LabelItem vibrateToggleItem;

	public static MenuItem okKey;
	public static MenuItem backKey;
	public static MenuItem selectKey;
	public static MenuItem playKey;
	public static MenuItem mainMenuKey;
	public static MenuItem pauseKey;
	public static MenuItem resumeKey;
	public static MenuItem storeKey;

	public static GraphicMenuCanvas mainMenu;
	public static GraphicMenuCanvas optionsMenu;
	
	public SplashCanvas splash;
	
	public InfoCanvas aboutScreen;
	public InfoCanvas helpScreen;
	
	/**
	 * Construct a new GameLoader for the given MIDlet
	 * 
	 * @param m
	 *            the MIDlet to load resources for
	 */
	public GameLoader(Submarines m) {
		midlet = m;
   
		instance = this;
		
		// The splash is shown and repainted before loading begins, so the logo is visible while
		// the menus are built.
		splash = new SplashCanvas();         
		midlet.showDisplayable(splash);
		splash.serviceRepaints();
		
		// load the resources on a separate thread
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the constructor's thread; any exception is only logged.
					initialize();
				} catch (Exception ex) {
					System.out.println("init() didn't work");
				}
			}
		}).start();
	}

	public void initialize() {
		try {
			// Loaded first because the toggle items below and each GraphicMenuCanvas constructor
			// read the stored vibrate and volume state.
			OptionsStore.load();
		} catch (Exception e) {
			System.out.println("RestoreData.read() didn't work");
		}

		okKey = new MenuItem(GameTexts.okLabel);
		selectKey = new MenuItem(GameTexts.selectLabel);
		backKey = new MenuItem(GameTexts.backLabel);   
		mainMenuKey = new MenuItem(GameTexts.menuLabel);
		playKey = new MenuItem(GameTexts.newGameLabel);
		pauseKey = new MenuItem(GameTexts.resumeLabel);
		resumeKey = new MenuItem(GameTexts.pauseLabel);
		storeKey = new MenuItem(GameTexts.storeLabel);

		gameScreen = new SubmarineGame();
		gameScreen.leftOption = mainMenuKey;
		gameScreen.rightOption = pauseKey;

		gameScreen.addListener(new MenuAdapter() {
			public void onStateChanged(MenuItem item) {
				if (item == mainMenuKey) {
					// Pointing the menu back at the game screen lets the menu return to the
					// running game.
					mainMenu.previousDisplayable = gameScreen;
					midlet.showDisplayable(mainMenu);
				}
				
				if (item == playKey) {
					gameScreen.resetGame();
					midlet.showDisplayable(gameScreen);
				}
			}
		});

		System.out.println("freeMemory = " + Runtime.getRuntime().freeMemory());

		playItem = new LabelItem(GameTexts.newGameLabel);
		aboutItem = new LabelItem(GameTexts.aboutLabel);
		helpItem = new LabelItem(GameTexts.helpLabel);
		optionsItem = new LabelItem(GameTexts.optionsLabel, 2);

		quitItem = new LabelItem(GameTexts.exitLabel);
		
		// The third argument is the current option label, so the item starts by showing the loaded
		// state; the toggle methods in GraphicMenuCanvas refresh it.
		vibrateToggleItem = new LabelItem(GameTexts.vibrateLabel, 1, OptionsStore.vibrateLabel);

		soundToggleItem = new LabelItem(GameTexts.soundLabel, 1, OptionsStore.soundLabel);

		try {
			mainMenu = new GraphicMenuCanvas();
			
			if (SubmarineGame.headingImage != null) {
				mainMenu.setImage(SubmarineGame.headingImage);
			} else {
				mainMenu.setText(GameTexts.title);
			}
			
			// Each GraphicMenuCanvas constructor resets itemCount to 0 and baseY to 35, and
			// addItem places rows 20 apart: play at y 35, options 55, about 75, help 95, quit 115.
			mainMenu.addItem(playItem);
			mainMenu.addItem(optionsItem);
			mainMenu.addItem(aboutItem);
			mainMenu.addItem(helpItem);
			mainMenu.addItem(quitItem);

			mainMenu.previousDisplayable = splash;

			mainMenu.addListener(new MenuListener() {
				public void onItemSelected(MenuRow item) {
					if (item == playItem) {
						gameScreen.resetGame();
						midlet.showDisplayable(gameScreen);
					}

					if (item == aboutItem) {
						System.gc();
						
						// A new info screen is built on every selection, replacing the previous
						// one, after a garbage collection is requested.
						aboutScreen = new InfoCanvas(GameTexts.aboutLabel);
						aboutScreen.setText(GameTexts.versionLabel);
						aboutScreen.displayable = mainMenu;
						midlet.showDisplayable(aboutScreen);
					}

					if (item == helpItem) {
						System.gc();
						
						helpScreen = new InfoCanvas(GameTexts.helpLabel);
						helpScreen.setText(GameTexts.instructions);
						helpScreen.displayable = mainMenu;

						midlet.showDisplayable(helpScreen);
					}
					
					if (item == optionsItem) {
						midlet.showDisplayable(optionsMenu);
					}
					
					if (item == quitItem) {
						// The game screen's state is changed before the MIDlet ends.
						gameScreen.screenState = 3;
						midlet.notifyDestroyed();
					}
				}
			});
		} catch (Exception e) {
			System.out.println("can't create main menu!");
		}
		
		try {
			// Building this menu restarts the static itemCount, so vibrate lands at index 0 (y 35)
			// and sound at index 1 (y 55). That order must match onLeft and onRight, which treat
			// index 0 as vibrate and index 1 as sound.
			optionsMenu = new GraphicMenuCanvas();

			optionsMenu.setText(GameTexts.optionsLabel);

			optionsMenu.addItem(vibrateToggleItem);
			optionsMenu.addItem(soundToggleItem);

			optionsMenu.previousDisplayable = mainMenu;
			optionsMenu.rightOption = MenuCanvas.storeSoftKey;
			
			optionsMenu.addListener(new MenuListener() {
				public void onItemSelected(MenuRow item) {
					if (item == vibrateToggleItem) {
						onShow();
					}
					
					if (item == soundToggleItem) {
						onHide();
					}
				}
			});
		} catch (Exception e) {
			System.out.println("can't create options menu!");
		}

		// Only the options menu is activated, so the left and right keys toggle settings there and
		// do nothing in the main menu.
		optionsMenu.activate();
		
		// delay a little 
		synchronized(this) {
            try {
            	// Waits on the loader's own monitor for up to one second before the menu appears.
            	wait(1000);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		
		// start the main menu
		splash.startRequested = true;
		// The flag is set before the wake-up, so the woken run loop sees it and shows the main
		// menu.
		splash.wakeUp();
	}
	
	public void onShow() {
	}

	public void onHide() {
	}
}
