import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A menu displayable with a sliding cursor.
 */
public class GraphicMenuCanvas extends MenuCanvas {
	public Image image;
	public String text;
	public static Font titleFont;
	
	static{
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_LARGE);
	}
	
	public int selectedIndex;

	/** number of items added since the last menu was created */
	public static int itemCount = -1;

	public static int baseY = -1;

	public int targetX = -1;

	public Sprite cursor = null;
	
	public int cursorY;
	
	public int cursorX;
	
	public boolean active = false;
	
	public static boolean opening = true;
	
	public static boolean closing = false;
	
	public boolean reopenPending = false;

	public GraphicMenuCanvas() {
		System.out.println("GraphicMenuCanvas Memory = " + Runtime.getRuntime().freeMemory());

		// itemCount and baseY are static and shared by every menu, so each new menu resets them
		// here; all items of one menu must be added before the next GraphicMenuCanvas is built.
		itemCount = 0;
		baseY = 35;
		
		try {
			if (cursor == null) {
				// Frames are 27 by 6 pixels; if the image does not divide into such frames the
				// Sprite constructor throws, cursor stays null and paint() draws no cursor.
				cursor = new Sprite(SubmarineGame.cursorImage, 27, 6);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not create menu cursor!");
		} 

		// Items are placed at this x, and the slide-in stops relative to it.
		this.targetX = 40;
		cursorX = 0;
		speed = 2;

		lastVibrateState = OptionsStore.getVibrate();
		lastSoundState = OptionsStore.getVolume();
	}

	/**
	 * Sets the image used as a caption of the menu.
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
		this.text = null;
	}

	/**
	 * Sets the text used as a caption of the menu.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.image = null;
 		this.text = text;
	}
	
	/**
	 * The speed of the transition animation.
	 */
	public int speed;

	public long now;

	public long lastFrameTime;

	public long frameDelay; 
	
	/**
	 * Advances the cursor transition and repaints the menu.
	 */
	public void update() {
		super.update();
		
		if (opening || closing) {
			// keep the transition steps about 60 ms apart
			now = System.currentTimeMillis();
			if (lastFrameTime == -1) {
				lastFrameTime = now;
			}
			
			// Time left to wait for this step, e.g. 25 ms since the last step gives a 35 ms wait;
			// more than 60 ms gives none.
			frameDelay = 60 - (now - lastFrameTime);

			if (opening) {			
				slideIn();
			}
			
			if (closing) {
				slideOut();
			}
			 
			if (frameDelay > 0) {
				try {
					synchronized (this) {
						// Blocks the calling thread for the rest of the step.
						this.wait(frameDelay);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			lastFrameTime = now;
		}
		
		repaint();
	}

	/*
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g) {
		g.setColor(0, 51, 153);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(0, 0, 0);
		g.drawRect(3, 5, screenWidth - 6, screenHeight - 26);
		
		g.setColor(153, 204, 255);
		g.fillRect(4, 6, screenWidth - 7, screenHeight - 27);

		if (image != null) {
			g.drawImage(image, screenWidth / 2, 11, Graphics.TOP | Graphics.HCENTER);
		}
		
		if (text != null) {
			g.setFont(titleFont);
			g.setColor(0, 0, 0);
			g.drawString(text, screenWidth / 2, 8, Graphics.TOP | Graphics.HCENTER);
		}

		// clip to the menu frame
		g.setClip(3, 5, screenWidth - 6, screenHeight - 26);

		if (opening) {
			slideIn();
		}
		 
		// y-position of the cursor
		cursorY = baseY + super.selected * 20 + 15 - 6;

		if (cursor != null) {
			// Frame 0 while sliding out, frame 1 otherwise.
			if (closing == true) {
				cursor.setFrame(0);
			} else {
				cursor.setFrame(1);
			}
			
			cursor.setPosition(cursorX, cursorY);
			cursor.paint(g);
		}
		
		// The labels are drawn outside the frame clip, so the full screen is restored first.
		g.setClip(0, 0, screenWidth, screenHeight);
		 		 
		// Sets the color used by the labels of the menu items.
		g.setColor(0, 0, 0);
		
		// let the base menu paint the items
		super.paint(g);

		// Reset the clipping
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	public void paintItems(Graphics g) {
		super.paintItems(g);
	}

	/**
	 * Always reports the key as handled; selectedIndex moves only when the base menu actually
	 * moved.
	 */
	public boolean selectPrevious() {
		if (super.selectPrevious()) {
			selectedIndex--;
		}
		
		return true;
	}

	public boolean selectNext() {
		if (super.selectNext()) {
			selectedIndex++;
		}
		
		return true;
	}
	
	public void activate() {
		active = true;
	}

	/**
	 * Only an activated menu reacts: row 0 flips vibrate, row 1 steps the volume down by one.
	 */
	public void onLeft() {
		if (active == true) {
			if (super.selected == 0) {
				toggleVibrate();
			}
			
			if (super.selected == 1) {
				toggleSound(-1);
			}
		}
	}

	/**
	 * Row 0 flips vibrate the same way as onLeft(); row 1 steps the volume up by one.
	 */
	public void onRight() {
		if (active == true) {
			if (super.selected == 0)
			{
				toggleVibrate();
			}
			
			if (super.selected == 1)
			{
				toggleSound(1);
			}
		}
	}

	public static int lastVibrateState = -1;
	public static int lastSoundState = -1;

	/**
	 * Vibrate and sound are kept exclusive: switching vibrate on saves the volume and mutes,
	 * switching it off restores the saved volume.
	 */
	public void toggleVibrate() {
		System.out.println("Change vibrate mode (begin). vibr = " + OptionsStore.getVibrate() + ", sound = " + OptionsStore.getVolume());

		if (OptionsStore.getVibrate() == 1) {
			OptionsStore.disableVibrate();
			OptionsStore.setVolume(lastSoundState);
			System.out.println("Vibrate On -> Off");
		} else {
			OptionsStore.enableVibrate();
			lastSoundState = OptionsStore.getVolume();
			OptionsStore.setVolume(0);
			System.out.println("Vibrate Off -> On");
		}

		GameLoader.vibrateToggleItem.value = OptionsStore.vibrateLabel;
		GameLoader.soundToggleItem.value = OptionsStore.soundLabel;
		System.out.println("Change vibrate mode (end). vibr = " + OptionsStore.getVibrate() + ", sound = " + OptionsStore.getVolume());
	}

	/**
	 * Changing the volume while vibrate is on also switches vibrate off.
	 */
	public void toggleSound(int value) {
		System.out.println("Change sound mode (begin). vibr = " + OptionsStore.getVibrate() + ", sound = " + OptionsStore.getVolume());

		if (OptionsStore.getVibrate() == 0) {
			OptionsStore.changeVolume(value);
			System.out.println("Sound, when vibrate = Off");
		} else {
			OptionsStore.changeVolume(value);
			lastVibrateState = OptionsStore.getVibrate();
			OptionsStore.disableVibrate();
			System.out.println("Sound, when vibrate = On");
		}

		GameLoader.vibrateToggleItem.value = OptionsStore.vibrateLabel;
		GameLoader.soundToggleItem.value = OptionsStore.soundLabel;
		System.out.println("Change sound mode (end). vibr = " + OptionsStore.getVibrate() + ", sound = " + OptionsStore.getVolume());
	}

	/**
	 * Insert the given <code>MenuRow</code> into this <code>GraphicMenuCanvas</code>,
	 * if it is a <code>LabelItem</code>.
	 */
	public void addItem(MenuRow menuItem) {
		// Items of any other type are ignored and take no row.
		if (menuItem instanceof LabelItem) {
			super.addItem(menuItem);
		
			menuItem.setPosX(targetX);

			// Rows are 20 pixels apart, e.g. the third item lands at 2 * 20 + 35 = 75.
			menuItem.setPosY(itemCount * 20 + baseY);

			itemCount++;
		}
	}
	
	public void setTransition(boolean opening, boolean closing) {
	}
	
	public void slideIn() {
		// The cursor moves right by speed per step until its x reaches targetX minus half the
		// cursor image width.
		if (cursorX > 0 || cursorX < targetX - SubmarineGame.cursorImage.getWidth() / 2 - 4) {
			cursorX += speed;
		}
		
		// check if we're done transitioning
		if (cursorX >= targetX - SubmarineGame.cursorImage.getWidth() / 2) {
			opening = false;
		}
	}
	
	public void slideOut() {
		// Moves left until at least half the cursor image is past the left edge.
		if (cursorX > -SubmarineGame.cursorImage.getWidth() / 2 || cursorX < targetX - SubmarineGame.cursorImage.getWidth() / 2 - 4) {
			cursorX -= speed;
		}
		
		// check if we're done transitioning
		if (cursorX <= -SubmarineGame.cursorImage.getWidth() / 2) {
			closing = false;
			
			// this is only true if hideMenu() started the slide
			if (reopenPending == true) {
				opening = true;
				reopenPending = false;
				// call the base hideMenu() so that this class's
				// hideMenu() is not called again
				super.hideMenu();
			} else {
				// The base selection, and so its listeners, runs only after the cursor has left.
				super.selectCurrent();
			}
		}
	}
	
	/**
	 * Only starts the slide-out; the selection itself happens in slideOut().
	 */
	public void selectCurrent() {
		closing = true;
	}
	
	public void hideMenu() {
		System.out.println("hideMenu in GraphicsMenuCanvas");
	
		// Defers hiding until the slide-out ends, and marks the menu to slide in again next time.
		closing = true;
		reopenPending = true;
	}
}
