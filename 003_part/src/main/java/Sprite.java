import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one size side by side on a sheet image, frame 0 at (srcX, srcY). Each draw shows
 * one frame, clipped to its rectangle. The flag and the frame count are not needed to draw.
 */
final class Sprite {
	int width, height;
	private int srcX, srcY;
	private Image sheet;

	Sprite(int width, int height, int srcX, int srcY, boolean flag, int frames, Image sheet) {
		this.width = width;
		this.height = height;
		this.srcX = srcX;
		this.srcY = srcY;
		this.sheet = sheet;
	}

	int getHeight() {
		return height;
	}

	void draw(Graphics g, int frame, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) x -= width >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= width;
		if ((anchor & Graphics.VCENTER) != 0) y -= height >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= height;
		TrackMeetCanvas.drawClippedImage(sheet, srcX + frame * width, srcY, width, height, g, x, y);
	}

	void drawAt(Graphics g, int x, int y, int anchor) {
		draw(g, 0, x, y, anchor);
	}
}
