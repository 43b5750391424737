/*
 * Packs menu.txt into one fixed-size image with four areas: zero-terminated texts from offset 0, a
 * table of 16-bit text offsets from TABLE, outline points from POINTS with their end offsets from
 * ENDS, and screens at offsets set by '@' lines, each a count byte followed by five-byte items.
 * Lines are handled in file order, so items append in the order listed, and a dash line copies the
 * length of a text placed earlier. tracks.txt then becomes a count and length-prefixed names.
 */
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Builds /menu.bin from menu.txt and /tracks.bin from tracks.txt. Arguments: the folder of both
 * sources and the output folder. 16-bit values are big-endian, as GameUtil.readShort reads them.
 */
public class MenuData {

    static final int SIZE = 8998;
    static final int TABLE = 4591;
    static final int POINTS = 8530;
    static final int ENDS = 8919;

    public static void main(String[] args) throws Exception {
        Path src = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // The buffer starts zeroed, so each text's terminator, each point's third byte and each
        // screen's first count are zero without being written.
        byte[] b = new byte[SIZE];
        int textEnd = 0;
        int screen = 0;
        int track = 0;
        int pointEnd = 0;
        for (String line : Files.readAllLines(src.resolve("menu.txt"))) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            // '12:Start' takes the text length plus one for its terminator, 6 bytes;
            // '12[20]:Start' reserves 20, so the next text starts 20 bytes on.
            if (t.matches("\\d+(\\[\\d+\\])?:.*")) {
                int colon = t.indexOf(':');
                String head = t.substring(0, colon);
                String text = t.substring(colon + 1).trim();
                int size = text.length() + 1;
                if (head.contains("[")) {
                    size = Integer.parseInt(head.substring(head.indexOf('[') + 1, head.length() - 1));
                    head = head.substring(0, head.indexOf('['));
                }
                textEnd = putText(b, Integer.parseInt(head), text, size, textEnd);
                continue;
            }
            if (t.matches("\\d+=\\d+")) {
                String[] p = t.split("=");
                // '7=3' makes text 7 a row of dashes as long as text 3, measured by scanning from
                // text 3's offset to its zero byte.
                int from = get(b, TABLE + 2 * Integer.parseInt(p[1]));
                int n = 0;
                while (b[from + n] != 0) {
                    n++;
                }
                char[] dashes = new char[n];
                Arrays.fill(dashes, '-');
                textEnd = putText(b, Integer.parseInt(p[0]), new String(dashes), n + 1, textEnd);
                continue;
            }
            List<String> w = Arrays.asList(t.split("\\s+"));
            if (t.startsWith("@")) {
                screen = Integer.parseInt(t.substring(1));
                continue;
            }
            switch (w.get(0)) {
                case "layout":
                    // The layout number goes in the table's first two bytes, the slot text id 0
                    // would use.
                    put(b, TABLE, Integer.parseInt(w.get(1)));
                    continue;
                case "outline":
                    for (String xy : w.subList(1, w.size())) {
                        String[] p = xy.split(",");
                        b[POINTS + pointEnd] = (byte) Integer.parseInt(p[0]);
                        b[POINTS + pointEnd + 1] = (byte) Integer.parseInt(p[1]);
                        // Each point takes three bytes: x, y and a zero.
                        pointEnd += 3;
                    }
                    // Track n's end offset, relative to POINTS and counting n from 1, goes at ENDS
                    // + 2 * n, so the first track's points start at relative 0.
                    put(b, ENDS + 2 * ++track, pointEnd);
                    check(POINTS + pointEnd <= ENDS, "outlines too long");
                    continue;
                default:
                    break;
            }
            // an item: type, flags, ref, align, extra; every item has a rect (flag 4)
            int count = b[screen];
            // With a screen at 5 holding 3 items, the fourth goes at 5 + 1 + 15 = 21.
            int p = screen + 1 + 5 * count;
            // text, image and space become 1, 2 and 3; a space's extra comes from its third word.
            int type = Arrays.asList("text", "image", "space").indexOf(w.get(0)) + 1;
            int flags = 4;
            int ref = Integer.parseInt(w.get(1));
            int extra = type == 3 ? Integer.parseInt(w.get(2)) : 0;
            int align = (w.contains("c") ? 1 : 0) | (w.contains("m") ? 4 : 0);
            if (w.contains("sel")) {
                flags |= 0x80;
            }
            // font0 sets 0x40 and font1 0x80; indent1..3 add 16, 32 or 48, all in extra.
            for (int i = 0; i < 2; i++) {
                if (w.contains("font" + i)) {
                    extra |= 0x40 << i;
                }
            }
            for (int i = 1; i < 4; i++) {
                if (w.contains("indent" + i)) {
                    extra |= i << 4;
                }
            }
            if (type == 1 && extra != 0) {
                flags |= 0x10;
            }
            // Refs above 255 count from the item's index (flag 0x40).
            if (ref > 255) {
                flags |= 0x40;
                // Ref 300 on a screen's third item (count 2) stores 298, and the byte cast keeps
                // its low eight bits.
                ref -= count;
            }
            byte[] item = {(byte) type, (byte) flags, (byte) ref, (byte) align, (byte) extra};
            System.arraycopy(item, 0, b, p, 5);
            b[screen] = (byte) (count + 1);
        }
        Files.createDirectories(out);
        Files.write(out.resolve("menu.bin"), b);

        List<String> names = Files.readAllLines(src.resolve("tracks.txt"));
        ByteArrayOutputStream tracks = new ByteArrayOutputStream();
        // The count is a big-endian short; each name then follows as one length byte and its ASCII
        // bytes.
        tracks.write(names.size() >> 8);
        tracks.write(names.size());
        for (String name : names) {
            tracks.write(name.length());
            tracks.write(name.getBytes("US-ASCII"));
        }
        Files.write(out.resolve("tracks.bin"), tracks.toByteArray());
    }

    static int putText(byte[] b, int id, String text, int size, int at) {
        // The text must leave room for its zero byte and end before TABLE.
        check(text.length() < size && at + size <= TABLE, "text " + id + " does not fit");
        put(b, TABLE + 2 * id, at);
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, b, at, bytes.length);
        return at + size;
    }

    static void put(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    static int get(byte[] b, int at) {
        // Each byte is masked so the result is unsigned, 0..65535.
        return (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
