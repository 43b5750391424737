/*
 * Shows a titled, scrollable page of wrapped text with an OK soft option that returns to another
 * screen. setText stores the text and wraps it into lines once, using textFont and the canvas
 * width. paint draws the lines from scrollOffset, clipped to the text area, plus up and down
 * arrows when more lines lie that way. keyPressed moves scrollOffset one line within the bounds
 * set by canScrollUp and canScrollDown, then repaints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoCanvas extends GameCanvas implements StateListener {
    /**
     * Static, so every InfoCanvas shares this item, and onStateChanged matches it by reference.
     */
    public static MenuItem command = new MenuItem(GameTexts.okLabel);
    /**
     * The screen shown again when OK is chosen; the owner sets it, and this class never does.
     */
    public Displayable displayable;
    /**
     * Holds the text being wrapped; layoutText overwrites it with each piece it wraps, so
     * afterwards it may hold only the last piece.
     */
    private String text;
    public String title;
    public Vector lines;
    public int textX = 3;
    public int rightMargin = 3;
    /**
     * The text area runs from textTop down to bottomMargin above the bottom edge, leaving the top
     * for the title.
     */
    public int textTop = 23;
    public int bottomMargin = 20;
    public int lineSpacing = 2;
    public int linesPerPage;
    /**
     * Index of the first line drawn; the scroll checks keep it between 0 and lines.size() -
     * linesPerPage.
     */
    public int scrollOffset = 0;
    public static Font textFont;

    static {
        // The same font measures lines in layoutText and draws them in paint, so the wraps match
        // the drawn width.
        textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public InfoCanvas(String s) {
        System.out.println(new StringBuffer().append("InfoCanvas Memory = ").append(Runtime.getRuntime().freeMemory()).toString());
        super.rightOption = command;
        title = s;
        lines = new Vector();
        ((GameCanvas) this).addListener(this);
        // Rows that fit the text area: a 208 px screen and a 22 px font give (208 - 23 - 20) / 24
        // = 6.
        linesPerPage = (GameCanvas.screenHeight - textTop - bottomMargin) / (textFont.getHeight() + lineSpacing);
    }

    public void onStateChanged(MenuItem menuItem) {
        if (menuItem == command) {
            GameLoader.midlet.showDisplayable(displayable);
        }
    }

    public void paint(Graphics graphics) {
        // The whole screen is cleared to the background colour before anything else is drawn.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(153, 204, 255);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0, 0, 0);
        super.paint(graphics);
        // Clip and colour are set again so the title does not depend on what the call above
        // leaves.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0, 0, 0);
        String s;
        if ((s = title) != null) {
            // Titles over 10 characters get the wider backing image.
            if (s.length() > 10) {
                graphics.drawImage(SubmarineGame.topSoftBigImage, GameCanvas.screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(SubmarineGame.topSoftSmallImage, GameCanvas.screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
            }
            // The same anchor as the backing image, so the text sits centred on it.
            graphics.drawString(s, GameCanvas.screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
        }
        // Every remaining line is drawn; this clip, 4 px short of the text area's bottom, hides
        // those past the page.
        graphics.setClip(textX, textTop, GameCanvas.screenWidth - textX - rightMargin, GameCanvas.screenHeight - textTop - bottomMargin - 4);
        int h = textFont.getHeight();
        graphics.setFont(textFont);
        for (int i = scrollOffset; i < lines.size(); i++) {
            // Row y is textTop + 4 plus (h + lineSpacing) for each row above it.
            graphics.drawString((String) lines.elementAt(i), textX, textTop + (i - scrollOffset) * (h + lineSpacing) + 4, Graphics.TOP | Graphics.LEFT);
        }
        if (canScrollDown()) {
            // Both arrows come from one strip seen through a 10 by 6 window: the down arrow shows
            // its top rows, and the up arrow, 10 px further left, draws the strip 6 px higher to
            // show the rows below.
            graphics.setClip(GameCanvas.screenWidth - SubmarineGame.softImage.getWidth() - 20, GameCanvas.screenHeight - SubmarineGame.softImage.getHeight() + 8, 10, 6);
            graphics.drawImage(SubmarineGame.arrowsImage, GameCanvas.screenWidth - SubmarineGame.softImage.getWidth() - 20, GameCanvas.screenHeight - SubmarineGame.softImage.getHeight() + 8, Graphics.TOP | Graphics.LEFT);
        }
        if (canScrollUp()) {
            graphics.setClip(GameCanvas.screenWidth - SubmarineGame.softImage.getWidth() - 20 - 10, GameCanvas.screenHeight - SubmarineGame.softImage.getHeight() + 8, 10, 6);
            graphics.drawImage(SubmarineGame.arrowsImage, GameCanvas.screenWidth - SubmarineGame.softImage.getWidth() - 20 - 10, GameCanvas.screenHeight - SubmarineGame.softImage.getHeight() + 8 - 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Greedy word wrap: a line grows space by space while its width stays under the canvas width
     * minus both margins, and the trailing space stays on the line; a word wider than that gets a
     * line of its own. Lines are appended to lines and never cleared here. Empty text yields a
     * single empty line.
     */
    public void layoutText() {
        int length = text.length();
        int lineEnd = 0;
        // The part before "Copyright", the notice up to its first ", " and the rest are each wrapped on their own
        int copyrightIndex = text.indexOf("Copyright", 0);
        if (copyrightIndex != -1) {
            String fullText = text;
            text = fullText.substring(0, copyrightIndex);
            int introLength = text.length();
            int next;
            do {
                int lineWidth = 0;
                int lineStart = lineEnd;
                next = lineEnd;
                // Each space found ends a candidate line measured from lineStart, and lineEnd
                // moves past it only while that width fits, so the last fitting space wins. With a
                // 170 px limit and spaces at widths 60, 120 and 180, the line ends after the
                // second space.
                while (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                    next = text.indexOf(" ", next);
                    if (next >= 0) {
                        lineWidth = textFont.substringWidth(text, lineStart, next - lineStart);
                        next++;
                        if (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                            lineEnd = next;
                        }
                        continue;
                    }
                    // No spaces remain, so the rest joins this line only if it fits whole.
                    if (textFont.substringWidth(text, lineStart, introLength - lineStart) < ((Displayable) this).getWidth() - textX - rightMargin) {
                        lineEnd = introLength;
                    }
                    break;
                }
                // When nothing fit, the line takes everything up to and including the space that
                // overflowed, or the whole rest, so each pass moves forward.
                if (lineEnd == lineStart) lineEnd = next < 0 ? introLength : next;
                lines.addElement(text.substring(lineStart, lineEnd));
            } while (lineEnd < introLength);
            text = fullText.substring(copyrightIndex, fullText.length());
            int motorolaIndex = text.indexOf(", ", next);
            int noticeEnd = 0;
            if (motorolaIndex != -1) {
                // The notice piece keeps its ", ", and the rest begins right after it.
                text = fullText.substring(copyrightIndex, copyrightIndex + motorolaIndex + ", ".length());
                int restStart = copyrightIndex + (motorolaIndex + ", ".length());
                int noticeLength = text.length();
                do {
                    int lineWidth = 0;
                    int lineStart = noticeEnd;
                    int pos = noticeEnd;
                    while (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                        pos = text.indexOf(" ", pos);
                        if (pos >= 0) {
                            lineWidth = textFont.substringWidth(text, lineStart, pos - lineStart);
                            pos++;
                            if (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                                noticeEnd = pos;
                            }
                            continue;
                        }
                        if (textFont.substringWidth(text, lineStart, noticeLength - lineStart) < ((Displayable) this).getWidth() - textX - rightMargin) {
                            noticeEnd = noticeLength;
                        }
                        break;
                    }
                    if (noticeEnd == lineStart) noticeEnd = pos < 0 ? noticeLength : pos;
                    lines.addElement(text.substring(lineStart, noticeEnd));
                } while (noticeEnd < noticeLength);
                text = fullText.substring(restStart, fullText.length());
                int restLength = text.length();
                int restEnd = 0;
                do {
                    int lineWidth = 0;
                    int lineStart = restEnd;
                    int pos = restEnd;
                    while (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                        pos = text.indexOf(" ", pos);
                        if (pos >= 0) {
                            lineWidth = textFont.substringWidth(text, lineStart, pos - lineStart);
                            pos++;
                            if (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                                restEnd = pos;
                            }
                            continue;
                        }
                        if (textFont.substringWidth(text, lineStart, restLength - lineStart) < ((Displayable) this).getWidth() - textX - rightMargin) {
                            restEnd = restLength;
                        }
                        break;
                    }
                    if (restEnd == lineStart) restEnd = pos < 0 ? restLength : pos;
                    lines.addElement(text.substring(lineStart, restEnd));
                } while (restEnd < restLength);
                return;
            }
            return;
        }
        // The same wrapping as above, run over the whole text.
        do {
            int lineWidth = 0;
            int lineStart = lineEnd;
            int pos = lineEnd;
            while (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                pos = text.indexOf(" ", pos);
                if (pos >= 0) {
                    lineWidth = textFont.substringWidth(text, lineStart, pos - lineStart);
                    pos++;
                    if (lineWidth < ((Displayable) this).getWidth() - textX - rightMargin) {
                        lineEnd = pos;
                    }
                    continue;
                }
                if (textFont.substringWidth(text, lineStart, length - lineStart) < ((Displayable) this).getWidth() - textX - rightMargin) {
                    lineEnd = length;
                }
                break;
            }
            if (lineEnd == lineStart) lineEnd = pos < 0 ? length : pos;
            lines.addElement(text.substring(lineStart, lineEnd));
        } while (lineEnd < length);
    }

    /**
     * Must run after construction, because layoutText needs lines and the canvas width;
     * scrollOffset is not reset.
     */
    public void setText(String s) {
        text = s;
        layoutText();
    }

    public void keyPressed(int i) {
        super.keyPressed(i);
        // Key code 20 selects the right soft option when one is set, before the game-action check.
        if (i == 20 && super.rightOption != null) {
            System.out.println("fire FIRE navig. button");
            ((GameCanvas) this).selectRight();
        }
        switch (((Canvas) this).getGameAction(i)) {
            case Canvas.UP:
                if (canScrollUp()) {
                    scrollOffset--;
                }
                break;
            case Canvas.DOWN:
                if (canScrollDown()) {
                    scrollOffset++;
                }
                break;
            default:
                break;
        }
        ((Canvas) this).repaint();
        // serviceRepaints, which waits for the repaint to finish, runs only while this canvas is
        // on screen.
        if (Display.getDisplay(GameLoader.midlet).getCurrent() == this) {
            ((Canvas) this).serviceRepaints();
        }
    }

    public boolean canScrollUp() {
        return scrollOffset > 0;
    }

    public boolean canScrollDown() {
        return lines.size() - linesPerPage - scrollOffset > 0;
    }

    public void setTransition(boolean first, boolean second) {
    }
}
