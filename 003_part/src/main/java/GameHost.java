import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The track meet's MIDlet: shows the TrackMeetCanvas and runs its game on a thread of its own,
 * and serves the canvas's menu, name prompt and instructions.
 */
class GameHost extends MIDlet implements CommandListener, Runnable {
	static Display display;
	TrackMeetCanvas canvas;
	Command resume = new Command("Resume", Command.OK, 1), exit = new Command("Exit", Command.EXIT, 1),
	ok = new Command("OK", Command.OK, 1), back = new Command("Back", Command.BACK, 1);
	TextBox box;
	String text;
	boolean destroyed;
	static final String HELP = "Press the key of the lit medal to run faster: left medal left (4), "
		+ "middle medal up (2), right medal right (6). A wrong key slows you down. Fire is 5.\n"
		+ "100m Dash: run to the finish.\n"
		+ "Long Jump: fire jumps. Jump before the board or it is a foul.\n"
		+ "Javelin: fire aims, fire again throws. 45 degrees flies furthest. Throw before the line.\n"
		+ "110m Hurdles: fire jumps a hurdle. A hurdle knocked down costs time.\n"
		+ "Discus: tap to spin, fire throws. Throw before you leave the circle.\n"
		+ "Single event and Tournament: Long Jump, Javelin and Discus give three tries, "
		+ "and the first three of an event get 3, 2 and 1 points.\n"
		+ "The soft keys open the menu.";

	protected void startApp() {
		if (canvas == null) {
			display = Display.getDisplay(this);
			canvas = new TrackMeetCanvas(this);
			display.setCurrent(canvas);
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		destroyed = true;
		commandAction(exit, null);
	}

	public void run() {
		canvas.loadAssets();
		canvas.runGame();
		if (!destroyed) notifyDestroyed();
	}

	/* Sets up the loading of n parts: nothing to do here */
	static void prepare(int n) {
	}

	/* The host holds nothing to free */
	static void releaseMemory() {
	}

	void onGameStart() {
	}

	void showMenu(TrackMeetCanvas c) {
		Form menu = new Form("Menu");
		menu.addCommand(exit);
		show(menu, resume);
	}

	void showInstructions() {
		Form help = new Form("Instructions");
		help.append(HELP);
		show(help, back);
	}

	/**
	 * Shows a text box and blocks the calling (game) thread until OK or Back. Returns the text,
	 * or the old one after Back.
	 */
	synchronized String promptText(String title, String old) {
		text = old;
		box = new TextBox(title, old, 10, TextField.ANY);
		box.addCommand(back);
		show(box, ok);
		while (box != null) {
			try {
				wait();
			} catch (InterruptedException e) {}
		}
		return text;
	}

	private void show(Screen s, Command c) {
		s.addCommand(c);
		s.setCommandListener(this);
		display.setCurrent(s);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exit) {
			canvas.requestExit();
			canvas.resumeGame();
		} else if (d != box) {
			display.setCurrent(canvas);
		} else synchronized (this) {
			if (c == ok) text = box.getString();
			box = null;
			notify();
		}
	}
}
