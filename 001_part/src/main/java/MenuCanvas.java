import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

/** Superclass of all canvas classes that support menu handling. */
public abstract class MenuCanvas extends GameCanvas implements Runnable, StateListener
{
	public int selected;
	public Vector items;
	public volatile Thread updateThread = null;
	private Vector menuListeners = new Vector();
	public boolean upRequested = true;
	public boolean downRequested = true;
	public static MenuItem selectSoftKey = new MenuItem(GameTexts.selectLabel);
	public static MenuItem backSoftKey = new MenuItem(GameTexts.backLabel);
	public static MenuItem storeSoftKey = new MenuItem(GameTexts.storeLabel);
	public boolean wrapAround = true;

	public String title = "";
	public Displayable previousDisplayable;

	/**
	 * Sets the soft keys, registers this canvas as a state listener, creates an
	 * empty items vector and selects the first item.
	 */
	public MenuCanvas()
	{
		super();
		     rightOption = MenuCanvas.selectSoftKey;
		     leftOption  = MenuCanvas.backSoftKey;

		// The canvas is its own first listener, so notifyListeners always reaches it.
		this.addListener(this);
		this.selected = 0;
		this.items = new Vector();
	}

    public void addItem(MenuRow item) {
        items.addElement(item);
    }

	public int itemCount()
	{
		return items.size();
	}

	/**
	 * Clearing the field ends run(): the old thread sees it is no longer updateThread and exits.
	 */
	public void hideNotify()
	{
		updateThread = null;
	}

	/**
	 * A new thread is started only if none is registered, so repeated show events do not start two
	 * loops.
	 */
	public void showNotify()
	{
		if (updateThread == null)
		{
			updateThread = new Thread(this);
			updateThread.start();
		}
	}


	public void run()
	{
		while (updateThread == Thread.currentThread())
		{
			update();
		}
	}


	/**
	 * UP sets upRequested and DOWN sets downRequested. Both start true, so the first pass moves back
	 * one and forward one, landing where it began when wrapping.
	 */
	public void update()
	{
		// move the selection up or down when a key press requested it
		if (upRequested)
		{
			upRequested = false;
			selectPrevious();
		}

		if (downRequested)
		{
			downRequested = false;
			selectNext();
		}
	}


	public void paint(Graphics g)
	{
		super.paint(g);
		paintItems(g);
	}

	public void paintItems(Graphics g)
	{
		Enumeration enumeration = items.elements();
		LabelItem item;
		while(enumeration.hasMoreElements()) {
			// Every item must be a LabelItem, or the cast fails.
			item = (LabelItem) enumeration.nextElement();
			if (item.isEnabled())
				item.draw(g);
		}


	}

	/**
	 * Returns the index of the selected element.
	 * @return The index of the selected element.
	 */	public int getSelectedIndex()
	{
		return selected;
	}

	/**
	 * Returns the selected item.
	 * @return The selected item.
	 */	public MenuRow getSelectedItem()
	{
		return (MenuRow) items.elementAt(getSelectedIndex());
	}

    /**
     * With 5 items and wrapping, index 4 + 1 gives 0, and index 0 - 1 gives -1 + 5*((0/5)+1) = 4.
     * Without wrapping, stepping past either end returns -1. At least one item is required: with
     * none, the modulo and division throw ArithmeticException.
     */
    public int offsetIndex(int offset) {
		int ind;
        ind = getSelectedIndex() + offset;

		if (ind >= itemCount()) {
            if (wrapAround) {
              ind = ind % itemCount();
            }
            else {
                return -1;
            }
        }

		if (ind < 0) {
            if (wrapAround) {
              ind = ind + itemCount() * ((-(ind + 1)/ itemCount()) + 1);
            }
            else {
                return -1;
            }
        }

		return ind;
	}

	public void keyPressed(int keyCode)
	{
		// The superclass sees every key first. The menu handling below comes on top of it.
		super.keyPressed(keyCode);
		switch (keyCode)
		{
			// NUM5 and key code 20 are matched before game actions, so their mapping on a device
			// never applies to them.
			case Canvas.KEY_NUM5:
				selectCurrent();
				break;
			case 20:
                if (rightOption != null) {
                    System.out.println("fire FIRE navig. button");
                    selectRight();
                }
				break;
			default:
				int gameAction = ((Canvas) this).getGameAction(keyCode);
				switch (gameAction) {
					case UP:
						upRequested = true;
						break;
					case DOWN:
						downRequested = true;
						break;
					case LEFT:
                        onLeft();
						break;
					case RIGHT:
                        onRight();
						break;
					case FIRE:
                        System.out.println("fireSelectedMenuEvent");
						 selectCurrent();
						break;
					default:
						break;
				}
				break;
		}
	}

    public void onLeft() {
    }

    public void onRight() {
    }

	// *** MenuListener ***

	public void addListener(MenuListener listener)
	{
		menuListeners.addElement(listener);
	}

	/**
	 * Soft keys are told apart by identity with the shared static items.
	 */
	public void onStateChanged( MenuItem sender )
	{
			if (sender == MenuCanvas.selectSoftKey)
			{
				System.out.println("Select");
				selectCurrent();
			}
			if (sender == MenuCanvas.backSoftKey)
			{
				System.out.println("Back");
				hideMenu();
			}
			if (sender == MenuCanvas.storeSoftKey)
			{
				System.out.println("Store");
				storeOptions();
			}		
	}

	/**
	 * Unsaved option changes are dropped before returning to the screen shown before the menu.
	 */
	public void hideMenu()
	{
        // restore saved options
        OptionsStore.restore();
        System.out.println("hideMenu() in MenuCanvas");
        GameLoader.midlet.showDisplayable(previousDisplayable);
    }


	public void storeOptions()
	{
		// store SoftButton in Options Menu
		System.out.println("Store SoftButton");
        try
        {
            // Saving first matters: hideMenu calls restore(), which would otherwise undo the
            // edits.
            OptionsStore.save();
            ((VolumeControl) ((Controllable) SubmarineGame.music).getControl("VolumeControl")).setLevel(OptionsStore.getVolume() * 14);
            System.out.println("volume control, volum = " + OptionsStore.getVolume() * 14 );
        }
        catch (Exception e) {System.out.println("Can't write options!");}

        // set restored options flags as current
        GraphicMenuCanvas.lastVibrateState = OptionsStore.getVibrate();
        GraphicMenuCanvas.lastSoundState  = OptionsStore.getVolume();

		// hide menu asap
        System.out.println ("store action");
		hideMenu();
	}

	public void selectCurrent()
	{
		notifyListeners(getSelectedItem());
	}

	/**
	 * Process a menu selection. Can be overriden by subclasses.
	 * @param item the selected item
	 */
	public void notifyListeners(MenuRow item)
	{
		MenuListener listener;
		Enumeration enumeration = menuListeners.elements();
		while (enumeration.hasMoreElements())
		{
			listener = (MenuListener)enumeration.nextElement();
			listener.onItemSelected(item);
		}
	}

	/**
	 * Returns false only when wrapping is off and the selection is at the first item.
	 */
	public boolean selectPrevious()
	{
        int index = offsetIndex(-1);
		System.out.println("super index = " + index);
		if (index != -1)
		{
			this.selected = index;
			return true;
		}
		else return false;
	}

	public boolean selectNext()
	{
        int index = offsetIndex(1);
		if (index != -1)
		{
			this.selected = index;
			return true;
		}
		else return false;
	}

	abstract public void setTransition(boolean screenFeatures, boolean menuNavigation);

} // abstract class MenuCanvas
