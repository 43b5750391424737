	/**
	 * Receives the item chosen when a menu canvas fires a selection.
	 */
	public interface MenuListener {
		void onItemSelected(MenuItem2 item);
	}
