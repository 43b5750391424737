	/**
	 * Callback that receives the menu row chosen when a menu canvas notifies its listeners.
	 */
	public interface MenuListener {
		void onItemSelected(MenuRow item);
	}
