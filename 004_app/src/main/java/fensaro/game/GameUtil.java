package fensaro.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers for the menu data: 16-bit values and 0-terminated byte texts, numbers, clipping,
 * resources and text drawing. Texts are drawn with one system font per font index.
 */
public final class GameUtil {

    private static final Font[] fonts = new Font[3];
    private static int font;

    /**
     * Big-endian, as the build writes menu.bin.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }

    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    // Example: wrap(-1, 6) is 5.
    public static int wrap(int value, int n) {
        return (value % n + n) % n;
    }

    public static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    // Keys arrive as game actions, so no input mode is kept.
    public static void setInputMode(int mode) {
    }

    public static void setFont(int index) {
        font = index;
    }

    public static int getFont() {
        return font;
    }

    public static int fontHeight(int index) {
        return fonts[index].getHeight();
    }

    // Bytes before the terminating 0.
    public static int stringLength(byte[] data, int offset) {
        int i = offset;
        while (i < data.length && data[i] != 0) {
            i++;
        }
        return i - offset;
    }

    public static int textWidth(byte[] data, int offset) {
        return fonts[font].stringWidth(text(data, offset));
    }

    /**
     * Draws in the current font with its top left at x, y; the anchor is always top left.
     */
    public static void drawText(Graphics g, byte[] data, int offset, int x, int y, int unused, int anchor) {
        g.setColor(font == 2 ? 16777164 : 16777215);
        g.setFont(fonts[font]);
        g.drawString(text(data, offset), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The strip and metrics of a bitmap font are not used: font index 0 is a medium bold system
     * font, 1 a small bold and 2 a small plain one.
     */
    public static void initFont(Image strip, byte[] data, int metricsOffset, int index) {
        fonts[index] = Font.getFont(Font.FACE_PROPORTIONAL, index == 2 ? Font.STYLE_PLAIN : Font.STYLE_BOLD,
                index == 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }

    public static void copyBytes(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    // ASCII digits without a terminator; returns how many were written.
    public static int writeNumber(int value, byte[] data, int offset) {
        String digits = Integer.toString(value);
        for (int i = 0; i < digits.length(); i++) {
            data[offset + i] = (byte) digits.charAt(i);
        }
        return digits.length();
    }

    public static void writeString(String s, byte[] data, int offset) {
        for (int i = 0; i < s.length(); i++) {
            data[offset + i] = (byte) s.charAt(i);
        }
        data[offset + s.length()] = 0;
    }

    public static void saveClip(Graphics g, int[] rect) {
        rect[0] = g.getClipX();
        rect[1] = g.getClipY();
        rect[2] = g.getClipWidth();
        rect[3] = g.getClipHeight();
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void restoreClip(Graphics g, int[] rect) {
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
    }

    // Fills dst from the resource; a missing resource leaves it as it is.
    public static void loadResource(String path, byte[] dst) {
        InputStream is = GameUtil.class.getResourceAsStream(path);
        try {
            int n = 0;
            int read = 0;
            while (n < dst.length && read >= 0) {
                read = is.read(dst, n, dst.length - n);
                n += Math.max(read, 0);
            }
            is.close();
        } catch (Exception e) {
        }
    }

    // nBytes bytes, big-endian.
    public static int readInt(InputStream is, int nBytes) {
        int value = 0;
        try {
            for (int i = 0; i < nBytes; i++) {
                value = value << 8 | is.read() & 0xFF;
            }
        } catch (IOException e) {
        }
        return value;
    }

    // A length byte followed by that many ASCII bytes.
    public static String readString(InputStream is) {
        StringBuffer sb = new StringBuffer();
        try {
            for (int n = is.read(); n > 0; n--) {
                sb.append((char) is.read());
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }

    private static String text(byte[] data, int offset) {
        int n = stringLength(data, offset);
        char[] chars = new char[n];
        for (int i = 0; i < n; i++) {
            chars[i] = (char) (data[offset + i] & 0xFF);
        }
        return new String(chars);
    }
}
