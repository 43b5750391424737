/*
 * Draws the two soft-key labels and slides them when the game pauses or resumes, passing key
 * choices and transition events to the registered listeners. pause() and resume() record a start
 * time from SubmarineGame.now. Each paint then turns the elapsed time into slideOffset, and sends
 * the end event once the slide finishes.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	public static int screenWidth;

	public static int screenHeight;

	public MenuItem leftOption;

	public MenuItem rightOption;

	public Vector listeners = new Vector();

	/**
	 * A value of -1 means no pause or resume slide is running; the same holds for resumeStart.
	 */
	public long pauseStart = -1;

	public long resumeStart = -1;

	public boolean active = true;

	public int slideOffset;

	public int slideHeight = 12;

	public GameCanvas() {

		// Fixed size used to place the labels; it is not read from the canvas.
		screenWidth = 176;
		screenHeight = 204;
		super.setFullScreenMode(true);
	}

	public void paint(Graphics g) {

		if (active) {

			slideOffset = 0;

			// slideHeight is negative, so a nonzero offset moves the labels down. For example,
			// with bottomMargin 20, 500 ms into a pause gives slideOffset -10, putting the labels
			// 10 px lower.
			slideHeight = -SubmarineGame.bottomMargin;

			if (pauseStart != -1) {

				long diff = SubmarineGame.now - pauseStart;

				if (diff > 1000) {
					pauseStart = -1;
					slideOffset = slideHeight;
					// Clearing active stops all later drawing until resume() or setActive(true).
					active = false;
					notifyListeners(false, false);
				} else {
					slideOffset = (int) (slideHeight * diff / 1000);
				}
			}

			if (resumeStart != -1) {

				// Counts down over 500 ms, so the offset runs from slideHeight back to 0.
				long diff = 500 - (SubmarineGame.now - resumeStart);

				if (diff < 0) {
					resumeStart = -1;
					slideOffset = 0;
					notifyListeners(true, false);
				} else {
					slideOffset = (int) (slideHeight * diff / 500);
				}
			}

			g.setFont(font);
			g.setColor(0, 0, 0);

			if (rightOption != null) {
				g.drawImage(SubmarineGame.softImage, screenWidth - 1, screenHeight
						- SubmarineGame.softImage.getHeight() - slideOffset, Graphics.TOP
						| Graphics.RIGHT);
				g.drawString(rightOption.label, screenWidth - 1
						- SubmarineGame.softImage.getWidth() / 2, screenHeight - 20 - slideOffset,
						Graphics.HCENTER | Graphics.TOP);
			}

			if (leftOption != null) {
				g.drawImage(SubmarineGame.softImage, 1, screenHeight
						- SubmarineGame.softImage.getHeight() - slideOffset, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(leftOption.label, 1 + SubmarineGame.softImage.getWidth() / 2,
						screenHeight - 20 - slideOffset, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	public void keyPressed(int i) {

		switch (i) {

		default:
			break;

		// Codes 21 and 22 act like the left and right soft keys.
		case 21:
			if (leftOption != null) {
				selectLeft();
			}
			break;

		case 22:
			if (rightOption != null) {
				selectRight();
			}
			break;

		case -7: // Right softkey

			if (rightOption != null) {
				selectRight();
			}
			break;

		case -6: // Left softkey
			if (leftOption != null) {
				selectLeft();
			}
			break;
		}
	}

	public void addListener(StateListener listener) {
		listeners.addElement(listener);
	}

	public void selectRight() {
		fireSelect(rightOption);
	}

	public void selectLeft() {
		fireSelect(leftOption);
	}

	public void fireSelect(MenuItem action) {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			((StateListener) e.nextElement()).onStateChanged(action);
		}
	}

	public void notifyListeners(boolean resume, boolean start) {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			((StateListener) e.nextElement()).setTransition(resume, start);
		}
	}

	public void pause() {
		// A pause already sliding is ignored; listeners hear the start event before the slide
		// begins.
		if (pauseStart == -1) {
			notifyListeners(false, true);
			pauseStart = SubmarineGame.now;
			resumeStart = -1;
		}
	}

	public void resume() {
		if (resumeStart == -1) {
			// The canvas is still drawn, so the start and end of the resume are sent at once with
			// no slide, and a pause slide still running is cancelled.
			if (active) {
				notifyListeners(true, true);
				notifyListeners(true, false);
				pauseStart = -1;
			} else {
				notifyListeners(true, true);
				resumeStart = SubmarineGame.now;
				pauseStart = -1;
				active = true;
			}
		}
	}

	/**
	 * Both slides are cleared without telling listeners, so a pending end event is never sent.
	 */
	public void setActive(boolean activate) {
		active = activate;
		resumeStart = -1;
		pauseStart = -1;
	}

}
