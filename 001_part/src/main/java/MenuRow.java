/**
 * This is the base abstract class for a menu item.
 */
public abstract class MenuRow {
	/** horizontal location of the menu item */
	private int posX;
	
	/** vertical location of the menu item */
	private int posY;
	
	/** flag if the menu item enabled */
	private boolean enabled = true;

	/**
	 * Query whether the item is enabled
	 */
	public boolean isEnabled() {
		// enabled is private and never written here, so this always returns true.
		return enabled;
	}
	
	/**
	 * Sets the horizontal location of the menu item.
	 * 
	 * @param posX
	 *            the x-coordinate of the menu item.
	 */
	public void setPosX(int posX) {
		// GraphicMenuCanvas.addItem() sets this to the menu's targetX.
		this.posX = posX;
	}

	/**
	 * Sets the vertical location of the menu item.
	 * 
	 * @param posY
	 *            the y-corrdinate that the menu item will be placed at.
	 */
	public void setPosY(int posY) {
		// GraphicMenuCanvas.addItem() sets this from the item's row index.
		this.posY = posY;
	}
	
	/**
	 * Gets the horizontal location of the menu item.
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * Gets the vertical location of the menu item.
	 */
	public int getPosY() {
		return posY;
	}
}
