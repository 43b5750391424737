/**
 * Soft-key choice whose label GameCanvas draws and which listeners receive when selected.
 */
public class MenuItem {

	public String label;

	public MenuItem() {
		this("");
	}

	public MenuItem(String text) {
		label = text;
	}

}
